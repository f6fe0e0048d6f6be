package com.vmware.cloudclient.vcac.service.iaas;

import com.vmware.cloudclient.domain.CafeFormView;
import com.vmware.cloudclient.domain.CloudMachineView;
import com.vmware.cloudclient.vcac.service.cafe.AbstractCafeService;
import com.vmware.vcac.catalog.rest.stubs.ConsumerResourceOperation;
import com.vmware.vcac.catalog.rest.stubs.Request;
import com.vmware.vcac.catalog.rest.stubs.v7_0.CatalogResource;
import com.vmware.vcac.platform.rest.client.query.FilterParam;
import com.vmware.vcac.platform.rest.client.query.OdataQuery;
import com.vmware.vcac.platform.rest.client.query.PageOdataRequest;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class DeploymentService extends AbstractCafeService {

   private Logger logger = LoggerFactory.getLogger(DeploymentService.class);

   /**
    * Resource type passed to ProvisionedItemService so that listDeployments returns only
    * deployments.
    */
   protected static final String DEPLOYMENT_TYPE = "composition.resource.type.deployment"; //$NON-NLS-1$

   @Autowired
   private MachineService machineService;

   @Autowired
   private ProvisionedItemService provisionedItemService;

   /**
    * All arguments are forwarded unchanged to getCatalogResources, together with the deployment
    * type.
    */
   public Collection<CatalogResource> listDeployments(Pageable pageable,
           Boolean allDeployments, Request request, String businessGroupId) {
      return provisionedItemService.getCatalogResources(allDeployments,
              request, businessGroupId, DEPLOYMENT_TYPE, pageable);
   }

   /**
    * Lists the machines (as CloudMachineView) that belong to the given
    * deployment CatalogResource.
    * @param deployment the deployment catalog resource
    * @param pageable pagination information
    * @return the machines of the deployment
    */
   public Collection<CloudMachineView> listComponents(CatalogResource deployment,
           Pageable pageable) {
      // Requests only "Infrastructure.Virtual" resources whose parentResource id equals the
      // deployment's id.
      OdataQuery query = provisionedItemService.createFilteredOdataQuery(true,
              null, null, "Infrastructure.Virtual");
      query.addFilter(FilterParam.equal("parentResource/id",
              FilterParam.string(deployment.getId())));
      // The page number and size come from pageable, so one call returns at most one page of the
      // deployment's machines.
      PageOdataRequest pagingInfo = PageOdataRequest.page(
              pageable.getPageNumber(), pageable.getPageSize(), query);
      Collection<CatalogResource> allVms = getCafeInterface().GetItems(
              pagingInfo);

      logger.debug(
              "{} number of catalog resources obtained for the given deployment {}",
              allVms.size(), deployment.getId());

      Collection<CloudMachineView> vms = new ArrayList<CloudMachineView>();
      for (CatalogResource catalogResource : allVms) {
         // Resources for which no machine view is produced are dropped. The returned count can
         // therefore be smaller than the number of resources fetched.
         CloudMachineView machine = machineService.getCloudMachineView(catalogResource);
         if (machine != null) {
            logger.debug("Deployment Machine {} added to VMs list",
                    machine.getId());
            vms.add(machine);
         }
      }
      logger.debug("Returning {} Deployment CloudMachineViews", vms.size());
      return vms;
   }

   /**
    * Method provides all the actions available for the resource with the
    * given catalog resource id.
    * 
    * @param id catalog resource id
    * @param pageable pagination information
    * @return the available actions
    */
   public Collection<ConsumerResourceOperation> getResourceActions(String id, Pageable pageable) {
      return provisionedItemService.getResourceActions(id, pageable);
   }

   /**
    * Method validates the given action against the catalog resource and
    * returns the form of that action.
    * 
    * @param action the action
    * @param item the deployment's catalog resource
    * @return the action form
    */
   public CafeFormView getResourceAction(ConsumerResourceOperation action,
           CatalogResource item) {
      // The validated action replaces the argument. The logging and the form lookup both use the
      // returned action.
      action = provisionedItemService.validateAndReturnAction(action, item);

      logger.debug(
              "ConsumerResourceOperation to be fetched for action {} and deployment's catalog resource {}",
              action.getId(), item.getId());
      return provisionedItemService.getResourceAction(action, item);
   }

   /**
    * Executes the given action {@link ConsumerResourceOperation} on the deployment
    * catalog resource, with the given description, reason and properties.
    * 
    * @param catalogResource the deployment catalog resource
    * @param consumerResourceOperation the action to execute
    * @param description request description
    * @param reason request reason
    * @param properties action properties
    * @return the result of the execution
    */
   public String executeActionOnDeployment(
           CatalogResource catalogResource,
           ConsumerResourceOperation consumerResourceOperation,
           String description, String reason, String properties) {
      // The first and last executeAction arguments are null; every other value passes through
      // unchanged.
      return provisionedItemService.executeAction(null, catalogResource, consumerResourceOperation, description, reason, properties, null);
   }
}
