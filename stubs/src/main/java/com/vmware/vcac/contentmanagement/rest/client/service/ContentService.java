/*
 * Stand-in for the automation server's REST client library (not available here): the content
 * items of the content management service.
 */
package com.vmware.vcac.contentmanagement.rest.client.service;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.io.FileSystemResource;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import com.vmware.vcac.contentmanagement.rest.stubs.Content;
import com.vmware.vcac.contentmanagement.rest.stubs.OperationResult;
import com.vmware.vcac.platform.content.secure.SecureValueOperationType;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

public class ContentService extends AbstractService {

    public ContentService(RestClient restClient) {
        super(restClient);
    }

    public PagedResources<Content> getAllContents(Pageable pageable) {
        return get("api/contents", pageable, new ParameterizedTypeReference<PagedResources<Content>>() {
        });
    }

    public Content getContent(String id) {
        return get("api/contents/{id}", Content.class, id);
    }

    /** The item's data as the server holds it, with its media type. */
    public ResponseEntity<byte[]> downloadData(String id, SecureValueOperationType secureValueOperation) {
        return getRestClient().exchange("api/contents/{id}/data?secureValueOperation={secure}", HttpMethod.GET, null,
                byte[].class, id, secureValueOperation);
    }

    /** Stores one item of the given type from a file of its data (not a package). */
    public OperationResult uploadData(String contentTypeId, String path) {
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
        parts.add("contentTypeId", contentTypeId);
        parts.add("file", new FileSystemResource(path));
        return post("api/contents", parts, OperationResult.class);
    }
}
