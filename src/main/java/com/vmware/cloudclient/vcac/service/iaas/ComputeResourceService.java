/*
 * Reads compute resources from the IaaS web API through VcacIaasInterface, either one page or a
 * single item by id. It turns the returned JSON into domain objects with the shared Jackson mapper
 * in CustomColumnFormatter.
 */
package com.vmware.cloudclient.vcac.service.iaas;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.vmware.cloudclient.core.output.CustomColumnFormatter;
import com.vmware.cloudclient.domain.WapiPage;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.vcac.domain.ComputeResourceItem;
import com.vmware.cloudclient.vcac.utils.VcacIaasInterface;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * Service for computeresource data.
 * 
 */
@Service
public class ComputeResourceService {

	private static final Logger logger = LoggerFactory.getLogger(ComputeResourceService.class);
	
    @Autowired
    private VcacIaasInterface vcacClient;

	/**
	 * Method to get the list of all compute resources.
	 * 
	 * @return
	 */
	public WapiPage<ComputeResourceItem> getComputResources(Pageable pageable) {

    	WapiPage<ComputeResourceItem> computeResources = null;
    	try {
    		// Page number and size come from the Pageable as given. A JSON parse failure becomes a
    		// CloudClientException that holds the localized message and the cause.
    		String json = vcacClient.Get("ComputeResources", pageable.getPageNumber(), pageable.getPageSize());
    		// A parametric JavaType is needed because WapiPage<ComputeResourceItem> cannot be
    		// written as a plain class literal under type erasure.
    		JavaType type = TypeFactory.defaultInstance().constructParametricType(WapiPage.class, ComputeResourceItem.class);
    		computeResources = CustomColumnFormatter.mapper.readValue(json, type);
    	} catch (IOException e) {
    		String errorMsg = Message.Instance.get("vra.computeresource.get.error", e.getLocalizedMessage());
    		logger.error(errorMsg, e);
    		throw new CloudClientException(errorMsg, e);
    	}
		return computeResources;
    }
	
	public ComputeResourceItem getComputeResourceById(String id){
		String computeResourceJson =  vcacClient.getComputeResourceFromWapi(id);
		
		ComputeResourceItem computeResourceItem = null;


		// An empty response or the literal text null means the resource is gone, and the method
		// returns null instead of throwing; callers must handle a null result.
		if (StringUtils.isEmpty(computeResourceJson) || "null".equals(computeResourceJson)) {
			
			logger.debug("ComputeResourceItem with ID or Name {} is no more available, may be recently deleted", id);

			return computeResourceItem;
		} else {
			try {
				 computeResourceItem = CustomColumnFormatter.mapper.readValue(
						computeResourceJson, ComputeResourceItem.class);

			} catch (IOException e) {
				logger.error(
						"Error reading ComputeResourceItem JSON. computeResourceJson:\n" + computeResourceJson, e);
				// A parse failure is logged together with the full JSON and rethrown with the id
				// as the message argument.
				throw new CloudClientException(
						"vra.iaas.error.getting.compute.resource", e, new String[] { id });

			}
		}
		return computeResourceItem;
		
		
	}
    
}
