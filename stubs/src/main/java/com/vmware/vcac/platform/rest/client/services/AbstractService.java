/*
 * Stand-in for the automation server's REST client library (not available here): the base of
 * the service clients, with the calls they make on their RestClient.
 */
package com.vmware.vcac.platform.rest.client.services;

import java.net.URI;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpMethod;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.query.PageOdataRequest;

public abstract class AbstractService {
    private final RestClient restClient;

    protected AbstractService(RestClient restClient) {
        this.restClient = restClient;
    }

    public RestClient getRestClient() {
        return restClient;
    }

    protected <T> T get(String url, Class<T> type, Object... urlVariables) {
        return restClient.getForObject(url, type, urlVariables);
    }

    protected <T> T get(String url, ParameterizedTypeReference<T> type, Object... urlVariables) {
        return restClient.exchange(url, HttpMethod.GET, null, type, urlVariables).getBody();
    }

    protected <T> T get(String url, Pageable pageable, ParameterizedTypeReference<T> type, Object... urlVariables) {
        return restClient.exchange(pagedUri(url, pageable, urlVariables), HttpMethod.GET, null, type).getBody();
    }

    protected URI post(String url, Object body, Object... urlVariables) {
        return restClient.postForLocation(url, body, urlVariables);
    }

    protected <T> T post(String url, Object body, Class<T> type, Object... urlVariables) {
        return restClient.postForObject(url, body, type, urlVariables);
    }

    protected <T> T postForObject(String url, Object body, Class<T> type, Object... urlVariables) {
        return restClient.postForObject(url, body, type, urlVariables);
    }

    protected void put(String url, Object body, Object... urlVariables) {
        restClient.put(url, body, urlVariables);
    }

    protected void delete(String url, Object... urlVariables) {
        restClient.delete(url, urlVariables);
    }

    /** The URL with the page (1-based), its size and, for an OData page request, its filter. */
    protected URI pagedUri(String url, Pageable pageable, Object... urlVariables) {
        UriComponentsBuilder uri = UriComponentsBuilder.fromUri(restClient.getUriTemplateHandler().expand(url, urlVariables));
        if (pageable != null) {
            uri.queryParam("page", pageable.getPageNumber()).queryParam("limit", pageable.getPageSize());
            if (pageable instanceof PageOdataRequest && ((PageOdataRequest) pageable).getQuery() != null) {
                String filter = ((PageOdataRequest) pageable).getQuery().toFilterString();
                if (!filter.isEmpty()) {
                    try {
                        uri.queryParam("$filter", UriUtils.encodeQueryParam(filter, "UTF-8"));
                    } catch (java.io.UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return uri.build(true).toUri();
    }
}
