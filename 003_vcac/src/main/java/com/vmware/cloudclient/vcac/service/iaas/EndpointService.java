package com.vmware.cloudclient.vcac.service.iaas;

import java.util.List;

import org.core4j.Enumerable;
import org.odata4j.core.OEntity;
import org.odata4j.core.OLink;
import org.odata4j.core.OQueryRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Endpoint service to provide iaas related endpoint operations
 */

@Service
public class EndpointService extends AbstractWapiService {
   private static final Logger logger = LoggerFactory.getLogger(EndpointService.class);

   /**
    * This method is used to check whether the data collection has completed for the given endpoint
    * @param agentName - Endpoint name
    * @return - true if a DataCollectionStatuses has a related entity and count>0, false otherwise
    */
   public boolean checkIfDataCollectionIsPerformed(String agentName)
   {
      boolean isDataCollected = false;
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
      // Reached when no agent matches or none of its links holds statuses; the value is always
      // false here.
      return isDataCollected;
   }

}
