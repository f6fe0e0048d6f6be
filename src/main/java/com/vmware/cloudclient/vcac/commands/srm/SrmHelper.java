package com.vmware.cloudclient.vcac.commands.srm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.cloudclient.core.authentication.AuthHelper;
import com.vmware.cloudclient.core.authentication.SSLCertificateService;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Constants;
import com.vmware.cloudclient.plugins.utils.SSLHTTPClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the SRM server's REST API (https://server/srm/api): a session opened with the user's
 * credentials, the virtual machines of a recovery plan, and the session closed again. The server's
 * certificate is checked against the CloudClient trust store (the user is asked to trust a new
 * one), as for the other servers.
 */
public class SrmHelper {
   private static final Logger logger = LoggerFactory.getLogger(SrmHelper.class);
   private static final ObjectMapper JSON = new ObjectMapper();

   private final String server;
   private final String user;
   private final String credentials;
   private final HttpClient client;
   private final String sessionId;

   /**
    * Connects to the SRM server: opens a session as the user. A refused log-in or an unreachable
    * server throws CloudClientException.
    */
   public SrmHelper(String server, String user, String password) {
      this.server = SSLCertificateService.getDomain(server);
      this.user = user;
      SSLCertificateService.isServerNotCertifiedException(
            SSLCertificateService.SITE_RECOVERY_MANAGER_HOST, this.server, 443, true);
      this.credentials = AuthHelper.GetBaseEncodedCredentials(user, password);
      this.client = SSLHTTPClient.wrapClient(new DefaultHttpClient());
      JsonNode session;
      try {
         session = send(new HttpPost(url("sessions")));
      } catch (RuntimeException e) {
         client.getConnectionManager().shutdown();
         throw e;
      }
      this.sessionId = session.path("id").asText();
      logger.debug("Connected to SRM server {} as {}, session {}", this.server, user, sessionId);
   }

   /**
    * The managed object references of the virtual machines protected by the recovery plan.
    */
   public List<String> getAssociatedVMsForRecoveryPlan(String plan) throws Exception {
      JsonNode recoveryPlan = send(new HttpGet(url("recoveryplans/"
            + URLEncoder.encode(plan, "UTF-8").replace("+", "%20"))));
      List<String> moRefs = new ArrayList<String>();
      for (JsonNode vm : recoveryPlan.path("vms")) {
         moRefs.add(vm.path("moRef").asText());
      }
      return moRefs;
   }

   /**
    * Closes the session.
    */
   public void disconnect() {
      try {
         send(new HttpDelete(url("sessions/" + sessionId)));
      } finally {
         client.getConnectionManager().shutdown();
      }
   }

   private String url(String path) {
      return String.format("https://%s/srm/api/%s", server, path);
   }

   /** Sends the request in the session; the answer's JSON, or a CloudClientException for an error. */
   private JsonNode send(HttpRequestBase request) {
      request.setHeader("Authorization", "Basic " + credentials);
      request.setHeader("Accept", "application/json");
      if (sessionId != null) {
         request.setHeader("X-SRM-Session", sessionId);
      }
      try {
         HttpResponse response = client.execute(request);
         String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
         int status = response.getStatusLine().getStatusCode();
         if (status >= 300) {
            JsonNode error = body.isEmpty() ? JSON.createObjectNode() : JSON.readTree(body);
            String message = error.path("errors").path(0).path("message")
                  .asText(response.getStatusLine().getReasonPhrase());
            throw new CloudClientException(Constants.SRM_TEST_CONNECTION_FAIL, server, user, message);
         }
         return body.isEmpty() ? JSON.createObjectNode() : JSON.readTree(body);
      } catch (CloudClientException e) {
         throw e;
      } catch (Exception e) {
         logger.error(e.getMessage(), e);
         throw new CloudClientException(Constants.SRM_TEST_CONNECTION_FAIL, server, user,
               String.valueOf(e.getMessage()));
      }
   }
}
