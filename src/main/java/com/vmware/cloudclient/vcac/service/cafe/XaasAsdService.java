/*
 * Reads and updates advanced-designer resources through a new XaasResourceService built on the
 * ADVANCED_DESIGNER_SERVICE client for each call.
 */
package com.vmware.cloudclient.vcac.service.cafe;

import com.vmware.cloudclient.vcac.domain.CsResource;
import com.vmware.cloudclient.vcac.domain.ResourceUpdateData;
import com.vmware.vcac.platform.content.literals.LiteralMap;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.platform.rest.data.PagedResources;

import org.springframework.stereotype.Service;

@Service
public class XaasAsdService extends AbstractCafeService{

   /**
    * Name of the resource update url
    */
   private final static String ASD_RESOURCE_URL = "/resourceUpdate/types/{vcoType}";

   /**
    * Name of the resource update url
    */
   private final static String ASD_UPDATE_RESOURCE_URL = "/resourceUpdate/{resourceId}";


   public PagedResources<CsResource> getAsdResource(String filterValue) {
      XaasResourceService xrs = new XaasResourceService(getCafeInterface().getClientByEndpointType(RegistryCatalog.ADVANCED_DESIGNER_SERVICE));
      // single quotes are doubled to stay inside the OData string literal
      String url = ASD_RESOURCE_URL.concat("?$filter=endswith(vcoId,'").concat(filterValue.replace("'", "''")).concat("')");
      return xrs.getAsdResources(url);
   }

   public void updateAsdResource(String bindingId, String vcoId, LiteralMap literalMap) {
      XaasResourceService xrs = new XaasResourceService(getCafeInterface().getClientByEndpointType(RegistryCatalog.ADVANCED_DESIGNER_SERVICE));
      ResourceUpdateData resourceUpdateData = new ResourceUpdateData(vcoId, literalMap);
      // The vcoId and literal map are sent together as one ResourceUpdateData body, and bindingId
      // goes with the {resourceId} URL.
      xrs.updateAsdResourceData(bindingId, resourceUpdateData, ASD_UPDATE_RESOURCE_URL);
   }

}
