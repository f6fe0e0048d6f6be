/*
 * Logs the client into a vCO server and keeps the outcome in the shared SessionInfo store, which
 * the other methods and subclasses read back. ReadSessionOrPropertiesAndLogin first tries a
 * persisted session chosen by CLOUDCLIENT_SESSION_KEY. If that is not used, it falls back to
 * CloudClient.properties values overridden by environment variables, decrypting a keyfile into the
 * password when one is named. Both paths end in Login, which checks the server certificate,
 * registers a VCOClient under SessionName, logs it in, sets the authenticated flag and, given a
 * session key and permission, writes an encrypted session file. IsAuthenticated and
 * printVcoSessionInfo report that state.
 */
package com.vmware.cloudclient.vco.authentication;

import com.vmware.cloudclient.core.authentication.BaseAuthentication;
import com.vmware.cloudclient.core.authentication.PersistedVcoCloudClientSession;
import com.vmware.cloudclient.core.authentication.SSLCertificateService;
import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.PropertiesReader;
import com.vmware.cloudclient.plugins.utils.StringInfo;
import com.vmware.cloudclient.startup.CloudClient;
import com.vmware.cloudclient.vco.utils.VCOClient;

import java.io.File;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Class that contains vCO authentication methods
 */
public class VCOAuthentication extends BaseAuthentication {
	
	/**
	 * SessionInfo key for both the VCOClient helper and the authenticated flag;
	 * AutologinSessionKey is also built from it.
	 */
	public static String SessionName = "VCOSession";
	private static final Logger logger = LoggerFactory.getLogger(VCOAuthentication.class);
	/**
	 * Name of the session property holding the session key used by the last autologin;
	 * printVcoSessionInfo hands this name to getSessionDetails, and the shell login commands set
	 * it to an empty string.
	 */
	public static final String vcoCloudclientSessionKey = "vCOcloudclientSessionKey";

        public VCOClient GetVCOInterface() {

            return (VCOClient) SessionInfo.GetSessionObject(SessionName);
        }
        
	public void Logout() {
	}
	

