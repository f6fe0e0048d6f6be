/*
 * Shell commands for logging in to vRA, checking authentication and logging out, built on the
 * login and session service inherited from CafeSSOCommand. The login commands take server, user
 * and password from options or prompts. They record IaaS settings in the static SessionInfo
 * property store and then call the inherited Login with those properties, so the properties must
 * be set before that call. The status commands read SessionInfo flags and inherited print helpers.
 * Logout reads the cloudclientSessionKey property to decide whether to delete a persistent session
 * before ending the session.
 */
package com.vmware.cloudclient.core.authentication;

import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;

import java.io.File;

import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Implements "auth" related commands
 * 
 */
@Component
public class VCACAuthCommands extends CafeSSOCommand {

   /**
    * Placeholder used when prompting user for login credentials
    */
   private static final String VRA_SERVER_PROMPT      = "vRA Server (IP or hostname): ";
   private static final String VRA_USERNAME_PROMPT    = "vRA Username: ";
   private static final String VRA_PASSWORD_PROMPT    = "vRA Password for %s: ";
   private static final String IAAS_USERNAME_PROMPT   = "IaaS Username: ";
   private static final String IAAS_PASSWORD_PROMPT   = "IaaS Password for %s: ";

   @CliCommand(value = "vra login isauthenticated iaas", help = "Check to see if vRA IaaS Services have been authenticated")
   public String isPluginAuthenticated_noauth(
         @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") ExportFile export,
         @CliOption(key = "format", mandatory = false, help = "Format the response in either Tabular format (default), JSON or CSV") OutputFormat format) {
      // Reports the flag stored under the ODataIaaSSession key followed, on a new line, by the
      // IaaS session details.
      return SessionInfo.getIsAuthenticated("ODataIaaSSession") + "\n" + printIaasSessionInfo();
   }

   @CliCommand(value = "vra login isauthenticated catalog", help = "Check to see if vRA Catalog Services have been authenticated")
   public String Ignoresso_IsCafeAuthenticated(
         @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") ExportFile export,
         @CliOption(key = "format", mandatory = false, help = "Format the response in either Tabular format (default), JSON or CSV") OutputFormat format) {
      // Same as the IaaS check, but for the CafeSSOSession key and the catalog session details.
      return SessionInfo.getIsAuthenticated("CafeSSOSession") + "\n" + printCafeSessionInfo();
   }

   @CliCommand(value = "vra login isauthenticated all", help = "Displays detailed information about current login and persistent session (if being used).")

   public String ignoresso_isAuthenticatedAll(
           @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") ExportFile export) {
      return printLoginAndSessionInfo();

   }

   @CliCommand(value = "vra login userpass", help = "Login to the vRA Server  with username and password")
   public String loginUserPass_noauth(@CliOption(key = "server", mandatory = false, help = "Server Name. If unspecified, you will be prompted to enter it.") String server,
                             @CliOption(key = "tenant", mandatory = false, help = "Tenant (Organisation Name) default is vsphere.local", unspecifiedDefaultValue = "vsphere.local") String tenant,
                             @CliOption(key = "user", mandatory = false, help = "Username, including the full domain (user@org.company.com). Using domain aliases are not currently supported. If left unspecified, you will be prompted to enter it securely") String user,
                             @CliOption(key = "password", mandatory = false, help = "Cleartext CAFE password. If left unspecified, you will be prompted to enter it securely") String password,
                             @CliOption(key = "iaasUser", mandatory = false, help = "vRA IaaS User") String iaasUser,
                             @CliOption(key = "iaasPassword", mandatory = false, help = "vRA IaaS Password. Use --promptForIaasCreds to enter securely") String iaasPassword,
                             @CliOption(key = "promptForIaasCreds", mandatory = false, help = "Prompt to enter IaaS credentials securely. NOTE: IaaS credentials not needed for most commands.", unspecifiedDefaultValue = "false") Boolean promptForIaasCredentials,
                             @CliOption(key = "iaasServer", mandatory = false, help = "vRA IaaS Server, if left empty dynamically find it from vCAC") String iaasServer,
                             @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") ExportFile export,
                             @CliOption(key = "format", mandatory = false, help = "Format the response in either Tabular format (default), JSON or CSV") OutputFormat format) throws Exception {
      // Server and user go through the plain prompt and the password through the secure prompt;
      // the password prompt embeds the resolved user name, so the user must be settled first.
      String cafeServer = BaseAuthentication.promptForValueIfNotProvided(server, VRA_SERVER_PROMPT);    
      String cafeUser = BaseAuthentication.promptForValueIfNotProvided(user, VRA_USERNAME_PROMPT);
      String prompt = String.format(VRA_PASSWORD_PROMPT, cafeUser);
      String cafePassword = BaseAuthentication.securePromptForValueIfNotProvided(password, prompt);
      String theIaasUser = iaasUser;
      String theIaasPassword = iaasPassword;
      // Without --promptForIaasCreds the IaaS values are used exactly as given, which may be null;
      // with it, each missing value is asked for, and the password prompt shows the IaaS user.
      if (promptForIaasCredentials) {
         theIaasUser = BaseAuthentication.promptForValueIfNotProvided(iaasUser, IAAS_USERNAME_PROMPT);
         String iaasPrompt = String.format(IAAS_PASSWORD_PROMPT, theIaasUser);
         theIaasPassword = BaseAuthentication.securePromptForValueIfNotProvided(iaasPassword, iaasPrompt);
      }
      // IaaS login is attempted only when both values are non-empty, and StringUtils.isEmpty
      // treats null and empty alike; e.g. --iaasUser admin with no password and no prompting
      // yields false.
      Boolean attemptIaasLogin = !(StringUtils.isEmpty(theIaasUser) || StringUtils.isEmpty(theIaasPassword));
      // The flag is stored as the text true or false, and user and password are stored even when
      // null, replacing values from an earlier login.
      SessionInfo.SetSessionProperty("Iaas.PromptForIaasCredentials", attemptIaasLogin.toString());
      SessionInfo.SetSessionProperty("IaaS.User", theIaasUser);
      SessionInfo.SetSessionProperty("IaaS.Pass", theIaasPassword);

      // The IaaS server is recorded only when supplied, so an omitted option leaves any value
      // already in SessionInfo in place.
      if (!StringUtils.isEmpty(iaasServer)) {
         SessionInfo.SetSessionProperty("IaaS.Server", iaasServer);
      }

      // Runs after the IaaS properties are set because it receives the SessionInfo properties map;
      // the tenant is vsphere.local when the option is omitted.
      super.Login(cafeServer, cafeUser, cafePassword, tenant, true, SessionInfo.getProperties(), null);
      // Clearing the session key means a later logout finds no key and skips session deletion
      // unless the key is set again in between.
      SessionInfo.SetSessionProperty("cloudclientSessionKey", "");
      return printLoginAndSessionInfo();

   }

