/*
 * Logs the command-line client into the IaaS service over NTLM and keeps the result in the shared
 * SessionInfo store. ReadSessionOrPropertiesAndLogin runs once per session. It first tries a
 * persisted session and otherwise gathers credentials from the properties file and environment
 * variables, then calls Login. Login checks the server certificate, authenticates through an
 * IaaSHelper and registers that helper under SessionName. It can also write the credentials to a
 * session file that a later run reads back. IsAuthenticated, GetOdataInterface and Logout all work
 * through the same SessionName entries.
 */
package com.vmware.cloudclient.core.authentication;

import com.vmware.cloudclient.core.authentication.odata.ntlm.ModelManagerAuthentication;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.CafeEndpointHelper;
import com.vmware.cloudclient.plugins.utils.IaaSHelper;
import com.vmware.cloudclient.plugins.utils.PropertiesReader;
import com.vmware.cloudclient.plugins.utils.StringInfo;
import com.vmware.cloudclient.startup.CloudClient;

import java.io.File;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

public class ODataNtlmAuthentication extends BaseAuthentication {
	private final static Logger logger = LoggerFactory.getLogger(ODataNtlmAuthentication.class);

	/**
	 * Key under which the authenticated IaaSHelper and its authenticated flag are stored in
	 * SessionInfo.
	 */
	public static final String SessionName = "ODataIaaSSession";

	@Autowired
	protected ModelManagerAuthentication modelManagerAuthentication;

	@Autowired
	private SSLCertificateService sslCertificateService;

	public ODataNtlmAuthentication() {
	}

	public ODataNtlmAuthentication(ModelManagerAuthentication modelManagerAuthentication) {
		this.modelManagerAuthentication = modelManagerAuthentication;
	}

	public String getDomain(String user) {
		if (user == null || user.length() == 0) {
			return "";
		}

		String[] ud = null;

		if (user.contains("\\")) {
			ud = user.split("\\\\");
			return ud[0];
		} else if (user.contains("@")) {
			ud = user.split("@");
			return ud[1];
		} else {
			return "";
		}
	}

	public String getUser(String user) {
		if (user == null || user.length() == 0) {
			return "";
		}

		String[] ud = null;
		if (user.contains("\\")) {
			ud = user.split("\\\\");
			return ud[1];
		} else if (user.contains("@")) {
			ud = user.split("@");
			return ud[0];
		} else {
			return user;
		}

	}

	/**
	 * Yields "ODataIaaSSession-AutoLogon", the session property that marks that automatic login
	 * has already been attempted.
	 */
	public String AutologinSessionKey() {
		return String.format("%s-%s", SessionName, "AutoLogon");
	}

	/**
	 * Uses the cached IaaS.Server property when it is non-empty. Otherwise it asks the Cafe helper
	 * for the IaaS host and caches the answer, so later calls skip the lookup.
	 */
	public String getIaaSServer() throws Exception {
		if (SessionInfo.GetSessionProperty("IaaS.Server").length() > 0) {
			return SessionInfo.GetSessionProperty("IaaS.Server");
		} else {
			if (GetCafeInterface() != null) {
				String iaasServer = GetCafeInterface().GetIaaSHost();
				SessionInfo.SetSessionProperty("IaaS.Server", iaasServer);
				return iaasServer;
			} else {
				return "";
			}
		}
	}

	public CafeEndpointHelper GetCafeInterface() {
		return (CafeEndpointHelper)SessionInfo.GetSessionObject("CafeSSOSession");
	}

	public IaaSHelper GetOdataInterface() {
		return (IaaSHelper)SessionInfo.GetSessionObject(SessionName);
	}

