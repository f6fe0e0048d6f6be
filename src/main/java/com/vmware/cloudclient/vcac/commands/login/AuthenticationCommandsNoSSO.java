/*
 * Provides shell commands that work without SSO: one encrypts a password into a key file, the
 * other writes a CloudClient.properties template. The template holds empty login keys for vRA, its
 * IaaS server and vCO, and its *_keyfile entries are meant to point at files made by the first
 * command. Encryption is done by the injected CredentialEncrypt, and the secure prompt comes from
 * the injected UserIO.
 */
package com.vmware.cloudclient.vcac.commands.login;

import com.vmware.cloudclient.core.output.UserIO;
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
public class AuthenticationCommandsNoSSO  implements CommandMarker {

	/**
	 * Spring-injected; GenerateKey uses it to write the encrypted password to the chosen file.
	 */
	@Autowired
	private CredentialEncrypt credentialEncrypt;
	@Autowired
	protected UserIO userIO;

	@CliCommand(value = "login keyfile", help = "Generate Key to secure credentials")
	public void GenerateKey(
			@CliOption(key = { "file" }, mandatory = true, help = "Output File to store encrypted password") final File keyfile,
			@CliOption(key = { "password" }, mandatory = false, help = "Password. If left unspecified, you will be prompted to enter it securely") final String password)
					throws Exception {

		// The user is prompted only when --password is omitted. A password given on the command
		// line is encrypted as typed.
		String thePassword = userIO.securePromptForValueIfNotProvided(password, Message.Instance.get("enter.password.prompt"));

		credentialEncrypt.encryptToFile(thePassword, keyfile);
		// The success message is shown directly rather than returned, since this command returns
		// void.
		Message.Instance.show("file.encryption.success");
	}

	@CliCommand(value = "login autologinfile", help = "Generate AutoLogin file - CloudClient.properties")
	public String GenerateCloudClientPropertiesFile() throws Exception {

		// Each key is preceded by a "#" comment line that ends in a single separator, so the
		// comment sits directly above its key. Keys that end in newLine() are followed by a blank
		// line.
		StringBuilder sb = new StringBuilder();

		sb.append("# CloudClient.Properties File used to automatically login to CloudClient and it should be located in the same directory as lib and bin folders." + newLine());
		sb.append("# Passwords can be provided or simply encrypted to a file, use command:" + OsUtils.LINE_SEPARATOR);
		sb.append(String.format("# %s --file mypass.txt --password mypaasword", "login keyfile") + newLine());

		sb.append("#vra_server : vRealize Automation Virtual Appliance" + OsUtils.LINE_SEPARATOR);
		sb.append("vra_server=" + newLine());
		sb.append("#vra_tenant : Tenant Name, defaults to vsphere.local" + OsUtils.LINE_SEPARATOR);
		sb.append("vra_tenant=" + newLine());
		sb.append("#vra_username : Username" + OsUtils.LINE_SEPARATOR);
		sb.append("vra_username=" + newLine());
		sb.append("#vra_password : Password" + OsUtils.LINE_SEPARATOR);
		sb.append("vra_password=" + newLine());
		sb.append("#vra_keyfile : Encrypted file location of password" + OsUtils.LINE_SEPARATOR);
		sb.append("vra_keyfile=" + newLine());

		// The extra separator at the start of each group (vRA, IaaS, vCO) adds spacing beyond the
		// blank line left by the previous group's last key.
		sb.append(OsUtils.LINE_SEPARATOR);
		sb.append("# Some Administrator level API calls require Windows Authentication to communicate to the vCAC Infrastructure Service Components" + newLine());
		sb.append("#vra_iaas_server : Infrastructure Server (Windows Authentication) where IaaS Web Server node (Model Manager Web) is running, defaults to finding the name dynamically from vCAC" + OsUtils.LINE_SEPARATOR);
		sb.append("vra_iaas_server=" + newLine());
		sb.append("#vra_iaas_username : Windows username in the form user@domain" + OsUtils.LINE_SEPARATOR);
		sb.append("vra_iaas_username=" + newLine());
		sb.append("#vra_iaas_password : Windows password" + OsUtils.LINE_SEPARATOR);
		sb.append("vra_iaas_password=" + newLine());
		sb.append("#vra_iaas_keyfile : Encrypted file location of Windows password" + OsUtils.LINE_SEPARATOR);
		sb.append("vra_iaas_keyfile=" + OsUtils.LINE_SEPARATOR);

		sb.append(OsUtils.LINE_SEPARATOR);
		sb.append("#vco_server : VirtualCenter Orchestrator Server" + OsUtils.LINE_SEPARATOR);
		sb.append("vco_server=" + newLine());
		sb.append("#vco_username : Username" + OsUtils.LINE_SEPARATOR);
		sb.append("vco_username=" + newLine());
		sb.append("#vco_password : Password" + OsUtils.LINE_SEPARATOR);
		sb.append("vco_password=" + newLine());
		sb.append("#vco_keyfile : Encrypted file location of VCO password" + OsUtils.LINE_SEPARATOR);
		sb.append("vco_keyfile=" + OsUtils.LINE_SEPARATOR);

		Helper helper = new Helper();
		// The target path is the app.home system property plus the platform file separator plus
		// CloudClient.properties. This matches the template's note that the file sits beside the
		// lib and bin folders.
		String cloudclientProperties = System.getProperty("app.home") + SystemUtils.FILE_SEPARATOR + "CloudClient.properties";

		// When the helper reports that a properties file already exists, nothing is written and
		// the failure message names the path. So an existing file is not replaced by this command.
		if (!helper.CloudClientPropertiesExists()) {
			Helper.WriteFile(cloudclientProperties, sb.toString());
			return Message.Instance.get("cloudclient.properties.file.success", cloudclientProperties);
		} else {
			return Message.Instance.get("cloudclient.properties.file.failure", cloudclientProperties);
		}
	}

	/**
	 * Two separators end the current line and leave one blank line. For example, "vra_server=" +
	 * newLine() puts an empty line before "#vra_tenant".
	 */
	String newLine() {
		return OsUtils.LINE_SEPARATOR + OsUtils.LINE_SEPARATOR;
	}
}
