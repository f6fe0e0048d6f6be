package com.vmware.cloudclient.vcac.service.iaas;

import com.vmware.cloudclient.domain.EndpointTypeFilter;
import com.vmware.cloudclient.domain.WapiPage;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.plugins.utils.JsonResponse;
import com.vmware.cloudclient.vcac.domain.EndpointItem;
import com.vmware.cloudclient.vcac.utils.VcacIaasInterface;

import java.util.List;

import net.sf.json.JSONObject;

import org.core4j.Enumerable;
import org.odata4j.core.OEntity;
import org.odata4j.core.OLink;
import org.odata4j.core.OQueryRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Endpoint service to provide iaas related endpoint operations
 */

@Service
public class EndpointService extends AbstractWapiService {
   private static final Logger logger = LoggerFactory.getLogger(EndpointService.class);

   private static final String ENDPOINTS = "Endpoints";

   @Autowired
   private VcacIaasInterface vcacClient;

   /**
    * One page of the IaaS endpoints, of one platform type unless the type is null or ALL.
    */
   public WapiPage<EndpointItem> list(EndpointTypeFilter type, Pageable pageable) {
      String filter = type == null || type == EndpointTypeFilter.ALL ? null
            : "PlatformTypeName eq '" + type.name() + "'";
      String json = vcacClient.Get(ENDPOINTS, filter, pageable.getPageNumber(), pageable.getPageSize());
      return jsonToWapiPage(json, EndpointItem.class, "vra.list.error", "Endpoints");
   }

   public EndpointItem get(String id) {
      EndpointItem endpoint = JsonResponse.ToObject(vcacClient.GetItem(ENDPOINTS, id), EndpointItem.class);
      if (endpoint == null) {
         throw new CloudClientException("vra.endpoint.not.found");
      }
      return endpoint;
   }

   /**
    * Adds a vSphere endpoint; the vCNS credential (optional) is given by name or id. Returns the new
    * endpoint's id, or the error.
    */
   public String createVsphereEndpoint(String name, String address, String credentialId, String vcnsAddress,
         String vcnsCredential, String description) {
      JSONObject endpoint = newEndpoint("vSphere", name, address, credentialId, description);
      endpoint.put("VCNSAddress", vcnsAddress);
      if (!StringUtils.isEmpty(vcnsCredential)) {
         endpoint.put("VCNSCredentialId", vcacClient.getCredentialObjectFromNameOrID(vcnsCredential).getString("Id"));
      }
      return vcacClient.createdId(vcacClient.Post(ENDPOINTS, endpoint.toString()));
   }

   /**
    * Adds a vCloud endpoint of the organization. Returns the new endpoint's id, or the error.
    */
   public String createVcloudEndpoint(String name, String address, String organization, String credentialId,
         String description) {
      JSONObject endpoint = newEndpoint("vCloud", name, address, credentialId, description);
      endpoint.put("Organization", organization);
      return vcacClient.createdId(vcacClient.Post(ENDPOINTS, endpoint.toString()));
   }

   /**
    * Gives the endpoint a new address.
    */
   public String update(String id, String address) {
      JSONObject endpoint = JSONObject.fromObject(vcacClient.GetItem(ENDPOINTS, id));
      if (endpoint.isNullObject()) {
         throw new CloudClientException("vra.endpoint.not.found");
      }
      endpoint.put("Address", address);
      return vcacClient.result(vcacClient.Put(ENDPOINTS, id, endpoint.toString()));
   }

   public String delete(EndpointItem endpoint) {
      return vcacClient.result(vcacClient.Delete(ENDPOINTS, endpoint.getId()));
   }

   private static JSONObject newEndpoint(String platformType, String name, String address, String credentialId,
         String description) {
      JSONObject endpoint = new JSONObject();
      endpoint.put("Name", name);
      endpoint.put("PlatformTypeName", platformType);
      endpoint.put("Address", address);
      endpoint.put("CredentialId", credentialId);
      endpoint.put("Description", description);
      return endpoint;
   }

   /**
    * This method is used to check whether the data collection has completed for the given endpoint
    * @param agentName - Endpoint name
    * @return - true if a DataCollectionStatuses has a related entity and count>0, false otherwise
    */
   public boolean checkIfDataCollectionIsPerformed(String agentName)
   {
      // Single quotes are doubled so the name stays an OData string literal
      String escapedAgentName = StringUtils.replace(agentName, "'", "''");
              // Matches agents by exact name with DataCollectionStatuses expanded. Only the first
              // matching agent is inspected.
              OQueryRequest<OEntity> request = getIaasHelper().getODataConsumerClient().getEntities("Agent")
              .expand("DataCollectionStatuses").filter("(AgentName eq '" + escapedAgentName + "')");
      Enumerable<OEntity> entityEnumerable = request.execute();
      if(entityEnumerable.count()>0 )
      {
         logger.debug("OEntity with agent name {} exists", agentName);
         List<OLink> oLinks = entityEnumerable.first().getLinks();
         logger.debug("Agent {} Entity has {} associated links", agentName, oLinks.size());

         for(OLink link: oLinks)
         {
            // The title is compared ignoring case. An empty title, null related entities or an
            // empty related list does not count as collected.
            if(!StringUtils.isEmpty(link.getTitle())
                    && link.getTitle().equalsIgnoreCase("DataCollectionStatuses")
                    && link.getRelatedEntities()!=null
                    && link.getRelatedEntities().size()>0)
            {
               logger.debug("DataCollection entry is present for agent {}", agentName);
               return true;
            }
         }
      }
      logger.debug("Compute resources for endpoint {} were not data collected", agentName);
      // Reached when no agent matches or none of its links holds statuses.
      return false;
   }

}
