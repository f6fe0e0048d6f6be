/*
 * Converts shell option text to NotificationProvider values from EmailProviderService. Candidates
 * are the content of one maximum-size page, and single providers are fetched by id. Providers are
 * shown by name and identified by id, and listings show id, name, description and
 * providerDirection.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.EmailProviderService;
import com.vmware.vcac.notification.rest.stubs.NotificationProvider;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Completion for NotificationProvider objects.
 */
@Component
public class NotificationProviderConverter extends BaseCliConverter<NotificationProvider> {

   @Autowired
   private EmailProviderService emailProviderService;

   public static final String OPT_COLUMNS_DEFAULT = "id,name,description,providerDirection";

   @Override
   public Class<NotificationProvider> getMyType() {
      return NotificationProvider.class;
   }

   @Override
   public String getObjectName(NotificationProvider obj) {
      return obj.getName();
   }

   @Override
   public String getObjectId(NotificationProvider obj) {
      return obj.getId();
   }

   @Override
   public Collection<NotificationProvider> getConverterObjects() {
      // The service returns a page, and getContent gives its entries on that page only, not
      // providers on later pages.
      return emailProviderService.list(PaginationHelper.getMaxPageable()).getContent();
   }

   @Override
   public String getColumns() {
      return OPT_COLUMNS_DEFAULT;
   }

   @Override
   public NotificationProvider getVraObjectById(String id) {
      // The lookup goes to the email provider service, so only providers that service knows can be
      // resolved by id.
      return emailProviderService.getNotificationProviderById(id);
   }
}
