package com.vmware.cloudclient.domain;

import java.io.Serializable;

/**
 * An overview of details of interest to users when viewing a business group
 */
public class BusinessGroupView extends CatalogFormView implements Serializable {
    /**
     * Adds no fields; this ID only fixes the serialized form.
     */
    private static final long serialVersionUID = -4419674051540315304L;
}
