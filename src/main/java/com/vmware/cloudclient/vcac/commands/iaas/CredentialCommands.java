/*
 * Maps the vra credential shell commands onto the injected CredentialService. Listing fetches one
 * WapiPage of CredentialItem entries and renders it through the inherited prepareOutputString,
 * while adding, updating and deleting each forward their options to one service call. Options
 * typed as CredentialItem arrive resolved from an id or name, and only their id is sent to the
 * service.
 */
package com.vmware.cloudclient.vcac.commands.iaas;

import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.domain.WapiPage;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.CredentialItem;
import com.vmware.cloudclient.vcac.service.iaas.CredentialService;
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
public class CredentialCommands extends WapiSSOCommand {
   private static final Logger logger = LoggerFactory
         .getLogger(CredentialCommands.class);
   /**
    * Default columns for TABLE and CSV list output; unlike the name,id defaults of the blueprint
    * and business group commands, these names are capitalised.
    */
   protected static final String OPT_COLUMNS_DEFAULT = "Id,Name,UserName";
   /**
    * Format pattern for the password prompt; for username admin it yields the text Password for
    * admin: followed by a space.
    */
   private static final String PASSWORD_PROMPT = "Password for %s: ";
   
   @Autowired
   private CredentialService credentialService;
   
   @CliCommand(value = "vra credential list", help = "List credentials")
   public String getCredentialList(
         @CliOption(key = { "export" }, mandatory = false, help = "Provide a file to export all results") final File export,
         @CliOption(key = { "format" }, mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE") final ResponseFormat format,
         @CliOption(key = { "columns" }, mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT) final String include,
         @CliOption(key = { "page" }, mandatory = false, help = "Enter page number to display in pagination (default 1)") final Integer page,
         @CliOption(key = { "pageSize" }, mandatory = false, help = "Enter page size to display in pagination (default 25)") final Integer pageSize) {
      Pageable pageable = PaginationHelper.getPageable(page, pageSize);
      WapiPage<CredentialItem> credentials = credentialService.getCredentials(pageable);
      // As in the blueprint list, no following page is fetched, so null fills the next-page
      // argument.
      return prepareOutputString(credentials, null, pageable, format, include, export);
   }
   
   @CliCommand(value = "vra credential add", help = "Create a new set of credentials")
   public String createCredentials(
         @CliOption(key = { "name" }, mandatory = true, help = "Enter a Name for credentials") final String name,
         @CliOption(key = { "username" }, mandatory = true, help = "Enter Username") final String username,
         @CliOption(key = { "password" }, mandatory = false, help = "The password for the credentials being created."
              + "If left unspecified you will be prompted to enter it securely") String password,
         @CliOption(key = { "description" }, mandatory = false, help = "Enter Description") final String description) {
      // The prompt is built even when a password was given on the command line; the inherited
      // helper receives both, and its return value replaces the password parameter, which is why
      // that parameter is not final.
      String prompt = String.format(PASSWORD_PROMPT, username);
      password = securePromptForValueIfNotProvided(password, prompt);
      return credentialService.create(name, username, password, description);
   }
   
   @CliCommand(value = "vra credential update", help = "Update IaaS credentials")
   public void updateCredentials(
         @CliOption(key = { "id" }, mandatory = true, help = "Provide a valid credential ID or name to be updated") final CredentialItem credentialItem,
         @CliOption(key = { "name" }, mandatory = false, help = "Enter new Credential name") final String credentialName,
         @CliOption(key = { "username" }, mandatory = false, help = "Enter new Username") final String username,
         @CliOption(key = { "password" }, mandatory = false, help = "Enter new Password") final String password,
         @CliOption(key = { "description" }, mandatory = false, help = "Enter new Description") final String description) {
      // The password goes through maskPassword before logging, so any change to this line must
      // keep the raw value out of the debug log.
      logger.debug("Credential update request details: for id {}, changes are [name: {}] [username {}] [password {}] [description {}]",
            credentialItem.getId(), credentialName, username, maskPassword(password), description);
      // Unlike add, update does not prompt: an omitted password reaches the service as null, as do
      // the other omitted fields.
      credentialService.update(credentialItem.getId(), credentialName, username, password, description);
   }
   
   @CliCommand(value = "vra credential delete", help = "Delete IaaS credentials")
   public String deleteCredentials(
         @CliOption(key = { "id" }, mandatory = true, help = "Enter a valid credential ID or name to be deleted") final CredentialItem credentialItem) {
      // Whatever string the service returns is printed as the command's result.
      return credentialService.delete(credentialItem.getId());
   }
}
