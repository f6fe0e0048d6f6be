/*
 * Supplies subclasses with the session's vCO REST client: it reads the server from the session
 * properties, runs a certificate check on that server, and then returns the client object stored
 * under the vCO session name.
 */
package com.vmware.cloudclient.vco.service;

import com.vmware.cloudclient.core.authentication.SSLCertificateService;
import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.vco.authentication.VCOAuthentication;
import com.vmware.cloudclient.vco.utils.VCOClient;
import com.vmware.cloudclient.vco.utils.VCOEnvironmentVars;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for vCO services.
 */
public abstract class AbstractVcoService {
   
   private static final Logger logger = LoggerFactory.getLogger(AbstractVcoService.class);
   
   /**
    * Subclasses call this for every request, so the certificate check repeats each time. The check
    * always runs before the stored client is looked up, and the client is returned as stored.
    */
   public VCOClient getVCOInterface() {
      String server = SessionInfo.GetSessionProperty(VCOEnvironmentVars.Server);
      ValidateSSL(server);
      logger.debug("AbstractVcoService getVCOInterface: [Host {} is trusted, success!]", server);
      VCOClient api = (VCOClient) SessionInfo.GetSessionObject(VCOAuthentication.SessionName);
      return api;

   }

   private void ValidateSSL(String server) {
      SSLCertificateService.checkCertificateFromService("vRealize Orchestrator", server);
   }

}
