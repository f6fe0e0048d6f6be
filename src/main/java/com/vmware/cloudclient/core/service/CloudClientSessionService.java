/*
 * Finds, reads, compares and deletes the encrypted session files of vRA, IaaS and vCO logins, and
 * resets this process's login state on logout. Every path comes from getSessionFile, so the
 * create, get, staleness and delete methods for one product and key all point at the same file.
 * Reading decrypts with the injected CredentialEncrypt, and a missing or unreadable file comes
 * back as null.
 */
package com.vmware.cloudclient.core.service;

import java.io.File;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.vmware.cloudclient.core.authentication.BaseAuthentication;
import com.vmware.cloudclient.core.authentication.PersistedIaasCloudClientSession;
import com.vmware.cloudclient.core.authentication.PersistedVcoCloudClientSession;
import com.vmware.cloudclient.core.authentication.PersistedVraCloudClientSession;
import com.vmware.cloudclient.core.authentication.SSLCertificateService;
import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.plugins.utils.CredentialEncrypt;

/**
 * Persisted sessions: one encrypted file a product and session key in the CloudClient config
 * folder, named "<product>.session.<key>".
 */
@Service
public class CloudClientSessionService {
    private static final Logger logger = LoggerFactory.getLogger(CloudClientSessionService.class);

    private static final String VRA_SESSION_PREFIX = "vra.session.";
    private static final String IAAS_SESSION_PREFIX = "iaas.session.";
    private static final String VCO_SESSION_PREFIX = "vco.session.";

    @Autowired
    private CredentialEncrypt credentialEncrypt;

    /**
     * The configured directory name is joined under the user's home, so a setting of cfg gives
     * user.home/cfg.
     */
    public File getCloudClientConfigDirectory() {
        return Paths.get(System.getProperty("user.home"),
                SSLCertificateService.getProjectConfig().getString(SSLCertificateService.CLOUDCLIENT_CONFIG_DIRECTORY)).toFile();
    }

    private File getSessionFile(String prefix, String key) {
        return new File(getCloudClientConfigDirectory(), prefix + key);
    }

    /**
     * Only resolves the path for the key; nothing is created or written here, and the session
     * argument does not affect the result.
     */
    public File createVraSessionFile(PersistedVraCloudClientSession session, String key) {
        return getSessionFile(VRA_SESSION_PREFIX, key);
    }

    public File createIaasSessionFile(PersistedIaasCloudClientSession session, String key) {
        return getSessionFile(IAAS_SESSION_PREFIX, key);
    }

    public File createVcoSessionFile(PersistedVcoCloudClientSession session, String key) {
        return getSessionFile(VCO_SESSION_PREFIX, key);
    }

    public PersistedVraCloudClientSession getVraSession(String key) {
        // The cast requires the file to hold this product's class; any other object throws
        // ClassCastException to the caller, because readSession catches only its own decryption
        // failures.
        return (PersistedVraCloudClientSession) readSession(VRA_SESSION_PREFIX, key);
    }

    public PersistedIaasCloudClientSession getIaasSession(String key) {
        return (PersistedIaasCloudClientSession) readSession(IAAS_SESSION_PREFIX, key);
    }

    public PersistedVcoCloudClientSession getVcoSession(String key) {
        return (PersistedVcoCloudClientSession) readSession(VCO_SESSION_PREFIX, key);
    }

    private Object readSession(String prefix, String key) {
        File file = getSessionFile(prefix, key);
        // A missing file and a failed decryption both give null, but only the failure is logged.
        if (!file.exists()) {
            return null;
        }
        try {
            return credentialEncrypt.decryptToObject(file);
        } catch (Exception e) {
            logger.error("Unable to read the session file " + file, e);
            return null;
        }
    }

    public boolean isPropertiesFileNewerThanVraSession(String key) {
        return isPropertiesFileNewerThan(getSessionFile(VRA_SESSION_PREFIX, key));
    }

    public boolean isPropertiesFileNewerThanIaasSession(String key) {
        return isPropertiesFileNewerThan(getSessionFile(IAAS_SESSION_PREFIX, key));
    }

    public boolean isPropertiesFileNewerThanVcoSession(String key) {
        return isPropertiesFileNewerThan(getSessionFile(VCO_SESSION_PREFIX, key));
    }

    private boolean isPropertiesFileNewerThan(File sessionFile) {
        File properties = new File(BaseAuthentication.GetCloudClientFileLocation());
        // True only when both files exist and the properties file was modified later: a properties
        // time of 2000 against a session time of 1000 gives true, while equal times give false.
        return properties.exists() && sessionFile.exists() && properties.lastModified() > sessionFile.lastModified();
    }

    /** Deletes the vRA and IaaS sessions saved under the key. */
    public String deleteCloudClientSession(String key) {
        return deleteNamedSession(key, VRA_SESSION_PREFIX) + deleteNamedSession(key, IAAS_SESSION_PREFIX);
    }

    /**
     * A file that exists but cannot be deleted gets the same no-file message as a missing one;
     * each line ends in a newline so the results of several calls join into one message.
     */
    public String deleteNamedSession(String key, String prefix) {
        File file = getSessionFile(prefix, key);
        if (file.exists() && file.delete()) {
            return "Deleted session file " + file.getName() + ".\n";
        }
        return "No session file " + file.getName() + " to delete.\n";
    }

    /** Forgets the vRA and IaaS log-ins of this process and their session properties. */
    public void logout() {
        // All three helpers are cleared and marked unauthenticated, which ends every login of this
        // process while leaving the session files on disk.
        for (String helper : new String[] {"CafeSSOSession", "IaaSSSOSession", "ODataIaaSSession"}) {
            SessionInfo.clearHelper(helper);
            SessionInfo.setIsAuthenticated(helper, false);
        }
        // stringPropertyNames gives a separate set, so removing keys inside the loop does not
        // disturb it; Cafe. is matched with case, iaas. without, so IaaS.User, IaaS.Pass and
        // IaaS.Server are removed too.
        for (String key : SessionInfo.getProperties().stringPropertyNames()) {
            if (key.startsWith("Cafe.") || key.toLowerCase().startsWith("iaas.") || key.equals("cloudclientSessionKey")) {
                SessionInfo.getProperties().remove(key);
            }
        }
    }
}
