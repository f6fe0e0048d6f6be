/*
 * Defines the shell commands for provisioned items: detail, paged list, component list, action
 * list, action detail, action execution and reservation change. Each command gets its options
 * already converted by the shell and calls one or more of four injected services. Detail, the
 * three lists and action detail pass the result to prepareOutputString, inherited from
 * CafeSSOCommand, along with the format, column and export options. Action execution and
 * reservation change instead return the string the service gives back. The three list commands
 * share one pattern: PaginationHelper builds a Pageable, then that page and the page after it are
 * fetched and rendered together. The class-level constants supply the default column lists used
 * when --columns is omitted.
 */
package com.vmware.cloudclient.vcac.commands.iaas;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.domain.CafeFormView;
import com.vmware.cloudclient.domain.CloudMachineView;
import com.vmware.cloudclient.domain.PowerActionSelector;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.VirtualMachineTemplateItem;
import com.vmware.cloudclient.vcac.service.iaas.DeploymentService;
import com.vmware.cloudclient.vcac.service.iaas.MachineService;
import com.vmware.cloudclient.vcac.service.iaas.ManageProvisionedItemService;
import com.vmware.cloudclient.vcac.service.iaas.ProvisionedItemService;
import com.vmware.vcac.catalog.rest.stubs.ConsumerResourceOperation;
import com.vmware.vcac.catalog.rest.stubs.Request;
import com.vmware.vcac.catalog.rest.stubs.v7_0.CatalogResource;
import com.vmware.vcac.reservation.rest.stubs.Reservation;

import dynamicops.api.model.StorageInputModel;

import java.io.File;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

/**
 * Shell commands for provisioned items: detail, list, components, actions, action execution and
 * reservation change.
 */
@Component
public class IaaSCommands extends CafeSSOCommand {

    /**
     * Default columns for both the provisioned item list and the component list, so the two
     * commands show the same columns unless --columns is given.
     */
    protected static final String       OPT_COLUMNS_DEFAULT_LIST               = "catalogResource.id,name,status,owner,machineType";
    /**
     * First of the four groups joined into OPT_COLUMNS_DEFAULT_DETAIL. It holds only plain and
     * dotted fields, with no "collection:field" entries.
     */
    protected static final String       DEFAULT_DETAIL_NON_COLLECTION_COLUMNS  = "blueprint,cpuCount,dailyCost,destructionDate,expirationDate,interfaceType,machineType,memoryMB,name,owner,reservation,status,totalStorageGB,catalogResource.id,catalogResource.dateCreated,catalogResource.description,catalogResource.requestId,catalogResource.resourceTypeRef.label,catalogResource.lease.start,catalogResource.lease.end,catalogResource.catalogItem.id,catalogResource.catalogItem.label";
    /**
     * A single bare collection name, unlike the disk and property groups, whose entries each name
     * a field inside the collection.
     */
    protected static final String       DEFAULT_DETAIL_NETWORK_COLUMNS         = "networks";
    /**
     * Each disk column repeats the "disks:" prefix, so every column selects one field of every
     * disk.
     */
    protected static final String       DEFAULT_DETAIL_DISK_COLUMNS            = "disks:deviceId,disks:externalId,disks:name,disks:label,disks:size,disks:storagePath,disks:reservationPolicy";
    /**
     * Shows each custom property as a name and value pair.
     */
    protected static final String       DEFAULT_DETAIL_PROPERTIES_COLUMNS      = "properties:name,properties:value";
    /**
     * Joins the four detail groups. Each group already uses commas inside it, so the result is one
     * flat list, for example "...,catalogResource.catalogItem.label,networks,disks:deviceId,...".
     */
    private static final String         COLUMN_SEPARATOR                       = ",";
    /**
     * The default detail columns are four comma-joined groups. Plain fields come first, then
     * collection columns in "collection:field" form, such as "disks:size" or "properties:value".
     */
    protected static final String       OPT_COLUMNS_DEFAULT_DETAIL             = DEFAULT_DETAIL_NON_COLLECTION_COLUMNS + COLUMN_SEPARATOR + DEFAULT_DETAIL_NETWORK_COLUMNS + COLUMN_SEPARATOR + DEFAULT_DETAIL_DISK_COLUMNS + COLUMN_SEPARATOR + DEFAULT_DETAIL_PROPERTIES_COLUMNS;
    /**
     * Default columns for the action list command.
     */
    protected static final String       OPT_COLUMNS_DEFAULT_ACTION_LIST        = "id,name,description";
    /**
     * Each entry is a JSON path followed by a field. "$.fields[*]:label" takes the label of every
     * field of the form.
     */
    protected static final String       OPT_COLUMNS_DEFAULT_ACTION_DETAIL      = "$.fields[*]:id,$.fields[*]:label,$.fields[*]:description,$.fields[*]:dataType,$.fields[*]:defaultValue,$.fields[*]:required,$.fields[*]:readOnly";
    /**
     * Public so the option key can be referenced from outside this class. The storagePath help
     * asks users to give this option before storagePath.
     */
    public static final String          RESERVATION_NAME_PARAMETER             = "reservationName";

