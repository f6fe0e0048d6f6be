/*
 * Maps the vra machines shell commands onto MachineService and ManageMachineService calls and
 * turns their results into text. Spring Shell converts each option into a typed argument, so
 * machines, requests, business groups, actions, reservations and templates reach these methods as
 * objects resolved from an ID or name. The methods pull out the ids they need, call a service, and
 * hand the data with format, columns and export file to the inherited prepareOutputString. The two
 * paged listings fetch the requested page and then the page after it, using the same filters.
 * Action execution and reservation changes return the service's string directly, and the column
 * constants give each command its default columns.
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
import com.vmware.cloudclient.vcac.service.iaas.MachineService;
import com.vmware.cloudclient.vcac.service.iaas.ManageMachineService;
import com.vmware.vcac.authentication.rest.stubs.Subtenant;
import com.vmware.vcac.catalog.rest.stubs.ConsumerResourceOperation;
import com.vmware.vcac.catalog.rest.stubs.Request;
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
 * Contains commands for all things related to Machines in Provisioning
 */
@Component
public class MachineCommands extends CafeSSOCommand {

   /**
    * Separates the entries of every default column list in this class. Because it is a
    * compile-time constant, the concatenations built from it are still constant expressions, which
    * Java requires for the unspecifiedDefaultValue annotation values that use them.
    */
   private static final String COLUMN_SEPARATOR = ",";

   /**
    * Default columns for vra machines list. The dotted names address values nested under each
    * machine's catalogResource, such as its resource type label and catalog resource id.
    */
   protected static final String OPT_COLUMNS_DEFAULT_LIST =
         "name" + COLUMN_SEPARATOR
               + "catalogResource.resourceTypeRef.label" + COLUMN_SEPARATOR
               + "status" + COLUMN_SEPARATOR
               + "catalogResource.id" + COLUMN_SEPARATOR + "owner";

   /**
    * Scalar fields of one machine for the detail view, plus the catalogResource entries for lease
    * start and end and for catalog item id and label. Entries are joined by COLUMN_SEPARATOR with
    * none at the end, because OPT_COLUMNS_DEFAULT_DETAIL_MACHINE adds the separator between
    * groups.
    */
   protected static final String DEFAULT_DETAIL_NON_COLLECTION_COLUMNS =
      "blueprint" + COLUMN_SEPARATOR +
      "cpuCount" + COLUMN_SEPARATOR +
      "dailyCost" + COLUMN_SEPARATOR +
      "destructionDate" + COLUMN_SEPARATOR +
      "expirationDate" + COLUMN_SEPARATOR +
      "interfaceType" + COLUMN_SEPARATOR +
      "machineType" + COLUMN_SEPARATOR +
      "memoryMB" + COLUMN_SEPARATOR +
      "name" + COLUMN_SEPARATOR +
      "owner" + COLUMN_SEPARATOR +
      "reservation" + COLUMN_SEPARATOR +
      "status" + COLUMN_SEPARATOR +
      "totalStorageGB" + COLUMN_SEPARATOR +
      "catalogResource.id" + COLUMN_SEPARATOR +
      "catalogResource.dateCreated" + COLUMN_SEPARATOR +
      "catalogResource.description" + COLUMN_SEPARATOR +
      "catalogResource.requestId" + COLUMN_SEPARATOR +
      "catalogResource.resourceTypeRef.label" + COLUMN_SEPARATOR +
      "catalogResource.lease.start" + COLUMN_SEPARATOR +
      "catalogResource.lease.end" + COLUMN_SEPARATOR +
      "catalogResource.catalogItem.id" + COLUMN_SEPARATOR +
      "catalogResource.catalogItem.label";
   /**
    * The networks collection is requested as a single column without picking sub-fields, unlike
    * the disks and properties groups.
    */
   protected static final String DEFAULT_DETAIL_NETWORK_COLUMNS =
      "networks";
   /**
    * Uses the collection:column form described in the columns help. Each disks:x entry selects
    * field x from every element of the disks collection, so disks:size gives one size per disk.
    */
   protected static final String DEFAULT_DETAIL_DISK_COLUMNS =
      "disks:deviceId" + COLUMN_SEPARATOR +
      "disks:externalId" + COLUMN_SEPARATOR +
      "disks:name" + COLUMN_SEPARATOR +
      "disks:label" + COLUMN_SEPARATOR +
      "disks:size" + COLUMN_SEPARATOR +
      "disks:storagePath" + COLUMN_SEPARATOR +
      "disks:reservationPolicy";
   /**
    * Renders the properties collection as name and value pairs, one pair per element.
    */
   protected static final String DEFAULT_DETAIL_PROPERTIES_COLUMNS =
      "properties:name" + COLUMN_SEPARATOR + "properties:value";
   /**
    * Average CPU, disk, memory and network usage, plus the last collected time and performance
    * timestamp, all read from the nested resourceUsage value.
    */
   protected static final String DEFAULT_DETAIL_PERFORMANCE_INFO =
      "resourceUsage.cpuUsageAverage" + COLUMN_SEPARATOR
            + "resourceUsage.diskUsageAverage" + COLUMN_SEPARATOR
            + "resourceUsage.memoryUsageAverage" + COLUMN_SEPARATOR
            + "resourceUsage.netUsageAverage" + COLUMN_SEPARATOR
            + "resourceUsage.lastCollectedTime" + COLUMN_SEPARATOR
            + "resourceUsage.performanceTimestamp";

