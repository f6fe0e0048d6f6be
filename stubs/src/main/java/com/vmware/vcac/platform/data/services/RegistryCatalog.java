/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.data.services;

/** The server's services, with their type in the component registry and their base path. */
public enum RegistryCatalog {
    IDENTITY_SERVICE("com.vmware.csp.core.identity", "identity"),
    AUTHENTICATION_SERVICE("com.vmware.csp.core.authentication", "identity"),
    AUTHORIZATION_SERVICE("com.vmware.csp.core.authorization", "authorization-service"),
    CATALOG_SERVICE("com.vmware.csp.core.cafe.catalog", "catalog-service"),
    WORK_ITEM_SERVICE("com.vmware.csp.core.workitem", "workitem-service"),
    NOTIFICATION_SERVICE("com.vmware.csp.core.notification", "notification-service"),
    APPROVAL_SERVICE("com.vmware.csp.core.approval", "approval-service"),
    COMPOSITION_SERVICE("com.vmware.csp.core.composition", "composition-service"),
    CONTENT_MANAGEMENT_SERVICE("com.vmware.csp.core.content.management", "content-management-service"),
    ENDPOINT_CONFIGURATION_SERVICE("com.vmware.csp.core.endpoint.configuration", "endpoint-configuration-service"),
    RESERVATION_SERVICE("com.vmware.csp.core.reservation", "reservation-service"),
    ADVANCED_DESIGNER_SERVICE("com.vmware.csp.core.advanced.designer", "advanced-designer-service"),
    IAAS_SERVICE("com.vmware.csp.iaas", "iaas-proxy-provider");

    private final String serviceTypeId;
    private final String path;

    RegistryCatalog(String serviceTypeId, String path) {
        this.serviceTypeId = serviceTypeId;
        this.path = path;
    }

    public String getServiceTypeId() {
        return serviceTypeId;
    }

    public String getDefaultEndPointTypeId() {
        return serviceTypeId + ".api";
    }

    /** The path below the server's address at which the service answers. */
    public String getPath() {
        return path;
    }

    /** The service with this type id or with this name (its path). */
    public static RegistryCatalog forServiceType(String serviceTypeId) {
        for (RegistryCatalog service : values()) {
            if (service.serviceTypeId.equals(serviceTypeId) || service.path.equals(serviceTypeId)) {
                return service;
            }
        }
        throw new IllegalArgumentException("Unknown service type " + serviceTypeId);
    }
}
