package com.vmware.cloudclient.vcac.commands.cafe.admin;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.admin.IdentityStoreService;
import com.vmware.cloudclient.vcac.service.cafe.admin.TenantService;
import com.vmware.vcac.authentication.rest.stubs.IdentityStore;
import com.vmware.vcac.authentication.rest.stubs.IdentityStoreType;
import com.vmware.vcac.authentication.rest.stubs.Tenant;

import java.io.File;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

/**
 * List and create/delete the Tenant Identity store.
 *
 */

@Component
public class TenantIdentityStoreCommands extends CafeSSOCommand {
    /**
     * Used only for debug messages about the tenant and identity store being handled.
     */
    private static final Logger logger = LoggerFactory
            .getLogger(TenantIdentityStoreCommands.class);

    /**
     * Default columns for the identity store list. This must be a compile-time constant because it
     * feeds an annotation attribute.
     */
    protected static final String OPT_COLUMNS_DEFAULT_IDENTITY_STORE_LIST =
                                    "name,type,domain,alias,url,userNameDn,groupBaseSearchDn";
    /**
     * Shared option key, so all three commands accept the same tenant option name. It must be a
     * constant to appear in the CliOption key.
     */
    public static final String TENANT_NAME_PARAMETER = "tenantname";

    @Autowired
    private IdentityStoreService identityStoreService;

    /**
     * Used only to look up the current tenant when tenantname is not given.
     */
    @Autowired
    private TenantService tenantService;

    /**
     * Creates a new identity store.
     *
     * @param tenantInput - Tenant to which this identity store is assigned.
     *                      If not specified, the current tenant is used.
     * @param name        - Identity store name.
     * @param url         - Identity store Url and port number.
     * @param groupBaseDn - Group Search Base DN.
     * @param domain      - Domain.
     * @param userdn      - User DN.
     * @param password    - Password.
     * @param type        - Identity Store Type.
     * @param userBaseDn  - User Search Base DN.
     * @param export      - Optional parameter to specify
     *                      export file for the results.
     * @param format      - Optional parameter to specify
     *                      format of the results list.
     */
    @CliCommand(
            value = "vra tenant identitystore add",
            help = "Add New Tenant Identity store. Requires vRA system "
                    + "administrator login and supports only Active Directory (AD)."
    )
    public void newIdentityStore(
            @CliOption(key = {TENANT_NAME_PARAMETER},
                mandatory = false,
                help = "Enter Tenant Name")
            Tenant tenantInput,
            @CliOption(key = "name",
                mandatory = true,
                help = "Enter Identity store Name")
            String name,
            @CliOption(key = "url",
                mandatory = true,
                help = "Enter AD or LDAP Server Url and port number")
            String url,
            @CliOption(key = "groupbasedn",
                mandatory = true,
                help = "Enter a Group Search Base DN")
            String groupBaseDn,
            @CliOption(key = "domain",
                mandatory = true,
                help = "Enter Domain")
            String domain,
            @CliOption(key = "userdn",
                mandatory = true,
                help = "Enter User DN")
            String userdn,
            @CliOption(key = "password",
                mandatory = true,
                help = "Enter Password")
            String password,
            @CliOption(key = "type",
                mandatory = true,
                help = "Enter IdentityStoreType LDAP/AD. Only AD is suported.")
            IdentityStoreType type,
            @CliOption(key = "userbasedn",
                mandatory = false,
                help = "Enter User Search Base DN")
            String userBaseDn,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
            ExportFile export,
            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE")
            OutputFormat format) {

        // When tenantname is omitted, the tenant comes from getTenant(), whose value is looked up
        // as an id through getTenantById.
        Tenant tenant = tenantInput != null ?
                tenantInput : tenantService.getTenantById(getTenant());

        String tenantName = tenant.getName();

        logger.debug("Tenant request to create new tenant with name {}",
                tenantName);

        // The service order differs from the options. userBaseDn moves up to follow groupBaseDn,
        // and userdn comes before domain. Every argument except type is a String, so a swap
        // compiles silently. userBaseDn is optional and may be null.
        identityStoreService.create(tenantName, name, url, groupBaseDn,
                userBaseDn, userdn, domain, password, type);
    }

