package com.vmware.cloudclient.vcac.service.cafe;

import com.vmware.cafe.consumer.ConsumerService;
import com.vmware.cloudclient.core.authentication.CafeAuthentication;
import com.vmware.cloudclient.core.authentication.SSLCertificateService;
import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.core.service.VersionService;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.CafeEndpointHelper;
import com.vmware.cloudclient.plugins.utils.IaaSHelper;
import com.vmware.vcac.core.componentregistry.rest.client.service.RegistryService;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;

import java.lang.reflect.InvocationTargetException;
import java.util.UUID;

import org.apache.commons.lang.reflect.ConstructorUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * AbstractCafeService - Abstract base class for all cafe service classes.
 */

public abstract class AbstractCafeService {
    
    private static final Logger logger =
            LoggerFactory.getLogger(AbstractCafeService.class);
    
    protected static final String DATA_SERVICE_URL = "data-service";
    
    //vRA version 6.2
    private static final String VRA_VERSION_62 = "6.2";
    
    
    @Autowired
    private VersionService versionService;
    
    @Autowired
    protected CafeAuthentication cafeAuthentication;
    
    /**
     * Method is designed to return true if the session established is with a
     * vRA 6.2 server
     *
     * @throws CloudClientException - if no version is returned
     */
    public boolean isvRA62(){

    	//fetch 'vRA version' by making a vra version call
        if(versionService.getCafeVersion()==null || versionService.getCafeVersion().equals("")) {
            // A null or empty version is an error, not "not 6.2", so the command is aborted.
            logger.error(Message.Instance.get("vra.version.get.error.unable.to.run.command"));
            throw new CloudClientException("vra.version.get.error.unable.to.run.command");
           
        } else if(versionService.getCafeVersion().startsWith(VRA_VERSION_62)) {
        	// This is a prefix match, so any "6.2.x" version string counts as 6.2.
        	return true;        	
        } else {
        	return false;
        }    	
    	
    }
    

    
    /**
     * Returns the existing cafe connection. It is established during user
     * login.
     * @return CafeEndpointHelper - CafeEndpoint containing all existing service
     *         instances.
     */
    protected CafeEndpointHelper getCafeInterface() {
        // Looks up the object stored at login under "CafeSSOSession". Unlike getIaasHelper, there
        // is no null check here.
        return (CafeEndpointHelper) SessionInfo
                .GetSessionObject("CafeSSOSession");
    }
    
    /**
     * Returns the IaasHelper object that is part of the session.
     * @return IaasHelper
     */
    protected IaaSHelper getIaasHelper()
    {
        IaaSHelper iaasHelper = (IaaSHelper) SessionInfo
                    .GetSessionObject("ODataIaaSSession");
        // A missing IaaS session is reported as a login error instead of being returned as null.
        if (iaasHelper == null)
        {
            throw new CloudClientException("no.iaas.login.error");
        }
        return iaasHelper;
    }
    
    /**
     * Returns the tenant id that is part of the session.
     * @return String - containing the tenant
     */
    protected String getTenant()
    {
        return SessionInfo.GetSessionProperty("Cafe.Tenant");
    }
    
    /**
     * Returns the consumer service. It is used to fetch instances of
     * the RestClients and create subclients.
     * @return ConsumerService
     */
    private ConsumerService getConsumerService() {
        return getCafeInterface().consumerService;
    }
    
    /**
     * Returns a service instance.
     * @param <T> - An AbstractService instance
     * @param type - for which the Service instance is needed.
     * @param serviceClass -
     *            Class to create an instance of service
     * @return T- Service Instance created
     */
    protected <T extends AbstractService> T getService(
            RegistryCatalog type, Class<T> serviceClass) {
        // Invoke AuthCertificateCallback to check if this certificate is
        // trusted
        String server = SessionInfo.GetSessionProperty("Cafe.Server");
        // The certificate of the session's Cafe server is checked every time before a service is
        // handed out.
        SSLCertificateService.checkCertificateFromService("vRealize Automation",
                server);
        logger.debug("AbstractService getService: [Host {} is trusted, success!]",
                server);
        return cafeAuthentication.getService(type, serviceClass);
    }
    
