/*
 * Sends raw GET, POST, PUT and DELETE calls to the service named by endpoint and returns the reply
 * as a string. Each call gets a RestClient for that endpoint, installs a new
 * CliHttpRequestInterceptor on its RestTemplate so the exchanged headers and the response are
 * captured, resolves url against the client's root and makes the request. In a finally block the
 * captured request and response headers are printed to standard error when headersBoolean is true.
 * Where a call yields no body (PUT, DELETE, or a POST with an empty reply), a pretty-printed JSON
 * summary of Location, status code and status text is returned instead.
 */
package com.vmware.cloudclient.vcac.service.cafe;

import com.vmware.cloudclient.core.output.PrettyJsonRenderer;
import com.vmware.cloudclient.vcac.commands.cafe.RestPayloadHelper;
import com.vmware.cloudclient.vcac.service.cafe.rest.CliHttpHeaderAccessor;
import com.vmware.cloudclient.vcac.service.cafe.rest.CliHttpRequestInterceptor;
import com.vmware.vcac.platform.rest.client.RestClient;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Service;

@Service
public class RestService extends AbstractCafeService {

    public String get(String endpoint, String url, boolean headersBoolean) {
        RestClient rc = getRestClientForService(endpoint);
        CliHttpRequestInterceptor interceptor = addHeaderInterceptors(rc);
        String ret;
        try {
            ret = rc.getRestTemplate().getForObject(rc.appendToRootAsString(url), String.class);
        } finally {
            // This runs whether the request succeeded or threw, so with headersBoolean set the
            // headers are printed for failed calls too, before the exception propagates.
            writeHeaders(headersBoolean, interceptor.getRequestAccessor());
        }
        return ret;
    }

    public String post(String endpoint, String url, String inputJson, boolean headersBoolean) {
        RestClient rc = getRestClientForService(endpoint);
        CliHttpRequestInterceptor interceptor = addHeaderInterceptors(rc);
        String ret;
        // Validation happens before the try, so malformed JSON fails without sending anything and
        // without printing headers, even when headersBoolean is true.
        RestPayloadHelper.assertJsonString(inputJson);
        HttpEntity<String> request = RestPayloadHelper.preparePayloadForRequest(inputJson);
        try {
            ret = rc.getRestTemplate().postForObject(rc.appendToRootAsString(url), request, String.class);
            // A null or empty body is replaced by the status summary. For example, a reply with
            // status 201, text Created and a Location header gives {"Location": ..., "Status":
            // "Created", "StatusCode": 201}.
            if (ret == null || ret.isEmpty()) {
                ret = getNonBodyResponseJsonString(interceptor.getRequestAccessor().getResponse());
            }
        } finally {
            writeHeaders(headersBoolean, interceptor.getRequestAccessor());
        }
        return ret;
    }

    public String put(String endpoint, String url, String inputJson, boolean headersBoolean) {
        RestClient rc = getRestClientForService(endpoint);
        CliHttpRequestInterceptor interceptor = addHeaderInterceptors(rc);
        String ret;
        RestPayloadHelper.assertJsonString(inputJson);
        HttpEntity<String> request = RestPayloadHelper.preparePayloadForRequest(inputJson);
        try {
            rc.getRestTemplate().put(rc.appendToRootAsString(url), request);
            // RestTemplate.put gives back no body, so on success the summary built from the
            // captured response is the result.
            ret = getNonBodyResponseJsonString(interceptor.getRequestAccessor().getResponse());
        } finally {
            writeHeaders(headersBoolean, interceptor.getRequestAccessor());
        }
        return ret;
    }

    public String delete(String endpoint, String url, boolean headersBoolean) {
        RestClient rc = getRestClientForService(endpoint);
        CliHttpRequestInterceptor interceptor = addHeaderInterceptors(rc);
        String ret;
        try {
            rc.getRestTemplate().delete(rc.appendToRootAsString(url));
            ret = getNonBodyResponseJsonString(interceptor.getRequestAccessor().getResponse());
        } finally {
            writeHeaders(headersBoolean, interceptor.getRequestAccessor());
        }
        return ret;
    }

