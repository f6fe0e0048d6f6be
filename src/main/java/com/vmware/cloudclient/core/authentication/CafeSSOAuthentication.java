/*
 * Logs a command-line client into a Cafe SSO server and, when configured, into its IaaS endpoint,
 * keeping all state in the shared SessionInfo store. Login first checks the server certificate. It
 * then runs CafeLogin, which registers a CafeEndpointHelper and sets the SSO flag. It may run
 * IaaSLogin through the model manager and an NTLM OData handler, and may encrypt the session to a
 * file. ReadSessionOrPropertiesAndLogin runs once per session: it tries to restore a persisted
 * session first, then falls back to CloudClient.properties values overridden by environment
 * variables. Logout clears both authenticated flags and logs out each handler.
 */
package com.vmware.cloudclient.core.authentication;

import com.vmware.cloudclient.core.authentication.odata.ntlm.ModelManagerAuthentication;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.CafeEndpointHelper;
import com.vmware.cloudclient.plugins.utils.PropertiesReader;
import com.vmware.cloudclient.plugins.utils.StringInfo;
import com.vmware.cloudclient.startup.CloudClient;
import com.vmware.vcac.componentregistry.rest.stubs.EndPoint;
import com.vmware.vcac.platform.rest.client.authentication.oauth2.OAuth2AccessTokenAuthentication;

import dynamicops.api.client.ApiClientSsoSession;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

public class CafeSSOAuthentication extends BaseAuthentication {
    private static final Logger logger = LoggerFactory.getLogger(CafeSSOAuthentication.class);

    /**
     * Key under which the SSO endpoint helper and its authenticated flag are stored in
     * SessionInfo.
     */
    public static final String SessionName = "CafeSSOSession";
    /**
     * Same value as the literal key that attemptIaaSLogin and attemptIaaSLoginFromSession use to
     * register the IaaS SSO helper.
     */
    public static final String IaaSSessionName = "IaaSSSOSession";
    /**
     * Session property holding the key of the persisted session used for the current login.
     */
    public static final String cloudclientSessionKey = "cloudclientSessionKey";

    // OData authentication handler; this will be used for IaaS operations
    public ODataNtlmAuthentication ntlmAuthentication = null;

    //Autowired since it required for catalog services authentication
    @Autowired
    protected CafeAuthentication cafeAuthentication = null;

    //Autowired for Cafe Adapter Authentication
    @Autowired
    protected ModelManagerAuthentication modelManagerAuthentication;

    @Autowired
    private SSLCertificateService sslCertificateService;

    protected CafeEndpointHelper GetCafeInterface() {
        return CafeEndpointHelper.GetCafeInterface();
    }

    /**
     * The flags are cleared before any handler logout runs, so IsAuthenticated reports false even
     * if a later logout call throws; the NTLM handler is null unless Login reached the IaaS
     * branch.
     */
    @Override
    public void Logout() {
        // Set SSO session state
        SessionInfo.setIsAuthenticated(SessionName, false);

        // Set IaaS session state for all endpoints
        SessionInfo.setIsAuthenticated("ODataIaaSSession", false);

        // Logout from cafe adapter
        cafeAuthentication.logout();

        // Logout from ODM
        if (ntlmAuthentication != null) {
            ntlmAuthentication.Logout();
        }

        // logout from model manager authentication
        if (modelManagerAuthentication != null) {
            modelManagerAuthentication.logout();
        }
    }

