/*
 * Provides the vra deployment shell commands. They list deployments, show one deployment, list its
 * components and available actions, fetch an action's input form and run an action. Each command
 * passes its options to the injected DeploymentService and hands the result to the inherited
 * prepareOutputString, which renders it in the chosen format and columns and optionally exports
 * it. The execute command instead returns the service's string as is. The list commands build a
 * Pageable from the page options and query both that page and the one after it, passing both to
 * the renderer.
 */
package com.vmware.cloudclient.vcac.commands.iaas;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.domain.CafeFormView;
import com.vmware.cloudclient.domain.CloudMachineView;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.iaas.DeploymentService;
import com.vmware.cloudclient.vcac.service.iaas.ManageMachineService;
import com.vmware.vcac.authentication.rest.stubs.Subtenant;
import com.vmware.vcac.catalog.rest.stubs.ConsumerResourceOperation;
import com.vmware.vcac.catalog.rest.stubs.Request;
import com.vmware.vcac.catalog.rest.stubs.v7_0.CatalogResource;

import java.io.File;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class DeploymentCommands extends CafeSSOCommand {
    /**
     * Default columns for the deployment list, read as paths into each CatalogResource row;
     * owners[*].ref takes the ref of every entry in the owners collection.
     */
    protected static final String OPT_COLUMNS_DEFAULT_LIST = "name,resourceTypeRef.label,status,id,owners[*].ref";
    /**
     * Default columns for the component list, read as paths into each CloudMachineView row, so
     * deployment-level fields such as the id are reached through catalogResource.
     */
    protected static final String OPT_COLUMNS_DEFAULT_COMPONENT_LIST =
            "name,catalogResource.resourceTypeRef.label,status,catalogResource.id,owner";
    // Default columns for detail action
    protected static final String DEFAULT_DETAIL_NON_COLLECTION_COLUMNS =
            "blueprint,cpuCount,dailyCost,destructionDate,expirationDate,"
                    + "interfaceType,machineType,memoryMB,"
                    + "name,owner,reservation,status,totalStorageGB,"
                    + "catalogResource.id,catalogResource.dateCreated,"
                    + "catalogResource.description,catalogResource.requestId,"
                    + "catalogResource.resourceTypeRef.label,catalogResource.lease.start,"
                    + "catalogResource.lease.end,catalogResource.catalogItem.id,catalogResource.catalogItem.label";
    /**
     * The column groups from here to the performance columns are joined with COLUMN_SEPARATOR into
     * OPT_COLUMNS_DEFAULT_DETAIL_MACHINE.
     */
    protected static final String DEFAULT_DETAIL_NETWORK_COLUMNS = "networks";
    /**
     * Uses the collection:column form from the columns help, giving one output column per disk
     * field for each entry in disks.
     */
    protected static final String DEFAULT_DETAIL_DISK_COLUMNS = "disks:deviceId,disks:externalId,disks:name,"
            + "disks:label,disks:size,disks:storagePath,disks:reservationPolicy";
    protected static final String DEFAULT_DETAIL_PROPERTIES_COLUMNS = "properties:name,properties:value";
    /**
     * Usage averages and collection timestamps, read from the resourceUsage object of the row.
     */
    protected static final String DEFAULT_DETAIL_PERFORMANCE_INFO = "resourceUsage.cpuUsageAverage,"
                + "resourceUsage.diskUsageAverage,resourceUsage.memoryUsageAverage,"
                + "resourceUsage.netUsageAverage,resourceUsage.lastCollectedTime,"
                + "resourceUsage.performanceTimestamp";
    /**
     * None of the groups ends in a comma, so this separator must be placed between each pair when
     * they are joined, or two column names would run together.
     */
    private static final String COLUMN_SEPARATOR = ",";
    // Default column consisting of all columns
    protected static final String OPT_COLUMNS_DEFAULT_DETAIL_MACHINE =
            DEFAULT_DETAIL_NON_COLLECTION_COLUMNS + COLUMN_SEPARATOR + DEFAULT_DETAIL_NETWORK_COLUMNS
            + COLUMN_SEPARATOR + DEFAULT_DETAIL_DISK_COLUMNS + COLUMN_SEPARATOR
            + DEFAULT_DETAIL_PROPERTIES_COLUMNS + COLUMN_SEPARATOR + DEFAULT_DETAIL_PERFORMANCE_INFO;
    // Default columns for detail action to list all deployment details
    protected static final String OPT_COLUMNS_DEFAULT_DETAIL_DEPLOYMENT = "$..*";
    /**
     * Default columns for the action list, read from each ConsumerResourceOperation row.
     */
    protected static final String OPT_COLUMNS_DEFAULT_ACTION_LIST = "id,name,description";
    /**
     * Each $.fields[*]:x entry takes x from every element of the form's fields array, so the form
     * renders one row per field with these five columns.
     */
    protected static final String OPT_COLUMNS_DEFAULT_ACTION_DETAIL =
            "$.fields[*]:id,"
                    + "$.fields[*]:label,"
                    + "$.fields[*]:description,"
                    + "$.fields[*]:dataType,"
                    + "$.fields[*]:defaultValue";
    /**
     * Matches the itemid option key used by the action form command, where the deployment is given
     * under itemid rather than id.
     */
    public static final String PROVISIONED_ITEM_ID_PARAMETER = "itemid";
    public static final String PROVISIONED_ITEM_DEFAULT_ID_PARAMETER = "id";
    public static final String RESERVATION_NAME_PARAMETER = "reservationName";

    /**
     * Every query and action in this class goes through this service; it is injected by Spring
     * after construction.
     */
    @Autowired
    private DeploymentService deploymentService;

    @Autowired
    private ManageMachineService manageMachineService;

    /**
     * All filters are optional. The requestId and businessGroupId options arrive as Request and
     * Subtenant objects, so the shell converts the given ID or name before this method runs.
     */
    @CliCommand(value = "vra deployment list", help = "List Deployments")
    public String getDeploymentList(
            @CliOption(key = "requestId", mandatory = false,
                    help = "Request ID or name") Request request,
            @CliOption(key = "businessGroupId", mandatory = false,
                    help = "Business Group ID or name") Subtenant subtenant,
            @CliOption(key = "allDeployments", mandatory = false,
                    help = "Select All VMs within Business group [Yes or No]") Boolean allDeployments,
            @CliOption(key = { "export" }, mandatory = false,
                    help = "Provide a file to export all results") File export,
            @CliOption(key = { "format" }, mandatory = false,
                    help = "Supported formats include: TABLE, JSON, CSV",
                    unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = { "columns" }, mandatory = false,
                    help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
                    unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_LIST) String include,
            @CliOption(key = { "page" }, mandatory = false,
                    help = "Enter page number to display in pagination (default 1)") Integer page,
                    @CliOption(key = { "pageSize" }, mandatory = false,
                    help = "Enter page size to display in pagination (default 25)") Integer pageSize) {

        // When businessGroupId is omitted, a null id is passed to the service as the group filter
        // instead of calling getId on a null Subtenant.
        String businessGroupId = subtenant == null ? null : subtenant.getId();
        // page and pageSize may be null; the helper builds the Pageable from them, and the help
        // text gives 1 and 25 as the defaults.
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        // Same filters for both calls, so the two results are consecutive pages of one query.
        Collection<CatalogResource> deployments = deploymentService
                .listDeployments(pageable, allDeployments, request, businessGroupId);
        // pageable.next() is the page right after the current one with the same size, for example
        // page 2 of size 25 gives page 3 of size 25. This costs a second service call on every
        // list.
        Collection<CatalogResource> nextPage = deploymentService
                .listDeployments(pageable.next(), allDeployments, request, businessGroupId);
        // Renders the current page with the include columns in the chosen format, together with
        // the following page and the Pageable, and writes to the export file when one is given.
        return prepareOutputString(deployments, nextPage, pageable, format, include, export);
    }

    /**
     * The default columns are $..*, which selects every field at any depth, so the whole
     * deployment is shown unless columns narrows it.
     */
    @CliCommand(value = "vra deployment detail", help = "Deployment Details")
    public String getDeploymentDetails(
            @CliOption(key = { "id" }, mandatory = true,
                    help = "The deployment ID or name") CatalogResource catalogResource,
            @CliOption(key = { "export" }, mandatory = false,
                    help = "Provide a file to export all results") File export,
            @CliOption(key = { "format" }, mandatory = false,
                    help = "Supported formats include: TABLE, JSON, CSV",
                    unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = { "columns" }, mandatory = false,
                    help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
                    unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_DETAIL_DEPLOYMENT) String include) {

        // The CatalogResource resolved from the id option is rendered directly, without a further
        // service call here.
        return prepareOutputString(catalogResource, format, include, export);
    }

    /**
     * Lists the components of one deployment, paged the same way as the deployment list.
     */
    @CliCommand(value = "vra deployment component list", help = "Lists the components of a deployment.")
    public String getComponentList(
            @CliOption(key = { "id" }, mandatory = true,
                    help = "The deployment ID or name.") CatalogResource catalogResource,
            @CliOption(key = { "export" }, mandatory = false,
                    help = "Provide a file to export all results") File export,
            @CliOption(key = { "format" }, mandatory = false,
                    help = "Supported formats include: TABLE, JSON, CSV",
                    unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = { "columns" }, mandatory = false,
                    help = "Customized columns to include in "
                            + "TABLE or CSV rendering. Regex allowed. "
                            + "Eg: p1,p2,collectionA:c3,collectionA:c4",
                            unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_COMPONENT_LIST) String include,
                            @CliOption(key = { "page" }, mandatory = false,
                                    help = "Enter page number to display in pagination (default 1)") Integer page,
                                    @CliOption(key = { "pageSize" }, mandatory = false,
                                    help = "Enter page size to display in pagination (default 25)") Integer pageSize) {

        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        // The components come from the already resolved deployment, so an unknown id or name fails
        // during option conversion before this call.
        Collection<CloudMachineView> components = deploymentService.listComponents(catalogResource, pageable);
        // Second query for the following page, handed to the renderer with the current page as in
        // getDeploymentList.
        Collection<CloudMachineView> nextPage = deploymentService.listComponents(catalogResource, pageable.next());
        return prepareOutputString(components, nextPage, pageable, format, include, export);
    }

    /**
     * Lists the actions available on one deployment, paged the same way as the other list
     * commands.
     */
    @CliCommand(value = "vra deployment action list", help = "Get the list of the actions for a specified Deployment")
    public String getDeploymentActionList(
            @CliOption(key = { "id" }, mandatory = true,
                    help = "The deployment ID or name") CatalogResource catalogResource,
            @CliOption(key = { "export" }, mandatory = false,
                    help = "Provide a file to export all results") File export,
            @CliOption(key = { "format" }, mandatory = false,
                    help = "Supported formats include: TABLE, JSON, CSV",
                    unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = { "columns" }, mandatory = false,
                    help = "Customized columns to include in "
                            + "TABLE or CSV rendering. Regex allowed. "
                            + "Eg: p1,p2,collectionA:c3,collectionA:c4",
                            unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_ACTION_LIST) String include,
                            @CliOption(key = { "page" }, mandatory = false,
                                    help = "Enter page number to display in pagination (default 1)") Integer page,
                                    @CliOption(key = { "pageSize" }, mandatory = false,
                                    help = "Enter page size to display in pagination (default 25)") Integer pageSize) {

        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        // The service is queried by the deployment's id string, so a name given on the command
        // line has already been turned into this id.
        String deploymentId = catalogResource.getId();
        Collection<ConsumerResourceOperation> actions = deploymentService.getResourceActions(deploymentId, pageable);
        // Same id and filters on pageable.next(), so both calls read consecutive pages of the same
        // action list.
        Collection<ConsumerResourceOperation> nextPage = deploymentService.getResourceActions(deploymentId, pageable.next());
        return prepareOutputString(actions, nextPage, pageable, format, include, export);
    }

    /**
     * The deployment comes under the itemid key here, not id, and the action under actionid.
     */
    @CliCommand(value = "vra deployment action form", help = "Get the action form for deployment")
    public String getDeploymentActionDetails(
            @CliOption(key = { "itemid" }, mandatory = true,
                    help = "The deployment ID or name") CatalogResource catalogResource,
            @CliOption(key = { "actionid" }, mandatory = true,
                    help = "Action ID or name") ConsumerResourceOperation consumerResourceOperation,
            @CliOption(key = { "export" }, mandatory = false,
                    help = "Provide a file to export all results") File export,
            @CliOption(key = { "format" }, mandatory = false,
                    help = "Supported formats include: TABLE, JSON, CSV",
                    unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = { "columns" }, mandatory = false,
                    help = "Customized columns to include in "
                            + "TABLE or CSV rendering. Regex allowed. "
                            + "Eg: p1,p2,collectionA:c3,collectionA:c4",
                            unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_ACTION_DETAIL) String include) {
        // The service takes the action first and the deployment second, the reverse of the option
        // order.
        CafeFormView actionForm = deploymentService
                .getResourceAction(consumerResourceOperation, catalogResource);
        // Renders the CafeFormView with the field columns from OPT_COLUMNS_DEFAULT_ACTION_DETAIL
        // unless columns overrides them.
        return prepareOutputString(actionForm, format, include, export);
    }

    /**
     * Takes ExportFile and OutputFormat rather than File and ResponseFormat, and neither is passed
     * on, so the returned string is not rendered through prepareOutputString.
     */
    @CliCommand(value = "vra deployment action execute", help = "Perform action on a Deployment")
    public String performActionOnDeployment(
            @CliOption(key = { "id" }, mandatory = true,
                    help = "The deployment ID or name") CatalogResource catalogResource,
            @CliOption(key = { "action" }, mandatory = true,
                    help = "Name or ID of action to be performed, action \"Change Security\" is not supported") ConsumerResourceOperation consumerResourceOperation,
            @CliOption(key = { "description" }, mandatory = false,
                    help = "A short description about action being performed") String description,
            @CliOption(key = { "reason" }, mandatory = false,
                    help = "Reason for action being performed") String reason,
            @CliOption(key = { "export" }, mandatory = false,
                    help = "Provide a file to export all results") ExportFile export,
            @CliOption(key = { "format" }, mandatory = false,
                    help = "Supported formats include: TABLE, JSON, CSV",
                    unspecifiedDefaultValue = "TABLE") OutputFormat format,
            @CliOption(key = { "properties" }, mandatory = false,
                    help = "Provide appropriate comma-separated key=value properties for action. Eg: --properties \"provider-NewOwner=user@domain\" for --action \"Change Owner\", \"vmId=2\" or \"nested_blueprintId~vmId=2\" for --action \"Scale Out\"") String properties) {

        // description, reason and properties may each be null when omitted; properties goes to the
        // service as the raw comma-separated key=value string, for example "vmId=2" for Scale Out.
        String methodOutput = deploymentService
                .executeActionOnDeployment(
                        catalogResource,
                        consumerResourceOperation, description, reason, properties);
        return methodOutput;
    }
}
