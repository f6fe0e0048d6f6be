package com.vmware.cloudclient.core.authentication;

import com.vmware.cloudclient.exception.CloudClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jline.console.ConsoleReader;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * These methods check for the servers certificate and add it to the keystore
 */

@Service
public class SSLCertificateService {
    private static final Logger logger = LoggerFactory.getLogger(SSLCertificateService.class);
    /**
     * All state is static, so every instance of this service shares the configuration, trust store
     * and trust manager. Each initTrustManager call replaces them.
     */
    private static final PropertiesConfiguration projectConfig = new PropertiesConfiguration();
    private static final String USER_HOME = "user.home";
    private static CertificateAuthTrustManager certificateAuthTrustManager = null;
    private static KeyStore keyStore = null;
    private static char[] passphrase;
    private static Path cloudClientTrustStoreFile = null;
    private static final char[] HEXDIGITS = "0123456789abcdef".toCharArray();
    public static final String VREALIZE_AUTOMATION_HOST = "vRealize Automation";
    public static final String IAAS_HOST = "IaaS";
    public static final String VREALIZE_ORCHESTRATOR_HOST = "vRealize Orchestrator";
    public static final String SITE_RECOVERY_MANAGER_HOST = "Site Recovery Manager";
    public static final String CLOUDCLIENT_CONFIG_DIRECTORY = "cloudclient.config.directory.name";
    public static final String CLOUDCLIENT_TRUSTSTORE_FILE = "cloudclient.truststore.file";
    public static final String CLOUDCLIENT_TRUSTSTORE_PASSWORD = "cloudclient.truststore.password";
    
