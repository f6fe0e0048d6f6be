/*
 * Provides two Spring Shell commands that read and change which users hold admin roles in a
 * tenant. Listing picks a tenant, asks RoleService for the admins in the chosen role and renders
 * them with the inherited prepareOutputString. The tenant is the given one, or else the one
 * TenantService finds by the id from the inherited getTenant(). Updating passes the tenant, role,
 * ADD/REMOVE action and user list straight to RoleService and returns its string. The class keeps
 * no state besides the two injected services.
 */
package com.vmware.cloudclient.vcac.commands.cafe.admin;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.domain.Action;
import com.vmware.cloudclient.domain.Roles;
import com.vmware.cloudclient.vcac.domain.Admins;
import com.vmware.cloudclient.vcac.service.cafe.admin.RoleService;
import com.vmware.cloudclient.vcac.service.cafe.admin.TenantService;
import com.vmware.vcac.authentication.rest.stubs.Tenant;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class TenantRoleCommands extends CafeSSOCommand {
    private static final Logger logger = LoggerFactory.getLogger(TenantRoleCommands.class);

    /**
     * Column selection used when --columns is omitted on the list command: four comma-separated
     * column names, spelled exactly as the renderer must match them.
     */
    protected static final String OPT_COLUMNS_DEFAULT_ROLE_LIST =
        "TenantAdmins,InfrastuctureAdmins,approvalAdmins,serviceArchitects";

    /**
     * Performs both the admin lookup for listing and the ADD/REMOVE change for updating.
     */
    @Autowired
    private RoleService roleService;

    /**
     * Used only to resolve the session's tenant when the list command is run without --tenantname.
     */
    @Autowired
    private TenantService tenantService;

    /**
     * CLI command for listing tenant or infrastructure admins
     */
    @CliCommand(value = "vra tenant admin list",
                help = "List Tenant/Infrastructure Admins")
    public String listPrincipals(
            @CliOption(key = "tenantname",
                       mandatory = false,
                       help = "Enter a valid Tenant Name")
                    Tenant tenantInput,
            @CliOption(key = { "role" },
                       mandatory = false,
                       help = "Enter a valid Admin Role. Select from [ALL, " +
                           "APPROVAL_ADMIN, IAAS_ADMIN, SERVICE_ARCHITECT, "
                           + "TENANT_ADMIN]. If unspecified, default will be "
                           + "considered ALL",
                       unspecifiedDefaultValue = "ALL")
                   Roles role,
            @CliOption(key = { "columns" },
                       mandatory = false,
                       help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. "
                           + "Eg: p1,p2,collectionA:c3,collectionA:c4",
                       unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_ROLE_LIST)
                    String include,
            @CliOption(key = { "export" },
                       mandatory = false,
                       help = "Provide a file to export all results")
                    File export,
            @CliOption(key = { "format" },
                       mandatory = false,
                       help = "Supported formats include: TABLE, JSON, CSV",
                       unspecifiedDefaultValue = "TABLE")
                    ResponseFormat format) {

        // When --tenantname is omitted, the tenant object is fetched from TenantService by the id
        // that the inherited getTenant() returns. When it is given, the converted Tenant option is
        // used as is.
        Tenant tenant;
        if (tenantInput == null) {
            tenant = tenantService.getTenantById(getTenant());
        } else {
            tenant = tenantInput;
        }
        // role is never absent here because unspecifiedDefaultValue makes an omitted --role arrive
        // as ALL, so ALL lists every admin role at once.
        Admins admins = roleService.list(tenant, role);
        // Logs the whole Admins object rather than a count; tenant.getId() assumes a tenant was
        // resolved above.
        logger.debug("Fetched {} admins for tenant {}", admins, tenant.getId());
        // Rendering honours the chosen format (TABLE by default), the column selection and an
        // optional export file, and returns the text the shell prints.
        return prepareOutputString(admins, format, include, export);
    }

    /**
     * CLI command for updating tenant or infrastructure admins
     */
    @CliCommand(value = "vra tenant admin update",
                help = "Update Tenant/Infrastructure Admins")
    public String updateTenantPermissions(@CliOption(key = { "tenantname" },
                                                     mandatory = true,
                                                     help = "Provide a valid "
                                                         + "Tenant Name to be "
                                                         + "updated")
                                              Tenant tenant,
                                          @CliOption(key = { "role" },
                                                     mandatory = true,
                                                     help = "Provide a valid "
                                                         + "role. Select "
                                                         + "from [ALL, "
                                                         +
                                                         "APPROVAL_ADMIN, "
                                                         +
                                                         "IAAS_ADMIN, "
                                                         +
                                                         "SERVICE_ARCHITECT, "
                                                         + "TENANT_ADMIN]")
                                              Roles role,
                                          @CliOption(key = { "action" },
                                                     mandatory = true,
                                                     help = "Action to be "
                                                         + "performed - "
                                                         + "ADD / REMOVE")
                                              Action action,
                                          @CliOption(key = { "users" },
                                                     mandatory = true,
                                                     help = "Comma "
                                                             + "separated "
                                                             + "list of "
                                                             + "users")
                                              String users) {
        // The null check only protects this log line; the tenant object itself goes to RoleService
        // unchanged.
        String tenantName = tenant == null ? null : tenant.getName();
        logger.debug("Tenant Name: {}, Role: {}, " + "Action: {}, Users: {}",
                tenantName, role, action, users);

        // users is passed as the raw comma-separated string, and RoleService's returned string
        // becomes the command output.
        return roleService.update(tenant, role, action, users);
    }
}
