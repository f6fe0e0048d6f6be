/*
 * Provides four listing commands for provisioning data: blueprint provisioning workflows, compute
 * resources, machine templates and unmanaged machines. Each one builds a Pageable from the
 * optional page and size, asks one of three injected services for a single WapiPage, and renders
 * it through the inherited prepareOutputString with the chosen format, columns and export file.
 * None of them fetches a following page; each passes null in that slot. Workflows and machine
 * templates come from BlueprintService, compute resources from ComputeResourceService, and
 * unmanaged machines from IaaSService.
 */
package com.vmware.cloudclient.vcac.commands.iaas;

import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.domain.WapiPage;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.ComputeResourceItem;
import com.vmware.cloudclient.vcac.domain.MachineItem;
import com.vmware.cloudclient.vcac.domain.MachineTemplateItem;
import com.vmware.cloudclient.vcac.domain.ProvisioningWorkflowItem;
import com.vmware.cloudclient.vcac.service.iaas.BlueprintService;
import com.vmware.cloudclient.vcac.service.iaas.ComputeResourceService;
import com.vmware.cloudclient.vcac.service.iaas.IaaSService;
import com.vmware.cloudclient.vcac.utils.WapiSSOCommand;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

/**
 * Contains commands for all things related to IaaS in Provisioning
 */
@Component
public class MiscIaaSCommands extends WapiSSOCommand {

   /**
    * Shared default of Id and Name columns for the workflow, compute resource and unmanaged
    * machine lists.
    */
   protected static final String OPT_COLUMNS_DEFAULT =
         "Id" + COLUMN_SEPARATOR + "Name";

   /**
    * Default columns for machine templates, which add interface type and total storage to id and
    * name.
    */
   public static final String OPT_COLUMNS_DEFAULT_MACHINETEMPLATE_LIST =
         "Id" + COLUMN_SEPARATOR
         + "Name" + COLUMN_SEPARATOR
         + "InterfaceType" + COLUMN_SEPARATOR
         + "TotalStorageGB";

   /**
    * Holds the same column list as OPT_COLUMNS_DEFAULT.
    */
   protected static final String OPT_COLUMNS_ID_NAME =
         "Id" + COLUMN_SEPARATOR + "Name";

   /**
    * Source of unmanaged machines.
    */
   @Autowired
   private IaaSService iaaSService;

   /**
    * Source of compute resources.
    */
   @Autowired
   private ComputeResourceService computeResourceService;

   /**
    * Source of both provisioning workflows and machine templates.
    */
   @Autowired
   BlueprintService blueprintService;

   /**
    * Lists one page of blueprint provisioning workflows.
    */
   @CliCommand(value = "vra provisioningworkflows list",
         help = "List Blueprint Provisioning Workflows")
   public String listProvisioningWorkflows(
         @CliOption(key = "export", mandatory = false,
          help = "Provide a file to export all results") File export,
         @CliOption(key = "format", mandatory = false,
          help = "Supported formats include: TABLE, JSON, CSV",
          unspecifiedDefaultValue = "TABLE") ResponseFormat format,
         @CliOption(key = "columns", mandatory = false,
         help = "Customized columns to include in TABLE or CSV rendering."
                     +
                     " Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
         unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT) String include,
         @CliOption(key = "page", mandatory = false,
         help = "Enter page number to display in pagination (default 1)") Integer pageNum,
         @CliOption(key = "pageSize", mandatory = false,
         help = "Enter page size to display in pagination (default 25)") Integer pageSize) {
      // call
      Pageable pageable = PaginationHelper.getPageable(pageNum, pageSize);
      // A single page is requested; the null passed with it below takes the place of a following
      // page.
      WapiPage<ProvisioningWorkflowItem> workflows =
            blueprintService.listProvisioningWorkflows(pageable);

      // output
      return prepareOutputString(workflows, null, pageable, format, include, export);
   }

