/*
 * Base for services that call the IaaS web API. It fetches the IaaS session helper from the shared
 * session store and turns a paged JSON reply into a typed WapiPage. Parse errors are logged and
 * rethrown under a message key chosen by the caller.
 */
package com.vmware.cloudclient.vcac.service.iaas;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.core.output.CustomColumnFormatter;
import com.vmware.cloudclient.domain.WapiPage;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.IaaSHelper;
import com.vmware.cloudclient.vcac.utils.VcacIaasInterface;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class AbstractWapiService {
    private static final Logger logger = LoggerFactory
	    .getLogger(AbstractWapiService.class);

    @Autowired
    private VcacIaasInterface vcacClient;

    protected IaaSHelper getIaasHelper() {
	IaaSHelper iaasHelper = (IaaSHelper) SessionInfo
		.GetSessionObject("ODataIaaSSession");
	// Null means no object is stored under the IaaS session key, which is reported as not logged
	// in.
	if (iaasHelper == null) {
	    throw new CloudClientException("no.iaas.login.error");
	}

	return iaasHelper;
    }

    protected <T> WapiPage<T> jsonToWapiPage(String json, Class cType,
	    String messageKeyIfException, String... msgParamsIfException) {

	try {
	    // Builds the type WapiPage<cType> so Jackson can bind the page's element type, which a raw
	    // class token alone cannot express.
	    JavaType type = TypeFactory.defaultInstance()
		    .constructParametricType(WapiPage.class, cType);
	    return CustomColumnFormatter.mapper.readValue(json, type);
	} catch (IOException e) {
	    String errorMsg = Message.Instance.get(messageKeyIfException,
		    msgParamsIfException);

	    logger.error(errorMsg);
	    // The same key and parameters feed both the logged text and the thrown exception, with the
	    // IOException kept as its cause.
	    throw new CloudClientException(messageKeyIfException, e,
		    msgParamsIfException);
	}

    }
}