    @Override
    public String Login(String server, String user, String password, String tenant,
                        Boolean forceAuthentication, Properties args, String persistedSessionKey) throws Exception {
        // The password is masked before it reaches the log.
        logger.debug("CafeSSOAuthentication Login with details: [server: {}] [user: {}] [password: {}] [tenant: {}]" +
                                " [forceAuthentication: {}] [args: {}] [persistedSessionKey: {}]",
                new Object[] {server, user, maskPassword(password), tenant, forceAuthentication, args,
                              persistedSessionKey});

        // The certificate on port 443 must be accepted before any credentials are sent; otherwise
        // no login is attempted and the failure is reported as an untrusted certificate.
        if (sslCertificateService.checkAndAddSSLCertificate("vRealize Automation", server, 443, true)) {
            StringBuilder sb = new StringBuilder();
            PersistedVraCloudClientSession persistedSession = null;
            // A session object is built only when a key is supplied; CafeLogin fills it in and it
            // is written to disk at the end.
            if (persistedSessionKey != null) {
                persistedSession = new PersistedVraCloudClientSession();
            }
            try {
                // An empty or null tenant defaults to vsphere.local.
                tenant = StringUtils.isEmpty(tenant) ? "vsphere.local" : tenant;
                // Returns an empty string when already authenticated and not forced, so the
                // combined message can be empty.
                String cafeLogin = CafeLogin(server, user, password, tenant, forceAuthentication, args, persistedSession);
                sb.append(cafeLogin);
                // The catalog services handler is authenticated separately with the same
                // credentials.
                cafeAuthentication.authenticate(server, user, password, tenant);

                // IaaS login is considered when prompting is "true" or when both stored IaaS user
                // and password are non-empty.
                String promptForIaasCredentials = SessionInfo.GetSessionProperty("Iaas.PromptForIaasCredentials");
                String iaasUser = SessionInfo.GetSessionProperty("IaaS.User");
                String iaasPassword = SessionInfo.GetSessionProperty("IaaS.Pass");
                // Login to IaaS endpoint only if prompting is enabled or stored IaaS credentials are present
                if ((promptForIaasCredentials.equals("true"))
                    || (!StringUtils.isEmpty(iaasUser) && !StringUtils.isEmpty(iaasPassword))) {

                    // A fresh handler replaces any earlier one on every login; the IaaS login
                    // itself runs only when forced, so the autologin path, which passes false,
                    // never reaches it.
                    ntlmAuthentication = new ODataNtlmAuthentication(modelManagerAuthentication);
                    if (!ntlmAuthentication.IsAuthenticated() && forceAuthentication) {
                        // Authenticate against IaaS endpoint
                        String iaasLogin = IaaSLogin(
                                ntlmAuthentication.getIaaSServer(),
                                SessionInfo.GetSessionProperty("IaaS.User"),
                                SessionInfo.GetSessionProperty("IaaS.Pass"),
                                "",
                                forceAuthentication,
                                args
                        );
                        sb.append(iaasLogin);
                    }

                }

                // The encrypted session file is named by the caller's key, and it is written only
                // when persistence is allowed.
                if (null != persistedSession && CloudClient.isSessionPersistenceAllowed()) {
                    credentialEncrypt.encryptObjectToFile(
                            persistedSession,
                            cloudClientSessionService.createVraSessionFile(persistedSession, persistedSessionKey));
                }

                // Joins the Cafe and IaaS success messages in that order.
                return sb.toString();
            } catch (CloudClientException ex) {
                // Set SSO session state
                SessionInfo.setIsAuthenticated(SessionName, false);

                // Set IaaS session state for all endpoints
                SessionInfo.setIsAuthenticated("ODataIaaSSession", false);

                // disable autologin after a failed login
                SessionInfo.SetSessionProperty(AutologinSessionKey(), "false");

                // Only CloudClientException is caught here: both flags are cleared and autologin
                // is set to "false" before rethrowing, while other exception types propagate
                // without this reset.
                throw new CloudClientException(ex.getMessage(), ex);
            }
        } else {
            throw new CloudClientException("login.failed.certificate.not.trusted", "vRealize Automation", server);
        }
    }

