package com.vmware.cloudclient.vcac.commands.cafe.admin;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.admin.TenantService;
import com.vmware.vcac.authentication.rest.stubs.Tenant;

import java.io.File;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

/**
 * List and Create/Delete Tenants
 *
 */

@Component
public class TenantCommands extends CafeSSOCommand {

    /**
     * Default columns for the tenant list. This must remain a compile-time constant because it
     * feeds an annotation attribute.
     */
    protected static final String OPT_COLUMNS_DEFAULT_TENANT_LIST =
        "id,name,description,contactEmail,urlName";

    @Autowired
    private TenantService tenantService;

    /**
     * List tenants with pagination support
     * and export options.
     *
     * @param filename  - Optional parameter to specify
     *                    export file to write output to.
     * @param format    - Optional parameter to specify
     *                    format of the results list.
     * @param include   - Customizable columns in the results list.
     * @param page      - Optional parameter to specify page number.
     * @param pageSize  - Optional parameter to specify size of
     *                    result list page.
     * @return command line.
     */
    @CliCommand(
            value = "vra tenant list",
            help = "List Tenants")
    public String listTenants(
            @CliOption(key = "export",
                mandatory = false,
                help = "Provide a file to export all results")
            File filename,
            @CliOption(key = "format",
                mandatory = false,
                help = "Supported formats include: TABLE, JSON, CSV",
                unspecifiedDefaultValue = "TABLE")
            ResponseFormat format,
            @CliOption(key = "columns",
                mandatory = false,
                help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
                unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_TENANT_LIST)
            String include,
            @CliOption(key = "page",
                mandatory = false,
                help = "Enter page number to display in pagination (default 1)")
            Integer page,
            @CliOption(key = "pageSize",
                mandatory = false,
                help = "Enter page size to display in pagination (default 25)")
            Integer pageSize) {
        // page and pageSize arrive as null when omitted.
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        Collection<Tenant> tenants = tenantService.list(pageable);
        // Fetches the following page as well, so every listing costs two calls to the tenant
        // service.
        Collection<Tenant> nextPage = tenantService.list(pageable.next());
        return prepareOutputString(
                tenants, nextPage, pageable, format, include, filename);
    }

    /**
     * Creates a new tenant.
     *
     * @param name            - Tenant Name.
     * @param url             - Tenant Url Name.
     * @param description     - Tenant Description.
     * @param email           - Tenant contact email address.
     * @param export          - Optional parameter to specify
     *                          export file for the results.
     * @param format          - Optional parameter to specify
     *                          format of the results list.
     */
    @CliCommand(
            value = "vra tenant add",
            help = "Add New Tenant")
    public void newTenant(
            @CliOption(key = "name",
                mandatory = true,
                help = "Enter Name of the Tenant to add")
            String name,
            @CliOption(key = "url",
                mandatory = true,
                help = "Enter Tenant Url")
            String url,
            @CliOption(key = "description",
                mandatory = false,
                help = "Enter Description")
            String description,
            @CliOption(key = "email",
                mandatory = false,
                help = "Enter Email Address")
            String email,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
    ExportFile export,
            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE")
    OutputFormat format) {
        // The argument order differs from the options, with description coming before url. All
        // four are Strings, so a swap compiles silently. description and email are optional and
        // may be null.
        tenantService.create(name, description, url, email);

    }

    /**
     * Deletes a specified Tenant by name.
     *
     * @param tenant   - Tenant to be deleted.
     * @param export - Optional parameter to specify export
     *                            file for the results.
     * @param format - Optional parameter to specify
     *                            format of the results list.
     */
    @CliCommand(
            value = "vra tenant remove",
            help = "vra tenant remove")
    public void deleteTenant(
            @CliOption(key = {"tenantname"},
                       mandatory = true,
                       help = "Provide a valid Tenant urlName or id to be removed")
            Tenant tenant,
            @CliOption(key = "export",
                       mandatory = false,
                       help = "Provide a file to export all results")
            ExportFile export,
            @CliOption(key = "format",
                       mandatory = false,
                       help = "Supported formats include: TABLE, JSON, CSV",
                       unspecifiedDefaultValue = "TABLE")
                OutputFormat format) {
        // The option takes a urlName or an id according to its help text, but deletion is by the
        // tenant's name, read from the resolved Tenant.
        String tenantname = tenant.getName();
        tenantService.delete(tenantname);
    }

}
