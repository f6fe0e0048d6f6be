/*
 * Resolves user input into an array of ComputeResourceItem objects. It matches by name or id
 * against the compute resources that ComputeResourceService returns. The service's paged result is
 * unwrapped into a plain collection before matching, and the matched items are copied into a typed
 * array. A single item is fetched directly by id.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.ComputeResourceItem;
import com.vmware.cloudclient.vcac.service.iaas.ComputeResourceService;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ComputeResourceItemArrayConverter extends BaseCliArrayConverter<ComputeResourceItem> {

    @Autowired
    private ComputeResourceService computeResourceService;

    public ComputeResourceItemArrayConverter(){
        // Hands the element class to the array base converter.
        super(ComputeResourceItem.class);
    }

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
        // The service returns a page, which the inherited wapiPageToCollection unwraps into a
        // collection. Only one maximum-size page is requested.
        return wapiPageToCollection(computeResourceService
                .getComputResources(PaginationHelper.getMaxPageable()));
    }

    protected static final String OPT_COLUMNS_DEFAULT_LIST = "Id,Name";

    @Override
    public String getColumns() {
        return OPT_COLUMNS_DEFAULT_LIST;
    }

    @Override
    public ComputeResourceItem[] getConverterObjectArray(
            Collection<ComputeResourceItem> computeResourceItemCollection) {
        // The array is sized to the collection, so toArray fills it in iteration order.
        return computeResourceItemCollection.toArray(new ComputeResourceItem[computeResourceItemCollection.size()]);
    }

    @Override
    public ComputeResourceItem getVraObjectById(String id) {
        return computeResourceService.getComputeResourceById(id);
    }
}
