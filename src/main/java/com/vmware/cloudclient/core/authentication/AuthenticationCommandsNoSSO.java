/*
 * Provides two shell commands that prepare unattended logins: one encrypts a password into a key
 * file, the other writes a commented template of CloudClient.properties under the application
 * home. The key file produced here is the kind the vra login keyfile command later decrypts
 * through the same CredentialEncrypt type, and the template's vra_keyfile, vra_iaas_keyfile and
 * vco_keyfile entries take paths to such encrypted files. Neither command reads or changes session
 * state.
 */
package com.vmware.cloudclient.core.authentication;

import com.vmware.cloudclient.core.utils.Helper;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.CredentialEncrypt;

import java.io.File;

import org.apache.commons.lang.SystemUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.CommandMarker;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.shell.support.util.OsUtils;
import org.springframework.stereotype.Component;

@Component
public class AuthenticationCommandsNoSSO implements CommandMarker {

   /**
    * Injected by Spring; it performs the encryption for the key-file command.
    */
   @Autowired
   private CredentialEncrypt credentialEncrypt;

   @CliCommand(value = "login keyfile", help = "Generate Key to secure credentials")
   public String GenerateKey(@CliOption(key = "file", mandatory = true, help = "Output File to store encrypted password") File keyfile,
                             @CliOption(key = "password", mandatory = false, help = "Password. If left unspecified, you will be prompted to enter it securely") String password) throws Exception {

      // The password option is optional; per its help text, when it is omitted the value is
      // prompted for, with the prompt text looked up under enter.password.prompt.
      String thePassword = BaseAuthentication.securePromptForValueIfNotProvided(password, Message.Instance.get("enter.password.prompt"));
      // Any exception from encryption propagates out of the command, so the success message is
      // returned only after the file was written.
      credentialEncrypt.encryptToFile(thePassword, keyfile);
      return Message.Instance.get("file.encryption.success");
   }

    @CliCommand(value = "login autologinfile", help = "Generate AutoLogin file - CloudClient.properties")

    public String GenerateCloudClientPropertiesFile() throws Exception{
        StringBuilder sb = new StringBuilder();
        // Lines appended with newLine() end in two separators and so are followed by a blank line,
        // while lines appended with a single OsUtils.LINE_SEPARATOR run straight into the next
        // line; each setting therefore appears as its comment line directly above an empty key=,
        // then a blank line.
        sb.append("# CloudClient.Properties File used to automatically login to CloudClient and it should be located in the same directory as lib and bin folders."+ newLine());
        sb.append("# Passwords can be provided or simply encrypted to a file, use command:" + OsUtils.LINE_SEPARATOR);
        sb.append(String.format("# %s --file mypass.txt --password mypaasword", "login keyfile") + newLine());
        sb.append("#vra_server : vRealize Automation Virtual Appliance" + OsUtils.LINE_SEPARATOR);
        sb.append("vra_server="+newLine());
        sb.append("#vra_tenant : Tenant Name, defaults to vsphere.local" + OsUtils.LINE_SEPARATOR);
        sb.append("vra_tenant="+newLine());
        sb.append("#vra_username : SSO username in the form user@domain.com" + OsUtils.LINE_SEPARATOR);
        sb.append("vra_username="+newLine());
        sb.append("#vra_password : SSO password" + OsUtils.LINE_SEPARATOR);
        sb.append("vra_password="+newLine());
        sb.append("#vra_keyfile : Encrypted file location of SSO password" + OsUtils.LINE_SEPARATOR);
        sb.append("vra_keyfile="+newLine());
        sb.append(OsUtils.LINE_SEPARATOR);
        sb.append("# Some Administrator level API calls required Windows Authentication to communicate to the vCAC Infrastructure Service Components"+newLine());
        sb.append("#vra_iaas_server : Infrastructure Server (Windows Authentication), defaults to finding the name dynamically from vCAC" + OsUtils.LINE_SEPARATOR);
        sb.append("vra_iaas_server="+newLine());
        sb.append("#vra_iaas_username : Windows username in the form user@domain" + OsUtils.LINE_SEPARATOR);
        sb.append("vra_iaas_username="+newLine());
        sb.append("#vra_iaas_password : Windows password" + OsUtils.LINE_SEPARATOR);
        sb.append("vra_iaas_password="+newLine());
        sb.append("#vra_iaas_keyfile : Encrypted file location of Windows password" + OsUtils.LINE_SEPARATOR);
        // The last key of each group ends with one separator, and the extra separator appended
        // next supplies the blank line between groups.
        sb.append("vra_iaas_keyfile="+OsUtils.LINE_SEPARATOR);
        sb.append(OsUtils.LINE_SEPARATOR);
        sb.append("#vco_server : VirtualCenter Orchestrator Server" + OsUtils.LINE_SEPARATOR);
        sb.append("vco_server="+newLine());
        sb.append("#vco_username : Username" + OsUtils.LINE_SEPARATOR);
        sb.append("vco_username="+newLine());
        sb.append("#vco_password : Password" + OsUtils.LINE_SEPARATOR);
        sb.append("vco_password="+newLine());
        sb.append("#vco_keyfile : Encrypted file location of VCO password" + OsUtils.LINE_SEPARATOR);
        sb.append("vco_keyfile="+OsUtils.LINE_SEPARATOR);

        Helper helper = new Helper();
        // The target path is app.home plus CloudClient.properties; if the app.home system property
        // is not set, the string concatenation yields a path beginning with null.
        String cloudclientProperties = System.getProperty("app.home")  +  SystemUtils.FILE_SEPARATOR + "CloudClient.properties";

        // The template is written only when the helper reports that no properties file exists;
        // otherwise nothing is written and the failure message, naming the path, is returned.
        if (!helper.CloudClientPropertiesExists()) {
            Helper.WriteFile(cloudclientProperties, sb.toString());
            return Message.Instance.get("cloudclient.properties.file.success",cloudclientProperties);
        } else {
           return Message.Instance.get("cloudclient.properties.file.failure",cloudclientProperties);
        }
    }

    /**
     * Returns two platform line separators, giving one line break plus a blank line, for example
     * CRLF CRLF on Windows.
     */
    String newLine() {
        return OsUtils.LINE_SEPARATOR + OsUtils.LINE_SEPARATOR;
    }



}