	@Override
	public void ReadSessionOrPropertiesAndLogin() {
		if (SessionInfo.SessionPropertyExists(AutologinSessionKey())) {
			return;
		}

		// The marker is set before any attempt, so any later call returns at the existence check
		// above, whatever the outcome.
		SessionInfo.SetSessionProperty(AutologinSessionKey(), "true");

		String cc_iaas_session_key = System.getenv("CLOUDCLIENT_SESSION_KEY");
		if (StringUtils.isEmpty(cc_iaas_session_key)){
			cc_iaas_session_key = "default";
		}
		
		PersistedIaasCloudClientSession persistedSession = cloudClientSessionService.getIaasSession(cc_iaas_session_key);
		// The persisted session is used only if the properties file is not newer, so editing the
		// properties file forces a fresh login from it.
		boolean isPropsFileNewer = cloudClientSessionService.isPropertiesFileNewerThanIaasSession(cc_iaas_session_key);
		//Have a persisted session and the session file is newer than the properties file
		if (persistedSession != null && !isPropsFileNewer) {
			String iaasServer = persistedSession.getIaasServer();
			String iaasUser = persistedSession.getIaasUser();
			String iaasPassword = persistedSession.getIaasPassword();
			String iaasDomain = persistedSession.getIaasDomain();
			
			try {
				if (iaasServer != null && iaasUser != null && iaasPassword != null && iaasDomain != null) {
					System.out.println("\nCloudClient is logging in IaaS with persisted session");
					// A null persisted-session key stops Login from rewriting the session file
					// that was just read.
					Login(iaasServer, iaasUser, iaasPassword, iaasDomain, false, null, null);
					SessionInfo.setIsAuthenticated(SessionName, true);
					SessionInfo.SetSessionProperty("cloudclientSessionKey", cc_iaas_session_key);
					SessionInfo.SetSessionProperty("IaaS.Server", iaasServer);
					SessionInfo.SetSessionProperty("IaaS.User", iaasUser);
					
					if (!CloudClient.isSuppressStatusMessages()) {
						System.out.println(printIaasSessionInfo());
					}
					return;
				}
			} catch (CloudClientException e) {
				// A failed persisted login is only logged, and control falls through to the
				// properties-based login below.
				logger.error("Unable to login to IaaS using session '" + cc_iaas_session_key + "'.", e);
			}
		}

		String iaasServer = PropertiesReader.getKeyFromCloudClientProperties("vra_iaas_server");
		String iaasUser = PropertiesReader.getKeyFromCloudClientProperties("vra_iaas_username");
		String iaasPassword = PropertiesReader.getKeyFromCloudClientProperties("vra_iaas_password");
		String iaasKeyfile = null;
		
		// A keyfile from the properties file is read only when no password text is configured
		// there.
		if(!StringUtils.hasText(iaasPassword)) {
			iaasKeyfile = PropertiesReader.getKeyFromCloudClientProperties("vra_iaas_keyfile");
		}
		
		// environment variables override the properties file.
		String envIaasServer = System.getenv("vra_iaas_server");
		String envIaasUser = System.getenv("vra_iaas_username");
		String envIaasPassword = System.getenv("vra_iaas_password");
		String envIaasKeyfile = System.getenv("vra_iaas_keyfile");
		if(!StringUtils.isEmpty(envIaasServer)) {
			iaasServer = envIaasServer;
		}
		
		if(!StringUtils.isEmpty(envIaasUser)) {
			iaasUser = envIaasUser;
		}
		
		// an environment password takes precedence over an environment keyfile.
		if(!StringUtils.isEmpty(envIaasPassword)) {
			iaasPassword = envIaasPassword;
		} else if(!StringUtils.isEmpty(envIaasKeyfile)) {
			iaasKeyfile = envIaasKeyfile;
		}
		
		String repositoryUrl = PropertiesReader.getIaaSRepositoryUrlFromProperties();
		// A configured repository URL replaces the server, including one taken from the
		// environment.
		iaasServer = (repositoryUrl == null) ? iaasServer : repositoryUrl;
		
		if (iaasUser != null) {

			// Without a password or a keyfile, no login is attempted and nothing is reported.
			if (StringInfo.isNullOrEmpty(iaasPassword) && StringInfo.isNullOrEmpty(iaasKeyfile))
			{
				return;
			}

			if (StringInfo.isNullOrEmpty(iaasServer)) {

				try {
					// With no configured server, the host is looked up from the Cafe session; if
					// that is also empty, login is skipped. If the lookup throws, the error is
					// logged and login still goes ahead with whatever IaaS.Server holds.
					if (StringInfo.isNullOrEmpty(getIaaSServer())) {
						return;
					}

					SessionInfo.SetSessionProperty("IaaS.Server", getIaaSServer());
				} 
				catch (Exception e) {
					logger.error("Failed to locate endpoint", e);
				}
			} else {
				SessionInfo.SetSessionProperty("IaaS.Server", iaasServer);
			}

			SessionInfo.SetSessionProperty("IaaS.User", iaasUser);
			SessionInfo.SetSessionProperty("IaaS.Keyfile", iaasKeyfile);
			SessionInfo.SetSessionProperty("IaaS.Pass", iaasPassword);
			SessionInfo.setKeyfile(System.getenv("vra_iaas_keyfile"));
			SessionInfo.SetSessionProperty("IaaS.Domain", getDomain(SessionInfo.GetSessionProperty("IaaS.User")));
			SessionInfo.SetSessionProperty("IaaS.User", getUser(SessionInfo.GetSessionProperty("IaaS.User")));

			try {
				String pass;
				// Whenever a keyfile is known, its decrypted content becomes the password, even if
				// a password was also set.
				if(!StringUtils.isEmpty(iaasKeyfile)) {
					File file = new File(iaasKeyfile);
					pass = credentialEncrypt.decrypt(file);
					SessionInfo.SetSessionProperty("IaaS.Pass", pass);
				} else {
					pass = iaasPassword;
				}
				
				System.out.println("\nCloudClient is logging in IaaS with CloudClient.properties file");				
				// Passing the session key lets Login persist this successful login for later runs.
				this.Login(SessionInfo.GetSessionProperty("IaaS.Server"), SessionInfo.GetSessionProperty("IaaS.User"), pass, SessionInfo.GetSessionProperty("IaaS.Domain"), false, null, cc_iaas_session_key);
				if (!CloudClient.isSuppressStatusMessages()) {
					System.out.println(printIaasSessionInfo());
				}
			} catch (Exception ex) {
				// Failures are not rethrown: the marker is set to "false", the error is logged and
				// a login-failed message is shown to the user.
				SessionInfo.SetSessionProperty(AutologinSessionKey(), "false");
				logger.error(ex.getLocalizedMessage(), ex);
				Message.Instance.show("vra.iaas.login.failed", SessionInfo.GetSessionProperty("IaaS.Server"), SessionInfo.GetSessionProperty("IaaS.User"));
			}
		}
	}