   /**
    * Lists one page of compute resources, with Id and Name as the default columns.
    */
   @CliCommand(value = "vra computeresource list",
   help = "List Compute Resources")
   public String computeResourceList(@CliOption(key = "export", mandatory = false,
          help = "Provide a file to export all results") File export,
         @CliOption(key = "format", mandatory = false,
          help = "Supported formats include: TABLE, JSON, CSV",
          unspecifiedDefaultValue = "TABLE") ResponseFormat format,
         @CliOption(key = "columns", mandatory = false,
         help = "Customized columns to include in TABLE or CSV rendering."
                     +
                     " Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
         unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT) String include,
         @CliOption(key = "page", mandatory = false,
         help = "Enter page number to display in pagination (default 1)") Integer pageNum,
         @CliOption(key = "pageSize", mandatory = false,
         help = "Enter page size to display in pagination (default 25)") Integer pageSize) {
      // call
      Pageable pageable = PaginationHelper.getPageable(pageNum, pageSize);
      // getComputResources receives the same Pageable that is later passed to prepareOutputString,
      // so the rendered page matches the fetched one.
      WapiPage<ComputeResourceItem> computeResources =
            computeResourceService.getComputResources(pageable);
     
      // output
      return prepareOutputString(computeResources, null, pageable, format, include, export);
   }

   /**
    * Lists one page of machine templates, using OPT_COLUMNS_DEFAULT_MACHINETEMPLATE_LIST as the
    * default columns.
    */
   @CliCommand(value = "vra iaas machinetemplate list",
         help = "List Machine Templates")
   public String machineTemplateList(
         @CliOption(
               key = "export",
               mandatory = false,
               help = "Provide a file to export all results") File export,
         @CliOption(
               key = "format",
               mandatory = false,
               help = "Supported formats include: TABLE, JSON, CSV",
               unspecifiedDefaultValue = "TABLE") ResponseFormat format,
         @CliOption(
               key = "columns",
               mandatory = false,
               help = "Customized columns to include in TABLE or CSV rendering." +
                     " Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
               unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_MACHINETEMPLATE_LIST) String include,
         @CliOption(
               key = "page",
               mandatory = false,
               help = "Enter page number to display in pagination (default 1)") Integer pageNum,
         @CliOption(
               key = "pageSize",
               mandatory = false,
               help = "Enter page size to display in pagination (default 25)") Integer pageSize) {

      // call
      Pageable pageable = PaginationHelper.getPageable(pageNum, pageSize);
      // Templates come from BlueprintService, the same service as the workflows, not from
      // IaaSService.
      WapiPage<MachineTemplateItem> machineTemplates =
            blueprintService.listMachineTemplates(pageable);

      // output
      return prepareOutputString(machineTemplates, null, pageable, format, include, export);
   }

   /**
    * Lists one page of unmanaged machines.
    */
   @CliCommand(
         value = "vra machines unmanaged list",
         help = "List all Unmanaged Machines (not in the vRA Inventory)")
   public String listUnmanagedMachines(
         @CliOption(
               key = "export",
               mandatory = false,
               help = "Provide a file to export all results") File export,
         @CliOption(
               key = "format",
               mandatory = false,
               help = "Supported formats include: TABLE, JSON, CSV",
               unspecifiedDefaultValue = "TABLE") ResponseFormat format,
         @CliOption(
               key = "columns",
               mandatory = false,
               help = "Customized columns to include in TABLE or CSV rendering." +
                     " Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
               unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT) String include,
         @CliOption(
               key = "page",
               mandatory = false,
               help = "Enter page number to display in pagination (default 1)") Integer pageNum,
         @CliOption(
               key = "pageSize",
               mandatory = false,
               help = "Enter page size to display in pagination (default 25)") Integer pageSize) {
      // Page number and size may both be null when omitted. PaginationHelper turns them into the
      // Pageable used for both the fetch and the rendering.
      Pageable pageable =
            PaginationHelper.getPageable(pageNum, pageSize);
      WapiPage<MachineItem> unmanagedMachines =
            iaaSService.listUnmanagedMachines(pageable);
      // Rendered like the other lists in this class, with null for the following page.
      return prepareOutputString(unmanagedMachines, null, pageable, format, include, export);
   }
}