    /**
     * Lists the identity stores of a tenant with pagination support.
     *
     * @param tenantInput       - Tenant to which the identity stores are assigned.
     *                            This is an optional parameter, if not specified
     *                            the current tenant is used.
     * @param filename          - Optional parameter to specify
     *                            export file to write output to.
     * @param format            - Optional parameter to specify
     *                            format of the results list.
     * @param include           - Customizable columns in the results list.
     * @param page              - Optional parameter to specify page number.
     * @param pageSize          - Optional parameter to specify size of
     *                            result list page.
     * @return command line.
     */
    @CliCommand(
            value = "vra tenant identitystore list",
            help = "List Tenant Identity store")
    public String listTenantIdentityStore(
            @CliOption(key = {TENANT_NAME_PARAMETER},
                mandatory = false,
                help = "Provide a valid Tenant Name")
            Tenant tenantInput,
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
                unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_IDENTITY_STORE_LIST)
            String include,
            @CliOption(key = "page",
                mandatory = false,
                help = "Enter page number to display in pagination (default 1)")
            Integer page,
            @CliOption(key = "pageSize",
                mandatory = false,
                help = "Enter page size to display in pagination (default 25)")
            Integer pageSize) {

        // Same fallback as creation: an omitted tenantname means the tenant resolved from
        // getTenant().
        Tenant tenant = tenantInput != null ?
                tenantInput : tenantService.getTenantById(getTenant());

        String tenantName = tenant.getName();
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        Collection<IdentityStore> identityStores =
                identityStoreService.list(tenantName, pageable);
        // The logged count is the size of the requested page only, not a total across pages.
        logger.debug("Obtained {} Identity stores based on Tenant {}",
                identityStores.size(),
                tenantName);
        // Second call, for the following page, made after the debug log.
        Collection<IdentityStore> nextPage =
            identityStoreService.list(tenantName, pageable.next());
        return prepareOutputString(identityStores, nextPage, pageable, format,
                    include, filename);
    }

    /**
     * Deletes a specified identity store by name.
     *
     * @param tenantInput                 - Tenant to which this identity store belongs.
     * @param identityStore               - Identity Store to be deleted.
     * @param export                      - Optional parameter to specify
     *                                      export file for the results.
     * @param format                      - Optional parameter to specify
     *                                      format of the results list.
     */
    @CliCommand(
            value = "vra tenant identitystore remove",
            help = "Remove Tenant Identity store")
    public void deleteTenantIdentityStore(
            @CliOption(key = {TENANT_NAME_PARAMETER},
                mandatory = true,
                help = "Enter a valid Tenant Name to be deleted")
                Tenant tenantInput,
            @CliOption(key = "identitystore",
                mandatory = true,
                help = "Enter a valid relevant Identity Store Name")
            IdentityStore identityStore,
            @CliOption(key = "export",
                mandatory = false,
                help = "Provide a file to export all results")
            ExportFile export,
            @CliOption(key = "format",
                mandatory = false,
                help = "Supported formats include: TABLE, JSON, CSV",
                unspecifiedDefaultValue = "TABLE")
            OutputFormat format) {

        // The tenant is resolved the same way as in add and list, so the name below comes from the
        // same source.
        Tenant tenant = tenantInput != null ?
                tenantInput : tenantService.getTenantById(getTenant());
        String tenantName = tenant.getName();
        // Both the tenant and the store are identified to the service by name, not by id.
        String identityStoreName = identityStore.getName();

        logger.debug("Delete request for identity store {} of tenant {}",
                identityStoreName, tenantName);
        identityStoreService.delete(tenantName, identityStoreName);
    }

}