    /**
     * Acts as a center function of this class
     * It will check for the existence of certificate and takes approval if it is not trusted
     * @param hostType name like vRO, VRA
     * @param server, url of the server
     * @param port, port of server like:443
     * @param promptUser flag used to check whether the user is asked to trust the certificate
     * @return boolean
     */
    public static boolean checkAndAddSSLCertificate(String hostType, String server, int port, boolean promptUser) {
        logger.debug("Started checkAndAddSSLCertificate process...");
        logger.debug("Process starting with parameters [hostType: {}] [server: {}] [port: {}] [promptUser: {}]", hostType,
                server, port, promptUser);
        
        // Extract just the FQDN
        server = getDomain(server);
        boolean isAdded = false;
        try {
            // Create SSL context
            SSLContext context = SSLContext.getInstance("TLS");
            // This must run first: it sets the static cloudClientTrustStoreFile, keyStore,
            // passphrase and certificateAuthTrustManager that the following lines read.
            initTrustManager(context);

            File file = new File(cloudClientTrustStoreFile.toFile().getCanonicalPath());
            SSLSocketFactory sslSocketFactory = context.getSocketFactory();
            SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(server, port);
            // This 30000 ms (30 s) timeout bounds reads during the handshake. The connect inside
            // createSocket happened before it was set.
            sslSocket.setSoTimeout(30000);
            try {
                logger.debug("Starting SSL handshake...");
                // A handshake failure is expected for an untrusted server and is swallowed. Other
                // IOExceptions, such as a ConnectException or a read timeout, go to the outer
                // catches.
                sslSocket.startHandshake();
                sslSocket.close();
                logger.debug("No errors, certificate might be already trusted, we will check more.");
            } catch (SSLException sslEx) {
                logger.debug("SSLException occurred while handshaking with server");
            }

            // The handshake above only catches SSLException, so a failed handshake with an
            // untrusted server still reaches this point with whatever chain the trust manager
            // holds. A null chain ends the check with false.
            X509Certificate[] chain = certificateAuthTrustManager.certificateChain;
            logger.debug("No of certificates: " + (chain == null ? 0 : chain.length));
            if (chain == null) {
                logger.debug("Could not obtain server certificate chain");
                return isAdded;
            }

            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            // The alias joins the host type with its spaces removed, a colon and the bare host.
            // For example, "vRealize Automation" and "host1" give "vRealizeAutomation:host1".
            // Storing again under the same alias replaces the earlier entry.
            String aliasCertName = StringUtils.deleteWhitespace(hostType).concat(":").concat(server);
            // Only chain[0], the server's own certificate, is checked and stored. The rest of the
            // chain is only shown.
            X509Certificate certificate = chain[0];
            if (!isExistsCertificate(keyStore, certificate, aliasCertName)) {
                // Without prompting, an unknown certificate is neither stored nor trusted and the
                // method returns false. isServerNotCertifiedException then throws.
                if (promptUser) {
                    System.out.println("The authenticity of " + hostType + " host \u2018" + server
                            + "' can't be established. The certificate " +
                            "information is as follows:");

                    for (X509Certificate cert : chain) {
                        certificate = cert;
                        logger.debug(" Subject {}", certificate.getSubjectDN());
                        System.out.println(" Subject " + certificate.getSubjectDN());

                        logger.debug(" Issuer  {}", certificate.getIssuerDN());
                        System.out.println(" Issuer  " + certificate.getIssuerDN());

                        sha1.update(certificate.getEncoded());
                        // digest() resets the digest, so compute the fingerprint once
                        String sha1Hex = toHexString(sha1.digest());
                        logger.debug(" sha1    {}", sha1Hex);
                        System.out.println(" sha1    " + sha1Hex);

                        md5.update(certificate.getEncoded());
                        String md5Hex = toHexString(md5.digest());
                        logger.debug(" md5     {}", md5Hex);
                        System.out.println(" md5     " + md5Hex);
                    }
                    // The display loop overwrote certificate, so it is reset to the server's own
                    // certificate before storing.
                    certificate = chain[0];
                    ConsoleReader reader = new ConsoleReader();
                    System.out.print("Trust the certificate and continue connecting (Y/N)?");
                    String input = reader.readLine();
                    while (input != null && input.trim().length() == 0) {
                        input = reader.readLine();
                    }
                    reader.shutdown();
                    // Blank lines are read again. Only the first character after trimming decides:
                    // y or Y trusts, anything else (or closed input) rejects.
                    char userInput = input == null ? 'N' : input.trim().charAt(0);
                    if (userInput == 'y' || userInput == 'Y') {
                        logger.debug("user approved certificate, now will add");
                        storeCertificate(aliasCertName, keyStore, certificate, passphrase, file);
                        System.out.println("Added certificate to keystore '" 
                                + file.getCanonicalPath() + "' using alias '" + aliasCertName + "'");
                        logger.debug("Added certificate to keystore {} using alias {}", 
                                file.getCanonicalPath(), aliasCertName);
                        isAdded = true;
                    } else {
                        // Rejection throws instead of returning false, so the caller never sees a
                        // false result for a declined prompt.
                        throw new CloudClientException("login.failed.certificate.not.trusted", 
                                hostType, server);
                    }
                }
            } else {
                logger.debug("Certificate with alias {} already exists", aliasCertName);
                isAdded = true;
            }
        } catch (ConnectException connEx) {
            logger.error(connEx.getMessage());
            throw new CloudClientException("authentication.connection.refused", hostType, server, 
                    String.valueOf(port));
        } catch (IOException ioEx) {
            logger.error(ioEx.getMessage());
            throw new CloudClientException(ioEx.getLocalizedMessage());
        } catch (NoSuchAlgorithmException nsaEx) {
            logger.error(nsaEx.getMessage());
            throw new CloudClientException(nsaEx.getLocalizedMessage());
        } catch (CertificateException cEx) {
            logger.error(cEx.getMessage());
            throw new CloudClientException(cEx.getLocalizedMessage());
        }
        logger.debug("Returning from checkAndAddSSLCertificate with status {}", isAdded);
        return isAdded;
    }
    
    /**
     * checkAndAddSSLCertificate on the HTTPS port, 443.
     */
    public static boolean checkAndAddSSLCertificate(String hostType, String server, boolean promptUser) {
        return checkAndAddSSLCertificate(hostType, server, 443, promptUser);
    }