   @CliCommand(value = "vra login keyfile", help = "Login to the vRA Server with username and keyfile")
   public void loginKeyFile_noauth(@CliOption(key = "server", mandatory = false, help = "Server Name") String server,
                             @CliOption(key = "tenant", mandatory = false, help = "Tenant (Organisation Name) default is vsphere.local", unspecifiedDefaultValue = "vsphere.local") String tenant,
                             @CliOption(key = "user", mandatory = false, help = "User") String user,
                             @CliOption(key = "keyfile", mandatory = true, help = "Provide the encrypted keyfile for password") File keyfile,
                             @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") ExportFile export,
                             @CliOption(key = "format", mandatory = false, help = "Format the response in either Tabular format (default), JSON or CSV") OutputFormat format) throws Exception {
      // Unlike the userpass command, this one writes no IaaS properties, so Login receives
      // whatever SessionInfo already holds; nothing is printed on success because the method
      // returns void.
      String cafeServer = BaseAuthentication.promptForValueIfNotProvided(server, VRA_SERVER_PROMPT);
      String cafeUser = BaseAuthentication.promptForValueIfNotProvided(user, VRA_USERNAME_PROMPT);
      String pass = "";
      if (keyfile != null) {
         // Decrypts a file of the kind produced by the login keyfile command; the keyfile option
         // is mandatory, so the null check only guards the empty-password default.
         pass = credentialEncrypt.decrypt(keyfile);
      }
      // The session key is left unchanged here, unlike after userpass login, so a key set earlier
      // still drives session deletion at logout.
      super.Login(cafeServer, cafeUser, pass, tenant,true, SessionInfo.getProperties(), null);
   }

   @CliCommand(value = "vra logout", help = "Logout and optionally delete the persistent session if being used currently.")

   public String logout(@CliOption(key = "retainSessionFile", mandatory = false, help = "To retain the session file or not [Yes or No]"
                        , unspecifiedDefaultValue = "false", specifiedDefaultValue = "true") Boolean retainSessionFile)
   {
     String result="";

     // Omitting the option gives false, and giving it without a value gives true, per the option's
     // defaults.
     if(retainSessionFile)
     {
        result += "Session file (if any) will not be deleted.";

     }
        else {

        // An empty or missing key means there is no persistent session to delete.
        String sessionKey = SessionInfo.GetSessionProperty("cloudclientSessionKey");
        if(!StringUtils.isEmpty(sessionKey)){
           // This is an assignment, not an append, so the text returned by the service becomes the
           // message.
           result = cloudClientSessionService.deleteCloudClientSession(sessionKey);

        }
           else
           {
              result += "No session available to delete.";
           }
     }
     // Runs on every path, so the session ends whether the session file was deleted, kept or
     // absent.
     cloudClientSessionService.logout();
     // The returned message always ends with the logout line, after any session-file note.
     result += "\nSuccessfully Logged out.";
     return result;

   }



}