    /**
     * Serves the action list, action detail and action execute commands.
     */
    @Autowired
    private ProvisionedItemService      provisionedItemService;

    /**
     * Used only by the change reservation command.
     */
    @Autowired
    private ManageProvisionedItemService manageProvisionedItemService;

    /**
     * Serves the list command, the catalog resource lookup in action detail, and the machine view
     * lookup in action execute.
     */
    @Autowired
    private MachineService              machineService;

    /**
     * Used only by the component list command.
     */
    @Autowired
    private DeploymentService           deploymentService;

    /**
     * Makes no service call of its own. The vm argument is already a CloudMachineView when this
     * runs, and it is rendered with OPT_COLUMNS_DEFAULT_DETAIL unless --columns is given.
     */
    @CliCommand(value = "vra provisioneditem detail", help = "ProvisionedItem Details")
    public String getVMDetails(
            @CliOption(key = "id", mandatory = true, help = "Provide a valid ID or name of the provisioned item to be updated") CloudMachineView vm,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") File export,
            @CliOption(key = "format", mandatory = false, help = "Format the response in either Tabular format (default), JSON or CSV", unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_DETAIL) String include) {
        // The id may be an ID or a name, as the help text says; the converter resolves it.
        return prepareOutputString(vm, format, include, export);
    }

    /**
     * Lists the machines of one page, optionally narrowed by request, business group or the allvms
     * flag. The output is built from both this page and the next.
     */
    @CliCommand(value = "vra provisioneditem list", help = "List ProvisionedItems")
    public String getProvisionedItemList(
            @CliOption(key = "requestId", mandatory = false, help = "The ID of the Request") Request request,
            @CliOption(key = "businessGroupId", mandatory = false, help = "The ID of the Business Group") String businessGroupId,
            @CliOption(key = "allvms", mandatory = false, help = "Select All VMs within Business group") Boolean allvms,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") File export,
            @CliOption(key = "format", mandatory = false, help = "Format the response in either Tabular format (default), JSON or CSV", unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_LIST) String include,
            @CliOption(key = "page", mandatory = false, help = "Enter page number to display in pagination (default 1)") Integer page,
            @CliOption(key = "pageSize", mandatory = false, help = "Enter page size to display in pagination (default 25)") Integer pageSize) {
        // The page number and size are optional. When omitted, PaginationHelper supplies the
        // defaults given in the help text (page 1, size 25).
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        // An omitted requestId, businessGroupId or allvms arrives as null and is passed to the
        // service unchanged. The filtering rules are left to the service.
        Collection<CloudMachineView> vms = this.machineService.listMachines(pageable, allvms, request, businessGroupId);
        // The following page is also fetched and passed to prepareOutputString with the current
        // one. Every list call therefore makes two service requests.
        Collection<CloudMachineView> nextPage = this.machineService.listMachines(pageable.next(), allvms, request, businessGroupId);
        // This overload takes the following page and the Pageable as well as the current page,
        // unlike the single-object form used by the detail commands.
        return prepareOutputString(vms, nextPage, pageable, format, include, export);
    }

