package com.vmware.cloudclient.vcac.service.iaas;

import com.vmware.cloudclient.domain.CafeFormView;
import com.vmware.cloudclient.domain.CloudMachineView;
import com.vmware.cloudclient.domain.PowerActionSelector;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.plugins.utils.actions.MappingUtils;
import com.vmware.cloudclient.vcac.service.cafe.AbstractCafeService;
import com.vmware.cloudclient.vcac.utils.VcacIaasInterface;
import com.vmware.vcac.authentication.rest.stubs.Subtenant;
import com.vmware.vcac.catalog.rest.stubs.ConsumerResourceOperation;
import com.vmware.vcac.catalog.rest.stubs.Request;
import com.vmware.vcac.catalog.rest.stubs.v7_0.CatalogResource;
import com.vmware.vcac.platform.rest.client.RestClient;

import dynamicops.api.model.ManagedMachineViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Service class for coarse grained operations related to IaaS Machines.
 *
 */
@Service
public class MachineService extends AbstractCafeService {

    // Fields
    private static  final Logger logger =
            LoggerFactory.getLogger(MachineService.class);

    public static final String MACHINE_TYPE = "Infrastructure.Virtual";
  
    @Autowired
    public VcacIaasInterface vcacClient;
    
    @Autowired
    private BusinessGroupService businessGroupService;
    
    @Autowired
    private ProvisionedItemService provisionedItemService;  

    @Autowired
    private ManagedMachineViewModelService managedMachineViewModelService;

    // Methods

    private boolean isConsumer(String subtenantId) {
        // Decides whether the current user only consumes resources. A null or empty business group
        // list counts as a consumer. A 403 while fetching the list also counts as a consumer. Any
        // other HTTP client error is rethrown.
        vcacClient.setCafeHelper(this.getCafeInterface());
        logger.debug("SubtenantId is {}", subtenantId);
        boolean isConsumer = true;

        try {
            Set<Subtenant> businessGroups;
            businessGroups = this.businessGroupService.list(RestClient.MAX_PAGE);
            isConsumer  = (businessGroups == null || businessGroups.size() == 0);
        } catch (HttpClientErrorException httpException){
            if (HttpStatus.FORBIDDEN != httpException.getStatusCode()) {
                // Allow only 403 Forbidden errors to be swallowed here.
                // Classify them as a Consumers, as only Consumers can receive
                // 403 errors when trying to fetch the list of subtenants
                logger.error("Unexpected HTTP Exception when determining if user is a consumer", httpException);
                throw httpException;
            } else {
                logger.info("Assuming that HttpException with [status={}] means this person is a consumer", httpException.getStatusCode());
                isConsumer = true;
            }
        }
        
        return isConsumer;
    }

    /**
     * Populates a CloudMachineView instance with properties specific to IaaS
     * VMs.
     *
     * @param catalogResource An instance of CatalogResource that is populated with
     *                        basic managedMachineViewModel details.
     * @return A CloudMachineView that now has IaaS Machine specific properties.
     */
    public CloudMachineView getCloudMachineView(CatalogResource catalogResource) {
        // retrieve the ID for this resource, so we can fetch the IaaS machineId
        String catalogId = (catalogResource != null) ? catalogResource.getId() : null;
        String resourceName = (catalogResource != null) ? catalogResource.getName() : null;

        String machineId = null;
        // The provider binding id is the IaaS machine id used for the VM lookup below. A null
        // resource leaves it null.
        if(catalogResource != null) machineId = catalogResource.getProviderBinding().getBindingId();

        logger.debug("Getting IaaS Details for [resourceId={}] [resourceName={}] [machineId={}]", catalogId, resourceName, machineId );

        // find the IaaS managedMachineViewModel relating to this resource.
        CloudMachineView vm = this.getCafeInterface().getVMFromID(machineId);

        // extract some valuable data from the IaaS VM
        if (vm != null) {
            logger.debug("BusinessGroup of the VM: {}", catalogResource.getOrganization().getSubtenantLabel());

            // Consumers get the VM's properties cleared, so those properties are never handed back
            // to them.
            if (isConsumer(catalogResource.getOrganization().getSubtenantRef())) {
                vm.setProperties(null);
            } 
            // pass in the CatalogResource details, for Cafe to pick
            // up properties from
            vm.setCatalogResource(catalogResource);
            // This is read back from the resource just attached, so it is the same binding id that
            // was used for the VM lookup above.
            String managedMachineId = vm.getCatalogResource().getProviderBinding().getBindingId();

            ManagedMachineViewModel managedMachineView = this.managedMachineViewModelService.getManagedMachineViewModel(managedMachineId);
            logger.debug("Managed machine view: {}", managedMachineView);

            // A null view model leaves resource usage and owner id unset instead of failing the
            // whole view.
            if (managedMachineView != null) {
                vm.setResourceUsage(managedMachineView.getPerformanceInformation());
                vm.setOwnerId(managedMachineView.getOwnerId());
            }
        }

        return vm;
    }

