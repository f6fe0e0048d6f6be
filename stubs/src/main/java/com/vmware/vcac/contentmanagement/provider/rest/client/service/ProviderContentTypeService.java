/*
 * Stand-in for the automation server's REST client library (not available here): the content
 * types that the content management service knows.
 */
package com.vmware.vcac.contentmanagement.provider.rest.client.service;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.contentmanagement.rest.stubs.ContentType;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

public class ProviderContentTypeService extends AbstractService {

    public ProviderContentTypeService(RestClient restClient) {
        super(restClient);
    }

    public PagedResources<ContentType> getAllContentTypes(Pageable pageable) {
        return get("api/contenttypes", pageable, new ParameterizedTypeReference<PagedResources<ContentType>>() {
        });
    }

    public ContentType getContentTypeById(String id) {
        return get("api/contenttypes/{id}", ContentType.class, id);
    }
}
