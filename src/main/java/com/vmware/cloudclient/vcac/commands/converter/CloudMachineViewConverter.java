/*
 * Resolves user input into one CloudMachineView. It matches the input by machine name, or by the
 * id of the machine's catalog resource, against the machines that MachineService lists. Lookup by
 * id takes two steps: fetch the catalog resource, then have MachineService build the view from it.
 * Its members match those of CloudMachineViewArrayConverter, minus the array handling and the
 * "all" keyword.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.domain.CloudMachineView;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.iaas.MachineService;
import com.vmware.vcac.catalog.rest.stubs.v7_0.CatalogResource;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * CloudMachineView converter for getting the actual CloudMachineView object
 * from user's input
 *
 */
@Component
public class CloudMachineViewConverter extends BaseCliConverter<CloudMachineView> {
    private static final Logger logger = LoggerFactory
            .getLogger(CloudMachineViewConverter.class);

    @Autowired
    private MachineService  machineService;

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
        // Identity is the wrapped catalog resource's id, which is the id getVraObjectById expects.
        return cloudMachineView.getCatalogResource().getId();
    }

    /**
     * Returns all the machine object
     */
    @Override
    public Collection<CloudMachineView> getConverterObjects() {
        // Same listing call and arguments as CloudMachineViewArrayConverter, so both converters
        // match against the same machines.
        return machineService.listMachines(PaginationHelper.getMaxPageable(), true, null, null);
    }

    /*
     * Column List showed in the formatted output
     *
     */
    protected static final String OPT_COLUMNS_DEFAULT_LIST = "catalogResource.id,name,status," +
            "owner,machineType";

    @Override
    public String getColumns() {

        return OPT_COLUMNS_DEFAULT_LIST;
    }

    @Override
    public CloudMachineView getVraObjectById(String id) {
        // The debug line reads the resource's name, so this relies on the service returning a
        // resource before the view is built.
        CatalogResource catalogResource = machineService.getCatalogResourceById(id);
        logger.debug("Catalog resource {} with ID {} found", catalogResource.getName(), id);
        return machineService.getCloudMachineView(catalogResource);
    }
}