    /**
     * Throws unless the certificate of the server's HTTPS port, 443, is already trusted.
     */
    public static void checkCertificateFromService(String hostType, String server) {
        isServerNotCertifiedException(hostType, server, 443, false);
    }

    /**
     * Loads the cloudclient trust store and initializes the given context with
     * certificateAuthTrustManager, which wraps the default trust manager built
     * from that trust store.
     * 
     * @param context
     */
    public static void initTrustManager(SSLContext context) {
        logger.debug("context initialization with trust manager starts");
        try {
            // Reading the path reloads project.properties, which must happen before the password
            // is read on the next line.
            cloudClientTrustStoreFile = getTrustStorePath();
            logger.debug("[cloudClientTrustStoreFile: {}]", cloudClientTrustStoreFile);
            
            passphrase = projectConfig.getString(CLOUDCLIENT_TRUSTSTORE_PASSWORD).toCharArray();
            keyStore = loadStoreTrustStore(cloudClientTrustStoreFile, passphrase);
            logger.debug("[keyStore: {}]", keyStore);
            
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            // Initialising with this keystore makes the default trust manager trust only the
            // entries in the cloudclient trust store, not the JVM's default store.
            trustManagerFactory.init(keyStore);
            logger.debug("trustManagerFactory is initialized");
            
            final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            certificateAuthTrustManager = new CertificateAuthTrustManager(defaultTrustManager);
            // Initialize the context with our special trust manager
            context.init(null, new TrustManager[] { certificateAuthTrustManager }, null);
            logger.debug("context is initialized with certificateAuthTrustManager: {}", certificateAuthTrustManager);
        } catch (KeyStoreException ksEx) {
            logger.debug("Exception occurred while creating keystore");
            throw new CloudClientException(ksEx.getLocalizedMessage());
        } catch (KeyManagementException kmEx) {
            logger.debug("KeyManagementException occurred while loading trust manager");
            throw new CloudClientException(kmEx.getLocalizedMessage());
        } catch (NoSuchAlgorithmException nsaEx) {
            logger.debug("NoSuchAlgorithmException occurred while loading keystore");
            throw new CloudClientException(nsaEx.getLocalizedMessage());
        }
        logger.debug("context initialization with trust manager ends");
    }

    /**
     * Whether the cloudclient trust store, read again on each call, trusts the chain, so that a
     * certificate the user accepted after the caller was built counts as well.
     */
    public static boolean isTrustedByTrustStore(X509Certificate[] chain, String authType) {
        try {
            initTrustManager(SSLContext.getInstance("TLS"));
            certificateAuthTrustManager.checkServerTrusted(chain, authType);
            return true;
        } catch (NoSuchAlgorithmException | CertificateException notTrusted) {
            return false;
        }
    }
    
    /**
     * Add a certificate to our local store
     * 
     * @param alias
     * @param keyStore
     * @param certificate
     * @param passphrase
     * @param file
     */
    private static void storeCertificate(String alias, KeyStore keyStore,
            X509Certificate certificate, char[] passphrase, File file) {
        logger.debug("Will store received certificate to keystore for server {}", alias);
        try {
            // The whole keystore is rewritten to the file, and the FileOutputStream truncates it
            // first. Failures are logged and rethrown, so the caller does not report a write
            // that did not succeed.
            keyStore.setCertificateEntry(alias, certificate);
            OutputStream out = new FileOutputStream(file);
            try {
                keyStore.store(out, passphrase);
                logger.debug("Certificate is stored in keystore");
            } finally {
                out.close();
            }
            
        } catch (IOException ioEx) {
            logger.error("IOException while creating or reading file");
            throw new CloudClientException(ioEx.getLocalizedMessage());
        } catch (KeyStoreException ksEx) {
            logger.error("Exception occurred while creating keystore");
            throw new CloudClientException(ksEx.getLocalizedMessage());
        } catch (NoSuchAlgorithmException nsaEx) {
            logger.error("NoSuchAlgorithmException occurred while loading keystore");
            throw new CloudClientException(nsaEx.getLocalizedMessage());
        } catch (CertificateException cEx) {
            logger.error("CertificateException occurred while loading keystore");
            throw new CloudClientException(cEx.getLocalizedMessage());
        }
        logger.debug("Exiting after storing certificate in keystore");
    }
    
