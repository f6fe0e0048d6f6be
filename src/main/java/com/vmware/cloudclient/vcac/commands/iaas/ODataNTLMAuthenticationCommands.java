/*
 * Adds the IaaS login shell command, which authenticates against the OData IaaS service with NTLM
 * credentials. IaaSService resolves the password from either the typed value or an encrypted
 * keyfile, the inherited Login performs the authentication, and the inherited session summary is
 * appended to its result.
 */
package com.vmware.cloudclient.vcac.commands.iaas;

import com.vmware.cloudclient.core.authentication.ODataNtlmAuthCommand;
import com.vmware.cloudclient.startup.CloudClient;
import com.vmware.cloudclient.vcac.service.iaas.IaaSService;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class ODataNTLMAuthenticationCommands extends ODataNtlmAuthCommand {

	private static final Logger logger = LoggerFactory.getLogger(ODataNTLMAuthenticationCommands.class);
	
	@Autowired
	private IaaSService iaaSService;

	/**
	 * Login Command for IaaS ODATA service using NTLM Authentication
	 * @return {@link String} Login result followed by the login and session info
	 */
    @CliCommand(value = "vra login iaas", help = "Login to ODATA IaaS Service with NTLM credentials")
    public String Ignoresso_Login(
            @CliOption(key = "server", mandatory = true, help = "Enter IaaS Server Name") String server,
            @CliOption(key = "domain", mandatory = false, help = "Enter Windows Domain, default is local server name") String domain,
            @CliOption(key = "user", mandatory = true, help = "Enter User Name") String user,
            @CliOption(key = "password", mandatory = false, help = "Enter Password") String password,
            @CliOption(key = "keyfile", mandatory = false, help = "Provide the encrypted keyfile for iaas password") File keyfile) {
    	
		// Passwords go through maskPassword before logging, both the raw option here and the
		// resolved one below, so neither appears in plain text in debug logs.
		logger.debug("vRA IaaS Login details: [server: {}] [user: {}] [domain: {}] [password: {}] [keyfile: {}]",
				server, user, domain, maskPassword(password), keyfile);

		// interpret password using password or keyfile
    	String iaasPassword = iaaSService.interpretIaaSLoginPassword(password, keyfile);
		logger.debug("iaasPassword: {}", maskPassword(iaasPassword));

    	// Domain is optional and is handed over unchanged, possibly null; the help text says the
    	// local server name is then the default.
    	String output = super.Login(server, user, iaasPassword, domain, true, null, null);
    	
    	// The login output and the session info are joined with CloudClient's newline character
    	// into one returned string.
    	output += CloudClient.NEWLINE_CHAR + printLoginAndSessionInfo();
    	    	
    	return output;
    }
}