        public void ReadSessionOrPropertiesAndLogin() {
            // we've already done this during this session, don't redo
            if (SessionInfo.SessionPropertyExists(AutologinSessionKey())) {
                return;
            }
            // Marked before any attempt so that a failed autologin is not repeated later in the
            // session; on failure Login rewrites it to "false", which still exists and so still
            // stops a retry.
            SessionInfo.SetSessionProperty(AutologinSessionKey(), "true");

            // Chooses which persisted session to load; an unset or empty variable falls back to
            // "default", and the same key is later passed to Login so a fresh session file is
            // written under it.
            String cc_vco_session_key = System.getenv("CLOUDCLIENT_SESSION_KEY"); 
            if (StringUtils.isEmpty(cc_vco_session_key)) {
                cc_vco_session_key = "default";
            }

            // FIRST - try to login using a persistent session
            PersistedVcoCloudClientSession persistedSession = cloudClientSessionService.getVcoSession(cc_vco_session_key);
            // A persisted session is used only if one exists for the key and the service does not
            // report the properties file as newer; otherwise the properties and environment path
            // below is taken.
            boolean isPropsFileNewer = cloudClientSessionService.isPropertiesFileNewerThanVcoSession(cc_vco_session_key);
            if (persistedSession != null && !isPropsFileNewer) {
                try {
                    String productName = "vRealize Orchestrator";
                    printLoginSource(productName, true);
                    // session's already written; just log in
                    Login(persistedSession.getServer(), persistedSession.getUsername(), persistedSession.getPassword(), null, Boolean.valueOf(false), SessionInfo.getProperties(), null);
                    SessionInfo.SetSessionProperty(vcoCloudclientSessionKey, cc_vco_session_key);
                    if (!CloudClient.isSuppressStatusMessages()) {
                        System.out.println(printVcoSessionInfo());
                    }
                    return;
                }  catch (CloudClientException e) {
                    printSessionLoginError("vRealize Orchestrator", cc_vco_session_key);
                    logger.error("Unable to login to vCO using session '" + cc_vco_session_key + "'.", e);
                }
            }
            
            // SECOND - if we didn't use a persistent session to log in, check the env vars and properties file
            String server = PropertiesReader.getKeyFromCloudClientProperties("vco_server");
            String user = PropertiesReader.getKeyFromCloudClientProperties("vco_username");
            String pass = PropertiesReader.getKeyFromCloudClientProperties("vco_password");
            String keyfile = null;
            
            // A keyfile from the properties is looked up only when the properties give no
            // password.
            if (!StringUtils.hasText(pass)) {
                keyfile = PropertiesReader.getKeyFromCloudClientProperties("vco_keyfile", keyfile);
            }
            
            String message = "[server={}] [user={}] [pass={}] [keyfile={}]";
            // The password goes through maskPassword before it reaches the log; the same format
            // string is reused for the environment log line.
            logger.info("Pulled from CloudClient.properties: " + message, server, user, maskPassword(pass), keyfile);
            
            String serverEnv = System.getenv("vco_server");
            String userEnv = System.getenv("vco_username");
            String passEnv = System.getenv("vco_password");
            String keyfileEnv = System.getenv("vco_keyfile");
            
            if (!StringUtils.isEmpty(serverEnv)) {
                server = serverEnv;
            }
            
            if (!StringUtils.isEmpty(userEnv)) {
                user = userEnv;
            }
            
            // An environment password wins over an environment keyfile, which is read only when
            // vco_password is empty. Example: properties give password p1 and the environment sets
            // only vco_keyfile=/k; pass stays p1, keyfile becomes /k, and the decrypted content of
            // /k then replaces p1 before Login.
            if (!StringUtils.isEmpty(passEnv)) {
                pass = passEnv;
            } else if (!StringUtils.isEmpty(keyfileEnv)) {
                keyfile = keyfileEnv;
            }
            
            logger.info("Pulled from environment variables: " + message, server, user, maskPassword(pass), keyfile);

            // Login is tried only when both server and user are present; if either is missing the
            // method returns without logging in and leaves the autologin flag at "true".
            if (StringInfo.isNullOrEmpty(server) == false && StringInfo.isNullOrEmpty(user) == false) {
                SessionInfo.SetSessionProperty("VCO.Server", server);
                SessionInfo.SetSessionProperty("VCO.User", user);
                SessionInfo.SetSessionProperty("VCO.Keyfile", keyfile);
                SessionInfo.SetSessionProperty("VCO.Pass", pass);

                SessionInfo.setKeyfile(System.getenv("vco_keyfile"));

                String productName = "vRealize Orchestrator";
                printLoginSource(productName, false);
                try {

                    // A keyfile takes precedence over any password: its decrypted content is
                    // written to VCO.Pass, which Login reads back on the next call.
                    if (!StringUtils.isEmpty(keyfile)) {
                        // there's a keyfile, let's try and decrypt it
                        // decrypts the credentials
                        File file = new File(keyfile);
                        pass = credentialEncrypt.decrypt(file);
                        SessionInfo.SetSessionProperty("VCO.Pass", pass);
                    }

                    // Passing cc_vco_session_key lets Login write a persisted session under that
                    // key when persistence is allowed, so a later run can take the first path.
                    Login(SessionInfo.GetSessionProperty("VCO.Server"), SessionInfo.GetSessionProperty("VCO.User"), SessionInfo.GetSessionProperty("VCO.Pass"), null, Boolean.valueOf(false), SessionInfo.getProperties() , cc_vco_session_key);
                    SessionInfo.SetSessionProperty(vcoCloudclientSessionKey, cc_vco_session_key);
                    if (!CloudClient.isSuppressStatusMessages()) {
                        System.out.println(printVcoSessionInfo());
                    }
                } catch (Exception ex) {
                    logger.error("Unable to login to vCO using CloudClient.properties or environment variables.", ex);
                    if (!CloudClient.isSuppressStatusMessages()) {
                        Message.Instance.show("vco.login.failed", SessionInfo.GetSessionProperty("VCO.Server") , SessionInfo.GetSessionProperty("VCO.User"));
                    }
                }
            }
        }
	