    /**
     * Skips the login when already authenticated unless forced, and returns the localized success
     * message otherwise. Any failure, including blank server, user or password, clears the helper
     * and the flag, then is rethrown as CloudClientException.
     */
    public String CafeLogin(String server, String user, String password, String tenant, Boolean forceAuthentication, Properties args, PersistedVraCloudClientSession session) throws CloudClientException {
        // Check whether the user is already logged in
        if (IsAuthenticated() && !forceAuthentication) {
            return "";
        }

        // Not logged in
        try {
            String wapiUrl = null;
            String repoUrl = null;
            // The flag is cleared first so an exception midway leaves the session marked as not
            // authenticated.
            SessionInfo.setIsAuthenticated(SessionName, false);

            // The tenant is stored even if validation below fails.
            SessionInfo.SetSessionProperty("Cafe.Tenant", tenant);
            if (StringInfo.isNullOrEmpty(server) || StringInfo.isNullOrEmpty(user) || StringInfo.isNullOrEmpty(password)) {
                String msg = Message.Instance.get("vra.login.failed", new Object[]{server, tenant, user});
                throw new CloudClientException(msg);
            } else {
                SessionInfo.SetSessionProperty("Cafe.Server", server.startsWith("https://") ? server : "https://" + server);
                wapiUrl = PropertiesReader.getIaaSWapiUrlFromProperties();
                repoUrl = PropertiesReader.getIaaSRepositoryUrlFromProperties();
                // The helper is registered before authenticating because AuthenticateUser is
                // reached through the SessionInfo lookup, and the IaaS host check below reads it.
                CafeEndpointHelper helper = new CafeEndpointHelper(server, repoUrl, wapiUrl);
                SessionInfo.addHelper(SessionName, helper);
                ((CafeEndpointHelper) SessionInfo.GetSessionObject(SessionName)).AuthenticateUser(tenant, user, password);
                attemptIaaSSSLCertificateVerification(helper);

                // Set before the IaaS attempt, which swallows runtime errors, so a missing IaaS
                // service does not fail the Cafe login.
                SessionInfo.setIsAuthenticated(SessionName, true);
                attemptIaaSLogin(SessionInfo.GetSessionProperty("Cafe.Server"), user, password, tenant);
                // Filled only after authentication succeeds; the access token is what lets a later
                // autologin restore the session without a password.
                if (null != session) {
                    session.setTenant(tenant);
                    session.setVraServer(server);
                    session.setCafeUser(user);
                    session.setCafeAccessToken(helper.getAuth().getAccessToken());
                    session.setWapiUrl(wapiUrl);
                    session.setIaasRepoUrl(repoUrl);
                }
                return Message.Instance.get("login.success", new Object[]{"vRA Catalog Services"});
            }
        } catch (Exception e) {
            // Removes the half-registered helper so no stale endpoint stays in the session.
            SessionInfo.clearHelper(SessionName);
            SessionInfo.setIsAuthenticated(SessionName, false);
            throw new CloudClientException(e.getMessage(), e);
        }
    }

    /**
     * The result of the check is ignored, so an untrusted IaaS certificate does not stop the Cafe
     * login.
     */
    public void attemptIaaSSSLCertificateVerification(CafeEndpointHelper helper) {
        String server = helper.GetIaaSHost();
        sslCertificateService.checkAndAddSSLCertificate("IaaS", server, 443, true);
    }

    /**
     * Creates an SSO session for IaaS from the https-prefixed server and the Cafe credentials. A
     * RuntimeException is shown to the user as a warning and not rethrown.
     */
    private void attemptIaaSLogin(String vcacVaHost, String userName,
                                  String password, String tenant) {
        logger.info("vRA Host: {}, vRA user: {}, vRA tenant: {}", new Object[]{vcacVaHost, userName, tenant});

        // This can throw an exception if iaas is not configured.
        // We want to ignore this and continue with cafe credentials.
        try {
            ApiClientSsoSession iaasSso = ApiClientSsoSession.create(vcacVaHost,
                                                                     userName,
                                                                     password,
                                                                     tenant);

            SessionInfo.addHelper("IaaSSSOSession", iaasSso);
        } catch (RuntimeException e) {
            String message = Message.Instance.get("warning")
                             + Message.Instance.get("no.iaas.found");
            Message.Instance.show(message);
        }
    }

    /**
     * Restores the IaaS SSO session from the persisted access token instead of a password. The
     * Cafe helper must already be registered under SessionName, since its IaaS endpoint is read
     * from it.
     */
    private void attemptIaaSLoginFromSession(PersistedVraCloudClientSession session) {

        // This can throw an exception if iaas is not configured.
        // We want to ignore this and continue with cafe credentials.
        try {

            CafeEndpointHelper helper =
                    (CafeEndpointHelper) SessionInfo.getHelperByName(SessionName);

            EndPoint iaasEndpoint = helper.getIaasEndpoint();
            ApiClientSsoSession iaasSso =
                    ApiClientSsoSession.create(iaasEndpoint,
                                               new OAuth2AccessTokenAuthentication(session.getCafeAccessToken()));

            SessionInfo.addHelper("IaaSSSOSession", iaasSso);

        } catch (RuntimeException e) {
            String message = Message.Instance.get("warning")
                             + Message.Instance.get("no.iaas.found");
            Message.Instance.show(message);
        }

    }

    /**
     * Needs non-blank server, user and password. It authenticates the model manager, then returns
     * the message from a new local NTLM handler's Login; the ntlmAuthentication field is not
     * updated here.
     */
    public String IaaSLogin(String server, String user, String password, String tenant, Boolean forceAuthentication, Properties args) throws Exception {
        String ret = "";

        if ((!StringInfo.isNullOrEmpty(server)) && (!StringInfo.isNullOrEmpty(user)) && (!StringInfo.isNullOrEmpty(password))) {
            // authenticate against model manager
            modelManagerAuthentication.authenticate(server, user, password);

            ODataNtlmAuthentication ntlm = new ODataNtlmAuthentication(modelManagerAuthentication);
            ret = ntlm.Login(server, user, password, null, forceAuthentication, args, null);
        } else {
            String message = Message.Instance.get("vra.iaas.login.failed", new Object[]{server, user});
            // When the SSO side already succeeded, that success is appended so the user sees the
            // partial login state.
            if (SessionInfo.getIsAuthenticated(SessionName)) {
                message += "\n" + Message.Instance.get("vra.login.success");
            }
            throw new CloudClientException(message);
        }

        return ret;
    }

