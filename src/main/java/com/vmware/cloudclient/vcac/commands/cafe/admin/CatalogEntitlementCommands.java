/*
 * Exposes entitlement administration as Spring Shell commands under the "vra entitlement" prefix.
 * Each command receives its options already converted by the shell, takes the IDs it needs from
 * them and hands the work to the injected CatalogEntitlementService. The two list commands build a
 * Pageable from the page options, ask the service for that page and for the one after it, and
 * render both through the inherited prepareOutputString. The detail command renders one
 * entitlement fetched by ID. The other commands return the service's reply, the new entity's ID,
 * or nothing, and no state is kept between calls beyond the injected service and the logger.
 */
package com.vmware.cloudclient.vcac.commands.cafe.admin;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.domain.CliBooleanOption;
import com.vmware.cloudclient.domain.EntityAction;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.UniversalCatalogItem;
import com.vmware.cloudclient.vcac.service.cafe.admin.CatalogEntitlementService;
import com.vmware.vcac.approvals.rest.stubs.ApprovalPolicy;
import com.vmware.vcac.authentication.rest.stubs.Subtenant;
import com.vmware.vcac.catalog.rest.stubs.Entitlement;
import com.vmware.vcac.catalog.rest.stubs.EntitlementStatus;
import com.vmware.vcac.catalog.rest.stubs.ResourceOperation;
import com.vmware.vcac.catalog.rest.stubs.Service;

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
 * Commands class for Entitlement commands
 */
@Component
public class CatalogEntitlementCommands extends CafeSSOCommand {

    /**
     * Default column set for entitlement listings; listEntitlements repeats the same text as a
     * literal in its own option default, so changing this constant alone does not change that
     * command.
     */
    protected static final String OPT_COLUMNS_DEFAULT_LIST = "id,name,description,status";
    /**
     * Default column selector for the detail command, handed unchanged to prepareOutputString as
     * the include argument.
     */
    protected static final String OPT_COLUMNS_DEFAULT_DETAIL = "$..*";
    /**
     * Default column set for "vra entitlement action list", referenced from that command's columns
     * option.
     */
    protected static final String OPT_COLUMNS_DEFAULT_LIST_ACTIONS = "id,name,description,status";

    /**
     * Every command in this class delegates to this service; Spring injects it, so the commands
     * only work on a container-managed instance.
     */
    @Autowired
    private CatalogEntitlementService entitlementService;

    /**
     * Used only by assignPrincipalToEntitlement, at debug level.
     */
    private static final Logger logger = LoggerFactory.getLogger(CatalogEntitlementCommands.class);

    /**
     * Lists one page of entitlements; format defaults to TABLE and columns to
     * id,name,description,status when the options are omitted.
     */
    @CliCommand(value = "vra entitlement list",
            help = "List Entitlements")
    public String listEntitlements(
            @CliOption(key = "export", mandatory = false,
            help = "Provide a file to export all results") final File export,
            @CliOption(key = "format", mandatory = false,
            help = "Supported formats include: TABLE, JSON, CSV",
            unspecifiedDefaultValue = "TABLE")
            final ResponseFormat format,
            @CliOption(key = "columns", mandatory = false,
            help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
            unspecifiedDefaultValue = "id,name,description,status")
            final String include,
            @CliOption(key = "page", mandatory = false,
            help = "Enter page number to display in pagination (default 1)") final Integer page,
            @CliOption(key = "pageSize", mandatory = false,
            help = "Enter page size to display in pagination (default 25)") final Integer pageSize) {
        // Page and pageSize may be null when omitted; PaginationHelper turns them into a concrete
        // Pageable, which the help text says defaults to page 1 of size 25.
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        Collection<Entitlement> entitlements = entitlementService.list(pageable);
        // A second service call for the following page: Pageable.next() keeps the size and adds
        // one to the page number, so a request for page 2 of size 25 also fetches page 3 of size
        // 25 and passes it to prepareOutputString with the current page.
        Collection<Entitlement> nextPage = entitlementService.list(pageable.next());
        return prepareOutputString(entitlements, nextPage, pageable, format, include, export);
    }

