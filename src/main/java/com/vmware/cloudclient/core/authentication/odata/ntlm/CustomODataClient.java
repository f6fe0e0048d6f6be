/*
 * Carries OData requests over a single Apache HttpClient, with doRequest as the path every call
 * takes. In doRequest, behaviors rewrite the request, query parameters are added to the URL, and
 * customizer behaviors adjust the shared client for that URI. Headers and a serialized payload are
 * then set and the request is executed. A response whose status is expected is wrapped in a
 * CxfClientResponse, which getFeedReader, requestBody and toXml read back as UTF-8 text. Any other
 * status becomes an exception, built from the parsed OData error body when that parses.
 */
package com.vmware.cloudclient.core.authentication.odata.ntlm;

import com.vmware.cloudclient.plugins.utils.SSLHTTPClient;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.Response.StatusType;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.odata4j.consumer.AbstractODataClient;
import org.odata4j.consumer.ODataClientRequest;
import org.odata4j.consumer.ODataClientResponse;
import org.odata4j.consumer.behaviors.OClientBehavior;
import org.odata4j.consumer.behaviors.OClientBehaviors;
import org.odata4j.core.OError;
import org.odata4j.core.Throwables;
import org.odata4j.cxf.consumer.CxfClientResponse;
import org.odata4j.exceptions.ODataProducerException;
import org.odata4j.exceptions.ODataProducerExceptions;
import org.odata4j.format.Entry;
import org.odata4j.format.FormatParserFactory;
import org.odata4j.format.FormatType;
import org.odata4j.format.FormatWriter;
import org.odata4j.format.FormatWriterFactory;
import org.odata4j.format.SingleLink;
import org.odata4j.internal.BOMWorkaroundReader;
import org.odata4j.stax2.XMLEventReader2;
import org.odata4j.stax2.util.StaxUtil;

/**
 * OData client over an HTTP client whose HTTPS connections trust the CloudClient trust store.
 * Before each request the behaviors transform it, and those that are HttpClientCustomizers
 * customize the HTTP client for its address (NTLM credentials and scheme).
 */
@SuppressWarnings("deprecation")
public class CustomODataClient extends AbstractODataClient {

    private final OClientBehavior[] behaviors;
    /**
     * One client serves every request of this instance, and each request calls the customizers on
     * it again with that request's URI.
     */
    private final AbstractHttpClient httpClient;

    public CustomODataClient(FormatType type, OClientBehavior... behaviors) {
        super(type);
        OClientBehavior[] all = new OClientBehavior[behaviors.length + 1];
        // Method tunneling for MERGE sits at index 0, so it transforms each request before the
        // behaviors passed in, which follow in their given order; requestFor has no case for
        // MERGE, so such a request has to arrive there already tunneled.
        all[0] = OClientBehaviors.methodTunneling("MERGE");
        System.arraycopy(behaviors, 0, all, 1, behaviors.length);
        this.behaviors = all;
        // The cast requires wrapClient to return an AbstractHttpClient; anything else fails here
        // with ClassCastException.
        this.httpClient = (AbstractHttpClient) SSLHTTPClient.wrapClient(new DefaultHttpClient());
    }

