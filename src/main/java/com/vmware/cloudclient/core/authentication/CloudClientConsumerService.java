/*
 * Signs a user in against an SSO token service reached through the Cafe server and keeps the
 * resulting holder-of-key SAML token for later REST calls. authenticate generates a user
 * certificate and calls getCustomStsAdapter, which stores the STS URL, tenant and SSL certificate
 * in fields. customAcquireHokToken then builds the token service from those fields, which requires
 * fetching the tenant's IdP metadata to learn its signing certificate. getUserAuthentication hands
 * out the stored authentication only while its token is valid, and the REST client methods go
 * through it.
 */
package com.vmware.cloudclient.core.authentication;

import com.vmware.cafe.consumer.ConsumerService;
import com.vmware.cloudclient.plugins.utils.StringInfo;
import com.vmware.identity.websso.client.IDPConfiguration;
import com.vmware.identity.websso.client.SingleLogoutService;
import com.vmware.identity.websso.client.SingleSignOnService;
import com.vmware.vcac.authentication.saml.support.SsoUtils;
import com.vmware.vcac.authentication.sso.client.SsoAuthentication;
import com.vmware.vcac.authentication.sts.STSAdapter;
import com.vmware.vcac.authentication.sts.STSAdapterException;
import com.vmware.vcac.authentication.sts.STSAdapterImpl;
import com.vmware.vcac.core.componentregistry.rest.client.RestClientEndPointFactory;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.authentication.Authentication;
import com.vmware.vcac.platform.security.CertificateHandle;
import com.vmware.vcac.platform.security.CertificateUtil;
import com.vmware.vcac.platform.security.ICertificateStore;
import com.vmware.vcac.platform.security.InMemoryCertificateStore;
import com.vmware.vcac.platform.security.SslCertificateTrust;
import com.vmware.vcac.platform.security.support.MetadataParseUtil;
import com.vmware.vcac.platform.service.config.ComponentRegistryConnectionInfoConsumerImpl;
import com.vmware.vcac.platform.util.XmlUtil;
import com.vmware.vim.sso.client.DefaultSecurityTokenServiceFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.exception.AuthenticationFailedException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.http.ResponseEntity;
import org.springframework.util.Assert;
import org.springframework.web.client.RestTemplate;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CloudClientConsumerService  extends ConsumerService {
	/**
	 * Holds the certificates generated per user by authenticate; their private keys sign the
	 * holder-of-key token requests.
	 */
	private final ICertificateStore certificateStore = new InMemoryCertificateStore();
	private SsoAuthentication authentication;
	private X509Certificate sslCertificate;
	private URL stsServiceUrl;
	private String tenant;
	/**
	 * Counted in days, since createHokTokenSpec converts it with TimeUnit.DAYS, so 90 gives 90 ×
	 * 86400 = 7,776,000 seconds.
	 */
	public static final long   DEFAULT_TOKEN_LIFETIME  = 90L;
	private long tokenLifetime     = DEFAULT_TOKEN_LIFETIME;
	/**
	 * Taken from the Cafe.Server session property and inserted into both the STS URL and the IdP
	 * metadata URL paths.
	 */
	private String uniqueId;
	
	public CloudClientConsumerService(String baseVcacUrl, SslCertificateTrust sslCertificateTrust) {
		super(new RestClientEndPointFactory(new ComponentRegistryConnectionInfoConsumerImpl(baseVcacUrl,
				sslCertificateTrust)));
		// Read once at construction, so the Cafe.Server session property must already be set when
		// this service is created.
		uniqueId = StringInfo.getClientIdFromSaaSUrl(SessionInfo.GetSessionProperty("Cafe.Server"));
	}

	/**
	 * This constructor also sets uniqueId from the Cafe.Server session property, as both SSO URLs are built with it.
	 */
	public CloudClientConsumerService(RestClientEndPointFactory restClientEndPointFactory) {
		super(restClientEndPointFactory);
		uniqueId = StringInfo.getClientIdFromSaaSUrl(SessionInfo.GetSessionProperty("Cafe.Server"));
	}
	
	/**
	 * Calls getCustomStsAdapter first for its side effects, then customAcquireHokToken, which
	 * depends on those fields. Blank arguments fail the Assert checks with
	 * IllegalArgumentException before any network call.
	 */
	@Override
    public Authentication authenticate(String tenant, String username, String password) {
    	Assert.hasText(tenant, "'tenant' must not be empty.");
        Assert.hasText(username, "'username' must not be empty.");
        Assert.hasText(password, "'password' must not be empty.");
		CertificateHandle userCertificate = CertificateUtil.generateCertificate(username, certificateStore);
		try {
			// The returned adapter is discarded; the call is made only to set stsServiceUrl,
			// tenant and sslCertificate.
			getCustomStsAdapter(tenant); 
			SamlToken hokToken = customAcquireHokToken(username, password, userCertificate);
			authentication = new SsoAuthentication(hokToken, userCertificate.getPrivateKey());
		} catch (MalformedURLException e) {
			// A malformed STS URL yields null instead of an exception, while token failures from
			// customAcquireHokToken propagate as runtime exceptions.
			e.printStackTrace();
			return null;
		}
		return authentication;
	}

	/**
	 * A rejected login from the SSO client is rethrown as the vcac AuthenticationFailedException,
	 * and any other failure, including a metadata fetch error, is rethrown as STSAdapterException.
	 */
	public SamlToken customAcquireHokToken(String subject, String password, CertificateHandle certificateHandle)
     {
        try
        {
/* Uses createCustomSolutionTokenService, which builds the SecurityTokenService from 
the STS URL, tenant and sslCertificate set by getCustomStsAdapter. */
        	SecurityTokenService solutionTokenService = createCustomSolutionTokenService(certificateHandle);
            SamlToken samlToken = solutionTokenService.acquireToken(subject, password, createHokTokenSpec());
 
            return samlToken;
        }
        catch (AuthenticationFailedException e)
        {
            throw new com.vmware.vcac.authentication.sts.AuthenticationFailedException(e);
        }
        catch (Exception e)
        {
            throw new STSAdapterException(e);
        }        
     }
	
	/**
	 * Builds the path as host, then /ssoapi/, the uniqueId, /websso/SAML2/Metadata and finally the
	 * tenant, fetches it with the given template, and parses the body as SAML metadata.
	 */
	IDPConfiguration getIdPConfiguration(String webSsoHost, String tenantUrl, RestTemplate webssoTemplate) {
		try {
			String url = String.format("https://%s/ssoapi/%s%s/%s", webSsoHost, uniqueId             		
            		, "/websso/SAML2/Metadata", tenantUrl);
            // Passes 443 as the default port for the metadata URL.
            url        = StringInfo.addDefaultPortIfMissing(url, "443");
            URI uri	   = new URI(url);
            ResponseEntity<String> entity = webssoTemplate.getForEntity(uri, String.class);
            return getIdPConfigurationFromMetadata(tenantUrl, entity.getBody());
        } catch (URISyntaxException e) {
        	// A host or tenant that cannot form a URI is reported as IllegalArgumentException with
        	// the cause kept.
        	throw new IllegalArgumentException("Invalid SSO host or tenant URL.", e);
        }
	}
	
	/**
	 * The alias is set from the caller's value after parsing, so it is the tenant name, not
	 * anything read from the XML. Unparseable XML becomes IllegalArgumentException without the
	 * IOException cause.
	 */
	public IDPConfiguration getIdPConfigurationFromMetadata(String alias, String metadata) {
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

	private IDPConfiguration getIdPConfigurationFromMetadataDocument(Element rootElement) {
		// Only the first EntityDescriptor in the document is used.
		NodeList entNodes = rootElement.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:metadata", "EntityDescriptor");
		Element entityEle = (Element)entNodes.item(0);
		return importIdPEntity(entityEle);
	}

	private IDPConfiguration importIdPEntity(Element entity) {
		String entityID = entity.getAttribute("entityID");
		NodeList idpList = entity.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:metadata","IDPSSODescriptor");
		// A metadata entity without an IDPSSODescriptor is rejected; when several exist, only the
		// first is imported.
		if (idpList.getLength()==0) {
			throw new IllegalArgumentException("Cannot find IdP descriptor in the metadata document.");
		} 
		Element idpSSOEle = (Element)idpList.item(0);
		return importIdPSsoDescriptor(idpSSOEle, entityID);
	
	}

	private IDPConfiguration importIdPSsoDescriptor(Element idpSsoEle, String entityID) {
		// This certificate becomes the IdP signing certificate that
		// createCustomSolutionTokenService trusts for issued tokens.
		X509Certificate certificate = MetadataParseUtil.parseCertificate(idpSsoEle, true);
		List<String> nameIDFormats = MetadataParseUtil.parseNameIdFormats(idpSsoEle);
		List<SingleSignOnService> ssoServices = MetadataParseUtil.parseSsoServices(idpSsoEle);
		List<SingleLogoutService> sloServices = MetadataParseUtil.parseSloServices(idpSsoEle);
		// The entityID is passed for both of the first two constructor arguments.
		IDPConfiguration retval =  new IDPConfiguration(entityID, entityID, certificate, 
				nameIDFormats, ssoServices, sloServices);
		return retval;
	
	}

	/*The following method is to be used to create a SecurityTokenService instance
	using the STS URL, tenant and sslCertificate set by getCustomStsAdapter,
	which are available only after that method has been called. */
	private SecurityTokenService createCustomSolutionTokenService(CertificateHandle solutionCertHandle)
     {
         // With no certificate handle the service is built without holder-of-key settings;
         // otherwise the user's private key and certificate are used and no secret key is given.
         SecurityTokenServiceConfig.HolderOfKeyConfig hokConfig = (solutionCertHandle == null) ? 
        		 null :
        			 new SecurityTokenServiceConfig.HolderOfKeyConfig(
                         solutionCertHandle.getPrivateKey(),
                         solutionCertHandle.getCertificate(),
                         null);  // secretKey        
            
        // The same SSO endpoint SSL certificate is trusted for the STS connection and, through
        // CustomSecureClientHttpRequestFactory, for the metadata fetch.
        X509Certificate[] sslCertificates = new X509Certificate[] { sslCertificate };
        SecurityTokenServiceConfig.ConnectionConfig connectionConfig =
                new SecurityTokenServiceConfig.ConnectionConfig(stsServiceUrl,
                		sslCertificates, null); // proxy          
                
        CustomRestTemplate restTemplate = new CustomRestTemplate( new CustomSecureClientHttpRequestFactory(sslCertificate));
        // getPort returns -1 when the URL has no explicit port, so the port suffix is appended
        // only when one was given.
        IDPConfiguration idpConfig = getIdPConfiguration(stsServiceUrl.getHost()
        		+ (stsServiceUrl.getPort() == -1 ? "" : ":" + stsServiceUrl.getPort()), tenant, restTemplate);
        // The IdP signing certificate from the metadata is the only certificate trusted to
        // validate tokens.
        X509Certificate[] trustedCertificates = new X509Certificate[] { idpConfig.getSigningCertificate() };
            
        //create SecurityTokenServiceConfig object with the above parameters
        SecurityTokenServiceConfig serviceConfig =
                new SecurityTokenServiceConfig(connectionConfig,
                		trustedCertificates, // trusted certificates
                		null, // trusted secret key
                		hokConfig); // holder-of-key configuration
            
        return DefaultSecurityTokenServiceFactory.getSecurityTokenService(serviceConfig);
    }

	@Override
	public Authentication getUserAuthentication() {
		// Before a successful authenticate the field is null, so every REST client request fails
		// here.
		if (authentication == null) {
			throw new IllegalStateException(
					"Authentication not provided. Refer to ConsumerService.authenticate(tenant, username, password) to authenticate.");
		}
		// An expired token is rejected rather than renewed, so callers must authenticate again.
		if (!SsoUtils.isValid(authentication.getHoKToken(), 0L)) {
			throw new IllegalStateException("Authentication session expired.");
		}
		return authentication;
	}

	@Override
	public RestClient getRestClientByEndPointType(RegistryCatalog registryCatalog) {
		// Resolves the registry's default endpoint type and delegates to the string overload.
		return getRestClientByEndPointType(registryCatalog.getDefaultEndPointTypeId());
	}

	public RestClient getRestClientByEndPointType(String endPointType) {
		// getUserAuthentication runs on each call, so an unauthenticated or expired session throws
		// before a client is built.
		return getRestClientEndPointFactory().getDefaultRestClientByEndPointType(endPointType, getUserAuthentication());
	}

	private TokenSpec createHokTokenSpec()
	{
	   // Requests a renewable token that may be delegated, lasting tokenLifetime days.
	   return new TokenSpec.Builder(TimeUnit.DAYS.toSeconds(tokenLifetime))
	                       .renewable(true)
	                       .delegationSpec(new TokenSpec.DelegationSpec(true, null))
	                       .createTokenSpec();
	}
	
	public STSAdapter getCustomStsAdapter(String tenantId) throws MalformedURLException {
		   // Sets the three fields that createCustomSolutionTokenService reads; the SSL
		   // certificate comes from the SSO endpoint of the component registry.
		   sslCertificate = getSsoEndpoint().getDefaultSslCertificate();
		   String server    = SessionInfo.GetSessionProperty("Cafe.Server");
		   server    = StringInfo.getHostSegmentFromUrl(server);
		   String ssoUrl = String.format("%s/ssoapi/%s/", server, uniqueId);
		   System.out.println(ssoUrl);
		// Throws MalformedURLException if the host segment plus the /ssoapi/ path is not a valid
		// URL; authenticate turns this into a null result.
		stsServiceUrl = new URL(ssoUrl);
		tenant = tenantId;
	
		return new STSAdapterImpl(stsServiceUrl, tenantId, sslCertificate);
	}
}