    Map<String, Object> getNonBodyResponse(ClientHttpResponse response) {
        // A TreeMap keeps keys sorted, so the JSON lists Location, Status, StatusCode in that
        // order.
        Map<String, Object> ret = new TreeMap<>();
        if (response.getHeaders().getLocation() != null) {
            ret.put("Location", response.getHeaders().getLocation());
        }
        // Both keys are seeded with the string "null" so they are present even if reading the
        // status throws IOException. If only getStatusText fails, StatusCode holds the number and
        // Status stays "null".
        ret.put("StatusCode", "null");
        ret.put("Status", "null");
        try {
            ret.put("StatusCode", response.getStatusCode().value());
            ret.put("Status", response.getStatusText());
        } catch (IOException e) {
            // Do nothing
        }
        return ret;
    }

    private String getNonBodyResponseJsonString(ClientHttpResponse response) {
        String ret;
        Map<String, Object> map = getNonBodyResponse(response);
        ret = PrettyJsonRenderer.INSTANCE.render(map, null);
        return ret;
    }

    protected CliHttpRequestInterceptor addHeaderInterceptors(RestClient rc) {
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>(2);
        CliHttpRequestInterceptor interceptor = new CliHttpRequestInterceptor();
        interceptors.add(interceptor);
        // setInterceptors replaces the template's list with one holding only this interceptor, so
        // repeated calls on the same client do not stack interceptors.
        rc.getRestTemplate().setInterceptors(interceptors);
        return interceptor;
    }

    protected void writeHeaders(boolean headersBoolean, CliHttpHeaderAccessor requestAccessor) {
        if (headersBoolean) {
            writeHeaders(requestAccessor);
        }
    }

    protected void writeHeaders(CliHttpHeaderAccessor requestAccessor) {
        // Autoflush is on, so each println reaches stderr at once. The writer must stay unclosed,
        // because closing a PrintWriter closes the wrapped System.err.
        PrintWriter writer = new PrintWriter(System.err, true);
        writeRequestHeaders(requestAccessor, writer);
        writeResponseHeaders(requestAccessor, writer);
    }

    private void writeRequestHeaders(CliHttpHeaderAccessor requestAccessor, PrintWriter writer) {
        writer.println("Request Headers");
        writer.println("{");
        writeHeaders(writer, requestAccessor.getRequestHeaders());
        writer.println("}");
    }

    private void writeResponseHeaders(CliHttpHeaderAccessor requestAccessor, PrintWriter writer) {
        writer.println("Response Headers");
        writer.println("{");
        // The status line is printed first, inside the braces and before the header list.
        writeStatusHeader(requestAccessor, writer);
        writeHeaders(writer, requestAccessor.getResponseHeaders());
        writer.println("}");
    }

    private void writeStatusHeader(CliHttpHeaderAccessor headerAccessor, PrintWriter writer) {
        try {
            // Prints a tab, "Status" left-padded to 15 characters, then for example " = 200 - OK".
            // On IOException the status line is left out.
            writer.println("\t" + StringUtils.leftPad("Status", 15) + " = " + headerAccessor.getResponse().getStatusCode().value()
                    + " - " + headerAccessor.getResponse().getStatusText());
        } catch (IOException ex) {
        }
    }

    private void writeHeaders(PrintWriter writer, HttpHeaders headers) {
        // toSingleValueMap keeps only the first value of each header name, so a repeated header
        // appears once. leftPad pads names shorter than 15 characters (Content-Type gets 3 leading
        // spaces) and leaves longer names whole.
        Map<String, String> map = headers.toSingleValueMap();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            writer.println("\t" + StringUtils.leftPad(entry.getKey(), 15) + " = " + entry.getValue());
        }
    }

}