   /**
    * Default for vra machines detail, built by joining five groups with COLUMN_SEPARATOR. The
    * groups have no leading or trailing separator, so this join must supply it. Without the
    * separator before the networks group, catalogResource.catalogItem.label and networks would
    * fuse into the single name catalogResource.catalogItem.labelnetworks.
    */
   protected static final String OPT_COLUMNS_DEFAULT_DETAIL_MACHINE =
      DEFAULT_DETAIL_NON_COLLECTION_COLUMNS
      + COLUMN_SEPARATOR + DEFAULT_DETAIL_NETWORK_COLUMNS
      + COLUMN_SEPARATOR + DEFAULT_DETAIL_DISK_COLUMNS
      + COLUMN_SEPARATOR + DEFAULT_DETAIL_PROPERTIES_COLUMNS
      + COLUMN_SEPARATOR + DEFAULT_DETAIL_PERFORMANCE_INFO;

   /**
    * Default columns for the action list, read from each ConsumerResourceOperation.
    */
   protected static final String OPT_COLUMNS_DEFAULT_ACTION_LIST =
         "id" + COLUMN_SEPARATOR + "name" + COLUMN_SEPARATOR
               + "description";

   /**
    * Default columns for the action form. In JSONPath, $.fields[*] selects every element of the
    * form's fields array, and the part after the colon picks one property of each field. The
    * result is one row per field showing its id, label, description, type, default value and the
    * required and readOnly flags.
    */
   protected static final String OPT_COLUMNS_DEFAULT_ACTION_DETAIL =
         "$.fields[*]:id"
               + COLUMN_SEPARATOR + "$.fields[*]:label"
               + COLUMN_SEPARATOR + "$.fields[*]:description"
               + COLUMN_SEPARATOR + "$.fields[*]:dataType"
               + COLUMN_SEPARATOR + "$.fields[*]:defaultValue"
               + COLUMN_SEPARATOR + "$.fields[*]:required"
               + COLUMN_SEPARATOR + "$.fields[*]:readOnly";

   /**
    * Option key for the machine in vra machines action form, which takes itemid where the other
    * machine commands take id.
    */
   public static final String MACHINE_ID_PARAMETER = "itemid";

   /**
    * Option key for the machine in vra machines action execute.
    */
   public static final String MACHINE_DEFAULT_ID_PARAMETER = "id";

   public static final String RESERVATION_NAME_PARAMETER = "reservationName";

   /**
    * Handles machine listing, action lookup, the action form and action execution.
    */
   @Autowired
   private MachineService machineService;

   /**
    * Used only by changeReservation.
    */
   @Autowired
   private ManageMachineService manageMachineService;

   /**
    * Lists one page of machines, optionally narrowed by request, business group and the
    * allMachines flag. Options left out arrive as null and go to the service unchanged, except the
    * business group, which is first reduced to its id.
    */
   @CliCommand(value = "vra machines list", help = "List Machines")
   public String getMachineList(
         @CliOption(
               key = "requestId",
               mandatory = false,
               help = "Request ID or name") Request request,
         @CliOption(
               key = "businessGroupId",
               mandatory = false,
               help = "Business Group ID or name") Subtenant subtenant,
         @CliOption(
               key = "allMachines",
               mandatory = false,
               help = "Select All VMs within Business group [Yes or No]") Boolean allMachines,
         @CliOption(
               key = "export",
               mandatory = false,
               help = "Provide a file to export all results") File export,
         @CliOption(
               key = "format",
               mandatory = false,
               help = "Supported formats include: " + "TABLE, JSON, CSV",
               unspecifiedDefaultValue = "TABLE") ResponseFormat format,
         @CliOption(
               key = "columns",
               mandatory = false,
               help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
               unspecifiedDefaultValue = MachineCommands.OPT_COLUMNS_DEFAULT_LIST) String include,
         @CliOption(
               key = "page",
               mandatory = false,
               help = "Enter page number to display in pagination (default 1)") Integer pageNum,
         @CliOption(
               key = "pageSize",
               mandatory = false,
               help = "Enter page size to display in pagination (default 25)") Integer pageSize) {

      // The service takes the business group as an id string, so an omitted group becomes a null
      // id rather than a call on a null object.
      String businessGroupId = (null == subtenant) ? null : subtenant.getId();

      // Page number and size may be null when omitted. They go to PaginationHelper, which builds
      // the Pageable used for both fetches below.
      Pageable pageable = PaginationHelper.getPageable(pageNum, pageSize);

      Collection<CloudMachineView> vms =
            this.machineService.listMachines(
                  pageable,
                  allMachines,
                  request,
                  businessGroupId);

      // A second service call, with the same filters, for the page after the requested one, so
      // prepareOutputString receives both pages. For a requested page of size 25, pageable.next()
      // asks for the next 25 machines.
      Collection<CloudMachineView> nextPage =
            this.machineService.listMachines(
                  pageable.next(),
                  allMachines,
                  request,
                  businessGroupId);

      // The columns value defaults to OPT_COLUMNS_DEFAULT_LIST. The inherited prepareOutputString
      // applies it together with the format and export file.
      return prepareOutputString(vms, nextPage, pageable, format, include, export);
   }