    /**
     * check whether certificate exists in our local store or not
     * 
     * @param keyStore
     * @param certificate
     * @param aliasName
     * @return boolean
     */
    private static boolean isExistsCertificate(KeyStore keyStore, Certificate certificate, String aliasName) {
        logger.debug("Will perform check on certificate if it already exists in keystore");
        try {
            // This returns true only when some trusted-certificate entry's certificate equals
            // the given one. Certificate equality compares the encoded
            // form. A KeyStoreException yields false.
            Enumeration<String> aliasEnumeration = keyStore.aliases();
            while (aliasEnumeration.hasMoreElements()) {
                String currentAlias = aliasEnumeration.nextElement();
                logger.debug("Alias name {} to be checked in keystore", currentAlias);
                if (keyStore.isCertificateEntry(currentAlias)) {
                    logger.debug("Alias name {} is present in keystore", currentAlias);
                    final X509Certificate storedCertificate = (X509Certificate) keyStore.getCertificate(currentAlias);
                    if (storedCertificate.equals(certificate)) {
                        logger.debug("Certificate is already present in keystore with alias {}, match found", aliasName);
                        return true;
                    }
                }
            }
        } catch (KeyStoreException ksEx) {
            logger.error("Exception occurred while creating keystore");
        }
        logger.debug("Certificate is not present in keystore, match not found");
        return false;
    }
    
