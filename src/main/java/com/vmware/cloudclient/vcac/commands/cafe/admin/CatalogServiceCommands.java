/*
 * Exposes catalog service administration as "vra service" shell commands that pass their options
 * to the injected CatalogServiceService. The list command pages in the same way as the other admin
 * command classes: it builds a Pageable, fetches the requested page and the next one, and renders
 * them with prepareOutputString. The add command prints the new service's ID, while the remove and
 * update commands return nothing. Remove and update receive the target as a converted Service
 * rather than a plain ID string.
 */
package com.vmware.cloudclient.vcac.commands.cafe.admin;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.admin.CatalogServiceService;
import com.vmware.vcac.catalog.rest.stubs.Service;
import com.vmware.vcac.catalog.rest.stubs.Status;

import java.io.File;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component so that Spring Shell picks up its annotated command methods.
 */
@Component
public class CatalogServiceCommands extends CafeSSOCommand {

    /**
     * Default columns for "vra service list", used as the columns option default.
     */
    protected static final String OPT_COLUMNS_DEFAULT_LIST = "id,name,description,status";

    /**
     * Field name service is the CatalogServiceService, not a catalog Service stub; every command
     * calls it.
     */
    @Autowired
    private CatalogServiceService service;

    @CliCommand(value = "vra service list", help = "List Services")
    public String listServices(
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") final File export,
            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV",
            unspecifiedDefaultValue = "TABLE") final ResponseFormat format,
            @CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
            unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_LIST) final String include,
            @CliOption(key = "page", mandatory = false, help = "Enter page number to display in pagination (default 1)") final Integer page,
            @CliOption(key = "pageSize", mandatory = false, help = "Enter page size to display in pagination (default 25)") final Integer pageSize) {
        // Builds the requested page from the optional page and pageSize values.
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        Collection<Service> services = service.list(pageable);
        // The following page, from Pageable.next() with the same size, is fetched as well and
        // given to prepareOutputString together with the current page.
        Collection<Service> nextPage = service.list(pageable.next());
        return prepareOutputString(services, nextPage, pageable, format, include, export);
    }

    /**
     * State must be one of the Status values; owner and description may be null and are forwarded
     * as given.
     */
    @CliCommand(value = "vra service add",
            help = "Add new Service")
    public String newService(
            @CliOption(key = "name", mandatory = true, help = "Enter name of the service to add") final String name,
            @CliOption(key = "state", mandatory = true, help = "State of the service [ACTIVE, DELETED, RETIRED]") final Status state,
            @CliOption(key = "description", mandatory = false, help = "Enter Description") final String description,
            @CliOption(key = "owner", mandatory = false, help = "Enter email of the owner of the service to add") final String owner,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") final ExportFile export,
            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV",
            unspecifiedDefaultValue = "TABLE") final OutputFormat format) {
        // The service's create takes description before state, which differs from the order of the
        // options, and the command prints only the ID of the created service.
        Service newService = service.create(name, description, state, owner);
        return newService.getId();
    }

    /**
     * Both name and id are optional, and either or both may be given; no check here requires at
     * least one of them.
     */
    @CliCommand(value = "vra service remove",
            help = "Remove Service")
    public void deleteService(
            @CliOption(key = "name", mandatory = false, help = "Enter Name of the Service to remove") final Service serviceInput,
            @CliOption(key = "id", mandatory = false, help = "Enter ID of the Service to remove") final String id,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") final ExportFile export,
            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV",
            unspecifiedDefaultValue = "TABLE") final OutputFormat format) {
        // The name option arrives as a converted Service, but only its name is sent; a missing
        // option becomes null instead of causing a null dereference.
        String name = (null == serviceInput) ? null : serviceInput.getName();
        // Both values, possibly null, go to the service, which decides how to choose between them.
        service.delete(name, id);
    }

    /**
     * The id option is converted to a Service, and that whole object is handed to update rather
     * than just its ID.
     */
    @CliCommand(value = "vra service update",
            help = "Update Service")
    public void updateService(
            @CliOption(key = "id", mandatory = true, help = "Enter id of the service to be updated") final Service serviceInput,
            @CliOption(key = "name", mandatory = false, help = "Enter new name for the service") final String name,
            @CliOption(key = "state", mandatory = false, help = "Enter new state for the service [ACTIVE, DELETED, RETIRED]") final Status state,
            @CliOption(key = "description", mandatory = false, help = "Enter new description for the service") final String description,
            @CliOption(key = "owner", mandatory = false, help = "Enter email of the owner of the service to add") final String owner,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") final ExportFile export,
            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV",
            unspecifiedDefaultValue = "TABLE") final OutputFormat format) {
        // Omitted options are forwarded as null, and whether null means "leave unchanged" depends
        // on the service.
        service.update(serviceInput, name, state, description, owner);
    }
}
