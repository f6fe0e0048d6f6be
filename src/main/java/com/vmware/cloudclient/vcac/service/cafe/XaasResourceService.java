package com.vmware.cloudclient.vcac.service.cafe;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.CsResource;
import com.vmware.cloudclient.vcac.domain.ResourceUpdateData;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

import org.springframework.core.ParameterizedTypeReference;

/**
 * This class implements the wrapper for the Advanced resource service API calls.
 */
public class XaasResourceService extends AbstractService {

   /**
    * Constant defining the ASD resource type.
    */
   private final static String ASD_VCO_TYPE = "VC:VirtualMachine";

   /**
    * Creates the service on the given rest client.
    *
    * @param restClient
    *           Client to be used.
    */
   public XaasResourceService(RestClient restClient) {
      super(restClient);
   }

   /**
    * Reference to resource.
    */
   private final static ParameterizedTypeReference<PagedResources<CsResource>> CsResource_REFERENCE = new ParameterizedTypeReference<PagedResources<CsResource>>() {
      // intentionally empty
   };

   /**
    * Requests the helper's maximum page size so that one call returns all matches. ASD_VCO_TYPE is
    * passed as the value for the {vcoType} placeholder. The anonymous type reference keeps the
    * generic type PagedResources<CsResource> available at runtime for deserialization.
    */
   public PagedResources<CsResource> getAsdResources(String url) {
      // Get the resources template list
      PagedResources<CsResource> csResources = get(url, PaginationHelper.getMaxPageable(),
            CsResource_REFERENCE, ASD_VCO_TYPE);
      return csResources;
   }

   /**
    * bindingId is passed as the URI variable for the URL's {resourceId} placeholder.
    */
   public void updateAsdResourceData(String bindingId, ResourceUpdateData resourceUpdateData, String url) {
       // Update the resources
       put(url, resourceUpdateData, bindingId);
   }

}