    @Override
    public Boolean IsAuthenticated() {
        return SessionInfo.getIsAuthenticated(SessionName);
    }

    public String AutologinSessionKey() {
        // Yields "CafeSSOSession-AutoLogon".
        return String.format("%s-%s", SessionName, "AutoLogon");
    }

    public String getTenant() {
        return SessionInfo.GetSessionProperty("Cafe.Tenant");
    }

    /**
     * Marks autologin as attempted before trying. Because only the key's existence is checked, a
     * failed Login that sets the value to "false" still blocks a retry within the session.
     */
    @Override
    public void ReadSessionOrPropertiesAndLogin() {
        // Attempt autologin only once per session
        if (SessionInfo.SessionPropertyExists(AutologinSessionKey())) {
            return;
        }

        SessionInfo.SetSessionProperty(AutologinSessionKey(), "true");

        // Without CLOUDCLIENT_SESSION_KEY, the session stored under "default" is used.
        String cc_vra_session_key = System.getenv("CLOUDCLIENT_SESSION_KEY");
        if (StringUtils.isEmpty(cc_vra_session_key)) {
            cc_vra_session_key = "default";
        }

        PersistedVraCloudClientSession persistedSession = this.cloudClientSessionService.getVraSession(cc_vra_session_key);
        // A properties file newer than the persisted session makes the session ignored, so edited
        // properties take effect.
        boolean isPropsFileNewer = this.cloudClientSessionService.isPropertiesFileNewerThanVraSession(cc_vra_session_key);

        if (persistedSession != null && !isPropsFileNewer) {
            // Sessions saved without an access token cannot be restored; the code reports this and
            // falls through to the properties login.
            if (null == persistedSession.getCafeAccessToken()) {
                logger.error(Message.Instance.get("cloudclient.auth.session.incompatible.error"));
                Message.Instance.show("cloudclient.auth.session.incompatible.error");
            } else {
                try {
                    System.out.println("\nCloudClient is logging in vRealize Automation with persisted session");

                    String wapiUrl = persistedSession.getWapiUrl();
                    String repoUrl = persistedSession.getIaasRepoUrl();
                    CafeEndpointHelper helper = new CafeEndpointHelper(persistedSession.getVraServer(), repoUrl, wapiUrl);
                    // The catalog handler gets the new helper's consumer service before the helper
                    // is registered and authenticated.
                    this.cafeAuthentication.setConsumerService(helper.consumerService);
                    SessionInfo.addHelper(SessionName, helper);
                    ((CafeEndpointHelper) SessionInfo.GetSessionObject(SessionName)).AuthenticateUser(persistedSession);
                    attemptIaaSSSLCertificateVerification(helper);
                    SessionInfo.setIsAuthenticated(SessionName, true);
                    SessionInfo.SetSessionProperty(cloudclientSessionKey, cc_vra_session_key);
                    SessionInfo.SetSessionProperty("Cafe.Tenant", persistedSession.getTenant());
                    String server = persistedSession.getVraServer();
                    SessionInfo.SetSessionProperty("Cafe.Server", server.startsWith("https://") ? server : "https://" + server);

                    attemptIaaSLoginFromSession(persistedSession);

                    if (!CloudClient.isSuppressStatusMessages()) {
                        System.out.println(printCafeSessionInfo());
                    }
                    // A successful restore returns here, skipping the properties and environment
                    // path.
                    return;

                } catch (CloudClientException | MalformedURLException ex) {
                    // On failure the code logs and falls through to the properties and environment
                    // login below.
                    logger.error("Unable to login to vRA using sessionKey '" + cc_vra_session_key
                                 + "'. Will automatically try to log in by other means (if available)...", ex);
                }
            }
        }

        String vra_server = PropertiesReader.getKeyFromCloudClientProperties("vra_server");
        String vra_username = PropertiesReader.getKeyFromCloudClientProperties("vra_username");
        String vra_tenant = PropertiesReader.getKeyFromCloudClientProperties("vra_tenant");
        String vra_password = PropertiesReader.getKeyFromCloudClientProperties("vra_password");
        String vra_keyfile = null;
        // The keyfile is read from properties only when no password is set there.
        if (!StringUtils.hasText(vra_password)) {
            vra_keyfile = PropertiesReader.getKeyFromCloudClientProperties("vra_keyfile");
        }

        String message = "[server={}] [user={}] [pass={}] [keyfile={}] [tenant={}]";

        logger.info("Pulled from CloudClient.properties: " + message,
                    new Object[]{vra_server, vra_username, maskPassword(vra_password), vra_keyfile, vra_tenant});

        String vra_server_env = System.getenv("vra_server");
        String vra_username_env = System.getenv("vra_username");
        String vra_password_env = System.getenv("vra_password");
        String vra_keyfile_env = System.getenv("vra_keyfile");
        String vra_tenant_env = System.getenv("vra_tenant");

        // Each non-empty environment variable overrides the matching properties value.
        if (!StringUtils.isEmpty(vra_server_env)) {
            vra_server = vra_server_env;
        }
        if (!StringUtils.isEmpty(vra_username_env)) {
            vra_username = vra_username_env;
        }
        if (!StringUtils.isEmpty(vra_tenant_env)) {
            vra_tenant = vra_tenant_env;
        }

        // Only one credential source allowed; priority to pass
        if (!StringUtils.isEmpty(vra_password_env)) {
            // A keyfile from the environment is taken only when no password comes from the
            // environment; a keyfile read from properties is left in place either way.
            vra_password = vra_password_env;
        } else if (!StringUtils.isEmpty(vra_keyfile_env)) {
            vra_keyfile = vra_keyfile_env;
        }

        logger.info("Pulled from environment variables: " + message,
                    new Object[]{vra_server, vra_username, maskPassword(vra_password), vra_keyfile, vra_tenant});

        // Nothing is attempted unless both server and username are known.
        if ((!StringInfo.isNullOrEmpty(vra_server)) && (!StringInfo.isNullOrEmpty(vra_username))) {
            SessionInfo.SetSessionProperty("Cafe.Server", vra_server);
            SessionInfo.SetSessionProperty("Cafe.User", vra_username);
            SessionInfo.SetSessionProperty("Cafe.Keyfile", vra_keyfile);
            SessionInfo.SetSessionProperty("Cafe.Tenant", vra_tenant);
            SessionInfo.SetSessionProperty("Cafe.Pass", vra_password);
            // Takes the raw environment keyfile, not the merged value stored under Cafe.Keyfile.
            SessionInfo.setKeyfile(System.getenv("vra_keyfile"));

            try {
                // When a keyfile is set, its decrypted content replaces any password gathered
                // above.
                if (!StringUtils.isEmpty(vra_keyfile)) {
                    File file = new File(vra_keyfile);
                    vra_password = this.credentialEncrypt.decrypt(file);
                    SessionInfo.SetSessionProperty("Cafe.Pass", vra_password);
                }

                System.out.println("\nCloudClient is logging in vRealize Automation with CloudClient.properties file");
                // Not forced, so CafeLogin returns early if already authenticated; the session key
                // is passed so a successful login is persisted under it.
                Login(
                        SessionInfo.GetSessionProperty("Cafe.Server"),
                        SessionInfo.GetSessionProperty("Cafe.User"),
                        SessionInfo.GetSessionProperty("Cafe.Pass"),
                        SessionInfo.GetSessionProperty("Cafe.Tenant"),
                        false,
                        SessionInfo.getProperties(),
                        cc_vra_session_key
                );

                SessionInfo.SetSessionProperty(cloudclientSessionKey, cc_vra_session_key);

                if (!CloudClient.isSuppressStatusMessages()) {
                    System.out.println(printCafeSessionInfo());
                }
            } catch (Exception ex) {
                // A failed autologin is logged and shown but not rethrown, and the helper is
                // removed.
                SessionInfo.clearHelper(SessionName);
                logger.error(ex.getLocalizedMessage(), ex);
                Message.Instance.show("vra.login.failed",
                                      SessionInfo.GetSessionProperty("Cafe.Server"),
                                      SessionInfo.GetSessionProperty("Cafe.Tenant"),
                                      SessionInfo.GetSessionProperty("Cafe.User")
                );
            }
        }
    }

    @Override
    public String getNotAuthenticatedMessage() {
        // Adds the " (SSO Login)" suffix to the generic not-authenticated message.
        return Message.Instance.get("not.authenticated", " (SSO Login)");
    }
}