	@Override
	public String Login(String server, String user, String password, String tenant, Boolean forceAuthentication, Properties properties, String persistedSessionKey) {
		// Proceeds only if the IaaS server's certificate on port 443 is accepted; otherwise it
		// throws the certificate-not-trusted exception at the end.
		if (SSLCertificateService.checkAndAddSSLCertificate("IaaS", server, 443, true)) {
			IaaSHelper iaasHelper;
			try {
				iaasHelper = new IaaSHelper(server);
			} catch (CloudClientException e1) {
				logger.error(e1.getLocalizedMessage(), e1);
				// A helper construction failure returns the not-authenticated message instead of
				// throwing.
				return Message.Instance.get("iaas.not.authenticated");
			}

			// An explicit tenant takes precedence over the domain embedded in the user name.
			String domain = StringInfo.isNullOrEmpty(tenant) ? getDomain(user) : tenant;

			if (iaasHelper.Authenticate(iaasHelper.getManagementModelUrl().toString(), getUser(user), password, domain)) {
				// IaaSHelper receives the bare user name, but the model manager receives the user
				// string exactly as passed in.
				modelManagerAuthentication.authenticate(server, user, password);
				SessionInfo.addHelper(SessionName, iaasHelper);
				SessionInfo.setIsAuthenticated(SessionName, true);
				SessionInfo.SetSessionProperty("IaaS.User", user);
				SessionInfo.SetSessionProperty("IaaS.Server", server);
				
				// Credentials are written only when a session key is supplied and persistence is
				// allowed. The persisted user keeps any domain qualifier.
				if (persistedSessionKey != null && CloudClient.isSessionPersistenceAllowed()) {
					PersistedIaasCloudClientSession persistedSession = new PersistedIaasCloudClientSession();
					persistedSession.setIaasServer(server);
					persistedSession.setIaasUser(user);
					persistedSession.setIaasPassword(password);
					persistedSession.setIaasDomain(domain);
					
					credentialEncrypt.encryptObjectToFile(persistedSession, cloudClientSessionService.createIaasSessionFile(persistedSession, persistedSessionKey));
				}
				
				return Message.Instance.get("login.success", "IaaS Service");
			}
			
			String message = Message.Instance.get("vra.iaas.login.failed", server, user);
			// If an earlier IaaS authentication is still flagged, the error message adds the
			// login-success text for that session.
			if(SessionInfo.getIsAuthenticated(SessionName)) {
				message += "\n" + Message.Instance.get("vra.login.success");
			}
 
			throw new CloudClientException(message);

		}

		throw new CloudClientException("login.failed.certificate.not.trusted", "IaaS", server);
	}

	@Override
	public Boolean IsAuthenticated() {
		return SessionInfo.getIsAuthenticated(SessionName);
	}

	@Override
	public String getNotAuthenticatedMessage() {
		return Message.Instance.get("iaas.not.authenticated");
	}

	@Override
	public void Logout() {
		SessionInfo.setIsAuthenticated(SessionName, false);
		modelManagerAuthentication.logout();
	}
}
