/*
 * Thin icon client over the platform AbstractService that passes delete and post calls to the
 * inherited REST methods.
 */
package com.vmware.cloudclient.vcac.service.cafe.admin;

import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.vcac.catalog.rest.stubs.Icon;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.error.RestCompositeException;
import com.vmware.vcac.platform.rest.client.error.RestException;
import com.vmware.vcac.platform.rest.client.services.AbstractService;

import java.net.URI;

public class IconServiceClient extends AbstractService {

   public IconServiceClient(RestClient restClient) {
      super(restClient);
   }

   public void deleteIcon(String url, String id) {
      this.delete(url, id);
   }

   /**
    * Returns the URI produced by post. Each error message inside a RestCompositeException is added
    * with a trailing space, and the combined text becomes one CloudClientException without a
    * cause. Other exceptions propagate unchanged.
    */
   public URI createUpdateIcon(String url, Icon icon) {
      try {
         URI uri = post(url, icon);
         return uri;
      } catch (RestCompositeException rce) {
         String errorMessage = "";
         for (RestException re : rce.getErrors()) {
            errorMessage += re.getMessage() + " ";
         }
         throw new CloudClientException(errorMessage);
      }
   }
}
