/*
 * Maps the vra blueprint shell commands onto the injected BlueprintService. Each command either
 * fetches blueprint documents and hands them to the inherited prepareOutputString with the chosen
 * format, columns and export file, or forwards its options to a single service call. Detail and
 * remove accept a blueprint either as an already converted name option or as a raw id, and look it
 * up by id only when the name option is absent. The class keeps no state beyond the injected
 * service and its logger.
 */
package com.vmware.cloudclient.vcac.commands.iaas;

import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.iaas.BlueprintService;
import com.vmware.cloudclient.vcac.utils.WapiSSOCommand;
import com.vmware.vcac.catalog.rest.stubs.Service;
import com.vmware.vcac.composition.rest.stubs.content.BlueprintDocument;

import java.io.File;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class BlueprintsCommands extends WapiSSOCommand {
   
   private static final Logger logger = LoggerFactory
         .getLogger(BlueprintsCommands.class);
   /**
    * Default for the list command's columns option, so TABLE and CSV output show only id and name
    * unless overridden; it has to be a compile-time constant to be usable inside the annotation.
    */
   public static final String OPT_COLUMNS_DEFAULT_LIST = "id,name";
   
   @Autowired
   private BlueprintService service;
   
   @CliCommand(value = "vra blueprint list", help = "List Blueprints")
   public String listBlueprint(
         @CliOption(key = { "export" }, mandatory = false, help = "Provide a file to export all results") final File export,
         @CliOption(key = { "format" }, mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE") final ResponseFormat format,
         @CliOption(key = { "columns" }, mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_LIST) final String include,
         @CliOption(key = { "page" }, mandatory = false, help = "Enter page number to display in pagination (default 1)") final Integer page,
         @CliOption(key = { "pageSize" }, mandatory = false, help = "Enter page size to display in pagination (default 25)") final Integer pageSize) {
      logger.info("Listing blueprints [export: {}] [format: {}] [columns: {}] [page: {}] [pageSize: {}]", export, format, include, page, pageSize);
      Pageable pageable = PaginationHelper.getPageable(page, pageSize);
      Collection<BlueprintDocument> blueprintDocuments = service.list(pageable);
      logger.debug("BlueprintDocument list request, obtained {} BlueprintDocuments", blueprintDocuments.size());
      // No following page is fetched here, so null fills the next-page argument, unlike the
      // business group list; the same pageable used for the query is passed along with the
      // results.
      return prepareOutputString(blueprintDocuments, null, pageable, format, include, export);
   }
   
   @CliCommand(value = "vra blueprint detail", help = "Get vSphere Blueprint")
   public String getBlueprint(
         @CliOption(key = { "name" }, mandatory = false, help = "Provide a valid Blueprint name") final BlueprintDocument blueprintDocument,
         @CliOption(key = { "id" }, mandatory = false, help = "Provide a valid Blueprint ID") final String id,
         @CliOption(key = { "export" }, mandatory = false, help = "Provide a file to export all results") final File export) {
      // The name option arrives already converted to a BlueprintDocument, and only when it is
      // absent is the id used, through a service lookup with null as the first argument. Given
      // both, for example name web and id 42, the id is ignored and the named blueprint is shown.
      BlueprintDocument blueprint = blueprintDocument == null ? service.get(null, id) : blueprintDocument;
      // Both this log call and the YAML conversion below dereference the resolved blueprint, so
      // the lookup must yield a non-null document.
      logger.debug("BlueprintDocument detail request [name: {}] [id: {}] [export: {}]",
            new Object[] {
              blueprint.getName(),
              id,
              export
            });
      // The service renders the document as YAML, and that string rather than the document object
      // is what is printed or exported.
      String bpAsYaml = service.getAsYaml(blueprint);
      return prepareOutputString(bpAsYaml, export);
   }
   
   @CliCommand(value = "vra blueprint add vsphere", help = "Add VSphere Infrastucture Blueprint & Catalog Item")
   public String createVsphereBlueprint(
         @CliOption(key = { "name" }, mandatory = true, help = "Enter a vSphere Blueprint Name") String name,
         @CliOption(key = { "id" }, mandatory = false, help = "Enter id for the Blueprint. If not specified, it will be auto-generated.") String id,
         @CliOption(key = { "cpu" }, mandatory = false, help = "Enter CPU Count") Integer cpu,
         @CliOption(key = { "memory" }, mandatory = false, help = "Enter memory MB") Integer memory,
         @CliOption(key = { "clonefrom" }, mandatory = false, help = "Override CloneFrom template value") String clonefrom,
         @CliOption(key = { "servicename" }, mandatory = false, help = "Enter Service Name to assign to new CatalogItem") final Service serviceInput,
         @CliOption(key = { "serviceid" }, mandatory = false, help = "Enter service Id to assign to new CatalogItem") final String serviceId,
         @CliOption(key = { "description" }, mandatory = false, help = "Enter description") String description,
         @CliOption(key = { "publish" }, mandatory = false, unspecifiedDefaultValue = "true", help = "Publish the blueprint - yes or no") Boolean publish,
         @CliOption(key = { "export" }, mandatory = false, help = "Provide a file to export all results") final File export,
         @CliOption(key = { "format" }, mandatory = false, help = "Supported formats include: TABLE, JSON, CSV") final ResponseFormat format,
         @CliOption(key = { "inputfile" }, mandatory = true, help = "Provide input file, this is a YAML formatted file which you can get by running the command [vcac iaas blueprints detail]") final File inputfile) {
      // The guard skips allocating the eleven-element argument array when debug logging is off.
      if (logger.isDebugEnabled()) {
         logger.debug("Add vSphere Blueprint request [name: {}] [id: {}] [cpu: {}] [memory: {}] [clonefrom: {}] [servicename: {}] [serviceid: {}] [description: {}] [publish: {}] [export: {}] [format: {}]",
                 new Object[] {
                   name,   
                   id,   
                   cpu,   
                   memory,   
                   clonefrom,   
                   serviceInput,   
                   serviceId,   
                   description,   
                   publish,   
                   export,   
                   format
                 });
      }
      // A service chosen by name wins over a raw service id: with servicename resolving to a
      // Service whose id is s1 and serviceid s2, s1 is used; with neither given, null is passed
      // on.
      String svcId = serviceInput != null ? serviceInput.getId() : serviceId;
      logger.debug("Obtained service [id: {}] for add vSphere blueprint", svcId);
      // The service takes memory before cpu, the reverse of the option order, and reads the
      // template from inputfile; publish is true when the option is omitted.
      return service.createVsphereBlueprint(name, id, inputfile, clonefrom, memory, cpu, svcId, description, publish);
   }
   
   @CliCommand(value = "vra blueprint remove", help = "Delete vSphere Blueprint")
   public void deleteBlueprint(
         @CliOption(key = { "name" }, mandatory = false, help = "Provide a Blueprint name to be removed") final BlueprintDocument blueprintDocument,
         @CliOption(key = { "id" }, mandatory = false, help = "Provide a Blueprint ID to be removed") final String id) {
      // Same resolution as the detail command: the converted name option wins and the id is looked
      // up only when it is missing.
      BlueprintDocument blueprint = blueprintDocument == null ? service.get(null, id) : blueprintDocument;
      // The logged id comes from the resolved document, so it names the blueprint actually deleted
      // even when the caller passed only a name.
      logger.debug("BlueprintDocument remove request [name: {}] [id: {}]", blueprint.getName(), blueprint.getId());
      service.delete(blueprint);
   }
}
