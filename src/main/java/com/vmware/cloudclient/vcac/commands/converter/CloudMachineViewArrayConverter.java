/*
 * Turns user input into an array of CloudMachineView objects for commands that take several
 * machines. The candidates come from the machine list of MachineService. Each view is identified
 * by its name or by the id of its underlying catalog resource. The keyword "all", matched ignoring
 * case, selects every listed machine and fails when there are none. Any other text goes to the
 * conversion in BaseCliArrayConverter. A single machine is found in two steps: fetch its catalog
 * resource by id, then build the view from that resource.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.domain.CloudMachineView;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.iaas.MachineService;
import com.vmware.vcac.catalog.rest.stubs.v7_0.CatalogResource;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * CloudMachineView array converter for getting array of the actual CloudMachineView object from
 * user's input
 *
 */
@Component
public class CloudMachineViewArrayConverter extends BaseCliArrayConverter<CloudMachineView> {
    private static final Logger logger = LoggerFactory
            .getLogger(CloudMachineViewArrayConverter.class);
    
    @Autowired
    private MachineService  machineService;

    public CloudMachineViewArrayConverter(){
        // Passes the element class to the array base converter.
        super(CloudMachineView.class);
    }

    @Override
    public CloudMachineView[] getConverterObjectArray(
            Collection<CloudMachineView> cloudMachineViewCollection) {
        // Copies the resolved collection into a typed array of exactly its size, in the
        // collection's iteration order.
        return cloudMachineViewCollection.toArray(new CloudMachineView[cloudMachineViewCollection
                .size()]);
    }

    @Override
    public Class<CloudMachineView> getMyType() {
        return CloudMachineView.class;
    }

    @Override
    public String getObjectName(CloudMachineView cloudMachineView) {
        return cloudMachineView.getName();
    }

    @Override
    public String getObjectId(CloudMachineView cloudMachineView) {
        // The matching id is the catalog resource id, the same id that getVraObjectById accepts.
        return cloudMachineView.getCatalogResource().getId();
    }

    /**
     * Returns all the machine object
     */
    @Override
    public Collection<CloudMachineView> getConverterObjects() {
        // Every listed machine is a candidate, fetched in one maximum-size page.
        return machineService.listMachines(PaginationHelper.getMaxPageable(), true, null, null);
    }

    /*
     * Column List showed in the formatted output
     */
    protected static final String OPT_COLUMNS_DEFAULT_LIST = "catalogResource.id,name,status," +
            "owner,machineType";

    @Override
    public String getColumns() {

        return OPT_COLUMNS_DEFAULT_LIST;
    }

    /**
     * Converts text to CloudMachineView objects, handling the "all" option
     * for all provisioned items.
     */
    @Override
    public Collection<CloudMachineView> getConvertFromTextConverterObjects(
            String value, Class<?> targetType, String optionContext) {
        Collection<CloudMachineView> cloudMachineViewCollection = new ArrayList<CloudMachineView>();
        // value must be non-null, because equalsIgnoreCase is called on it. "all", "ALL" and "All"
        // all take this branch and skip per-name matching.
        if (value.equalsIgnoreCase("all")) {
            cloudMachineViewCollection = getConverterObjects();
            // For "all", an empty machine list is an error rather than an empty result. The
            // message key takes no arguments.
            if (cloudMachineViewCollection.size() == 0) {
                throw new CloudClientException(
                        "vra.provisioned.item.not.present",
                        new String[] {});
            }
            logger.debug("Returning {} CloudMachineView collection for input {}",
                    cloudMachineViewCollection.size(), value);
            return cloudMachineViewCollection;
        }
        // Any other input, such as one name or id, is resolved by the base array converter.
        cloudMachineViewCollection = super.getConvertFromTextConverterObjects(value, targetType,
                optionContext);
        logger.debug("Returning {} CloudMachineView collection for input {}",
                cloudMachineViewCollection.size(), value);
        return cloudMachineViewCollection;
    }

    @Override
    public CloudMachineView getVraObjectById(String id) {
        // The catalog resource is fetched first because the view is built from it. The debug line
        // calls getName on it, so this relies on the service returning a resource.
        CatalogResource catalogResource = machineService.getCatalogResourceById(id);
        logger.debug("Catalog resource {} with ID {} found", catalogResource.getName(), id);
        return machineService.getCloudMachineView(catalogResource);
    }

}