    /**
     * Lists the machines that make up one multi-machine item. The item is resolved from the typed
     * ID or name before this method runs.
     */
    @CliCommand(value = "vra provisioneditem component list", help = "Lists the components of a multi-machine provisioned item.")
    public String getComponents(
            @CliOption(key = "id", mandatory = true, help = "The ID or name of the multi-machine provisioned item") CatalogResource deployment,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") File export,
            @CliOption(key = "format", mandatory = false, help = "Format the response in either Tabular format (default), JSON or CSV", unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_LIST) String include,
            @CliOption(key = "page", mandatory = false, help = "Enter page size to display in pagination (default 25)") Integer page,
            @CliOption(key = "pageSize", mandatory = false, help = "Enter page size to display in pagination (default 25)") Integer pageSize) {
        // With both options omitted, this gives page 1 of size 25, the same as the list command.
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        // deploymentService receives the resolved CatalogResource itself, not its id.
        Collection<CloudMachineView> components = this.deploymentService.listComponents(deployment, pageable);
        // Same two-request pattern as the list command: the current page, then pageable.next().
        Collection<CloudMachineView> nextPage = this.deploymentService.listComponents(deployment, pageable.next());
        // Renders with OPT_COLUMNS_DEFAULT_LIST by default, the same columns as the provisioned
        // item list.
        return prepareOutputString(components, nextPage, pageable, format, include, export);
    }

    /**
     * Here the id stays a raw String, with no converter, so only the text typed is sent to the
     * service.
     */
    @CliCommand(value = "vra provisioneditem action list", help = "Get the list of the actions for a specified item (xaas or vm)")
    public String getAvailableActionsForItem(
            @CliOption(key = "id", mandatory = true, help = "The ID of the Catalog Item/Resource") String id,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") File export,
            @CliOption(key = "format", mandatory = false, help = "Format the response in either Tabular format (default), JSON or CSV", unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_ACTION_LIST) String include,
            @CliOption(key = "page", mandatory = false, help = "Enter page number to display in pagination (default 1)") Integer page,
            @CliOption(key = "pageSize", mandatory = false, help = "Enter page size to display in pagination (default 25)") Integer pageSize) {
        // Page and size defaults come from PaginationHelper, as in the other list commands.
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        // getResourceActions takes the id first and the pageable second. This is the reverse of
        // getComponents.
        Collection<ConsumerResourceOperation> actions = this.provisionedItemService.getResourceActions(id, pageable);
        // Second request, for the page after the current one, with the same id.
        Collection<ConsumerResourceOperation> nextPage = this.provisionedItemService.getResourceActions(id, pageable.next());
        // Rendered with OPT_COLUMNS_DEFAULT_ACTION_LIST unless --columns is given.
        return prepareOutputString(actions, nextPage, pageable, format, include, export);
    }

    /**
     * Needs both the item id and the action id. The actionId text is passed twice, as both the id
     * and the name to match, so either form finds the action.
     */
    @CliCommand(value = "vra provisioneditem action detail", help = "Action Details")
    public String getActionDetails(
            @CliOption(key = "actionid", mandatory = true, help = "Provide a valid action ID") String actionId,
            @CliOption(key = "itemid", mandatory = true, help = "Provide a valid item ID") String itemId,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") File export,
            @CliOption(key = "format", mandatory = false, help = "Format the response in either Tabular format (default), JSON or CSV", unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_ACTION_DETAIL) String include) {
        // The action is looked up by ID or name among the item's actions.
        CafeFormView actionForm = this.provisionedItemService.getResourceAction(
                this.provisionedItemService.getActionByIdOrNameBasedOnCatalogResourceId(itemId, actionId, actionId),
                this.machineService.getCatalogResourceById(itemId));
        // The form is shown through the "$.fields[*]" JSON path columns by default, giving one row
        // per form field.
        return prepareOutputString(actionForm, format, include, export);
    }