   /**
    * Shows one machine. No service call is made here, because the id option has already been
    * converted into the CloudMachineView that is rendered.
    */
   @CliCommand(value = "vra machines detail", help = "Cloud Machine Details")
   public String getMachineDetails(
         @CliOption(
               key = "id",
               mandatory = true,
               help = "Machine name or its catalog resource ID") CloudMachineView cloudMachineView,
         @CliOption(
               key = "export",
               mandatory = false,
               help = "Provide a file to export all results") File export,
         @CliOption(
               key = "format",
               mandatory = false,
               help = "Supported formats include: " + "TABLE, JSON, CSV",
               unspecifiedDefaultValue = "TABLE") ResponseFormat format,
         @CliOption(
               key = "columns",
               mandatory = false,
               help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
               unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_DETAIL_MACHINE) String include) {

      // With the default columns, the output covers the scalar fields, networks, disks, properties
      // and usage figures of this single view.
      return prepareOutputString(cloudMachineView, format, include, export);
   }

   /**
    * Lists the actions available on one machine, paged the same way as the machine list.
    */
   @CliCommand(value = "vra machines action list",
         help = "Get the list of the actions for a specified Machine")
   public String getMachineActionList(
         @CliOption(
               key = "id",
               mandatory = true,
               help = "Machine name or its catalog resource ID")
               CloudMachineView cloudMachineView,
         @CliOption(
               key = "export",
               mandatory = false,
               help = "Provide a file to export all results") File export,
         @CliOption(
               key = "format",
               mandatory = false,
               help = "Supported formats include: " +
                     "TABLE, JSON, CSV",
               unspecifiedDefaultValue = "TABLE") ResponseFormat format,
         @CliOption(
               key = "columns",
               mandatory = false,
               help = "Customized columns to include in TABLE or CSV rendering." +
                     " Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
               unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_ACTION_LIST)
               String include,
         @CliOption(
               key = "page",
               mandatory = false,
               help = "Enter page number to display in pagination (default 1)")
               Integer pageNum,
         @CliOption(
               key = "pageSize",
               mandatory = false,
               help = "Enter page size to display in pagination (default 25)")
               Integer pageSize) {

      Pageable pageable = PaginationHelper.getPageable(pageNum, pageSize);

      // Actions are looked up by the machine's catalog resource id, so a machine given by name
      // still reaches the service as that id.
      String machineId = cloudMachineView.getCatalogResource().getId();

      Collection<ConsumerResourceOperation> actions =
            this.machineService.getResourceActions(
                  machineId,
                  pageable);

      // Fetches the following page of actions for the same machine so that both pages reach
      // prepareOutputString, as in getMachineList.
      Collection<ConsumerResourceOperation> nextPage =
            this.machineService.getResourceActions(
                  machineId,
                  pageable.next());

      return prepareOutputString(actions, nextPage, pageable, format, include, export);
   }

   /**
    * Fetches the input form of one action on one machine. Here the machine's option key is itemid.
    */
   @CliCommand(value = "vra machines action form",
         help = "Get the action form for machine")
   public String getMachineActionDetails(
         @CliOption(
               key = MACHINE_ID_PARAMETER,
               mandatory = true,
               help = "Machine name or its catalog resource ID")
               CloudMachineView cloudMachineView,
         @CliOption(
               key = "actionid",
               mandatory = true,
               help = "Action ID or name") ConsumerResourceOperation consumerResourceOperation,
         @CliOption(
               key = "export",
               mandatory = false,
               help = "Provide a file to export all results") File export,
         @CliOption(
               key = "format",
               mandatory = false,
               help = "Supported formats include: " +
                     "TABLE, JSON, CSV",
               unspecifiedDefaultValue = "TABLE") ResponseFormat format,
         @CliOption(
               key = "columns",
               mandatory = false,
               help = "Customized columns to include in TABLE or CSV rendering." +
                     " Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
               unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_ACTION_DETAIL)
               String include) {

      // The service receives the resolved action and machine objects rather than their ids, and
      // returns the form as a CafeFormView.
      CafeFormView actionForm =
            this.machineService.getResourceAction(
                  consumerResourceOperation,
                  cloudMachineView);

      // Rendered with OPT_COLUMNS_DEFAULT_ACTION_DETAIL by default, so each form field becomes one
      // row.
      return prepareOutputString(actionForm, format, include, export);
   }