    @Override
    public Reader getFeedReader(ODataClientResponse response) {
        try {
            // Works only on responses made by this class's doRequest, since any other type fails
            // the cast; that failure or a read error is rethrown unchecked.
            HttpEntity entity = ((CxfClientResponse) response).getHttpResponse().getEntity();
            return new BOMWorkaroundReader(new InputStreamReader(entity.getContent(), "UTF-8"));
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    @Override
    public String requestBody(FormatType formatType, ODataClientRequest request) throws ODataProducerException {
        // Only 200 OK is accepted, so other statuses throw inside doRequest before any body is
        // read; finally closes the response even when reading the body fails.
        ODataClientResponse response = doRequest(formatType, request, Status.OK);
        try {
            return EntityUtils.toString(((CxfClientResponse) response).getHttpResponse().getEntity(), "UTF-8");
        } catch (IOException e) {
            throw Throwables.propagate(e);
        } finally {
            response.close();
        }
    }

    @Override
    protected ODataClientResponse doRequest(FormatType reqType, ODataClientRequest request,
            StatusType... expectedResponseStatus) throws ODataProducerException {
        // Each behavior receives the request returned by the one before it, so their order decides
        // the final request.
        for (OClientBehavior behavior : behaviors) {
            request = behavior.transform(request);
        }
        URI uri;
        try {
            // addParameter appends rather than replaces, so parameters already in the URL are kept
            // and a repeated key appears twice; for example, a URL ending in ?a=1 with parameter
            // b=2 becomes ?a=1&b=2.
            URIBuilder builder = new URIBuilder(request.getUrl());
            for (Map.Entry<String, String> param : request.getQueryParams().entrySet()) {
                builder.addParameter(param.getKey(), param.getValue());
            }
            uri = builder.build();
        } catch (URISyntaxException e) {
            throw Throwables.propagate(e);
        }
        // Customizers run only after the URI is final, so they see the exact scheme and host the
        // request will go to.
        for (OClientBehavior behavior : behaviors) {
            if (behavior instanceof HttpClientCustomizer) {
                ((HttpClientCustomizer) behavior).customize(httpClient, uri);
            }
        }

        HttpUriRequest httpRequest = requestFor(request.getMethod(), uri);
        StringBuilder accept = new StringBuilder();
        // The media types are joined by commas without spaces, so types A and B give "A,B"; with
        // an empty list no Accept header is added at all.
        for (String mediaType : reqType.getAcceptableMediaTypes()) {
            accept.append(accept.length() == 0 ? "" : ",").append(mediaType);
        }
        if (accept.length() > 0) {
            httpRequest.addHeader("Accept", accept.toString());
        }
        // addHeader adds rather than replaces, so a request header named Accept yields a second
        // Accept header next to the one built above.
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            httpRequest.addHeader(header.getKey(), header.getValue());
        }
        // The lookup uses the exact key "User-Agent", so a header stored under a different letter
        // case still gets this default added beside it.
        if (!request.getHeaders().containsKey("User-Agent")) {
            httpRequest.addHeader("User-Agent", "odata4j.org");
        }

        // Only PUT and POST requests can carry an entity here; on GET or DELETE a payload is
        // ignored, and on PUT or POST only Entry and SingleLink payloads are accepted.
        if (request.getPayload() != null && httpRequest instanceof HttpEntityEnclosingRequest) {
            Class<?> payloadClass;
            if (request.getPayload() instanceof Entry) {
                payloadClass = Entry.class;
            } else if (request.getPayload() instanceof SingleLink) {
                payloadClass = SingleLink.class;
            } else {
                throw new IllegalArgumentException("Unsupported payload: " + request.getPayload());
            }
            StringWriter body = new StringWriter();
            @SuppressWarnings("unchecked")
            FormatWriter<Object> writer = (FormatWriter<Object>) FormatWriterFactory.getFormatWriter(payloadClass, null,
                    getFormatType().toString(), null);
            writer.write(null, body, request.getPayload());
            // A Content-Type from the request's headers takes precedence over the writer's default
            // for the entity.
            String contentType = request.getHeaders().containsKey("Content-Type")
                    ? request.getHeaders().get("Content-Type") : writer.getContentType();
            try {
                StringEntity entity = new StringEntity(body.toString(), "UTF-8");
                entity.setContentType(contentType);
                ((HttpEntityEnclosingRequest) httpRequest).setEntity(entity);
            } catch (Exception e) {
                throw Throwables.propagate(e);
            }
        }

        HttpResponse response;
        try {
            response = httpClient.execute(httpRequest);
        } catch (IOException e) {
            throw Throwables.propagate(e);
        }
        int status = response.getStatusLine().getStatusCode();
        // Statuses are compared by code only; when no expected status is passed, every response
        // takes the error path below.
        for (StatusType expected : expectedResponseStatus) {
            if (expected.getStatusCode() == status) {
                return new CxfClientResponse(response);
            }
        }

        String text;
        try {
            // The whole body is read first so it can go into the fallback message; a response
            // without an entity gives empty text.
            text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            throw Throwables.propagate(e);
        }
        StatusType statusType = Status.fromStatusCode(status);
        RuntimeException failure;
        try {
            // Any RuntimeException here, such as a null entity or content type, an unknown media
            // type or an unparseable error body, falls back to the generic message with the
            // expected statuses and the raw text; a code that Status does not know, such as 599,
            // is reported as 500 Internal Server Error.
            MediaType mediaType = MediaType.valueOf(response.getEntity().getContentType().getValue());
            OError error = FormatParserFactory.getParser(OError.class, mediaType, null).parse(new StringReader(text));
            failure = ODataProducerExceptions.create(statusType != null ? statusType : Status.INTERNAL_SERVER_ERROR, error);
        } catch (RuntimeException e) {
            failure = new RuntimeException(String.format("Expected status %s, found %s. Server response:",
                    java.util.Arrays.toString(expectedResponseStatus), status) + "\n" + text, e);
        }
        throw failure;
    }

    @Override
    protected XMLEventReader2 toXml(ODataClientResponse response) {
        return StaxUtil.newXMLEventReader(getFeedReader(response));
    }

    private static HttpUriRequest requestFor(String method, URI uri) {
        switch (method) {
        case "GET":
            return new HttpGet(uri);
        case "PUT":
            return new HttpPut(uri);
        case "POST":
            return new HttpPost(uri);
        case "DELETE":
            return new HttpDelete(uri);
        default:
            throw new IllegalArgumentException("Unsupported method: " + method);
        }
    }
}
