/*
 * Obtains SAML tokens from an STS, either by certificate (holder-of-key) or by username and
 * password (bearer), and wraps the STS client's exceptions into this codebase's own exception
 * types. Each public token method builds a fresh STS client through createSolutionTokenService.
 * That client pins the configured SSL certificate and trusts the signing certificate of the IdP.
 * The IdP's settings come from SAML 2.0 metadata, which getIdPConfiguration loads and then parses
 * step by step into an IDPConfiguration. The field uniqueId and the token lifetime are shared by
 * every call, so set them before requesting tokens.
 */
package com.vmware.cloudclient.core.authentication;

import com.vmware.identity.websso.client.IDPConfiguration;
import com.vmware.identity.websso.client.SingleLogoutService;
import com.vmware.identity.websso.client.SingleSignOnService;
import com.vmware.vcac.authentication.saml.support.SsoUtils;
import com.vmware.vcac.authentication.sts.STSAdapterException;
import com.vmware.vcac.platform.rest.RestTemplateIpv6;
import com.vmware.vcac.platform.security.CertificateHandle;
import com.vmware.vcac.platform.security.SecureClientHttpRequestFactory;
import com.vmware.vcac.platform.security.support.MetadataParseUtil;
import com.vmware.vcac.platform.util.XmlUtil;
import com.vmware.vim.sso.client.DefaultSecurityTokenServiceFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.exception.AuthenticationFailedException;
import com.vmware.vim.sso.client.exception.CertificateValidationException;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.client.exception.RequestExpiredException;
import com.vmware.vim.sso.client.exception.ServerCommunicationException;
import com.vmware.vim.sso.client.exception.ServerSecurityException;
import com.vmware.vim.sso.client.exception.SsoException;
import com.vmware.vim.sso.client.exception.TimeSynchronizationException;
import com.vmware.vim.sso.client.exception.TokenRequestRejectedException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.web.client.RestTemplate;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is used to construct from configuration arguments such as certificates etc.
 */


public class CustomSTSAdapterImpl{
    
	/**
	 * Default lifetime in days; 90 days becomes 7,776,000 seconds through TimeUnit.DAYS.toSeconds.
	 */
	public static final long DEFAULT_TOKEN_LIFETIME = 90L;
    /**
     * 5 minutes, or 300 seconds, used only for the bearer token from acquireToken.
     */
    private static final long DEFAULT_BEARER_LIFETIME_SECONDS = TimeUnit.MINUTES.toSeconds(5);

    /**
     * Read by every certificate-based method and by createHokTokenSpec; it is not read for bearer
     * tokens.
     */
    private long tokenLifetime = DEFAULT_TOKEN_LIFETIME; // in days

    private URL stsServiceUrl = null;
    private RestTemplate webssoTemplate = null;
    private String tenant = null;
    private X509Certificate sslCertificate = null;
    /**
     * Inserted as-is into the metadata URL path; left null, String.format writes the text "null"
     * there.
     */
    public String uniqueId=null;
    
    /**
     * Shared constructor; the public ones build the RestTemplate from the same certificate that is
     * stored for the STS connection.
     */
    private CustomSTSAdapterImpl(URL stsServiceUrl, String tenant, RestTemplate webssoTemplate, X509Certificate sslCertificate){
    	this.stsServiceUrl = stsServiceUrl;
        this.tenant = tenant;
        this.webssoTemplate = webssoTemplate;
        this.sslCertificate = sslCertificate;
    }
    
    public CustomSTSAdapterImpl(URL stsServiceUrl, String tenant, X509Certificate x509Certificate){
        this(stsServiceUrl, tenant, new RestTemplateIpv6(new SecureClientHttpRequestFactory(x509Certificate)), x509Certificate);
    }

    public CustomSTSAdapterImpl(URL stsServiceUrl, String tenant, CertificateHandle sslCertHandle){
        this(stsServiceUrl, tenant, new RestTemplateIpv6(new SecureClientHttpRequestFactory(sslCertHandle)), sslCertHandle.getCertificate());
    }