    /**
     * Runs an action, named by its ID or name, on an item named by its ID or name. The
     * description, reason and properties text go to the service as typed.
     */
    @CliCommand(value = "vra provisioneditem action execute", help = "Perform action")
    public String performActionItemById(
            @CliOption(key = "id", mandatory = true, help = "The ID or name of the Catalog Item/Resource") String id,
            @CliOption(key = "action", mandatory = true, help = "The action name to perform") String action,
            @CliOption(key = "description", mandatory = false, help = "Enter description") String description,
            @CliOption(key = "reason", mandatory = false, help = "Enter a reason") String reason,
            @CliOption(key = "powerActionSelector", unspecifiedDefaultValue = "RebootIfRequired", mandatory = false, help = "The power action that will be performed on the VM before reconfiguration.") PowerActionSelector powerActionSelector,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") ExportFile export,
            @CliOption(key = "format", mandatory = false, help = "Format the response in either Tabular format (default), JSON or CSV", unspecifiedDefaultValue = "TABLE") OutputFormat format,
            @CliOption(key = "properties", mandatory = false, help = "Only cpu and memory are supported for reconfigure. Eg: --properties \"Cpu=2,MemoryMb=2048\"") String properties) {
        // properties is passed as the raw string, such as "Cpu=2,MemoryMb=2048".
        // powerActionSelector is RebootIfRequired when the option is omitted. The item is found by
        // ID or name; the action is matched again, by ID or name, among the item's actions.
        CatalogResource item = GetCafeInterface().GetItem(id);
        // A bare operation holding only the typed text, set as both its id and its name. This
        // gives the service one value it can match against either field.
        ConsumerResourceOperation operation = new ConsumerResourceOperation();
        operation.setId(action);
        operation.setName(action);
        // When GetItem returns null, getCloudMachineView is not called and null is passed for both
        // the machine view and the item. Otherwise the view is built from the item that was found.
        String methodOutput = this.provisionedItemService.executeAction(item == null ? null : this.machineService.getCloudMachineView(item),
                item, operation, description, reason, properties, powerActionSelector);
        // The service's string is returned unchanged as the shell output.
        return methodOutput;
    }

    /**
     * The blueprint, reservation and storage options reach this method already converted to
     * objects by the shell's registered converters. VirtualMachineTemplateItem is resolved from the
     * typed text by VirtualMachineTemplateItemConverter.
     */
    @CliCommand(value = "vra provisioneditem change reservation", help = "Change the reservation of a provisioned item.")
    public String changeReservation(
            @CliOption(key = "ids", mandatory = true, help = "A single id or a comma-separated list of the provisioned item ids. Enter 'all' for all the items") String ids,
            @CliOption(key = "blueprintName", mandatory = false, help = "The name of blueprint") VirtualMachineTemplateItem blueprint,
            @CliOption(key = RESERVATION_NAME_PARAMETER, mandatory = false, help = "The name of the reservation") Reservation reservation,
            @CliOption(key = "storagePath", mandatory = false, help = "The name of the Storage volume. Enter the reservationName before storagePath") StorageInputModel storage,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") ExportFile export,
            @CliOption(key = "format", mandatory = false, help = "Format the response in either Tabular format (default), JSON or CSV", unspecifiedDefaultValue = "TABLE") OutputFormat format) {
        // Each optional object is reduced to its id. An omitted option becomes a null id, which is
        // passed on as null.
        String blueprintId = blueprint == null ? null : blueprint.getId();
        String reservationId = reservation == null ? null : reservation.getId();
        String storageId = storage == null ? null : storage.getId();
        // ids is forwarded as the raw text: a single id, a comma-separated list, or 'all'.
        String methodOutput = this.manageProvisionedItemService.changeReservation(ids, blueprintId, reservationId, storageId);
        // The service's result string is the command output. Nothing is rendered through
        // prepareOutputString here.
        return methodOutput;
    }

}
