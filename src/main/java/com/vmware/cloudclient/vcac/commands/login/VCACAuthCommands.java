/*
 * Defines shell commands that log in to vRA with a password or an encrypted key file, report
 * authentication state, and log out. Both login commands follow the same order: clear the current
 * session through cloudClientSessionService, gather any missing values by prompting, store the
 * IaaS user, password and optional server in SessionInfo, call the inherited Login with
 * SessionInfo.getProperties(), then set cloudclientSessionKey to an empty string. The IaaS values
 * must be stored before Login, because Login receives them only through that properties object.
 * Logout reads cloudclientSessionKey before clearing the session, so it can delete a persistent
 * session.
 */
package com.vmware.cloudclient.vcac.commands.login;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;

import java.io.File;

import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class VCACAuthCommands extends CafeSSOCommand {

	/**
	 * The password prompts are format strings; %s is filled with the username, so user "admin"
	 * sees "vRA Password for admin: ".
	 */
	private static final String VRA_SERVER_PROMPT      = "vRA Server (IP or hostname): ";
	private static final String VRA_TENANT_PROMPT      = "vRA Tenant [vsphere.local]: ";
	private static final String VRA_USERNAME_PROMPT    = "vRA Username: ";
	private static final String VRA_PASSWORD_PROMPT    = "vRA Password for %s: ";
	private static final String IAAS_USERNAME_PROMPT   = "IaaS Username: ";
	private static final String IAAS_PASSWORD_PROMPT   = "IaaS Password for %s: ";

	@CliCommand(value = "vra login isauthenticated iaas", help = "Check to see if vRA IaaS Services have been authenticated")
	public String isPluginAuthenticated_noauth(
			@CliOption(key = { "export" }, mandatory = false, help = "Provide a file to export all results") final ExportFile export,
			@CliOption(key = { "format" }, mandatory = false, help = "Supported formats include: TABLE, JSON, CSV") final OutputFormat format)  {
		// Combines the IaaS session's authentication flag, a line break, and the IaaS session
		// details.
		return SessionInfo.getIsAuthenticated("ODataIaaSSession") + "\n" + printIaasSessionInfo();
	}

	@CliCommand(value = "vra login isauthenticated catalog", help = "Check to see if vRA Catalog Services have been authenticated")
	public String Ignoresso_IsCafeAuthenticated(
			@CliOption(key = { "export" }, mandatory = false, help = "Provide a file to export all results") final ExportFile export,
			@CliOption(key = { "format" }, mandatory = false, help = "Supported formats include: TABLE, JSON, CSV") final OutputFormat format)  {
		// Same layout as the IaaS check, but for the session stored under CafeSSOSession.
		return SessionInfo.getIsAuthenticated("CafeSSOSession") + "\n" + printCafeSessionInfo();
	}

	@CliCommand(value = "vra login isauthenticated all", help = "Displays detailed information about current login and persistent session (if being used).")
	public String ignoresso_isAuthenticatedAll(
			@CliOption(key = { "export" }, mandatory = false, help = "Provide a file to export all results") final ExportFile export
			)  {
		// Unlike the two single-service checks, this one takes no format option and reports both
		// login and persistent-session details.
		return printLoginAndSessionInfo();
	}


	@CliCommand(value = "vra login userpass", help = "Login to the vRA Server  with username and password")
	public String loginUserPass_noauth(
			// Cafe Credentials
			@CliOption(key = { "server" }, mandatory = false, help = "Server Name. If unspecified, you will be prompted to enter it.") final String server,
			@CliOption(key = { "tenant" }, mandatory = false, help = "Tenant (Organisation Name) default is vsphere.local") final String tenant,
			@CliOption(key = { "user" }, mandatory = false, help = "Username, including the full domain (user@org.company.com). Using domain aliases are not currently supported. If left unspecified, you will be prompted to enter it securely") final String user,
			@CliOption(key = { "password" }, mandatory = false, help = "Cleartext CAFE password. If left unspecified, you will be prompted to enter it securely") final String password,
			// Iaas Credentials
			@CliOption(key = { "iaasUser" }, mandatory = false, help = "vRA IaaS User") final String iaasUser,
			@CliOption(key = { "iaasPassword" }, mandatory = false, help = "vRA IaaS Password. Use --promptForIaasCreds to enter securely") final String iaasPassword,
			@CliOption(key = { "promptForIaasCreds" }, mandatory = false, unspecifiedDefaultValue="false", help = "Prompt to enter IaaS credentials securely [Yes or No]. NOTE: IaaS credentials not needed for most commands.") final Boolean promptForIaasCredentials,
			@CliOption(key = { "iaasServer" }, mandatory = false, help = "vRA IaaS Server, if left empty dynamically find it from vCAC") final String iaasServer,

			@CliOption(key = { "export" }, mandatory = false, help = "Provide a file to export all results") final ExportFile export,
			@CliOption(key = { "format" }, mandatory = false, help = "Supported formats include: TABLE, JSON, CSV") final OutputFormat format) throws Exception  {

		//Clears session and properties
		cloudClientSessionService.logout();

		// The server, tenant and user prompts appear only for options left unspecified.
		String cafeServer     = promptForValueIfNotProvided(server, VRA_SERVER_PROMPT);
		String userTenant    = promptForValueIfNotProvided(tenant, VRA_TENANT_PROMPT);
		// A null or empty tenant falls back to vsphere.local, so pressing Enter at the tenant
		// prompt (if it yields an empty value) logs in to that default tenant.
		userTenant    = StringUtils.isEmpty(userTenant) ? "vsphere.local" : userTenant;

		String cafeUser    = promptForValueIfNotProvided(user, VRA_USERNAME_PROMPT);
		String prompt     = String.format(VRA_PASSWORD_PROMPT, cafeUser);
		// The password is read with the secure prompt, unlike the other values.
		String cafePassword   = securePromptForValueIfNotProvided(password, prompt);

		String theIaasUser = iaasUser;
		String theIaasPassword = iaasPassword;
		// promptForIaasCreds defaults to false, so without it the IaaS values stay exactly as
		// given on the command line, possibly null. With it, only the missing IaaS user or
		// password is prompted for.
		if(promptForIaasCredentials){
			theIaasUser = promptForValueIfNotProvided(iaasUser, IAAS_USERNAME_PROMPT);
			String iaasPrompt = String.format(IAAS_PASSWORD_PROMPT, theIaasUser);
			theIaasPassword = securePromptForValueIfNotProvided(iaasPassword, iaasPrompt);
		}

		// IaaS credentials
		Boolean attemptIaasLogin = !StringUtils.isEmpty(theIaasUser) && !StringUtils.isEmpty(theIaasPassword);
		// Stored as the string "true" only when both IaaS user and password are non-empty. For
		// example, an IaaS user with no password stores "false".
		SessionInfo.SetSessionProperty("Iaas.PromptForIaasCredentials", attemptIaasLogin.toString());
		// The IaaS user and password are stored even when null or empty, which overwrites any
		// earlier values under these keys.
		SessionInfo.SetSessionProperty("IaaS.User", theIaasUser );
		SessionInfo.SetSessionProperty("IaaS.Pass", theIaasPassword );
		//Optionally specify iaasServer if given, otherwise iaasServer will be dynamic.
		if(!StringUtils.isEmpty(iaasServer)){
			// IaaS.Server is set only when given. The same value is also passed straight to Login
			// below.
			SessionInfo.SetSessionProperty("IaaS.Server", iaasServer );
		}

		// Login
		super.Login(cafeServer, cafeUser, cafePassword, userTenant, true, SessionInfo.getProperties(), null, iaasServer);

		//Setting session key to empty string
		SessionInfo.SetSessionProperty("cloudclientSessionKey", "");

		// Returns the same combined summary that "vra login isauthenticated all" prints.
		return printLoginAndSessionInfo();
	}

	@CliCommand(value = "vra login keyfile", help = "Login to the vRA Server with username and keyfile")
	public String loginKeyFile_noauth(
			// Login Credentials
			@CliOption(key = { "server" }, mandatory = false, help = "Server Name") final String server,
			@CliOption(key = { "tenant" }, mandatory = false, help = "Tenant (Organisation Name) default is vsphere.local") final String tenant,
			@CliOption(key = { "user" }, mandatory = false, help = "User") final String user,
			@CliOption(key = { "keyfile" }, mandatory = true, help = "Provide the encrypted keyfile for password") final File keyfile,

			// Iaas Credentials
			@CliOption(key = { "iaasServer" }, mandatory = false, help = "vRA IaaS Server, if left empty dynamically will find it from vCAC") final String iaasServer,
			@CliOption(key = { "iaasUser" }, mandatory = false, help = "vRA IaaS User") final String iaasUser,
			@CliOption(key = { "iaasKeyfile" }, mandatory = false, help = "Provide the encrypted keyfile for iaas password") final File iaasKeyfile,

			// Optional
			@CliOption(key = { "export" }, mandatory = false, help = "Provide a file to export all results") final ExportFile export,
			@CliOption(key = { "format" }, mandatory = false, help = "Supported formats include: TABLE, JSON, CSV") final OutputFormat format) throws Exception {

		//Clears session and properties
		cloudClientSessionService.logout();

		// The server, tenant and user are resolved exactly as in the password login, including the
		// vsphere.local default.
		String cafeServer     = promptForValueIfNotProvided(server, VRA_SERVER_PROMPT);
		String userTenant    = promptForValueIfNotProvided(tenant, VRA_TENANT_PROMPT);
		userTenant    = StringUtils.isEmpty(userTenant) ? "vsphere.local" : userTenant;

		String cafeUser       = promptForValueIfNotProvided(user, VRA_USERNAME_PROMPT);

		// CloudClient Password
		String pass = "";
		// The key file option is mandatory, but if no file arrives, the password stays empty and
		// Login is called with "".
		if (keyfile != null) {
			pass = credentialEncrypt.decrypt(keyfile);
		}

		//IaaS Password
		if (iaasKeyfile != null && !StringUtils.isEmpty(iaasUser)) {
			// The IaaS password is decrypted and stored only when both the IaaS key file and the
			// IaaS user are present. Otherwise no IaaS properties are set.
			String iaasPasswordDecrypt = credentialEncrypt.decrypt(iaasKeyfile);

			// Unlike the password login, this path does not set Iaas.PromptForIaasCredentials.
			SessionInfo.SetSessionProperty("IaaS.User", iaasUser );
			SessionInfo.SetSessionProperty("IaaS.Pass", iaasPasswordDecrypt );
			//Optionally specify iaasServer if given, otherwise iaasServer will be dynamic.
			if(!StringUtils.isEmpty(iaasServer)){
				SessionInfo.SetSessionProperty("IaaS.Server", iaasServer );
			}
		}

		// Login
		super.Login(cafeServer, cafeUser, pass, userTenant, true, SessionInfo.getProperties(), null, iaasServer);

		//Setting session key to empty string
		SessionInfo.SetSessionProperty("cloudclientSessionKey", "");

		return printLoginAndSessionInfo();
	}


	/**
	 * retainSessionFile resolves to false when it is omitted and to true when it is given without a
	 * value. The session file is therefore kept when the flag is given without false.
	 */
	@CliCommand(value = { "vra logout" }, help = "Logout and optionally delete the persistent session if being used currently.")
	public String logout(
			@CliOption(key = { "retainSessionFile" }, mandatory = false,unspecifiedDefaultValue = "false",specifiedDefaultValue = "true",
					help = "To retain the session file or not [Yes or No]") final Boolean retainSessionFile) {
		String result = "";

		if (retainSessionFile) {
			result += "Session file (if any) will not be deleted.";
		} else {
			// The key is read before the session is cleared below; otherwise it would no longer be
			// available. Both login commands in this class leave it empty.
			String sessionKey = SessionInfo.GetSessionProperty( "cloudclientSessionKey");
			if(!StringUtils.isEmpty(sessionKey)) {
				// Assignment rather than append: the delete service's message becomes the whole
				// result before the logout line is added.
				result =  cloudClientSessionService.deleteCloudClientSession(sessionKey);
			} else {
				result = "No session available to delete.";
			}
		}
		//Clears session and properties
		cloudClientSessionService.logout();

		// The logout confirmation is always appended on a new line, whichever branch ran.
		result += "\nSuccessfully Logged out.";

		return result;
	}
}