    public long getTokenLifetime() {
        return tokenLifetime;
    }

    public void setTokenLifetime(long tokenLifetime) {
        this.tokenLifetime = tokenLifetime;
    }
    
    
    /**
     * Requests a token by certificate alone with the configured lifetime. STS
     * AuthenticationFailedException becomes this codebase's AuthenticationFailedException, and the
     * listed STS errors become STSAdapterException.
     */
    public SamlToken acquireSolutionToken(CertificateHandle solutionCertHandle) {
        try {
            SecurityTokenService securityTokenService = createSolutionTokenService(solutionCertHandle);

            return securityTokenService.acquireTokenByCertificate(
                    new TokenSpec.Builder(SsoUtils.computeTokenLifetime(TimeUnit.DAYS.toSeconds(tokenLifetime))).createTokenSpec()
            );
        } catch (AuthenticationFailedException e) {
            throw new com.vmware.vcac.authentication.sts.AuthenticationFailedException(e);
        } catch (com.vmware.vim.sso.client.exception.InternalError | ServerCommunicationException | ServerSecurityException | RequestExpiredException | TimeSynchronizationException | InvalidTokenException | TokenRequestRejectedException | CertificateValidationException e) {
            throw new STSAdapterException(e);
        }
    }
    
    
    public SamlToken acquireActAsToken(SamlToken bearerToken, CertificateHandle certificateHandle) {
        try {
            SecurityTokenService securityTokenService = createSolutionTokenService(certificateHandle);

            TokenSpec hokTokenSpec = new TokenSpec.Builder(SsoUtils.computeTokenLifetime(TimeUnit.MINUTES.toSeconds(5)))
                    .delegationSpec(new TokenSpec.DelegationSpec(bearerToken, true))
                    .renewable(true)
                    .createTokenSpec();

            SamlToken samlToken = securityTokenService.acquireTokenByCertificate(hokTokenSpec);
            return securityTokenService.renewToken(samlToken, SsoUtils.computeTokenLifetime(TimeUnit.DAYS.toSeconds(tokenLifetime)));
        } catch (AuthenticationFailedException e) {
            throw new com.vmware.vcac.authentication.sts.AuthenticationFailedException(e);
        } catch (com.vmware.vim.sso.client.exception.InternalError | ServerCommunicationException | ServerSecurityException | RequestExpiredException | TimeSynchronizationException | InvalidTokenException | TokenRequestRejectedException | CertificateValidationException e) {
            throw new STSAdapterException(e);
        }
    }
    
    /**
     * Renews an existing holder-of-key token to the configured lifetime, signing with the given
     * certificate's key.
     */
    public SamlToken renewHoKToken(SamlToken hokToken, CertificateHandle certificateHandle) {
        try {
            SecurityTokenService securityTokenService = createSolutionTokenService(certificateHandle);
            return securityTokenService.renewToken(hokToken, SsoUtils.computeTokenLifetime(TimeUnit.DAYS.toSeconds(tokenLifetime)));
        } catch (AuthenticationFailedException e) {
            throw new com.vmware.vcac.authentication.sts.AuthenticationFailedException(e);
        } catch (com.vmware.vim.sso.client.exception.InternalError | ServerCommunicationException | ServerSecurityException | RequestExpiredException | TimeSynchronizationException | InvalidTokenException | TokenRequestRejectedException | CertificateValidationException e) {
            throw new STSAdapterException(e);
        }
    }
    
    public SamlToken acquireHokToken(String subject, String password, CertificateHandle certificateHandle) {
        try {
        	// Sets a JVM-wide system property before the connection is made, so SNI stays off for
        	// TLS connections later opened in the same JVM too.
        	System.setProperty("jsse.enableSNIExtension", "false");
            SecurityTokenService securityTokenService = createSolutionTokenService(certificateHandle);
            // Username and password authenticate, while the certificate handle makes the STS bind
            // the token to that key.
            SamlToken samlToken = securityTokenService.acquireToken(subject, password, createHokTokenSpec());
            
            return samlToken;
        } catch (AuthenticationFailedException e) {
            throw new com.vmware.vcac.authentication.sts.AuthenticationFailedException(e);
        } catch (com.vmware.vim.sso.client.exception.InternalError | ServerCommunicationException | ServerSecurityException | RequestExpiredException | TimeSynchronizationException | InvalidTokenException | TokenRequestRejectedException | CertificateValidationException e) {
        	// Prints the stack trace to standard error before wrapping; authentication failures
        	// take the branch above and are not printed.
        	e.printStackTrace();
            throw new STSAdapterException(e);
        }
    }