    /**
     * Lists all machines managed by vCAC.
     *
     * @param pageable    An object that specifies n'th page and page size
     * @param allMachines allMachines Determines what machines should be displayed should 
     *        be included, regardless of the identity asking for them. If false, only
     *        executor's consumer machines should be displayed. If true, all machines, 
     *        including those belonging to other executors should be displayed.
     *
     * @param request     A request object to specify
     *
     * @return A list of CloudMachineViews.
     */
    public Collection<CloudMachineView> listMachines(Pageable pageable, 
                                                     Boolean allMachines, 
                                                     Request request,
                                                     String businessGroupId) {
        Collection<CatalogResource> allVms;

        allVms = this.provisionedItemService.getCatalogResources(allMachines, request, 
                                                                 businessGroupId,MACHINE_TYPE,
                                                                 pageable);

        Collection<CloudMachineView> vms = new ArrayList<CloudMachineView>();
        CloudMachineView machine;

        for (CatalogResource catalogResource : allVms) {
            machine = this.getCloudMachineView(catalogResource);

            // Resources without a matching IaaS VM are dropped, so the result can hold fewer
            // entries than the page size.
            if (machine != null) {
                logger.debug("Machine {} added to VMs list", machine.getId());
                vms.add(machine);
            }
        }

        // send back the algorithm's results
        logger.debug("Returning {} CloudMachineViews", vms.size());
        return vms;
    }

    public Collection<ConsumerResourceOperation> getResourceActions(String id, Pageable pageable) {
        return this.provisionedItemService.getResourceActions(id, pageable);
    }

    /**
     * A null machine is rejected with vra.machine.not.found. The action is then validated against
     * the machine's catalog resource. The validated action, not the one passed in, is used to
     * fetch the form.
     */
    public CafeFormView getResourceAction(ConsumerResourceOperation action, CloudMachineView machineView) {

        if (machineView == null) {
            throw new CloudClientException("vra.machine.not.found", new String[]{});
        }
        CatalogResource catalogResource = machineView.getCatalogResource();
        action = this.provisionedItemService.validateAndReturnAction(action, catalogResource);
        logger.debug("ConsumerResourceOperation to be fetched for action {} and machine's catalog resource {}",
                action.getId(), catalogResource.getId());
        return this.provisionedItemService.getResourceAction(action, catalogResource);
    }
    
    public String executeActionOnMachine(CloudMachineView cloudMachineView, ConsumerResourceOperation consumerResourceOperation,
                                         String description, String reason, String properties, PowerActionSelector powerActionSelector) {

        // Memory is checked first, so an invalid MemoryMb property throws before any action is
        // sent.
        isValidMemoryMb(properties);
        return this.provisionedItemService.executeAction(cloudMachineView, cloudMachineView.getCatalogResource(), 
                consumerResourceOperation, description, reason, properties, powerActionSelector);
    }
    
    /**
     * Validates the MemoryMb property of a property string. It throws CloudClientException with
     * vra.incorrect.memory.size instead of returning a result. A string without that key passes.
     */
    protected void isValidMemoryMb(String properties) {
        logger.debug("isValidMemoryMb: start. [properties={}]", properties);
        Map<String, String> propertiesMap = MappingUtils.convertPropStringToMap(properties);
        logger.debug("propertiesMap contains {} properties", propertiesMap.size());
        boolean isValid = true;
        String memoryValue = null;
        
        try {
            for (String key: propertiesMap.keySet()) {
                //Search for specific value
                if (StringUtils.equalsIgnoreCase(key, "MemoryMb")) {
                    logger.debug("propertiesMap contains {} property", key);
                    
                    // All whitespace is removed, not just the ends, so " 40 96 " is read as 4096.
                    memoryValue = org.springframework.util.StringUtils.trimAllWhitespace(propertiesMap.get(key)); 
                    logger.debug("Processing [memoryValue={}]...", memoryValue);
                    
                    // isNumeric accepts digits only, so a sign, a decimal point or an empty value
                    // ends up here.
                    if (StringUtils.isNumeric(memoryValue)) {
                        // Digits that overflow int make parseInt throw, and the catch below treats
                        // that as invalid. The value must be a multiple of 4: 4096 passes, 1022
                        // fails. If several keys match ignoring case, the last one checked
                        // decides.
                        int memoryInteger = Integer.parseInt(memoryValue);
                        isValid = ((memoryInteger % 4) == 0);
                    } else {
                        throw new CloudClientException("vra.incorrect.memory.size", new String[0]);
                    }
                }
            }
        } catch (NumberFormatException nfe) {
            logger.warn("Could not parse value for MemoryMb: {}", memoryValue);
            isValid = false;
        }
        if (isValid == false) {
            throw new CloudClientException("vra.incorrect.memory.size", new String[0]);
        }
        
    }

    public CatalogResource getCatalogResourceById(String id) {
        return this.getCafeInterface().getCatalogResource(id);
    }
}
