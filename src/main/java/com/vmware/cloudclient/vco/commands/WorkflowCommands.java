/*
 * Shell commands for vCO workflows: listing with paging and a name filter, showing one workflow,
 * sending a raw GET to a given URL, and starting a workflow. Each command calls WorkflowService.
 * The list, detail and GET commands then render through the inherited prepareOutputString using
 * the chosen format, columns and export file, while request returns the service's text unchanged.
 */
package com.vmware.cloudclient.vco.commands;

import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vco.authentication.VCOAuthentication;
import com.vmware.cloudclient.vco.service.WorkflowService;

import java.io.File;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

/**
 * Supports standard REST APIs:
 * <ul>
 * <li>list
 * <li>detail
 * <li>request
 * </ul>
 * 
 */
@Component
public class WorkflowCommands extends VCOAuthentication {

    /**
     * JSONPath columns for the list table: the value of the attribute named 'name' and of the one
     * named 'id', giving two columns per workflow.
     */
    protected static final String OPT_COLUMNS_DEFAULT_LIST = "$.attributes[?(@.name == 'name')].value,$.attributes[?(@.name == 'id')].value";
    /**
     * Plain field names used as the detail columns when --columns is not given.
     */
    protected static final String OPT_COLUMNS_DEFAULT_DETAIL = "id,name,description,version,input-parameters";

    @Autowired
    private WorkflowService workflowService;

    /**
     * page and pageSize may be null and are handed as they are to PaginationHelper, which builds
     * the Pageable.
     */
    @CliCommand(value = VcoCommandNames.vco_workflows_list, help = VcoCommandNames.vco_workflows_list_desc)
    public String getWorkflows(@CliOption(key = { "name" }, mandatory = false, help = "If provided, this value filters (case-insensitive) the results to only include workflows matching on the 'name' field") String name,
            @CliOption(key = { "page" }, mandatory = false, help = "Enter page number to display in pagination (default 1)") Integer page,
            @CliOption(key = { "pageSize" }, mandatory = false, help = "Enter page size to display in pagination (default 25)") Integer pageSize,
            @CliOption(key = { "export" }, mandatory = false, help = "Provide a file to export all results") final File export,
            @CliOption(key = { "format" }, mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE") final ResponseFormat format,
            @CliOption(key = { "columns" }, mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_LIST) final String include) {

        // Build the Pageable objects
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);

        // Get the result page
        Collection<Object> workflows = workflowService.list(name, pageable);

        // Get the next page, to derive whether more are available (for
        // PaginationMessage).
        Collection<Object> nextPage = workflowService.list(name, pageable.next());

        // nextPage comes from pageable.next(), the following page with the same size, and is
        // fetched only so prepareOutputString can tell whether more results exist; each list
        // command therefore makes two service calls.
        return prepareOutputString(workflows, nextPage, pageable, format, include, export);
    }

    @CliCommand(value = VcoCommandNames.vco_workflows_detail, help = VcoCommandNames.vco_workflows_detail_desc)
    public String getWorkflowDetail(@CliOption(key = { "id" }, mandatory = true, help = "Workflow Id") String id,
            @CliOption(key = { "requestfile" }, mandatory = false, help = "Export corectly formatted JSON data to a file so that it can be used to request") File requestFile,
            @CliOption(key = { "export" }, mandatory = false, help = "Provide a file to export all results") final File export,
            @CliOption(key = { "format" }, mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE") final ResponseFormat format,
            @CliOption(key = { "columns" }, mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_DETAIL) final String include) {

        // The service gets requestFile too; when it is given, the fetched json is not shown and
        // the command returns only a message naming the file's absolute path.
        String json = workflowService.get(id, requestFile);
        String response = null;
    
        if (requestFile != null) {
            response = com.vmware.cloudclient.messages.Message.Instance.get("vco.success.requestFileWritten",
                    requestFile.getAbsolutePath());
        } else {
            // Without a request file, the json is rendered with the default detail columns unless
            // --columns overrides them.
            response = prepareOutputString(json, format, include, export);
        }
        
        return response;
    }

    /**
     * The url is passed to httpGet unchanged; the default columns "$..*" is the JSONPath recursive
     * wildcard, selecting every node of the response.
     */
    @CliCommand(value = VcoCommandNames.vco_workflows_http_get, help = VcoCommandNames.vco_workflows_http_get_desc)
    public String httpGetRequest(@CliOption(key = { "url" }, mandatory = true, help = "Workflow Id") String url,
            @CliOption(key = { "export" }, mandatory = false, help = "Provide a file to export all results") final File export,
            @CliOption(key = { "format" }, mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE") final ResponseFormat format,
            @CliOption(key = { "columns" }, mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = "$..*") final String include) {

        String response = workflowService.httpGet(url);
        
        return prepareOutputString(response, format, include, export);
    }

    /**
     * inputs is a semicolon-separated list such as Name=User1;Age=30 and, per its help text, needs
     * requestfile; id, inputs and requestFile go to invokeWorkflow unchanged.
     */
    @CliCommand(value = VcoCommandNames.vco_workflows_request, help = VcoCommandNames.vco_workflows_request_desc)
    public String request(@CliOption(key = { "id" }, mandatory = true, help = "Workflow Id") String id,
            @CliOption(key = { "inputs" }, mandatory = false, help = "Semicolon seperated workflow inputs, requires requestfile property. Example: Name=User1;Age=30") String inputs,
            @CliOption(key = { "requestfile" }, mandatory = false, help = "Provide corectly formatted JSON data so that it can be used to create the request") File requestFile,
            @CliOption(key = { "export" }, mandatory = false, help = "Provide a file to export all results") final ExportFile export,
            @CliOption(key = { "format" }, mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE") final OutputFormat format) {

        String response = workflowService.invokeWorkflow(id, inputs, requestFile);

        // Returned as is, without prepareOutputString, so the format and export options do not
        // shape this output.
        return response;
    }
}
