/*
 * Stand-in for the automation server's REST client library (not available here): a Spring
 * RestTemplate bound to one service's base URL that sends the user's bearer token.
 */
package com.vmware.vcac.platform.rest.client;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriTemplateHandler;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.vmware.vcac.platform.rest.client.authentication.Authentication;
import com.vmware.vcac.platform.rest.client.authentication.RequestAuthenticationInterceptor;
import com.vmware.vcac.platform.rest.client.error.RestErrorHandler;
import com.vmware.vcac.platform.security.SslCertificateTrust;

public class RestClient extends RestTemplate {
    /** One page that holds everything. */
    public static final Pageable MAX_PAGE = new PageRequest(1, Integer.MAX_VALUE);

    private final String baseUrl;
    private final Authentication authentication;
    private final SslCertificateTrust trust;
    private MediaType mediaType = MediaType.APPLICATION_JSON;

    public RestClient(String baseUrl, Authentication authentication, SslCertificateTrust trust) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.authentication = authentication;
        this.trust = trust;
        DefaultUriTemplateHandler uriTemplateHandler = new DefaultUriTemplateHandler();
        uriTemplateHandler.setBaseUrl(this.baseUrl);
        setUriTemplateHandler(uriTemplateHandler);
        List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
        for (HttpMessageConverter<?> converter : getMessageConverters()) {
            if (!(converter instanceof MappingJackson2HttpMessageConverter)) {
                converters.add(converter);
            }
        }
        MappingJackson2HttpMessageConverter json = new MappingJackson2HttpMessageConverter(objectMapper());
        json.setSupportedMediaTypes(java.util.Arrays.asList(MediaType.APPLICATION_JSON, MediaType.ALL));
        converters.add(json);
        setMessageConverters(converters);
        setErrorHandler(new RestErrorHandler());
        // The token and the media type are added below Spring's interceptors, which callers may replace.
        HttpClientBuilder client = HttpClients.custom()
                .addInterceptorLast(new RequestAuthenticationInterceptor(authentication))
                .addInterceptorLast((HttpRequestInterceptor) (request, context) -> request.setHeader("Accept", mediaType.toString()));
        if (trust == SslCertificateTrust.ALWAYS_TRUST) {
            try {
                client.setSSLSocketFactory(new SSLConnectionSocketFactory(
                        SSLContexts.custom().loadTrustMaterial(TrustAllStrategy.INSTANCE).build(), NoopHostnameVerifier.INSTANCE));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        setRequestFactory(new HttpComponentsClientHttpRequestFactory(client.build()));
    }

    public static ObjectMapper objectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        return mapper;
    }

    public RestTemplate getRestTemplate() {
        return this;
    }

    /** The service's base URL with the path appended. */
    public String appendToRootAsString(String path) {
        return baseUrl + (path.startsWith("/") ? path.substring(1) : path);
    }

    public RestClient createSubClient(String subClient) {
        return new RestClient(baseUrl + subClient, authentication, trust);
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }
}