	/**
	 * Certificate trust is checked first; if checkAndAddSSLCertificate returns false, the method
	 * throws login.failed.certificate.not.trusted before any session state changes.
	 */
	public String Login(String server, String user, String password, String tenant, Boolean forceAuthentication, Properties args, String sessionKey) {

            if (SSLCertificateService.checkAndAddSSLCertificate("vRealize Orchestrator", server, true)) {
                PersistedVcoCloudClientSession persistedSession = null;

                // A session object is created only for a non-null sessionKey, so callers passing
                // null never get a session file.
                if (sessionKey != null) {
                    persistedSession = new PersistedVcoCloudClientSession();
                }

                try {
                    VCOClient vcoClient = new VCOClient();       
                    // put the client into session
                    SessionInfo.addHelper(SessionName, vcoClient);
                    ((VCOClient) SessionInfo.GetSessionObject(SessionName)).login(server, user, password);
                    SessionInfo.setIsAuthenticated(SessionName, true);

                    // Writing needs both a session key and
                    // CloudClient.isSessionPersistenceAllowed(); credentialEncrypt encrypts
                    // server, user and password into the file that createVcoSessionFile returns.
                    if (persistedSession != null && CloudClient.isSessionPersistenceAllowed()) {
                        persistedSession.setUsername(user);
                        persistedSession.setPassword(password);
                        persistedSession.setServer(server);

                        // write out the session to the session file
                        if (persistedSession != null) {
                            credentialEncrypt.encryptObjectToFile(persistedSession, cloudClientSessionService.createVcoSessionFile(persistedSession, sessionKey));
                        }
                    }
                    SessionInfo.setIsAuthenticated(SessionName, true);
                    SessionInfo.SetSessionProperty("VCO.User" , user);
                    SessionInfo.SetSessionProperty("VCO.Server" , server);
                    return Message.Instance.get("login.success", "VCO Services");
                } catch (Exception e) {
                    SessionInfo.setIsAuthenticated(SessionName, false);
                    SessionInfo.setIsAuthenticated("ODataIaaSSession", false);
                    // set this so we don't try to autologin to VCO at this point
                    SessionInfo.SetSessionProperty(AutologinSessionKey(), "false");
                    throw new CloudClientException("vco.login.failed", server, user);
                }
            } else {
                throw new CloudClientException("login.failed.certificate.not.trusted", "vRealize Orchestrator", server);
            }
	}


        @Override
	public String Login(String server, String user, String password, String tenant, Boolean forceAuthentication, Properties args, String sessionKey, String iaasServer) throws Exception {
		// since there is no need of IaaS server for vCO login, no need to pass it separately here
		logger.debug("As there is no need of IaaS server to perform login into vCO, no need to pass iaasServer to the login method separately");
		return Login(server, user, password, tenant, forceAuthentication, args, sessionKey);
	}
        
        @Override
	public Boolean IsAuthenticated() {
		// get from the session
            return SessionInfo.getIsAuthenticated(SessionName);
	}
        
	/**
	 * Builds a one-line status. For example, it gives "VCO login: [INACTIVE]" when not
	 * authenticated, or "VCO login: [ACTIVE]" followed by the getSessionDetails output and ",
	 * user=[admin], server=[host]" when authenticated.
	 */
	public String printVcoSessionInfo() {
            Boolean isVcoAuthenticated = SessionInfo.getIsAuthenticated(SessionName);
            StringBuilder result = new StringBuilder();

            result.append("VCO login: [");
            result.append(isVcoAuthenticated == Boolean.TRUE ? "ACTIVE" : "INACTIVE");
            result.append("]");
            if (isVcoAuthenticated) {
                result.append(getSessionDetails(vcoCloudclientSessionKey));

                String vcoUser = SessionInfo.GetSessionProperty("VCO.User");
                String vcoServer = SessionInfo.GetSessionProperty("VCO.Server");
                result.append(", user=[").append(vcoUser).append("]");
                result.append(", server=[").append(vcoServer).append("]");
            }
            return result.toString();
	}

        @Override
	public String getNotAuthenticatedMessage() {
		return Message.Instance.get("not.authenticated", " (VCO Login)");
	}
        
    /**
     * Key for the autologin marker, for example "VCOSession-AutoLogon";
     * ReadSessionOrPropertiesAndLogin checks it and Login sets it to "false" on failure.
     */
    public String AutologinSessionKey() {
        return String.format("%s-%s", VCOAuthentication.SessionName, "AutoLogon");
    }
}
