/*
 * Exposes list, add, update and remove shell commands for machine prefixes, each delegating to
 * MachinePrefixService. The list command builds a Pageable, fetches a single WapiPage and renders
 * it through the inherited prepareOutputString, passing null where the machine lists pass a
 * following page. Add, update and remove return the service's string as it is. Update and remove
 * take a MachinePrefixItem resolved from an ID or name and send only its id.
 */
package com.vmware.cloudclient.vcac.commands.iaas;

import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.domain.WapiPage;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.MachinePrefixItem;
import com.vmware.cloudclient.vcac.service.iaas.MachinePrefixService;
import com.vmware.cloudclient.vcac.utils.WapiSSOCommand;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

/**
 * COLUMN_SEPARATOR and prepareOutputString are not declared here; they come from WapiSSOCommand's
 * class hierarchy.
 */
@Component
public class MachinePrefixCommands extends WapiSSOCommand {
   /**
    * Default columns for the prefix list: id, prefix text, digit count and next number. It is
    * built from literals and the inherited COLUMN_SEPARATOR, so it stays a constant that can serve
    * as unspecifiedDefaultValue.
    */
   protected static final String OPT_COLUMNS_DEFAULT_LIST =
         "Id" + COLUMN_SEPARATOR
               + "Prefix" + COLUMN_SEPARATOR
               + "NumberOfDigits" + COLUMN_SEPARATOR
               + "NextNumber";

   /**
    * Handles every prefix operation in this class.
    */
   @Autowired
   private MachinePrefixService machinePrefixService;

   /**
    * Renders one page of prefixes in the requested format and columns, optionally exporting it to
    * a file.
    */
   @CliCommand(value = "vra machineprefix list",
         help = "List Machine Prefixes")
   public String prefixList(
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
               unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_LIST) String include,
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
      // Only the requested page is fetched; the null passed for the following page below means no
      // second request is made.
      WapiPage<MachinePrefixItem> prefixes =
            this.machinePrefixService.list(pageable);

      // output
      return prepareOutputString(prefixes, null, pageable, format, include, export);
   }

   /**
    * Creates a prefix from three mandatory values and returns the service's reply text.
    */
   @CliCommand(value = "vra machineprefix add",
         help = "Create Machine Prefix")
   public String prefixCreate(
         @CliOption(
               key = "prefix",
               mandatory = true,
               help = "Enter prefix") String prefix,
         @CliOption(
               key = "numberOfDigits",
               mandatory = true,
               help = "Enter number of machine digits") String numberOfDigits,
         @CliOption(
               key = "nextNumber",
               mandatory = true,
               help = "Enter next number") String nextNumber,
         @CliOption(
               key = "format",
               mandatory = false,
               help = "Supported formats include: TABLE, JSON, CSV") OutputFormat format,

         @CliOption(
               key = "export",
               mandatory = false,
               help = "Provide a file to export all results") ExportFile export) {
      // numberOfDigits and nextNumber stay strings and are not checked here, so a non-numeric
      // value reaches the service unchanged.
      return this.machinePrefixService.create(prefix, numberOfDigits, nextNumber);
   }

   /**
    * Updates a prefix chosen by ID or name. The other three values are optional and arrive as null
    * when omitted.
    */
   @CliCommand(value = "vra machineprefix update",
         help = "Update Machine Prefix")
   public String prefixUpdate(
         @CliOption(
               key = "id",
               mandatory = true,
               help = "Enter Prefix ID or name to be updated") MachinePrefixItem prefixItem,
         @CliOption(
               key = "prefix",
               mandatory = false,
               help = "Enter new prefix value") String prefix,
         @CliOption(
               key = "numberOfDigits",
               mandatory = false,
               help = "Enter new number of machine digits") String numberOfDigits,
         @CliOption(
               key = "nextNumber",
               mandatory = false,
               help = "Enter new next number") String nextNumber,
         @CliOption(
               key = "format",
               mandatory = false,
               help = "Supported formats include: TABLE, JSON, CSV") OutputFormat format,

         @CliOption(
               key = "export",
               mandatory = false,
               help = "Provide a file to export all results") ExportFile export) {
      // Only the resolved item's id is sent, together with the new values, any of which may be
      // null. How null values are handled is left to the service.
      return this.machinePrefixService.update(prefixItem.getId(), prefix, numberOfDigits, nextNumber);
   }

   /**
    * Removes a prefix chosen by ID or name.
    */
   @CliCommand(value = "vra machineprefix remove",
         help = "Remove Machine Prefix")
   public String prefixDelete(
         @CliOption(
               key = "id",
               mandatory = true,
               help = "Enter Prefix ID or name to be removed") MachinePrefixItem prefixItem,
         @CliOption(
               key = "format",
               mandatory = false,
               help = "Supported formats include: TABLE, JSON, CSV") OutputFormat format,

         @CliOption(
               key = "export",
               mandatory = false,
               help = "Provide a file to export all results") ExportFile export) {
      // Deletes by the resolved item's id and returns the service's reply text.
      return this.machinePrefixService.delete(prefixItem.getId());
   }

}