    /**
     * Method returns a service instance built on a Rest Client sub client for
     * the given vCAC product/module endpoint type.
     * @param endPointType - Extension type like (IAAS_SERVICE)
     * @param serviceClass - Class to create an instance of service
     * @param subClient - Sub client (service - Supporting vRA Functionality
     *            like startservice(), shutdown() ,etc...)
     * @return T - Service instance created on the sub client
     */
    protected <T extends AbstractService> T getService(
            RegistryCatalog endPointType, Class<T> serviceClass,
            String subClient) {
        T service = null;
        try {
            // Invoke AuthCertificateCallback to check if this certificate is
            // trusted
            String server = SessionInfo.GetSessionProperty("Cafe.Server");
            SSLCertificateService.checkCertificateFromService(
                    "vRealize Automation", server);
            logger.debug(
                    "AbstractService getService: [Host {} is trusted, success!]",
                    server);
            // The sub client is derived from the endpoint's client. serviceClass needs a
            // constructor that accepts a RestClient, or the reflective call below fails.
            RestClient restClient = getConsumerService()
                    .getRestClientByEndPointType(endPointType)
                    .createSubClient(subClient);
    
            // creating dynamic instance for given service class.
            service = (T) ConstructorUtils.invokeConstructor(serviceClass,
                    restClient);
        } catch (HttpClientErrorException exception) {
            // A 404 means this endpoint does not exist on the connected vRA version, and it is
            // reported that way.
            if (exception.getStatusCode().equals(HttpStatus.NOT_FOUND)) {
                logger.error(
                        "Command issued by user is not supported in this vRA version");
                throw new CloudClientException(Message.Instance
                        .get("vra.command.not.supported.in.your.vra.version"));
            }
            throw exception;
        } catch (NoSuchMethodException
                | IllegalAccessException
                | InvocationTargetException
                | InstantiationException exception) {
            // Reflection failures are rethrown with the original exception kept as the cause.
            logger.error("Unable to create Service class of type {}",
                    serviceClass);
            String result =
                    Message.Instance.get("vra.unable.to.process.request") + " "
                            + exception.getLocalizedMessage();
            throw new CloudClientException(result, exception);
        }
        return service;
    }
    
    /**
     * Method returns array of strings separated by ","
     * @param input - string contaning key value pairs
     * @return String array of key values
     */
    protected String[] getKeyValuePairs(String input) {
        // Splits only on commas outside single quotes: the lookahead requires an even number of
        // quotes after the comma. For "a='x,y',b=2" this gives "a='x,y'" and "b=2". A null input
        // throws.
        String[] result = input.split(",(?=([^']*'[^']*')*[^']*$)");
        for (int counter = 0; counter < result.length; counter++) {
            // Quotes are stripped after splitting, so the example yields "a=x,y" and "b=2". A
            // value cannot keep a literal quote.
            result[counter] = result[counter].replace("'", "");
        }
        return result;
    }
    
    /**
     * @param paramName - the parameter that came from the user and that has to
     *            be a GUID
     * @param paramValue - the value of the parameter
     * @throws CloudClientException if paramValue is not a valid GUID string
     */
    public void validateGuidParam(String paramName, String paramValue) {
        try {
            // A null value throws NullPointerException, which is not converted to
            // CloudClientException here.
            UUID.fromString(paramValue);
        } catch (IllegalArgumentException iae) {
            throw new CloudClientException(
                    Message.Instance.get("vra.invalid.guid", paramName));
        }
    }
    
    /**
     * Method returns Rest Client object for the specified service type.
     * @param serviceType - Registry product service type.
     */
    protected RestClient getRestClientForService(String serviceType) {
        // Invoke AuthCertificateCallback to check if this certificate is
        // trusted
        String server = SessionInfo.GetSessionProperty("Cafe.Server");
        SSLCertificateService.checkCertificateFromService("vRealize Automation",
                server);
        logger.debug( // NOSONAR -- Duplication is ok because it's in a different
                      // context.
                "AbstractCafeService getRestClientForService: [Host {} is trusted, success!]",
                server);
        // The certificate check above runs before the client is returned, as in getService.
        return getConsumerService().getDefaultRestClientForService(serviceType);
    }

	/**
	 * @return the registryService
	 */
	protected RegistryService getRegistryService() {
		// A new RegistryService is built on every call. It uses the component-registry client with
		// the consumer service's user authentication.
		RestClient crClient = getCafeInterface().getRestClientEndPointFactory().getComponentRegistryRestClient(getConsumerService().getUserAuthentication());
		RegistryService rs = new RegistryService(crClient);
		return rs;
	}
}
