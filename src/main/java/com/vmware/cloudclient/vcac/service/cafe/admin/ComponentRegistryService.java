/*
 * Spring service for component registry calls: it lists registry endpoints, changes an endpoint's
 * URL and lists registered services. Each method passes its arguments straight to the inherited
 * cafe interface or registry service and keeps no state of its own.
 */
package com.vmware.cloudclient.vcac.service.cafe.admin;

import com.vmware.cloudclient.vcac.service.cafe.AbstractCafeService;
import com.vmware.vcac.componentregistry.rest.stubs.EndPoint;
import com.vmware.vcac.componentregistry.rest.stubs.ServiceInfo;
import com.vmware.vcac.core.componentregistry.rest.client.service.RegistryService;
import com.vmware.vcac.platform.rest.data.PagedResources;

import java.util.Collection;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class ComponentRegistryService extends AbstractCafeService {

   /**
    * The page request goes to the cafe interface unchanged, and its paged result comes back as is,
    * paging metadata included.
    */
   public PagedResources<EndPoint> list(Pageable pagerequest){
			 PagedResources<EndPoint> endpoints = getCafeInterface().GetComponentRegistryEndpoints(pagerequest);
			 return endpoints;
   }

	public void update(String endpoint, String url) {
		getCafeInterface().UpdateEndpointURL(endpoint, url);
	}

	/**
	 * Only the content of the returned page is kept, so the caller loses the total count and page
	 * info.
	 */
	public Collection<ServiceInfo> getServices(Pageable pageable) {
	   RegistryService svc = getRegistryService();
	   
	   Collection<ServiceInfo> services = svc.getAllServices(pageable).getContent();
	   return services;
   }
}
