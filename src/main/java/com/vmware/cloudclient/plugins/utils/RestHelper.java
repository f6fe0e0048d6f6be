/*
 * Sends JSON HTTP requests authenticated through the IaaS SSO session, and compresses and encodes
 * SAML tokens. SSOHttpClient builds a fresh client per call, attaches the session's authentication
 * as a request interceptor, and returns the response body as one string. encodeToken gzips and
 * Base64-encodes bytes; GetAuthorizationFromToken and EncodeSaml use it, and DecodeSaml reverses
 * it.
 */
package com.vmware.cloudclient.plugins.utils;

import com.vmware.cloudclient.core.authentication.SSLCertificateService;
import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.domain.ValidSamlToken;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.vcac.platform.rest.client.authentication.Authentication;
import com.vmware.vcac.platform.rest.client.authentication.RequestAuthenticationInterceptor;
import com.vmware.vim.sso.client.SamlToken;

import dynamicops.api.client.ApiClientSsoSession;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestHelper {

    /**
     * Only get, post, put and delete, in any letter case, are handled; data is sent as the body
     * for post and put only.
     */
    public String SSOHttpClient(String url, String httpMethod, String data) {
        Logger logger = LoggerFactory.getLogger(RestHelper.class);
        logger.debug(String.format("Request=> %s:%s", httpMethod, url));

        String jsonStr = "";
        HttpRequestBase request = null;
        HttpClient httpclient = null;

        try {

            httpclient = new DefaultHttpClient();

            httpclient = SSLHTTPClient.wrapClient(httpclient);
            
            // Limits only connection setup to 5000 milliseconds; this method sets no read timeout.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 5000);

            HttpResponse response = null;

            if (httpMethod.equalsIgnoreCase("get")) {
                request = new HttpGet(url);
            } else if (httpMethod.equalsIgnoreCase("post")) {
                request = new HttpPost(url);
                request.addHeader("Content-Type", "application/json; charset=utf-8");
                StringEntity params = new StringEntity(data);
                ((HttpPost) request).setEntity(params);
            } else if (httpMethod.equalsIgnoreCase("put")) {
                request = new HttpPut(url);
                request.addHeader("Content-Type", "application/json; charset=utf-8");
                StringEntity params = new StringEntity(data);
                ((HttpPut) request).setEntity(params);
            } else if (httpMethod.equalsIgnoreCase("delete")) {
                request = new HttpDelete(url);
            }

            // If the method matched no branch, request is still null and this throws
            // NullPointerException, which the handler below turns into an empty string result.
            request.addHeader("accept", "application/json");

            // The session helper registered as IaaSSSOSession supplies the credentials; the
            // interceptor applies them to each request this client executes.
            ApiClientSsoSession sso = (ApiClientSsoSession) SessionInfo.getHelperByName("IaaSSSOSession");
            Authentication authentication = sso.getApiClientAuthentication().getAuthentication();

            HttpRequestInterceptor interceptor = new RequestAuthenticationInterceptor(
                    authentication);
            ((DefaultHttpClient) httpclient).addRequestInterceptor(interceptor);

            response = httpclient.execute(request);

            // Lines are joined with no separator, so line breaks in the body are dropped; the
            // reader uses the platform default charset.
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            String line = "";
            StringBuilder sb = new StringBuilder();
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            jsonStr = sb.toString();
            return jsonStr;
        } catch (javax.net.ssl.SSLHandshakeException sslEx) {
            // A failed TLS handshake is reported as an untrusted certificate for the URL's domain
            // rather than as a generic error.
            logger.error("Error while performing ssl handshake [url={}] [data={}]", url, data);
            throw new CloudClientException("authentication.certificate.not.trusted",
                    "IaaS", SSLCertificateService.getDomain(url));
        } catch (IllegalStateException | IOException e) {
            logger.error("Error creating SSOHttpClient against [url={}] [data={}]", url, data);
            // I/O and illegal-state failures are wrapped in a generic CloudClientException
            // carrying the cause.
            throw new CloudClientException("generic.error", e);
        } catch (NullPointerException npe) {
            //Don't consider this as an exception
            jsonStr = "";
        } finally {
            // Runs on every path; each call owns its client, so shutting down its connection
            // manager leaves nothing open between calls.
            if (request!= null) {
            	request.releaseConnection();
            }
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }

        // Reached only after a NullPointerException was caught, so the result is an empty string.
        return jsonStr;
    }

    /**
     * Gzips the bytes, then Base64-encodes the compressed output; closing the gzip stream first
     * writes its trailer so the compressed bytes are complete.
     */
    String encodeToken(byte[] token) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(token);
            gzip.close();
        }
        catch (IOException e) {
            throw new CloudClientException("generic.error", e);
        }

        byte[] encodedBytes = Base64.encodeBase64(out.toByteArray());

        String encoded = new String(encodedBytes);
        return encoded;
    }

    public String GetAuthorizationFromToken(SamlToken samlToken){
        byte[] tok = samlToken.toXml().getBytes();
        String encoded = encodeToken(tok);
        // Yields a header value of the form SIGN token="encoded", debug="true"; the XML was turned
        // into bytes with the platform default charset.
        String auth = "SIGN " + "token=" + "\"" + encoded + "\"" + ", debug=\"true\"";
        return auth;
    }

    public String EncodeSaml(byte[] incomingSaml){
        return encodeToken(incomingSaml);
    }

    /**
     * Reverses encodeToken: Base64-decode, gunzip, then join lines without separators. Any
     * exception, such as input that is not gzip data, returns IsValid false with the original
     * string as Token.
     */
    public ValidSamlToken DecodeSaml(String incomingSaml){
        ValidSamlToken validToken = new ValidSamlToken();
        try{
            String token = "";
            byte [] tokenResult = Base64.decodeBase64(incomingSaml);
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(tokenResult));
            BufferedReader br = new BufferedReader(new InputStreamReader(gzip));
            String content;
            while ((content = br.readLine()) != null) {
                token += content;
            }

            validToken.IsValid = true;
            validToken.Token = token;
        } catch(Exception e){
            validToken.IsValid = false;
            validToken.Token = incomingSaml;
        }

        return validToken;
    }
}
