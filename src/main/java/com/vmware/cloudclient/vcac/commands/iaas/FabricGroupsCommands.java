/*
 * Provides the vra fabricgroup shell commands, which list, show, add, update and remove fabric
 * groups through FabricGroupService. The list and detail commands render their results through the
 * inherited prepareOutputString using format, columns and export. Add and update share
 * addUpdateFabricGroup, told apart by Action.CREATE or Action.UPDATE, and return the service's
 * string unchanged, as does remove. Remove refuses a group that still holds compute resources
 * before the service is called.
 */
package com.vmware.cloudclient.vcac.commands.iaas;

import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.domain.WapiPage;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.Action;
import com.vmware.cloudclient.vcac.domain.ComputeResourceItem;
import com.vmware.cloudclient.vcac.domain.EnterpriseGroupItem;
import com.vmware.cloudclient.vcac.service.iaas.FabricGroupService;
import com.vmware.cloudclient.vcac.utils.WapiSSOCommand;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class FabricGroupsCommands extends WapiSSOCommand {
    /**
     * Used by the update command to log its request options at debug level.
     */
    private static final Logger logger = LoggerFactory.getLogger(FabricGroupsCommands.class);
    /**
     * Default columns for the list command.
     */
    protected static final String OPT_COLUMNS_DEFAULT = "Name,Id";

    @Autowired
    private FabricGroupService fabricGroupService;

    @CliCommand(value = "vra fabricgroup list", help = "List Fabric Groups")
    public String groupList(
            @CliOption(key = { "page" }, mandatory = false,
            help = "Enter page number to display in pagination (default 1)") Integer page,
            @CliOption(key = { "pageSize" }, mandatory = false,
            help = "Enter page size to display in pagination (default 25)") Integer pageSize,
            @CliOption(key = { "export" }, mandatory = false,
            help = "Provide a file to export all results") File export,
            @CliOption(key = { "format" }, mandatory = false,
            help = "Supported formats include: TABLE, JSON, CSV",
            unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = { "columns" }, mandatory = false,
            help = "Customized columns to include in "
                    + "TABLE or CSV rendering. Regex allowed. "
                    + "Eg: p1,p2,collectionA:c3,collectionA:c4",
                    unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT) String columns) {

        // page and pageSize may be null; the helper builds the Pageable from them, and the help
        // text gives 1 and 25 as the defaults.
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        WapiPage<EnterpriseGroupItem> fabricGroups = fabricGroupService.getFabricGroups(pageable);
        // Passes null where the deployment lists pass a following page, so only one service query
        // is made per list.
        return prepareOutputString(fabricGroups, null, pageable, format, columns, export);
    }

    @CliCommand(value = "vra fabricgroup detail", help = "Get Fabric Group Detail")
    public String groupGet(
            @CliOption(key = { "id" }, mandatory = true,
            help = "Provide a valid ID or name of the fabric group to fetch details") EnterpriseGroupItem groupItem,
            @CliOption(key = { "export" }, mandatory = false,
            help = "Provide a file to export all results") File export,
            @CliOption(key = { "format" }, mandatory = false,
            help = "Supported formats include: TABLE, JSON, CSV",
            unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = { "columns" }, mandatory = false,
            help = "Customized columns to include in "
                    + "TABLE or CSV rendering. Regex allowed. "
                    + "Eg: p1,p2,collectionA:c3,collectionA:c4",
                    unspecifiedDefaultValue = "$..*") String columns) {

        // Fetches the group again by id instead of rendering the object resolved from the option,
        // so the output comes from a fresh read.
        EnterpriseGroupItem enterpriseGroupItem = fabricGroupService.getEnterpriseGroupItem(groupItem.getId());
        return prepareOutputString(enterpriseGroupItem, format, columns, export);
    }

    @CliCommand(value = "vra fabricgroup add", help = "Add Fabric Groups")
    public String groupCreate(
            @CliOption(key = { "name" }, mandatory = true,
            help = "Enter Group Name") String name,
            @CliOption(key = { "admins" }, mandatory = true,
            help = "Enter comma separated list of users for group manager role") String admins,
            @CliOption(key = { "description" }, mandatory = false,
            help = "Enter Description") String description,
            @CliOption(key = { "format" }, mandatory = false,
            help = "Supported formats include: TABLE, JSON, CSV") OutputFormat format,
            @CliOption(key = { "export" }, mandatory = false,
            help = "Provide a file to export all results") ExportFile export,
            @CliOption(key = { "computeresourceids" }, mandatory = false,
            help = "Enter comma separated list of compute resource IDs") ComputeResourceItem[] computeResourceItems
    ) {

        // CREATE has no existing id and nothing to remove, so the group id, the admins to remove
        // and the compute resources to remove are all null. admins goes as the raw comma-separated
        // string, and computeResourceItems is null when the option is omitted. format and export
        // are not passed on.
        return fabricGroupService.addUpdateFabricGroup(Action.CREATE,
                null, name, description, admins, null, computeResourceItems, null);

    }

    @CliCommand(value = "vra fabricgroup update", help = "Update Fabric Group")
    public String groupUpdate(
            @CliOption(key = { "id" }, mandatory = true,
            help = "Provide a valid fabric group ID or name to be updated") EnterpriseGroupItem groupItem,
            @CliOption(key = { "description" }, mandatory = false,
            help = "Enter new description") String description,
            @CliOption(key = { "addadmins" }, mandatory = false,
            help = "Enter comma separated list of users for manager role to be added") String addAdmins,
            @CliOption(key = { "addcomputeresource" }, mandatory = false,
            help = "Enter comma separated list of compute resource IDs to be added") ComputeResourceItem[] addComputeResourceItems,
            @CliOption(key = { "removeadmins" }, mandatory = false,
            help = "Enter comma separated list of Users to be removed") String removeAdmins,
            @CliOption(key = { "removecomputeresource" }, mandatory = false,
            help = "Enter comma separated list of compute resource IDs to be removed") ComputeResourceItem[] removeComputeResourceItems,
            @CliOption(key = { "format" }, mandatory = false,
            help = "Supported formats include: TABLE, JSON, CSV") OutputFormat format,
            @CliOption(key = { "export" }, mandatory = false,
            help = "Provide a file to export all results") ExportFile export
    ) {
        // When description is omitted, the group's current description is sent instead of null.
        // For example, an update that only adds admins to a group described as "lab" still sends
        // "lab".
        String des = (description == null) ? groupItem.getDescription() : description;

        // Logs the description option as given, so a null here means the existing description was
        // kept.
        logger.debug("Fabric Group update request "
                + "[id: {}] [description: {}] [addAdmins: {}] [removeAdmins: {}] [format: {}] [export: {}]",
                        groupItem.getId(), description, addAdmins, removeAdmins,
                        format, export);

        // The name always comes from the existing group, so this command cannot rename a group.
        // Any of the add and remove arguments may be null when its option is omitted.
        return fabricGroupService.addUpdateFabricGroup(Action.UPDATE, groupItem.getId(),
                groupItem.getName(), des, addAdmins, removeAdmins, addComputeResourceItems,
                removeComputeResourceItems);
    }

    @CliCommand(value = "vra fabricgroup remove", help = "Remove Fabric Group")
    public String groupDelete(
            @CliOption(key = { "id" }, mandatory = true,
            help = "Provide a valid fabric group ID or name to be deleted") EnterpriseGroupItem groupItem,
            @CliOption(key = { "format" }, mandatory = false,
            help = "Supported formats include: TABLE, JSON, CSV") OutputFormat format,
            @CliOption(key = { "export" }, mandatory = false,
            help = "Provide a file to export all results") ExportFile export) {
        // A null or empty compute resource list lets deletion go ahead. With three resources
        // attached, the command fails here and the service is never called.
        if (groupItem.getComputeResources() != null
                && groupItem.getComputeResources().size() > 0) {
            // The error is looked up by message key, with the resource count as its only argument,
            // for example "3".
            throw new CloudClientException(
                    "vra.fabricgroup.remove.error", new String[] { Integer.toString(groupItem.getComputeResources().size()) });
        }

        // Deletes by the id of the group resolved from the id option and returns the service's
        // result string as is.
        return fabricGroupService.deleteFabricGroup(groupItem.getId());
    }
}