    /**
     * convert a byte array to a hexadecimal string
     * 
     * @param bytes, array to be converted to hexadecimal string
     * @return string, converted hex string
     */
    private static String toHexString(byte[] bytes) {
        logger.debug("length of bytes array received {}", bytes.length);
        // Each byte becomes two lowercase hex digits plus a space, so {0x0a, 0xff} gives "0a ff "
        // with a trailing space.
        final StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int b : bytes) {
            // Bytes widen with their sign, so masking is needed. For example, byte -1 becomes 255
            // (0xff); without the mask, b >> 4 would be negative and index out of range.
            b &= 0xff;
            sb.append(HEXDIGITS[b >> 4]);
            sb.append(HEXDIGITS[b & 15]);
            sb.append(' ');
        }
        logger.debug("hexadecimal byte array converted to {}", sb.toString());
        return sb.toString();
    }
    
    /**
     * this function will read properties from /project.properties file and
     * store them in project configuration object
     */
    public static PropertiesConfiguration getProjectConfig() {
        // Each call loads the resource again into the same shared static configuration. A load
        // failure is only logged.
        try (InputStream inputStream = SSLCertificateService.class.getResourceAsStream("/project.properties")) {
            projectConfig.load(inputStream);
        } catch (ConfigurationException | IOException ex) {
            logger.error("Not able to read properties from project.properties");
        }
        logger.debug("Returning project properties configuration file.");
        return projectConfig;
    }
    
    /**
     * this function will fetch name of configuration directory and its trust
     * store file and return the path of the same
     * 
     * @return path of cloudClient trust store file
     */
    private static Path getTrustStorePath() {
        getProjectConfig();
        // The path is the user's home directory, then the configured directory name, then the
        // configured trust store file name.
        final Path cloudClientTrustStoreFile = Paths.get(System.getProperty(USER_HOME),
                SSLCertificateService.projectConfig.getString(CLOUDCLIENT_CONFIG_DIRECTORY),
                SSLCertificateService.projectConfig.getString(CLOUDCLIENT_TRUSTSTORE_FILE));
        logger.debug("Returning path for cloudclient truststore file:");
        return cloudClientTrustStoreFile;
    }
    
    /**
     * It will load trust store certificate from user home
     * where our trusted certificate is maintain
     * 
     * @param cloudClientTrustStoreFile, path that holds trust store file for cloudclient
     * @param passphrase, password to access trust store
     * @return keyStore, cloudClientTrustStore object
     */
    private static KeyStore loadStoreTrustStore(Path cloudClientTrustStoreFile, char[] passphrase) {
        boolean alreadyExists = true;
        KeyStore keyStore = null;
        try {
            final Path configDirectory = Paths.get(System.getProperty(USER_HOME),
                    projectConfig.getString(CLOUDCLIENT_CONFIG_DIRECTORY));
            Files.createDirectories(configDirectory);
            if (!Files.exists(cloudClientTrustStoreFile)) {
                logger.debug("CloudClient truststore file does not exists, will create a new one.");
                // A freshly created file is empty and cannot be loaded as a keystore. Below, it is
                // initialised empty with load(null) and written out so later runs can load it.
                Files.createFile(cloudClientTrustStoreFile);
                alreadyExists = false;
            }
            final File file = new File(cloudClientTrustStoreFile.toFile().getCanonicalPath());
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            logger.debug("Keystore object is present now, will load cloudclient truststore file");
            if (alreadyExists) {
                logger.debug("CloudClient truststore file is freshly created, will load keystore file");
                final InputStream fileInputStream = new FileInputStream(file);
                try {
                    keyStore.load(fileInputStream, passphrase);
                } finally {
                    fileInputStream.close();
                }
            } else {
                logger.debug("CloudClient truststore file is already present, will store keystore file");
                keyStore.load(null, passphrase);
                final FileOutputStream fos = new FileOutputStream(file);
                keyStore.store(fos, passphrase);
                fos.close();
            }
        } catch (IOException ioEx) {
            logger.error("IOException while creating or reading file");
            throw new CloudClientException(ioEx.getLocalizedMessage());
        } catch (KeyStoreException ksEx) {
            logger.error("Exception occurred while creating keystore");
            throw new CloudClientException(ksEx.getLocalizedMessage());
        } catch (CertificateException cEx) {
            logger.error("CertificateException occurred while loading keystore");
            throw new CloudClientException(cEx.getLocalizedMessage());
        } catch (NoSuchAlgorithmException nsaEx) {
            logger.error("NoSuchAlgorithmException occurred while loading keystore");
            throw new CloudClientException(nsaEx.getLocalizedMessage());
        }
        logger.debug("keystore is successfully loaded with trsutstore file of cloudclient");
        // A caught exception is rethrown, so the returned store is always loaded.
        return keyStore;
    }
    
    /**
     * @param server
     * @return server
     */
    public static String getDomain(String server) {
        String host = "";
        if (!StringUtils.isEmpty(server)) {
            host = server.replaceFirst("^(https://www\\.|https://|www\\.|http://www\\.|http://|www\\.)", "");
            if (host.contains("/")) {
                host = host.substring(0, host.indexOf("/"));
            }
        }
        return host;
    }
    
    /**
     * Check for server's certificate and add it into your key store
     * @param hostType name like IAAS, vRO
     * @param server
     * @param port
     * @param promptUser flag used to check whether the user is asked to trust the certificate
     */
    public static void isServerNotCertifiedException(String hostType, String server, int port,
                                                     boolean promptUser) {
        server = getDomain(server);
        // An empty host skips the check entirely and nothing is thrown.
        if (!StringUtils.isEmpty(server) && !checkAndAddSSLCertificate(hostType, server, port, promptUser)) {
            logger.error("Certificate not trusted during request execution");
            throw new CloudClientException("authentication.certificate.not.trusted", hostType, server);
        }
    }
    
    /**
     * check if certificate should be added to truststore
     * @param hostType name like IAAS, vRO
     * @param server
     * @param port
     * @param promptUser flag used to check whether the user is asked to trust the certificate
     * @return true if certificate is added to truststore
     */
    public boolean isCertificatePresent(String hostType, String server, int port,
            boolean promptUser) {
        isServerNotCertifiedException(hostType, server, port, promptUser);
        // This either returns true or throws. It never returns false.
        return true;
    }

    /**
     * isCertificatePresent on the HTTPS port, 443, without asking the user.
     */
    public boolean isCertificatePresent(String hostType, String server) {
        return isCertificatePresent(hostType, server, 443, false);
    }
}