    /**
     * Every option except id is optional and is passed through as given, nulls included. How
     * users, groups, action and allUsers combine is left entirely to the service.
     */
    @CliCommand(value = "vra entitlement principal assign",
            help = "Add Entitlement Principal")
    public String assignPrincipalToEntitlement(
            @CliOption(key = "id", mandatory = true, help = "Select Id or name of the entitlement")
            final Entitlement entitlement,
            @CliOption(key = "users",
            mandatory = false,
            help = "Add Users to the entitlement. Include an action parameter.") final String users,
            @CliOption(key = "groups",
            mandatory = false,
            help = "Add Groups to the entitlement. Include an action parameter.") final String groups,
            @CliOption(key = "action", mandatory = false, help = "Enter Action [ADD, REMOVE]")
            final EntityAction action,
            @CliOption(key = "allUsers",
            mandatory = false,
            help = "Assign AllUsers for the entitlement. If YES, individual users and groups will be removed [YES/NO]")
            final CliBooleanOption allUsers) {

        // Logs the raw inputs before the service call, so the values reach the debug log even if
        // the call then fails; entitlement.getId() is safe to call because id is mandatory.
        logger.debug("Assigning principals request with users: {}, groups: {}, action: {}, allUsers: {} to entitlement:{}", //$NON-NLS-1$
                users, groups, action, allUsers, entitlement.getId());
        // The service's string is returned unchanged as the shell output of the command.
        String output = entitlementService.assignPrincipal(entitlement.getId(), users, groups, action, allUsers);

        return output;
    }

    /**
     * Creates an entitlement and prints only its new ID. The businessgroupid option arrives as a
     * Subtenant, and only that Subtenant's ID is sent on.
     */
    @CliCommand(value = "vra entitlement add",
            help = "Add new Entitlement")
    public String newEntitlement(
            @CliOption(key = "name", mandatory = true, help = "Enter name of the Entitlement")
            final String name,
            @CliOption(key = "businessgroupid", mandatory = true, help = "Enter a valid Business Group ID or name")
            final Subtenant subtenant,
            @CliOption(key = "state", mandatory = true, help = "Enter state [ACTIVE, DRAFT, INACTIVE]")
            final EntitlementStatus state,
            @CliOption(key = "description", mandatory = false, help = "Enter description")
            final String description) {

        // The service takes description before state, which is a different order from the command
        // options, so any new argument must be placed to match create's signature.
        Entitlement entitlement = entitlementService.create(name, subtenant.getId(), description, state);
        return entitlement.getId();
    }

    /**
     * Omitted optional options arrive as null and are forwarded as null. Whether a null field is
     * left unchanged is decided by the service.
     */
    @CliCommand(value = "vra entitlement update",
            help = "Update Entitlement")
    public String updateEntitlement(
            @CliOption(key = "id", mandatory = true,
            help = "Provide a valid ID or name of the Entitlement to be updated")
            final Entitlement entitlement,
            @CliOption(key = "name", mandatory = false, help = "Enter new name")
            final String name,
            @CliOption(key = "state", mandatory = false, help = "Enter new state [ACTIVE, DRAFT, INACTIVE]")
            final EntitlementStatus state,
            @CliOption(key = "description", mandatory = false, help = "Enter new description")
            final String description) {

        // Argument order here is name, description, state, not the option order name, state,
        // description.
        String methodOutput = entitlementService.update(entitlement.getId(), name, description, state);
        return methodOutput;
    }

    @CliCommand(value = "vra entitlement remove",
            help = "Delete Entitlement")
    public String deleteEntitlement(
            @CliOption(key = "id", mandatory = true, help = "Provide the valid ID or name of an inactive or draft entitlement")
            final Entitlement entitlement) {

        // Only the ID is sent; the help text asks for an inactive or draft entitlement, and this
        // method does not check the state itself.
        String methodOutput = entitlementService.delete(entitlement.getId());
        return methodOutput;
    }

    /**
     * Adds or removes a service on an entitlement, depending on action; the method returns void,
     * so the shell prints no result.
     */
    @CliCommand(value = "vra entitlement service assign", help = "Assign Entitlement Service")
    public void updateEntitlementWithEntitledService(
            @CliOption(key = "id", mandatory = true, help = "Provide a valid ID or name of the Entitlement")
            final Entitlement entitlement,
            @CliOption(key = "serviceid", mandatory = true, help = "Provide a valid ID or name of the service")
            final Service service,
            @CliOption(key = "approvalpolicyid", mandatory = false, help = "Enter a valid Approval Policy ID or name")
            final ApprovalPolicy approvalPolicy,
            @CliOption(key = "action", mandatory = true, help = "Enter Action [ADD, REMOVE]") final EntityAction action) {

        // The approval policy is optional, so a null check guards the getId call and forwards null
        // when the option is omitted.
        String approvalpolicyid = (null == approvalPolicy) ? null : approvalPolicy.getId();
        entitlementService.assignService(entitlement.getId(), service.getId(), approvalpolicyid, action);
    }

