/*
 * Wraps the blueprint-document REST endpoints on a RestClient passed in at construction. It can
 * list pages of documents, read one by id as an object or as raw YAML text, delete one, and write
 * one with PUT. Every call except delete first sets the media type on the client, so the type a
 * request uses depends on what was last set. The YAML read switches the client away from JSON, and
 * the next JSON call switches it back.
 */
package com.vmware.cloudclient.vcac.service.cafe.blueprint;

import com.vmware.vcac.composition.rest.stubs.content.BlueprintDocument;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public class BlueprintDocumentService extends AbstractService {
    private static final Logger logger = LoggerFactory.getLogger(BlueprintDocumentService.class);
    private static final String BLUEPRINTS_URL = "blueprintdocuments/";
    private static final String BLUEPRINTS_URL_BY_ID = "blueprintdocuments/{id}";
    private static final String YAML_MIME_TYPE = "application/yaml";
    /**
     * The anonymous subclass keeps the generic type PagedResources<BlueprintDocument> at runtime,
     * so the response page maps into blueprint documents rather than untyped maps.
     */
    private static final ParameterizedTypeReference<PagedResources<BlueprintDocument>> BLUEPRINT_REFERENCE = new ParameterizedTypeReference<PagedResources<BlueprintDocument>>() {
    };

    public BlueprintDocumentService(RestClient restClient) {
        super(restClient);
    }

    /**
     * Paging and sorting come from pageInfo, and the debug line counts only the documents on the
     * returned page.
     */
    public PagedResources<BlueprintDocument> list(Pageable pageInfo) {
        this.getRestClient().setMediaType(MediaType.APPLICATION_JSON);

        PagedResources<BlueprintDocument> blueprintDocuments = this.get(BLUEPRINTS_URL, pageInfo, BLUEPRINT_REFERENCE);

        logger.debug("Retrieved [{}] blueprint(s)", blueprintDocuments.getContent().size());
        return blueprintDocuments;
    }

    public BlueprintDocument get(String id) {
        this.getRestClient().setMediaType(MediaType.APPLICATION_JSON);

        BlueprintDocument blueprint = this.get(BLUEPRINTS_URL_BY_ID, BlueprintDocument.class, id);

        return blueprint;
    }

    /**
     * Reads the same by-id address as get, but asks for YAML and returns the body as text without
     * mapping it to an object.
     */
    public String getAsYaml(String id) {
        this.getRestClient().setMediaType(MediaType.parseMediaType(YAML_MIME_TYPE));

        ResponseEntity<byte[]> responseEntity = this.getRestClient().getForEntity(BLUEPRINTS_URL_BY_ID,
            byte[].class, id);
        return new String(responseEntity.getBody());
    }

    /**
     * No media type is set here, so the request goes out with whatever type the previous call left
     * on the client.
     */
    public void delete(String id) {
        logger.debug("Deleting blueprint with id [{}]", id);

        this.delete(BLUEPRINTS_URL_BY_ID, id);

        logger.debug("Finished deleting blueprint with id [{}]", id);
    }

    /**
     * Uses PUT to the document's own id, so bp must carry its id before the call; the same request
     * serves both new and existing documents.
     */
    public void createOrUpdate(BlueprintDocument bp) {
        logger.debug("Creating blueprint with id [{}] and name [{}].", bp.getId(), bp.getName());

        this.getRestClient().setMediaType(MediaType.APPLICATION_JSON);
        this.put(BLUEPRINTS_URL_BY_ID, bp, bp.getId());

        logger.debug("Blueprint with id [{}] and name [{}] created.", bp.getId(), bp.getName());
    }
}
