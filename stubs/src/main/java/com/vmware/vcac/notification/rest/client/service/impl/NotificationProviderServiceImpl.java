/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.notification.rest.client.service.impl;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.notification.rest.client.service.NotificationProviderService;
import com.vmware.vcac.notification.rest.stubs.NotificationProvider;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

/**
 * The providers of the notification service: global ones at api/providers[/{id}], a tenant's at
 * api/tenants/{tenant}/providers.
 */
public class NotificationProviderServiceImpl extends AbstractService implements NotificationProviderService {
    public NotificationProviderServiceImpl(RestClient restClient) {
        super(restClient);
    }

    @Override
    public NotificationProvider createGlobalNotificationProvider(NotificationProvider provider) {
        return post("api/providers", provider, NotificationProvider.class);
    }

    @Override
    public NotificationProvider createTenantNotificationProvider(String tenantId, NotificationProvider provider) {
        return post("api/tenants/{tenant}/providers", provider, NotificationProvider.class, tenantId);
    }

    @Override
    public PagedResources<NotificationProvider> retrieveGlobalNotificationProviders(Pageable pageable) {
        return get("api/providers", pageable, new ParameterizedTypeReference<PagedResources<NotificationProvider>>() {
        });
    }

    @Override
    public PagedResources<NotificationProvider> retrieveTenantNotificationProviders(String tenantId, Pageable pageable) {
        return get("api/tenants/{tenant}/providers", pageable,
                new ParameterizedTypeReference<PagedResources<NotificationProvider>>() {
                }, tenantId);
    }

    @Override
    public NotificationProvider retrieveGlobalNotificationProvider(String id) {
        return get("api/providers/{id}", NotificationProvider.class, id);
    }

    @Override
    public void deleteGlobalNotificationProvider(String id) {
        delete("api/providers/{id}", id);
    }
}
