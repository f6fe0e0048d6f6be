package com.vmware.cloudclient.vcac.domain;

import java.util.UUID;

/**
 * Details of vRealize resource provisioned
 */
public class CsResource {

    /** Resource identification number **/
    private UUID id;

    /** Type of resource provisioned in vRO **/
    private String vcoType;

    /** Resource identification in vRO inventory **/
    private String vcoId;

    /**
     * Gets the Resource identification number
     *
     * @return the id
     */
    public UUID getId() {
        // Typed as UUID, so only a valid UUID can be stored. The vRO identifiers below stay
        // free-form strings.
        return id;
    }

    /**
     * Sets the Resource identification number
     *
     * @param id the id to set
     */
    public void setId(UUID id) {
        this.id = id;
    }

    /**
     * Gets the type of resource provisioned vRO
     *
     * @return the vcoType
     */
    public String getVcoType() {
        return vcoType;
    }

    /**
     * Sets the type of resource provisioned in vRO
     *
     * @param vcoType the vcoType to set
     */
    public void setVcoType(String vcoType) {
        // The type and id are stored separately; nothing here keeps them consistent with each
        // other.
        this.vcoType = vcoType;
    }

    /**
     * Gets the Resource identification in vRO inventory
     *
     * @return the vcoId
     */
    public String getVcoId() {
        return vcoId;
    }

    /**
     * Sets the resource identification in vRO
     *
     * @param vcoId the vcoId to set
     */
    public void setVcoId(String vcoId) {
        this.vcoId = vcoId;
    }
}
