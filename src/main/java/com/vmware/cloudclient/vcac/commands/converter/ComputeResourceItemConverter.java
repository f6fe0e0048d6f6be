/*
 * Resolves user input into a single ComputeResourceItem. It uses the same candidate list, matching
 * keys, columns and id lookup as ComputeResourceItemArrayConverter, but returns one item instead
 * of an array.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.ComputeResourceItem;
import com.vmware.cloudclient.vcac.service.iaas.ComputeResourceService;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * ComputeResource converter for getting the actual ComputeResourceItem object
 * from user's input
 *
 */
@Component
public class ComputeResourceItemConverter extends BaseCliConverter<ComputeResourceItem> {

    @Autowired
    private ComputeResourceService computeResourceService;

    @Override
    public Class<ComputeResourceItem> getMyType() {
        return ComputeResourceItem.class;
    }

    @Override
    public String getObjectName(ComputeResourceItem computeResourceItem) {
        return computeResourceItem.getName();
    }

    @Override
    public String getObjectId(ComputeResourceItem computeResourceItem) {
        return computeResourceItem.getId();
    }

    @Override
    public Collection<ComputeResourceItem> getConverterObjects() {
        // One maximum-size page of compute resources is unwrapped into a collection for name or id
        // matching.
        return wapiPageToCollection(computeResourceService
                .getComputResources(PaginationHelper.getMaxPageable()));
    }

    protected static final String OPT_COLUMNS_DEFAULT_LIST = "Id,Name";

    @Override
    public String getColumns() {
        return OPT_COLUMNS_DEFAULT_LIST;
    }

    @Override
    public ComputeResourceItem getVraObjectById(String id) {
        // Id lookup calls the service directly instead of searching the listed candidates.
        return computeResourceService.getComputeResourceById(id);
    }

}
