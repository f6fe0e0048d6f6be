/*
 * Adds a shell command that turns every vSphere machine template into a blueprint in one call,
 * using a YAML file as the template for all other blueprint settings. It resolves which catalog
 * service to attach, logs the options, and hands the work to BlueprintService.importAllTemplates.
 * The command itself returns no text.
 */
package com.vmware.cloudclient.vcac.commands.iaas;

import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.vcac.domain.MediaType;
import com.vmware.cloudclient.vcac.service.iaas.BlueprintService;
import com.vmware.cloudclient.vcac.utils.WapiSSOCommand;
import com.vmware.vcac.catalog.rest.stubs.Service;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class SaaSBlueprintsCommands extends WapiSSOCommand {

    private static final Logger logger = LoggerFactory.getLogger(SaaSBlueprintsCommands.class);
    @Autowired
    BlueprintService service;

    //vra blueprint vsphere importalltemplates
    @CliCommand(value = VcacIaasCommandNames.vra_blueprints_import_vsphere, help = VcacIaasCommandNames.vra_blueprints_import_vsphere_desc)
    public void importAllTemplatesToBlueprints(
            @CliOption(key = "servicename", mandatory = false, help = "Enter Service Name to assign to new CatalogItem") Service serviceInput,
            @CliOption(key = "serviceid", mandatory = false, help = "Enter service Id to assign to new CatalogItem") String serviceId,
            @CliOption(key = "image", mandatory = false, help = "Enter path for Image file") File image,
            @CliOption(key = "media", mandatory = false, help = "Enter Media Type of image file [gif, jpeg, png]") MediaType media,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") ExportFile export,
            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV") OutputFormat format,
            @CliOption(key = "inputfile", mandatory = true, help = "Template blueprint YAML file to use when importing templates. NOTE: CPU, Memory and Storage minimums for all imported blueprints will come from the machine template. All other blueprint details come from this 'inputfile'") File inputfile
    ) {

        //DEBUG LOGS
        if (logger.isDebugEnabled()) {
            // The isDebugEnabled check skips assembling this seven-argument logging call when
            // debug logging is off.
            logger.debug("Add vSphere Blueprint import [inputfile: {}] [servicename: {}] [serviceid: {}] "
                        + "[media: {}] [export: {}] [image: {}] [format: {}]",
                        inputfile, serviceInput, serviceId, media, export, image, format);
        }

        // a given service name takes precedence over the service id
        String svcId = serviceInput != null ? serviceInput.getId() : serviceId;
        // svcId is null when neither servicename nor serviceid was given; it is passed on as null
        // rather than rejected here.
        logger.debug("Obtained service [id: {}] for add vSphere blueprint", svcId);

        // Per the inputfile help, CPU, memory and storage minimums come from each machine
        // template; image and media are optional and are forwarded even when null.
        service.importAllTemplates(svcId, inputfile, image, media);
    }

}
