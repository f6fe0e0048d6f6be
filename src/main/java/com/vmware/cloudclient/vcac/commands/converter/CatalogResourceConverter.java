/*
 * Resolves user input into a CatalogResource. The candidates for name or id matching are the
 * deployments that DeploymentService lists. A single resource is fetched by id through
 * MachineService. The default columns include the owners' refs through the owners[*].ref path.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.iaas.DeploymentService;
import com.vmware.cloudclient.vcac.service.iaas.MachineService;
import com.vmware.vcac.catalog.rest.stubs.v7_0.CatalogResource;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * CatalogResource converter for getting the actual CatalogResource object from
 * user's input
 *
 */
@Component
public class CatalogResourceConverter extends
        BaseCliConverter<CatalogResource> {

    @Autowired
    private DeploymentService deploymentService;

    @Autowired
    private MachineService machineService;

    @Override
    public Class<CatalogResource> getMyType() {
        return CatalogResource.class;
    }

    @Override
    public String getObjectName(CatalogResource catalogResource) {
        return catalogResource.getName();
    }

    @Override
    public String getObjectId(CatalogResource catalogResource) {
        return catalogResource.getId();
    }

    /**
     * Returns all the deployments.
     */
    @Override
    public Collection<CatalogResource> getConverterObjects() {
        // Deployments make up the whole candidate set, fetched in one maximum-size page. The flag
        // and the two null arguments are passed to listDeployments as given.
        return deploymentService.listDeployments(PaginationHelper.getMaxPageable(), true, null, null);
    }

    protected static final String OPT_COLUMNS_DEFAULT_LIST = "name,resourceTypeRef.label,status,id,owners[*].ref";

    @Override
    public String getColumns() {
        return OPT_COLUMNS_DEFAULT_LIST;
    }

    @Override
    public CatalogResource getVraObjectById(String value) {
        // Id lookup goes through MachineService, not through the DeploymentService that supplies
        // the candidate list.
        return machineService.getCatalogResourceById(value);
    }

}
