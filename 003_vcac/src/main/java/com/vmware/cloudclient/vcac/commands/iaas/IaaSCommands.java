package com.vmware.cloudclient.vcac.commands.iaas;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.domain.CloudMachineView;
import com.vmware.cloudclient.domain.PowerActionSelector;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.BlueprintItem;
import com.vmware.cloudclient.vcac.service.iaas.ManageProvisionedItemService;
import com.vmware.cloudclient.vcac.service.iaas.ProvisionedItemService;
import com.vmware.vcac.catalog.rest.stubs.ConsumerResourceOperation;
import com.vmware.vcac.platform.content.forms.Form;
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

    protected static final String       OPT_COLUMNS_DEFAULT_LIST               = "catalogResource.id,name,status,owner,machineType";
    protected static final String       DEFAULT_DETAIL_NON_COLLECTION_COLUMNS  = "blueprint,cpuCount,dailyCost,destructionDate,expirationDate,interfaceType,machineType,memoryMB,name,owner,reservation,status,totalStorageGB,catalogResource.id,catalogResource.dateCreated,catalogResource.description,catalogResource.requestId,catalogResource.resourceTypeRef.label,catalogResource.lease.start,catalogResource.lease.end,catalogResource.catalogItem.id,catalogResource.catalogItem.label";
    protected static final String       DEFAULT_DETAIL_NETWORK_COLUMNS         = "networks";
    protected static final String       DEFAULT_DETAIL_DISK_COLUMNS            = "disks:deviceId,disks:externalId,disks:name,disks:label,disks:size,disks:storagePath,disks:reservationPolicy";
    protected static final String       DEFAULT_DETAIL_PROPERTIES_COLUMNS      = "properties:name,properties:value";
    private static final String         COLUMN_SEPARATOR                       = ",";
    /**
     * The default detail columns are four comma-joined groups. Plain fields come first, then
     * collection columns in "collection:field" form, such as "disks:size" or "properties:value".
     */
    protected static final String       OPT_COLUMNS_DEFAULT_DETAIL             = DEFAULT_DETAIL_NON_COLLECTION_COLUMNS + COLUMN_SEPARATOR + DEFAULT_DETAIL_NETWORK_COLUMNS + COLUMN_SEPARATOR + DEFAULT_DETAIL_DISK_COLUMNS + COLUMN_SEPARATOR + DEFAULT_DETAIL_PROPERTIES_COLUMNS;
    protected static final String       OPT_COLUMNS_DEFAULT_ACTION_LIST        = "id,name,description";
    /**
     * Each entry is a JSON path followed by a field. "$..items[*]:label" takes the label of every
     * element of any "items" array in the form.
     */
    protected static final String       OPT_COLUMNS_DEFAULT_ACTION_DETAIL      = "$..items[*]:type,$..items[*]:id,$..items[*]:label,$..items[*]:dataType.typeId";
    /**
     * Public so the option key can be referenced from outside this class. The storagePath help
     * asks users to give this option before storagePath.
     */
    public static final String          RESERVATION_NAME_PARAMETER             = "reservationName";

    @Autowired
    private ProvisionedItemService      provisionedItemService;

    @Autowired
    private ManageProvisionedItemService manageProvisionedItemService;

    @CliCommand(value = "vra provisioneditem detail", help = "ProvisionedItem Details")
    public String getVMDetails(
            @CliOption(key = "id", mandatory = true, help = "Provide a valid ID or name of the provisioned item to be updated") String id,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") File export,
            @CliOption(key = "format", mandatory = false, help = "Format the response in either Tabular format (default), JSON or CSV", unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_DETAIL) String include) {
        // The id may be an ID or a name, as the help text says. It is handed to the service
        // unchanged.
        CloudMachineView vm = this.provisionedItemService.get(id);
        return prepareOutputString(vm, format, include, export);
    }

    @CliCommand(value = "vra provisioneditem list", help = "List ProvisionedItems")
    public String getProvisionedItemList(
            @CliOption(key = "requestId", mandatory = false, help = "The ID of the Request") String requestId,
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
        Collection<CloudMachineView> vms = this.provisionedItemService.list(pageable, allvms, requestId, businessGroupId);
        // The following page is also fetched and passed to prepareOutputString with the current
        // one. Every list call therefore makes two service requests.
        Collection<CloudMachineView> nextPage = this.provisionedItemService.list(pageable.next(), allvms, requestId, businessGroupId);
        return prepareOutputString(vms, nextPage, pageable, format, include, export);
    }

    @CliCommand(value = "vra provisioneditem component list", help = "Lists the components of a multi-machine provisioned item.")
    public String getComponents(
            @CliOption(key = "id", mandatory = true, help = "The ID or name of the multi-machine provisioned item") String id,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") File export,
            @CliOption(key = "format", mandatory = false, help = "Format the response in either Tabular format (default), JSON or CSV", unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_LIST) String include,
            @CliOption(key = "page", mandatory = false, help = "Enter page size to display in pagination (default 25)") Integer page,
            @CliOption(key = "pageSize", mandatory = false, help = "Enter page size to display in pagination (default 25)") Integer pageSize) {
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        Collection<CloudMachineView> components = this.provisionedItemService.getComponents(pageable, id);
        // Same two-request pattern as the list command: the current page, then pageable.next().
        Collection<CloudMachineView> nextPage = this.provisionedItemService.getComponents(pageable.next(), id);
        return prepareOutputString(components, nextPage, pageable, format, include, export);
    }

    @CliCommand(value = "vra provisioneditem action list", help = "Get the list of the actions for a specified item (xaas or vm)")
    public String getAvailableActionsForItem(
            @CliOption(key = "id", mandatory = true, help = "The ID of the Catalog Item/Resource") String id,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") File export,
            @CliOption(key = "format", mandatory = false, help = "Format the response in either Tabular format (default), JSON or CSV", unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_ACTION_LIST) String include,
            @CliOption(key = "page", mandatory = false, help = "Enter page number to display in pagination (default 1)") Integer page,
            @CliOption(key = "pageSize", mandatory = false, help = "Enter page size to display in pagination (default 25)") Integer pageSize) {
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        // getResourceActions takes the id first and the pageable second. This is the reverse of
        // getComponents.
        Collection<ConsumerResourceOperation> actions = this.provisionedItemService.getResourceActions(id, pageable);
        Collection<ConsumerResourceOperation> nextPage = this.provisionedItemService.getResourceActions(id, pageable.next());
        return prepareOutputString(actions, nextPage, pageable, format, include, export);
    }

    @CliCommand(value = "vra provisioneditem action detail", help = "Action Details")
    public String getActionDetails(
            @CliOption(key = "actionid", mandatory = true, help = "Provide a valid action ID") String actionId,
            @CliOption(key = "itemid", mandatory = true, help = "Provide a valid item ID") String itemId,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") File export,
            @CliOption(key = "format", mandatory = false, help = "Format the response in either Tabular format (default), JSON or CSV", unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_ACTION_DETAIL) String include) {
        // The action ID comes before the item ID in this call.
        Form actionForm = this.provisionedItemService.getResourceAction(actionId, itemId);
        return prepareOutputString(actionForm, format, include, export);
    }

    @CliCommand(value = "vra provisioneditem action execute", help = "Perform action")
    public String performActionItemById(
            @CliOption(key = "id", mandatory = true, help = "The ID or name of the Catalog Item/Resource") String id,
            @CliOption(key = "action", mandatory = true, help = "The action name to perform") String action,
            @CliOption(key = "description", mandatory = false, help = "Enter description") String description,
            @CliOption(key = "reason", mandatory = false, help = "Enter a reason") String reason,
            @CliOption(key = "powerActionSelector", unspecifiedDefaultValue = "None", mandatory = false, help = "The power action that will be performed on the VM before reconfiguration.") PowerActionSelector powerActionSelector,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") ExportFile export,
            @CliOption(key = "format", mandatory = false, help = "Format the response in either Tabular format (default), JSON or CSV", unspecifiedDefaultValue = "TABLE") OutputFormat format,
            @CliOption(key = "properties", mandatory = false, help = "Only cpu and memory are supported for reconfigure. Eg: --properties \"Cpu=2,MemoryMb=2048\"") String properties) {
        // properties is passed as the raw string, such as "Cpu=2,MemoryMb=2048".
        // powerActionSelector is "None" when the option is omitted.
        String methodOutput = this.provisionedItemService.executeAction(id, action, description, reason, properties,
                powerActionSelector);
        return methodOutput;
    }

    /**
     * The blueprint, reservation and storage options reach this method already converted to
     * objects by the shell's registered converters. BlueprintItem is resolved from the typed text
     * by BlueprintItemConverter.
     */
    @CliCommand(value = "vra provisioneditem change reservation", help = "Change the reservation of a provisioned item.")
    public String changeReservation(
            @CliOption(key = "ids", mandatory = true, help = "A single id or a comma-separated list of the provisioned item ids. Enter 'all' for all the items") String ids,
            @CliOption(key = "blueprintName", mandatory = false, help = "The name of blueprint") BlueprintItem blueprint,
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
        return methodOutput;
    }

}
