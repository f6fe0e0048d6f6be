/*
 * Authenticates against a vRA server and keeps the resulting ConsumerService in one field.
 * getRestClient and getService use that field to build REST clients and service objects for a
 * registry endpoint type. Either authenticate or setConsumerService must come first, or those
 * calls throw a not-authenticated CloudClientException. The server used for the certificate check
 * is read from the "Cafe.Server" session property, not from the value passed to authenticate.
 * logout clears the field.
 */
package com.vmware.cloudclient.core.authentication;

import com.vmware.cafe.consumer.ConsumerService;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.security.SslCertificateTrust;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang.reflect.ConstructorUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;

@Component
public class CafeAuthentication {

    private static final Logger logger = LoggerFactory.getLogger(CafeAuthentication.class);

    private ConsumerService consumerService;

    // does not store the login info in the session - only authenticates with CAFE
    public void authenticate(String server, String username, String password, String tenant){
        logger.debug("Authenticating with CafeAuthentication: [server={}]", server);

        if (!StringUtils.startsWith(server, "https://")) {
            server = "https://" + server;
        }
        // The field is replaced before authenticating, so if authenticate throws, an
        // unauthenticated service stays stored and later REST calls fail with not.authenticated.
        consumerService = new ConsumerService(server, SslCertificateTrust.ALWAYS_TRUST);
        consumerService.authenticate(tenant, username, password);
    }

    public void setConsumerService(ConsumerService consumerService) {
        this.consumerService = consumerService;
    }

    public RestClient getRestClient(RegistryCatalog type)	{
        String server = SessionInfo.GetSessionProperty("Cafe.Server");
        // Runs a certificate check on port 443 for the session's server before any client is
        // handed out.
        SSLCertificateService.isServerNotCertifiedException("vRealize Automation", server, 443, false);
        logger.debug("CafeAuthentication getRestClient: [Host {} is trusted, success!]", server);

        // A null or unauthenticated service leads to a CloudClientException carrying the
        // "not.authenticated" key.
        if(consumerService != null && consumerService.isAuthenticated()){
            return consumerService.getRestClientByEndPointType(type);
        }
        else{
            throw new CloudClientException("not.authenticated");
        }
    }

    public<T extends AbstractService> T getService(RegistryCatalog type, Class<T> serviceClass) {
        T service = null;
        try {
            RestClient restClient = getRestClient(type);
            // This block creates service instances by passing RestClient instance to constructor
            service = (T)ConstructorUtils.invokeConstructor(serviceClass, restClient);
        } catch(HttpClientErrorException exception) {
            // HTTP 404 means the command is not supported by this vRA version.
            if(exception.getStatusCode().equals(HttpStatus.NOT_FOUND)) {
                logger.error("Command issued by user is not supported in this vRA version");
                throw new CloudClientException(Message.Instance.get("vra.command.not.supported.in.your.vra.version"));
            }
            throw exception;
        } 
        catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException exception) {
            logger.error("Unable to create Service class of type {}", serviceClass);
            // The localized request failure text is joined with the reflection error's detail and
            // the cause is kept.
            String result = Message.Instance.get("vra.unable.to.process.request") + " " + exception.getLocalizedMessage();
            throw new CloudClientException(result, exception);
        }
        
        return service;
    }

    public void logout() {
        // After this, getRestClient and getService throw not.authenticated until authenticate or
        // setConsumerService runs again.
        this.consumerService = null;
    }

}