    public SamlToken acquireToken(String subject, String password) {
        try {
            // Passing null leaves the holder-of-key config null, so the STS client requests a
            // bearer token.
            SecurityTokenService securityTokenService = createSolutionTokenService(null);
            TokenSpec tokenSpec = new TokenSpec.Builder(DEFAULT_BEARER_LIFETIME_SECONDS)
                    .delegationSpec(new TokenSpec.DelegationSpec(true))
                    .createTokenSpec();

            return securityTokenService.acquireToken(subject, password, tokenSpec);
        } catch (SsoException e) {
            throw new STSAdapterException(e);
        }
    }

    /**
     * Renewable and delegable token spec with no delegate named; its lifetime is the raw day count
     * in seconds, not passed through SsoUtils.computeTokenLifetime.
     */
    private TokenSpec createHokTokenSpec() {
        return new TokenSpec.Builder(TimeUnit.DAYS.toSeconds(tokenLifetime))
                .renewable(true)
                .delegationSpec(new TokenSpec.DelegationSpec(true, null))
                .createTokenSpec();
    }

    
    /**
     * Builds a new STS client on each call with no caching, and each call also reloads and
     * reparses the IdP metadata. Token signatures are trusted only if they match the signing
     * certificate from the metadata.
     */
    private SecurityTokenService createSolutionTokenService(CertificateHandle solutionCertHandle){
        SecurityTokenServiceConfig.HolderOfKeyConfig hokConfig = solutionCertHandle != null ? new SecurityTokenServiceConfig.HolderOfKeyConfig(
                solutionCertHandle.getPrivateKey(),
                solutionCertHandle.getCertificate(),
                null
        ) : null;
        X509Certificate[] sslCertificates = new X509Certificate[]{sslCertificate};
        SecurityTokenServiceConfig.ConnectionConfig connectionConfig = new SecurityTokenServiceConfig.ConnectionConfig(stsServiceUrl, sslCertificates, null);
        
        // URL.getPort returns -1 when the URL has no explicit port, which yields "host:-1";
        // getIdPConfiguration strips that suffix.
        IDPConfiguration idpConfig = getIdPConfiguration(stsServiceUrl.getHost() + ":" + stsServiceUrl.getPort(), tenant, webssoTemplate);
        X509Certificate[] trustedCertificates = new X509Certificate[]{idpConfig.getSigningCertificate()};
        SecurityTokenServiceConfig serviceConfig = new SecurityTokenServiceConfig(connectionConfig, trustedCertificates, null, hokConfig);
        
       return DefaultSecurityTokenServiceFactory.getSecurityTokenService(serviceConfig);
    }
    
    
    IDPConfiguration getIdPConfiguration(String webSsoHost, String tenantUrl, RestTemplate webssoTemplate) {

        try {
            // Throws URISyntaxException
        	webSsoHost = webSsoHost.replace(":-1", "");
        	System.out.println("webssoHost: " + webSsoHost);
        	String metadataPath = "/websso/SAML2/Metadata";
        	String url = String.format("https://%s/ssoapi/%s%s/%s", webSsoHost, uniqueId, metadataPath, tenantUrl);
        	System.out.println("SSO Url=>"+url);
        	new URI(url);
        	
        	String metadata = null;
    		try {
    			// The metadata comes from a fixed local path decoded with the platform default
    			// charset; the URL built above is only printed and validated.
    			metadata = readFile("/Users/example-user/Downloads/metadata.xml", Charset.defaultCharset());
    		} catch (IOException e) {
    			throw new IllegalStateException("Cannot read IdP metadata.", e);
    		}
        	return getIdPConfigurationFromMetadata(tenantUrl, metadata);    
            
    	} catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid SSO host or tenant URL.", e);
        }
    }
    
    
    /**
     * Reads the whole file into memory at once and decodes it with the given charset.
     */
    String readFile(String path, Charset encoding) throws IOException {
      byte[] encoded = Files.readAllBytes(Paths.get(path));
      return new String(encoded, encoding);
    }
    
    /**
     * The alias is the tenant passed in; a parse failure becomes IllegalArgumentException with no
     * cause attached.
     */
    public IDPConfiguration getIdPConfigurationFromMetadata(String alias, String metadata){
        Element doc;
        try {
            doc = XmlUtil.parseXml(metadata);
        } catch (IOException e) {
            throw new IllegalArgumentException("IdP metadata is not valid XML.");
        }
        IDPConfiguration retval = getIdPConfigurationFromMetadataDocument(doc);
        retval.setAlias(alias);
        return retval;
        
    }

     private IDPConfiguration getIdPConfigurationFromMetadataDocument(Element rootElement){
        NodeList entNodes = rootElement.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:metadata", "EntityDescriptor");
        // Accepts either a root that is itself an EntityDescriptor or a wrapper holding one,
        // taking the first match; if there is neither, entityEle is null.
        Element entityEle = "urn:oasis:names:tc:SAML:2.0:metadata".equals(rootElement.getNamespaceURI())
                && "EntityDescriptor".equals(rootElement.getLocalName()) ? rootElement : (Element) entNodes.item(0);
        return importIdPEntity(entityEle);
    }

     
     private IDPConfiguration importIdPEntity(Element entity){
        String entityID = entity.getAttribute("entityID");
        NodeList idpList = entity.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:metadata", "IDPSSODescriptor");
        // The entity must contain at least one IDPSSODescriptor, and only the first one is used.
        if(idpList.getLength() == 0){
            throw new IllegalArgumentException("Cannot find IdP descriptor in the metadata document.");
        }
        Element idpSSOEle = (Element) idpList.item(0);
        return importIdPSsoDescriptor(idpSSOEle, entityID);
    }    
     
     
      private IDPConfiguration importIdPSsoDescriptor(Element idpSsoEle, String entityID){
        X509Certificate certificate = MetadataParseUtil.parseCertificate(idpSsoEle,true);
        List<String> nameIDFormats = MetadataParseUtil.parseNameIdFormats(idpSsoEle);
        List<SingleSignOnService> ssoServices = MetadataParseUtil.parseSsoServices(idpSsoEle);
        List<SingleLogoutService> sloServices = MetadataParseUtil.parseSloServices(idpSsoEle);

        // The entityID fills both of the first two constructor arguments, alongside the signing
        // certificate, NameID formats, and sign-on and logout endpoints read from the descriptor.
        IDPConfiguration retval = new IDPConfiguration(entityID, entityID, certificate, nameIDFormats, ssoServices, sloServices);
        return retval;
    }    
     
     
   

    /**
     * Exchanges a delegatable token for a new one exactly as the caller's TokenSpec describes,
     * mapping errors the same way as acquireSolutionToken.
     */
    public SamlToken acquireDelegateToken(SamlToken delegatableToken, CertificateHandle certificateHandle, TokenSpec tokenSpec){
        try {
            SecurityTokenService securityTokenService = createSolutionTokenService(certificateHandle);
            return securityTokenService.acquireTokenByToken(delegatableToken,tokenSpec);
        } catch (AuthenticationFailedException e) {
            throw new com.vmware.vcac.authentication.sts.AuthenticationFailedException(e);
        } catch (com.vmware.vim.sso.client.exception.InternalError | ServerCommunicationException | ServerSecurityException | RequestExpiredException | TimeSynchronizationException | InvalidTokenException | TokenRequestRejectedException | CertificateValidationException e) {
            throw new STSAdapterException(e);
        }
    }


}
