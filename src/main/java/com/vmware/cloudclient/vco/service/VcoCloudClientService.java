/*
 * Ends a vCO session. Logout can delete the saved session file, then resets the in-memory session
 * state, and builds a message that reports each step. Deletion reads the session key from the
 * session properties and passes it to the shared session service with a vCO prefix, but only when
 * the CloudClient config directory exists.
 */
package com.vmware.cloudclient.vco.service;

import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.core.service.CloudClientSessionService;
import com.vmware.cloudclient.vco.authentication.VCOAuthentication;
import com.vmware.cloudclient.vco.utils.VCOEnvironmentVars;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class VcoCloudClientService {
   @Autowired
   public CloudClientSessionService cloudClientSessionService;
   private static final Logger logger = LoggerFactory.getLogger(VcoCloudClientService.class); 
   
   /**
    * Logs out of the vCO CloudClient
    * 
    * @param retainSessionFile whether the session file is kept
    * @return the logout result message
    */
   public String vcoLogout(boolean retainSessionFile) {
      logger.debug("vCO Session to be retained {}", retainSessionFile);
      String result = "";
      // When the file is kept, the result starts with that notice. Otherwise the result becomes
      // either the deletion message or the no-session message. The logged-out line is then added
      // after a newline in both cases, e.g. "No session available to delete." followed by "vCO
      // Successfully Logged out.".
      if (retainSessionFile) {
         result += "Session file (if any) will not be deleted.";
      }
      else {
         logger.debug("About to delete vCO session file");
         String sessionKey = SessionInfo.GetSessionProperty("vCOcloudclientSessionKey");
         if (!StringUtils.isEmpty(sessionKey)) {
            result = deleteVcoCloudClientSession(sessionKey);
            logger.debug("vCO session file successfully deleted.");
         }
         else {
            result = "No session available to delete.";
         }
      }
      // Runs whether or not a file was deleted, so the in-memory credentials are reset even when
      // the session file stays on disk.
      clearVcoSession();
      result += "\nvCO Successfully Logged out.";
      return result;
   }
   
   /**
    * Marks vCO as unauthenticated and clears its helper entry. The four connection properties are
    * set to empty strings rather than removed.
    */
   public void clearVcoSession() {
      String emptyStr = "";
      SessionInfo.setIsAuthenticated(VCOAuthentication.SessionName, false);
      SessionInfo.clearHelper(VCOAuthentication.SessionName);
      SessionInfo.SetSessionProperty(VCOEnvironmentVars.User, emptyStr);
      SessionInfo.SetSessionProperty(VCOEnvironmentVars.Pass, emptyStr);
      SessionInfo.SetSessionProperty(VCOEnvironmentVars.Server, emptyStr);
      SessionInfo.SetSessionProperty(VCOEnvironmentVars.Keyfile, emptyStr);
   }

   public String deleteVcoCloudClientSession(String sessionKey) {
      String result = "";
      // Without the config directory there can be no saved sessions, so the shared service is not
      // called at all.
      if (!this.cloudClientSessionService.getCloudClientConfigDirectory().exists()) {
         result = "CloudClient config directory not found. No sessions are available.";
      }
      else {
         result += this.cloudClientSessionService.deleteNamedSession(sessionKey, "vco.session.");
      }
      return result;
   }
   
}