   @CliCommand(
         value = "vra machines action execute",
         help = "Perform action on a machine " +
               "(Actions on snapshots i.e. Create/Revert/Delete should be " +
               "executed with a gap of few minutes between two consecutive actions " +
               "to allow completion of previous action)")
   public String performActionOnMachine(
         @CliOption(
               key = MACHINE_DEFAULT_ID_PARAMETER,
               mandatory = true,
               help = "Machine name or its catalog resource ID")
               CloudMachineView cloudMachineView,
         @CliOption(
               key = "action",
               mandatory = true,
               help = "Action ID or name to be performed")
               ConsumerResourceOperation consumerResourceOperation,
         @CliOption(
               key = "description",
               mandatory = false,
               help = "A short description about action being performed")
               String description,
         @CliOption(
               key = "reason",
               mandatory = false,
               help = "Reason for action being performed")
               String reason,
         @CliOption(
               key = "powerActionSelector",
               unspecifiedDefaultValue = "RebootIfRequired",
               mandatory = false,
               help = "The power action that will be performed on the VM before reconfiguration. "
                     + "Select from [DoNotReboot, Reboot, RebootIfRequired]")
               PowerActionSelector powerActionSelector,
         @CliOption(
               key = "export",
               mandatory = false,
               help = "Provide a file to export all results") ExportFile export,
         @CliOption(
               key = "format",
               mandatory = false,
               help = "Supported formats include: TABLE, JSON, CSV",
               unspecifiedDefaultValue = "TABLE") OutputFormat format,
         @CliOption(
               key = "properties",
               mandatory = false,
               help = "Only Cpu and MemoryMb are supported for reconfigure."
                     + " Eg: --properties \"Cpu=2,MemoryMb=2048\"")
               String properties) {

      // Every input goes to the service as given. Description and reason may be null,
      // powerActionSelector falls back to RebootIfRequired when omitted, and properties stays an
      // unparsed string such as Cpu=2,MemoryMb=2048.
      String methodOutput =
            this.machineService.executeActionOnMachine(
                  cloudMachineView,
                  consumerResourceOperation,
                  description,
                  reason,
                  properties,
                  powerActionSelector);

      // The service's text is returned directly, without going through prepareOutputString.
      return methodOutput;
   }

   /**
    * Moves one or more machines to another reservation, optionally with a new blueprint and
    * storage path.
    */
   @CliCommand(value = "vra machines change reservation",
         help = "Change the reservation of a provisioned item.")
   public String changeReservation(
         @CliOption(
               key = "ids",
               mandatory = true,
               help = "A single or a comma-separated list of machine names or its catalog resource IDs. Enter 'all' for all the machines")
               CloudMachineView[] cloudMachineViews,
         @CliOption(
               key = "blueprintName",
               mandatory = false,
               help = "The name of virtual machine template")
               VirtualMachineTemplateItem virtualMachineTemplateItem,
         @CliOption(
               key = "reservationName",
               mandatory = false,
               help = "The name of the reservation")
               Reservation reservation,
         @CliOption(
               key = "storagePath",
               mandatory = false,
               help = "The name of the Storage volume. Enter the reservationName before storagePath")
               StorageInputModel storage,
         @CliOption(
               key = "export",
               mandatory = false,
               help = "Provide a file to export all results")
               ExportFile export,
         @CliOption(
               key = "format",
               mandatory = false,
               help = "Supported formats include: TABLE, JSON, CSV",
               unspecifiedDefaultValue = "TABLE")
               OutputFormat format) {

      // Each optional object is reduced to its id, and an omitted option gives null instead of a
      // null dereference. For example, passing only ids and reservationName sends null blueprint
      // and storage ids together with the reservation's id.
      String blueprintId =
            (null == virtualMachineTemplateItem) ? null : virtualMachineTemplateItem.getId();
      String reservationId =
            (null == reservation) ? null : reservation.getId();
      String storageId =
            (null == storage) ? null : storage.getId();

      // The whole array of machines goes to the service in one call, so a single command can name
      // several machines.
      String methodOutput =
            this.manageMachineService.changeReservation(
                  cloudMachineViews,
                  blueprintId,
                  reservationId,
                  storageId);

      // Returned exactly as the service produced it, without prepareOutputString.
      return methodOutput;
   }

}
