/*
 * Exposes component registry commands: listing endpoints, changing an endpoint URL, and listing
 * registered services. Each command builds a Pageable where needed, calls the injected
 * ComponentRegistryService once and renders the result with the inherited prepareOutputString.
 * Unlike the catalog list commands, no next page is fetched here: the endpoint list passes null
 * for it, and the services list uses the single-object overload.
 */
package com.vmware.cloudclient.vcac.commands.cafe.admin;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.admin.ComponentRegistryService;
import com.vmware.vcac.componentregistry.rest.stubs.EndPoint;
import com.vmware.vcac.platform.rest.data.PagedResources;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

/**
 * Spring component whose annotated methods become "vra componentregistry" shell commands.
 */
@Component
public class ComponentRegistryCommands extends CafeSSOCommand {

    /**
     * Default columns for the endpoint list; endPointType.typeId reaches into the nested
     * endPointType of each endpoint.
     */
    protected static final String OPT_COLUMNS_DEFAULT_LIST = "id,endPointType.typeId,url";

    @Autowired
    private ComponentRegistryService componentRegistryService;

    /**
     * Lists one page of registry endpoints, defaulting to TABLE format and the columns in
     * OPT_COLUMNS_DEFAULT_LIST.
     */
    @CliCommand(value = "vra componentregistry endpoint list",
            help = "List Component Registry Endpoints")
    public String getEndpoints(
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") final File export,
            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV",
            unspecifiedDefaultValue = "TABLE") final ResponseFormat format,
            @CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
            unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_LIST) final String include,
            @CliOption(key = "page", mandatory = false, help = "Enter page number to display in pagination (default 1)") final Integer page,
            @CliOption(key = "pageSize", mandatory = false, help = "Enter page size to display in pagination (default 25)") final Integer pageSize) {
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        // The service returns PagedResources rather than a plain Collection.
        PagedResources<EndPoint> endpoints = componentRegistryService.list(pageable);
        // Null is passed in place of a next page, so only one service call is made per listing.
        return prepareOutputString(endpoints, null, pageable, format, include, export);
    }

    /**
     * Both id and url are mandatory and are passed as plain strings; no endpoint lookup or
     * conversion happens here.
     */
    @CliCommand(value = "vra componentregistry endpoint update",
            help = "Update Component Registry Endpoint Url")
    public void updateEndpointUrl(
            @CliOption(key = "id", mandatory = true, help = "Provide a valid Endpoint ID to be updated") final String id,
            @CliOption(key = "url", mandatory = true, help = "Enter new Endpoint Url") final String url,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") final ExportFile export,
            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV",
            unspecifiedDefaultValue = "TABLE") final OutputFormat format) {
        componentRegistryService.update(id, url);
    }

    /**
     * When columns is omitted, the default name,serviceTypeId applies; when --columns is given
     * with no value, Spring Shell uses the specifiedDefaultValue ".*" instead.
     */
    @CliCommand(value = "vra componentregistry service list",
            help = "List of available services from the component registry")
    public String services(
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") final File export,
            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV",
            unspecifiedDefaultValue = "TABLE") final ResponseFormat format,
            @CliOption(key = "page", mandatory = false, help = "Enter page number to display in pagination (default 1)") final Integer page,
            @CliOption(key = "pageSize", mandatory = false, help = "Enter page size to display in pagination (default 25)") final Integer pageSize,
            @CliOption(key = "columns", unspecifiedDefaultValue = "name,serviceTypeId",
            specifiedDefaultValue = ".*", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4") final String include) {
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        // The response is kept as an Object, so its structure is whatever the service returns.
        Object response = componentRegistryService.getServices(pageable);
        // Uses the single-object overload, so the Pageable shapes only the request and is not
        // passed to the renderer.
        return prepareOutputString(response, format, include, export);
    }
}
