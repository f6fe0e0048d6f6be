/*
 * Maps the vra businessgroup shell commands onto the injected BusinessGroupService, where a
 * business group is represented by a Subtenant. Options typed as Subtenant or MachinePrefixItem
 * arrive already resolved from the id or name the user typed, and the commands pass either their
 * id or the whole object to the service. Listing and detail render results through the inherited
 * prepareOutputString, adding returns the new group's id, and updating and removing return the
 * localized success message once the service call returns.
 */
package com.vmware.cloudclient.vcac.commands.iaas;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.MachinePrefixItem;
import com.vmware.cloudclient.vcac.service.iaas.BusinessGroupService;
import com.vmware.vcac.authentication.rest.stubs.Subtenant;

import java.io.File;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class BusinessGroupCommands extends CafeSSOCommand {
   
   /**
    * Default columns for the list command's TABLE and CSV output; being protected, it is visible
    * to subclasses and to the rest of the package.
    */
   protected static final String OPT_COLUMNS_DEFAULT_LIST = "name,id";
   
   @Autowired
   private BusinessGroupService businessGroupService;
   
   @CliCommand(value = "vra businessgroup list", help = "List Business Groups")
   public String groupList(
         @CliOption(key = { "export" }, mandatory = false, help = "Provide a file to export all results") final File export,
         @CliOption(key = { "format" }, mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE") final ResponseFormat format,
         @CliOption(key = { "columns" }, mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_LIST) final String include,
         @CliOption(key = { "page" }, mandatory = false, help = "Enter page number to display in pagination (default 1)") final Integer page,
         @CliOption(key = { "pageSize" }, mandatory = false, help = "Enter page size to display in pagination (default 25)") final Integer pageSize) {
      // Null page or pageSize options, meaning the user left them out, are handed to the helper to
      // turn into a concrete Pageable.
      Pageable pageable = PaginationHelper.getPageable(page, pageSize);
      Set<Subtenant> groups = businessGroupService.list(pageable);
      // A second request fetches the page after the requested one, with the same size, and passes
      // it beside the current page, so every listing costs two service calls.
      Set<Subtenant> nextPage = businessGroupService.list(pageable.next());
      return prepareOutputString(groups, nextPage, pageable, format, include, export);
   }
   
   @CliCommand(value = "vra businessgroup detail", help = "Get Business Group Detail")
   public String groupGet(
         @CliOption(key = { "id" }, mandatory = true, help = "Provide Business Group ID or name to fetch details") final Subtenant subtenant,
         @CliOption(key = { "export" }, mandatory = false, help = "Provide a file to export all results") final File export,
         @CliOption(key = { "format" }, mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE") final ResponseFormat format,
         @CliOption(key = { "columns" }, mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = "$..*") final String include) {
      // The converted option is used only for its id: the group is fetched again from the service,
      // so the output shows the service's current record rather than the object the converter
      // built.
      Subtenant group = businessGroupService.get(subtenant.getId());
      // The columns default for detail is the JSONPath selector $..*, which matches every nested
      // member, so detail shows all fields where list shows only name and id.
      return prepareOutputString(group, format, include, export);
   }
   
   @CliCommand(value = "vra businessgroup add", help = "Add Business Groups")
   public String groupCreate(
         @CliOption(key = { "name" }, mandatory = true, help = "Enter GroupName") final String name,
         @CliOption(key = { "description" }, mandatory = false, help = "Enter description for the business group") String description,
         @CliOption(key = { "email" }, mandatory = true, help = "Enter Administrator Email") final String email,
         @CliOption(key = { "machinePrefixId" }, mandatory = true, help = "Provide a valid Machine Prefix ID or prefix name") final MachinePrefixItem machinePrefixItem,
         @CliOption(key = { "adContainer" }, mandatory = true, help = "Enter Active Directory Container") final String adContainer,
         @CliOption(key = { "admins" }, mandatory = true, help = "Enter comma separated list of users for Group Manager Role") final String admins,
         @CliOption(key = { "support" }, mandatory = false, help = "Enter comma separated list of users for Support Role") final String support,
         @CliOption(key = { "sharedAccessUsers" }, mandatory = false, help = "Enter comma separated list of users for users with shared access Role") final String sharedAccessUsers,
         @CliOption(key = { "users" }, mandatory = false, help = "Enter comma separated list of users for User Role") final String users) {
      // The role options are passed on as raw comma separated strings, with null for any optional
      // one left out; this method does not split or check them.
      Subtenant subtenant = businessGroupService.add(name, description, email, machinePrefixItem, adContainer, admins, support, sharedAccessUsers, users);
      // Only the id of the created group is printed, not the full record.
      return subtenant.getId();
   }
   
   @CliCommand(value = "vra businessgroup update", help = "Update Business Group")
   public String groupUpdate(
         @CliOption(key = { "id" }, mandatory = true, help = "Provide an ID or name of a Group to be updated") final Subtenant subtenant,
         @CliOption(key = { "description" }, mandatory = false, help = "Enter description for the business group") String description,
         @CliOption(key = { "adContainer" }, mandatory = false, help = "Enter a new value for Active Directory Container") final String adContainer,
         @CliOption(key = { "email" }, mandatory = false, help = "Enter a new value for Administrator Email") final String email,
         @CliOption(key = { "machinePrefixId" }, mandatory = false, help = "Enter a new value for  Machine Prefix ID or prefix name") final MachinePrefixItem machinePrefixItem,
         @CliOption(key = { "addadmins" }, mandatory = false, help = "Enter comma separated list of users to be added for Group Manager Role") final String addAdmins,
         @CliOption(key = { "addsupport" }, mandatory = false, help = "Enter comma separated list of users to be added for Support Role") final String addSupport,
         @CliOption(key = { "addsharedaccessusers" }, mandatory = false, help = "Enter comma separated list of users to be added for shared access user Role") final String addSharedAccessUsers,
         @CliOption(key = { "addusers" }, mandatory = false, help = "Enter comma separated list of users to be added for User Role") final String addUsers,
         @CliOption(key = { "removeadmins" }, mandatory = false, help = "Enter comma separated list of users to be removed from Group Manager Role") final String removeAdmins,
         @CliOption(key = { "removesharedaccessusers" }, mandatory = false, help = "Enter comma separated list of users to be removed from shared access user Role") final String removeSharedAccessUsers,
         @CliOption(key = { "removesupport" }, mandatory = false, help = "Enter comma separated list of users to be removed from Support Role") final String removeSupport,
         @CliOption(key = { "removeusers" }, mandatory = false, help = "Enter comma separated list of users to be removed from User Role") final String removeUsers) {
      // Every option except the group itself is optional and reaches the service as null when
      // omitted. The removal lists go in the order admins, shared access users, support, users,
      // which differs from the additions' order of admins, support, shared access users, users, so
      // any change to the service signature must keep these positions matched.
      businessGroupService.update(subtenant, description, adContainer, email, machinePrefixItem, addAdmins, addSupport, addSharedAccessUsers, addUsers,
            removeAdmins, removeSharedAccessUsers, removeSupport, removeUsers);
      // The text comes from the Message bundle under the key success; nothing from the updated
      // group is shown.
      return Message.Instance.get("success");
   }
   
   @CliCommand(value = "vra businessgroup remove", help = "Remove Business Group")
   public String groupDelete(
         @CliOption(key = { "id" }, mandatory = true, help = "Provide an ID or name of a Group to be removed") final Subtenant subtenant) {
      // Removal goes by the resolved group's id, so a name typed by the user works as long as the
      // converter resolves it to a Subtenant.
      businessGroupService.delete(subtenant.getId());
      return Message.Instance.get("success");
   }
   
}
