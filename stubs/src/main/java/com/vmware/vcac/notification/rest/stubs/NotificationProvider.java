/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.notification.rest.stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** A notification provider; its type says which kind (an email server: EMAIL_PROVIDER). */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = NotificationProvider.class)
@JsonSubTypes(@JsonSubTypes.Type(value = EmailNotificationProvider.class, name = "EMAIL_PROVIDER"))
public class NotificationProvider {
    private String id;
    private String name;
    private String description;
    private NotificationProviderType type;
    private ProviderMode providerMode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public NotificationProviderType getType() {
        return type;
    }

    public void setType(NotificationProviderType type) {
        this.type = type;
    }

    public ProviderMode getProviderMode() {
        return providerMode;
    }

    public void setProviderMode(ProviderMode providerMode) {
        this.providerMode = providerMode;
    }
}
