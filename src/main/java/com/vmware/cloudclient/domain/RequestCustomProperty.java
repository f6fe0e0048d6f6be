/*
 * Carries one named custom property with its value and three optional flags. No setter checks its
 * input.
 */
package com.vmware.cloudclient.domain;

/**
 * A custom property of a machine as sent in a reconfigure or reprovision request.
 */
public class RequestCustomProperty {

    private String PropertyName;
    private String PropertyValue;
    /**
     * The flags use the Boolean wrapper rather than boolean, so a flag that is never set stays
     * null instead of false.
     */
    private Boolean IsRuntime;
    private Boolean IsHidden;
    /**
     * MappingUtils.transform fills every field from a machine property; IsHidden there takes the
     * property's IsRequired value.
     */
    private Boolean IsEncrypted;

    public String getPropertyName() {
        return PropertyName;
    }

    public void setPropertyName(String propertyName) {
        PropertyName = propertyName;
    }

    public String getPropertyValue() {
        return PropertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        PropertyValue = propertyValue;
    }

    public Boolean getIsRuntime() {
        return IsRuntime;
    }

    public void setIsRuntime(Boolean isRuntime) {
        IsRuntime = isRuntime;
    }

    public Boolean getIsHidden() {
        return IsHidden;
    }

    public void setIsHidden(Boolean isHidden) {
        IsHidden = isHidden;
    }

    public Boolean getIsEncrypted() {
        return IsEncrypted;
    }

    public void setIsEncrypted(Boolean isEncrypted) {
        IsEncrypted = isEncrypted;
    }
}
