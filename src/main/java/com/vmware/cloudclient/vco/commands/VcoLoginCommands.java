/*
 * Shell commands to log into vCO with a password or an encrypted keyfile, report login status and
 * log out. The class extends VCOAuthentication to reuse Login, printVcoSessionInfo and the
 * inherited credentialEncrypt. Both login commands call Login with a null session key, so no
 * persisted session file is written. They then blank the recorded session key and print the status
 * line; a failed login throws before those steps. Logout is handed to VcoCloudClientService.
 */
package com.vmware.cloudclient.vco.commands;

import com.vmware.cloudclient.core.authentication.CloudClientLogin;
import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.vco.authentication.VCOAuthentication;
import com.vmware.cloudclient.vco.service.VcoCloudClientService;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

/**
 * Shell commands for vCO login and logout
 */
@Component
public class VcoLoginCommands extends VCOAuthentication implements CloudClientLogin {

    /**
     * Prompt texts are used only when an option is missing; the password prompt is a format string
     * filled with the username, e.g. "vCO Password for admin: ".
     */
    private static final String VCO_SERVER_PROMPT   = "vCO Server (hostname or IP): ";
    private static final String VCO_USERNAME_PROMPT = "vCO Username: ";
    private static final String VCO_PASSWORD_PROMPT = "vCO Password for %s: ";

    @Autowired
    private VcoCloudClientService vcoCloudClientService;


    /**
     * Returns the same status line the login commands print, for example "VCO login: [INACTIVE]"
     * before any login.
     */
    @Override
    @CliCommand(value = VcoCommandNames.vco_login_isauth, help = VcoCommandNames.vco_login_isauth_desc)
    public String isPluginAuthenticated_noauth(
            @CliOption(key = { "export" }, mandatory = false, help = "Export to File") final ExportFile export,
            @CliOption(key = { "format" }, mandatory = false, help = "Format") final OutputFormat format) {

        return super.printVcoSessionInfo();
    }

    @Override
    public void loginUserPass_noauth(String server, String tenant, String user, String password, ExportFile export,
            OutputFormat format) throws Exception {
        // Dummy method to fit the interface
    }

    

    /**
     * Every option is optional; a missing server or user is asked for before the password, because
     * the password prompt names the user just entered.
     */
    @CliCommand(value = { "vco login userpass" }, help = "Login to VCO with Username and Password")
    public void loginUserPass_noauth(
            @CliOption(key = { "server" }, mandatory = false, help = "vCO Server (IP or hostname)") final String server,
            @CliOption(key = { "user" }, mandatory = false, help = "vCO Username") final String user,
            @CliOption(key = { "password" }, mandatory = false, help = "vCO Password. If left unspecified, you will be prompted to enter it securely") final String password,
            @CliOption(key = { "export" }, mandatory = false, help = "Export to File") final ExportFile export,
            @CliOption(key = { "format" }, mandatory = false, help = "Format") final OutputFormat format)
            throws Exception {

        // Check for missing inputs and prompt (with masking for the password)
        String vcoServer = promptForValueIfNotProvided(server, VCO_SERVER_PROMPT);
        String vcoUser = promptForValueIfNotProvided(user, VCO_USERNAME_PROMPT);
        String prompt = String.format(VCO_PASSWORD_PROMPT, vcoUser);
        String vcoPassword = securePromptForValueIfNotProvided(password, prompt);

        // A null session key keeps this login from being saved as a persisted session; Login
        // throws on an untrusted certificate or a failed login, so the lines below run only after
        // success.
        super.Login(vcoServer, vcoUser, vcoPassword, null, Boolean.valueOf(true), SessionInfo.getProperties(), null);
        
        // Clear the session key for vCO
        SessionInfo.SetSessionProperty(vcoCloudclientSessionKey, "");

        System.out.println(super.printVcoSessionInfo());
    }


    @Override
    @CliCommand(value = { "vco login keyfile" }, help = "Login to VCO with Username and Keyfile")
    public void loginKeyFile_noauth(
            @CliOption(key = { "server" }, mandatory = true, help = "Server Name") final String server,
            @CliOption(key = { "user" }, mandatory = false, help = "User") final String user,
            @CliOption(key = { "keyfile" }, mandatory = true, help = "Encrypted Keyfile") final File keyfile,
            @CliOption(key = { "export" }, mandatory = false, help = "Export to File") final ExportFile export,
            @CliOption(key = { "format" }, mandatory = false, help = "Format") final OutputFormat format)
                    throws Exception {

        // Stays empty when no keyfile reaches the method, and Login is then tried with an empty
        // password.
        String password = "";


        if (keyfile != null) {
            // The whole file is read into memory and decrypted with the byte-array overload,
            // unlike the File overload used by autologin; the decrypted text becomes the password.
            byte[] fileBytes = FileUtils.readFileToByteArray(keyfile);
            password = credentialEncrypt.decrypt(fileBytes);
        }

        // user is optional here and goes to Login as given, possibly null; the null session key
        // again means no session file is written.
        super.Login(server, user, password, null, Boolean.valueOf(true), SessionInfo.getProperties(), null);
        

        // Clear the session key for vCO
        SessionInfo.SetSessionProperty(vcoCloudclientSessionKey, "");

        System.out.println(super.printVcoSessionInfo());
    }


    /**
     * Logs out from vCO.
     * 
     * @param retainSessionFile
     *            Whether or not to retain the session file for the current
     *            session.
     * @return Note on the result of the logout
     */
    @CliCommand(value = VcoCommandNames.vco_logout, help = VcoCommandNames.vco_logout_desc)
    public String vcoLogout(
            @CliOption(key = { "retainSessionFile" }, mandatory = false, help = "To retain the session file or not [Yes or No]", unspecifiedDefaultValue = "false", specifiedDefaultValue = "true") Boolean retainSessionFile) {

        // retainSessionFile is false when omitted and true when given without a value.
        return vcoCloudClientService.vcoLogout(retainSessionFile);
    }
}
