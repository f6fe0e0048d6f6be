/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.notification.rest.client.service;

import org.springframework.data.domain.Pageable;

import com.vmware.vcac.notification.rest.stubs.NotificationProvider;
import com.vmware.vcac.platform.rest.data.PagedResources;

/** Notification providers: global ones, and those a tenant sees (the global ones and its own). */
public interface NotificationProviderService {
    NotificationProvider createGlobalNotificationProvider(NotificationProvider provider);

    NotificationProvider createTenantNotificationProvider(String tenantId, NotificationProvider provider);

    PagedResources<NotificationProvider> retrieveGlobalNotificationProviders(Pageable pageable);

    PagedResources<NotificationProvider> retrieveTenantNotificationProviders(String tenantId, Pageable pageable);

    NotificationProvider retrieveGlobalNotificationProvider(String id);

    void deleteGlobalNotificationProvider(String id);
}
