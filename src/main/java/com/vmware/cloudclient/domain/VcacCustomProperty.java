/*
 * Extends CatalogProperty with prompt and encryption flags, a build profile name and id, and a
 * description.
 */
package com.vmware.cloudclient.domain;

public class VcacCustomProperty extends CatalogProperty {

    public Boolean IsPrompt;
    public Boolean isEncrypted;
    public String buildProfileName;
    public String buildProfileId;
    public String Description;
}