    @CliCommand(value = "vra entitlement catalogitem assign",
            help = "Assign Catalog Item")
    public void updateEntitlementWithEntitledCatalogItems(
            @CliOption(key = "id", mandatory = true, help = "Provide a valid ID or name of the Entitlement") final Entitlement entitlement,
            @CliOption(key = "catalogitemid", mandatory = true,
            help = "Provide a valid ID or name of the Catalog Item") final UniversalCatalogItem universalCatalogItem,
            @CliOption(key = "approvalpolicyid", mandatory = false,
            help = "Enter a valid Approval Policy ID or name") final ApprovalPolicy approvalPolicy,
            @CliOption(key = "action", mandatory = true, help = "Enter Action [ADD, REMOVE]") final EntityAction action) {

        // Same optional handling as in the service assign command: a missing approval policy
        // becomes a null ID.
        String approvalpolicyid = (null == approvalPolicy) ? null : approvalPolicy.getId();
        // The converted option is a UniversalCatalogItem wrapper; the ID sent is the ID of the
        // catalog item it wraps, reached through getCatalogItem().
        entitlementService.assignCatalogItem(entitlement.getId(), universalCatalogItem.getCatalogItem().getId(), approvalpolicyid, action);
    }

    /**
     * The operation can be named by id, by name, and optionally by type; all three are optional
     * and are forwarded as given, so choosing between them is up to the service.
     */
    @CliCommand(value = "vra entitlement action assign",
            help = "Add Entitlement Action")
    public void updateEntitlementWithOperation(
            @CliOption(key = "id", mandatory = true, help = "Provide a valid ID or name of the Entitlement") final Entitlement entitlement,
            @CliOption(key = "operationid", mandatory = false, help = "Provide a valid ID of the Operation") final String operationid,
            @CliOption(key = "operationname", mandatory = false, help = "Provide a valid Name of the Operation") final String operationname,
            @CliOption(key = "type", mandatory = false,
            help = "Operation Type [Machine,Virtual Machine,vCD vApp,Cloud Machine,Physical Machine]") final String type,
            @CliOption(key = "action", mandatory = true, help = "Enter Action [ADD, REMOVE]") final EntityAction action) {

        entitlementService.assignOperation(entitlement.getId(), operationid, operationname, type, action);
    }

    @CliCommand(value = "vra entitlement action assignall",
            help = "Add All Operation to Entitlement")
    public void updateEntitlementWithAllOperation(
            @CliOption(key = "id", mandatory = true, help = "Provide a valid ID or name of the Entitlement") final Entitlement entitlement) {

        // Needs only the entitlement ID; which operations count as "all" is decided by the
        // service.
        entitlementService.assignAllOperations(entitlement.getId());
    }

    /**
     * Lists resource operations in the same two-page pattern as listEntitlements, with
     * OPT_COLUMNS_DEFAULT_LIST_ACTIONS as the default columns.
     */
    @CliCommand(value = "vra entitlement action list",
            help = "List Entitlement Actions")
    public String getResourceItemsForEntitlement(
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") final File export,
            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV",
            unspecifiedDefaultValue = "TABLE") final ResponseFormat format,
            @CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
            unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_LIST_ACTIONS) final String include,
            @CliOption(key = "page", mandatory = false, help = "Enter page number to display in pagination (default 1)") final Integer page,
            @CliOption(key = "pageSize", mandatory = false, help = "Enter page size to display in pagination (default 25)") final Integer pageSize) {

        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        // The page is built from the command options only; the service call receives nothing that
        // ties it to a particular entitlement.
        Collection<ResourceOperation> resourceOperations = entitlementService.listActions(pageable);
        // Fetches the following page as well, by the same Pageable.next() step used in
        // listEntitlements.
        Collection<ResourceOperation> nextPage = entitlementService.listActions(pageable.next());
        return prepareOutputString(resourceOperations, nextPage, pageable, format, include, export);
    }

    @CliCommand(value = "vra entitlement detail", help = "Entitlement Details")
    public String getEntitlement(
            @CliOption(key = "id", mandatory = true,
            help = "Provide a valid ID or name of the Entitlement") final Entitlement entitlementValue,
            @CliOption(key = "export", mandatory = false,
            help = "Provide a file to export all results") final File export,
            @CliOption(key = "format", mandatory = false,
            help = "Supported formats include: TABLE, JSON, CSV",
            unspecifiedDefaultValue = "TABLE") final ResponseFormat format,
            @CliOption(key = "columns", mandatory = false,
            help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
            unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_DETAIL) final String include) {

        // Fetches the entitlement again by the ID of the converted option, and the fetched object,
        // not the option value, is what gets rendered.
        Entitlement entitlement = entitlementService.get(entitlementValue.getId());
        // Uses the single-object overload of prepareOutputString, so no pagination applies to
        // detail output.
        return prepareOutputString(entitlement, format, include, export);
    }
}
