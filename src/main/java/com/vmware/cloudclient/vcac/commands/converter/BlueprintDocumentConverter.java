/*
 * Spring component that resolves user input into a BlueprintDocument by supplying the overrides
 * BaseCliConverter declares: the document's name and id as matching keys, the blueprint list from
 * BlueprintService as candidates, the default display columns, and lookup of one document by id.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.iaas.BlueprintService;
import com.vmware.vcac.composition.rest.stubs.content.BlueprintDocument;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * BlueprintDocument converter for getting the actual CompositeBlueprint object
 * from user's input
 *
 */
@Component
public class BlueprintDocumentConverter extends BaseCliConverter<BlueprintDocument> {

    @Autowired
    private BlueprintService blueprintService;

    @Override
    public Class<BlueprintDocument> getMyType() {
        return BlueprintDocument.class;
    }

    @Override
    public String getObjectName(BlueprintDocument compositeBlueprint) {
        return compositeBlueprint.getName();
    }

    @Override
    public String getObjectId(BlueprintDocument compositeBlueprint) {
        return compositeBlueprint.getId();
    }

    @Override
    public Collection<BlueprintDocument> getConverterObjects() {
        // Fetches the blueprints in a single request, using the largest page PaginationHelper
        // provides.
        return blueprintService.list(PaginationHelper.getMaxPageable());
    }

    /**
     * Default output columns, given as a comma-separated list of BlueprintDocument property names.
     */
    public static final String OPT_COLUMNS_DEFAULT_LIST = "id,name";
    @Override
    public String getColumns() {
        return OPT_COLUMNS_DEFAULT_LIST;
    }

    @Override
    public BlueprintDocument createVraObjectById(String value) {
        // Creating by id is only a lookup here. It makes the same service fetch as
        // getVraObjectById, so no new document is built.
        return getVraObjectById(value);
    }

    @Override
    public BlueprintDocument getVraObjectById(String id) {
        // No blueprint name is passed, so the blueprint id is the only identifying value passed
        // to the service.
        return blueprintService.get(null, id);
    }
}
