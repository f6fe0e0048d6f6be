/*
 * Provides shell commands to list, show, add and remove multi-machine blueprints, all through the
 * injected MultiMachineBlueprintService. List and detail pass the service's result to the
 * inherited prepareOutputString for TABLE, JSON or CSV output and optional export. Add returns the
 * service's string as output, and remove returns nothing.
 */
package com.vmware.cloudclient.vcac.commands.iaas;

import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.iaas.MultiMachineBlueprintService;
import com.vmware.cloudclient.vcac.utils.WapiSSOCommand;
import com.vmware.vcac.catalog.rest.stubs.Service;

import dynamicops.api.client.ApiCollectionResult;
import dynamicops.api.model.MultiMachineBlueprintViewModel;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

/**
 * CLI command on the MultiMachineBlueprint APIs
 */
@Component
public class MultiMachineBlueprintCommands extends WapiSSOCommand {

    /**
     * Default TABLE/CSV columns for the list command.
     */
    public static final String        OPT_COLUMNS_DEFAULT_LIST = "id,name";

    /**
     * Package-private and injected by Spring. Every command in this class goes through it.
     */
    @Autowired
    MultiMachineBlueprintService service;

    /**
     * Lists one page of multi-machine blueprints, with id and name columns unless --columns is
     * given.
     */
    @CliCommand(value = "vra iaas blueprint multimachine list", help = "List all multimachine blueprints.")
    public String listMultimachineBlueprint(
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") File export,
            @CliOption(key = "format", mandatory = false, help = "Format the response in either Tabular format (default), JSON or CSV", unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_LIST) String include,
            @CliOption(key = "page", mandatory = false, help = "Enter page number to display in pagination (default 1)") Integer page,
            @CliOption(key = "pageSize", mandatory = false, help = "Enter page size to display in pagination (default 25)") Integer pageSize) {

        // Omitted page and pageSize arrive as null; the help text gives the defaults as page 1 and
        // size 25.
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        // The service receives the pageable and returns an ApiCollectionResult.
        ApiCollectionResult<MultiMachineBlueprintViewModel> blueprints = service.list(pageable);

        // null is passed where IaaSCommands passes the following page. Only one request is made
        // per list call.
        return prepareOutputString(blueprints, null, pageable, format, include, export);
    }

    /**
     * Shows one blueprint. The default column value "$..*" is a JSON path that selects every
     * member at any depth, so all fields appear unless --columns narrows them.
     */
    @CliCommand(value = "vra iaas blueprint multimachine detail", help = "Get multimachine blueprint detail.")
    public String getMultimachineBlueprint(
            @CliOption(key = "id", mandatory = true, help = "Provide a valid Id of the multi-machine blueprint") String id,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") File export,
            @CliOption(key = "format", mandatory = false, help = "Format the response in either Tabular format (default), JSON or CSV", unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = "$..*") String include) {
        // The id is a plain String with no converter, so it must be the blueprint's id, not its
        // name.
        MultiMachineBlueprintViewModel mmBlueprint = service.get(id);
        // Uses the single-object form of prepareOutputString, with no paging arguments.
        return prepareOutputString(mmBlueprint, format, include, export);
    }

    /**
     * Creates a vSphere multi-machine blueprint. The input file is handed to the service as a File
     * and not read here. For example, with --servicename given, its resolved id is used even if
     * --serviceid is also given; with neither, the service id is null.
     */
    @CliCommand(value = "vra iaas blueprint multimachine vsphere add", help = "Add a multimachine vSphere blueprint.")
    public String createMultimachineBlueprint(
            @CliOption(key = "name", mandatory = true, help = "Enter a name for vSphere multi-machine blueprint") String name,
            @CliOption(key = "inputfile", mandatory = true, help = "Enter a File to fetch details") File inputfile,
            @CliOption(key = "description", mandatory = false, help = "Enter Description") String description,
            @CliOption(key = "servicename", mandatory = false, help = "Enter Service Name to assign the new CatalogItem to") Service servicename,
            @CliOption(key = "serviceid", mandatory = false, help = "Enter Service Id to assign the new CatalogItem to") String serviceid,
            @CliOption(key = "componentIds", mandatory = false, help = "Enter Comma-separated individual blueprint ids to add to the multi-machine blueprint") String componentIds) {
        // componentIds is forwarded as one comma-separated string, not split here. The service's
        // returned string becomes the command output.
        // A service resolved from servicename wins over serviceid.
        return service.create(name, inputfile, description, servicename != null ? servicename.getId() : serviceid, componentIds);
    }

    /**
     * Returns void, so the command gives no output of its own when the delete succeeds.
     */
    @CliCommand(value = "vra iaas blueprint multimachine remove", help = "Remove a multimachine blueprint.")
    public void removeMultimachineBlueprint(
            @CliOption(key = "id", mandatory = true, help = "Provide a valid Id of the multi-machine blueprint to be removed") String id) {
        // The id is passed straight to the service, with no lookup or confirmation first.
        service.delete(id);
    }

}
