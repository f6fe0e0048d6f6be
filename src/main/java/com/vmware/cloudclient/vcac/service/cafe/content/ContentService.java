/*
 * Gives the command layer access to content in the content-management service: listing, reading
 * one item, looking one up by content id and type, downloading an item's data to disk, and
 * uploading a file as new content. Each method looks up the remote client from the registry by
 * service name on every call rather than holding it. Remote 4xx errors and file errors become
 * CloudClientException. downloadContent calls get to name the file when it is given a directory.
 * getByContentIdAndType builds an OData filter and runs it through list.
 */
package com.vmware.cloudclient.vcac.service.cafe.content;

import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.vcac.service.cafe.AbstractCafeService;
import com.vmware.vcac.contentmanagement.rest.stubs.Content;
import com.vmware.vcac.contentmanagement.rest.stubs.OperationInfo;
import com.vmware.vcac.contentmanagement.rest.stubs.OperationResult;
import com.vmware.vcac.contentmanagement.rest.stubs.OperationType;
import com.vmware.vcac.platform.content.secure.SecureValueOperationType;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.platform.rest.client.query.FilterParam;
import com.vmware.vcac.platform.rest.client.query.OdataQuery;
import com.vmware.vcac.platform.rest.client.query.PageOdataRequest;
import com.vmware.vcac.platform.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.MimeType;
import org.springframework.web.client.HttpClientErrorException;

@Service
public class ContentService extends AbstractCafeService {
    private static final Logger logger = LoggerFactory.getLogger(ContentService.class);

    private static final String DOT = ".";

    /**
     * Map Mime type to file extension
     */
    private static final Map<String, String> mimeTypeToExtensionMap = new HashMap<String, String>();
    static {
        mimeTypeToExtensionMap.put(MediaType.APPLICATION_JSON.toString(), "json");
        mimeTypeToExtensionMap.put(MediaType.APPLICATION_XML.toString(), "xml");
        mimeTypeToExtensionMap.put("application/yaml", "yaml");
        mimeTypeToExtensionMap.put("text/yaml", "yaml");
    }

    /**
     * Returns only the items on the one page that pageable selects, so callers page further
     * themselves.
     */
    public Collection<Content> list(Pageable pageable) {
        logger.info("Retrieving list of content");
        final com.vmware.vcac.contentmanagement.rest.client.service.ContentService contentService = getService(
            RegistryCatalog.CONTENT_MANAGEMENT_SERVICE, com.vmware.vcac.contentmanagement.rest.client.service.ContentService.class);
        final Collection<Content> content = contentService.getAllContents(pageable).getContent();
        logger.info("Finished retrieving list of content");
        return content;
    }

    public Content get(final String id) {
        logger.info("Retrieving content with id [{}]", id);

        // A null or empty id fails here with a message key before any remote call.
        if (StringUtils.isEmpty(id)) {
            throw new CloudClientException("vra.requires.content.id");
        }

        final com.vmware.vcac.contentmanagement.rest.client.service.ContentService contentService = getService(
            RegistryCatalog.CONTENT_MANAGEMENT_SERVICE, com.vmware.vcac.contentmanagement.rest.client.service.ContentService.class);
        final Content content = contentService.getContent(id);
        logger.info("Finished retrieving content with id [{}]", content.getId());
        return content;
    }

    /**
     * @param id - the id/name of the content to be exported
     * @param path - the file or directory where the content should be saved
     * @param secured - what format to export secure values
     * @return the canonical path of the downloaded file on the file system
     */
    public String downloadContent(final String id, final File path, SecureValueOperationType secured) {
        logger.info("Retrieving content data with id [{}]", id);

        // isBlank also rejects whitespace-only ids, which get would let through.
        if (StringUtil.isBlank(id)) {
            throw new CloudClientException("vra.requires.content.id");
        }

        try {
            final com.vmware.vcac.contentmanagement.rest.client.service.ContentService contentService = getService(
                RegistryCatalog.CONTENT_MANAGEMENT_SERVICE, com.vmware.vcac.contentmanagement.rest.client.service.ContentService.class);
            ResponseEntity<byte[]> responseEntity = contentService.downloadData(id, secured);
            logger.info("Finished retrieving content data with id [{}]", id);

            // When path does not exist or names a file, the data is written to exactly that path.
            File file = path;
            if (path.exists() && path.isDirectory()) {
                // If a path to directory is given, get the extensions and set the file name
                Content content = get(id);
                // Get mime-type to extension map
                final MediaType contentType = responseEntity.getHeaders().getContentType();
                // Rebuilding the type from type and subtype drops any parameters. For example,
                // "application/json;charset=UTF-8" becomes "application/json", maps to "json", and
                // gives a file named contentId plus ".json". An unmapped type such as a zip gives
                // a file named just contentId.
                final MimeType mimeType = contentType == null ? null : new MimeType(contentType.getType(), contentType.getSubtype());
                String extension = mimeType == null ? null : mimeTypeToExtensionMap.get(mimeType.toString());

                file = new File(path, extension == null ? content.getContentId() : content.getContentId() + DOT + extension);
            }

            // Commons IO creates any missing parent directories and overwrites an existing file.
            FileUtils.writeByteArrayToFile(file, responseEntity.getBody());
            return file.getCanonicalPath();
        } catch (HttpClientErrorException e) {
            logger.error(e.getMessage(), e);
            // Only 4xx client errors are caught here; other runtime failures pass through
            // unchanged.
            throw new CloudClientException(e.getLocalizedMessage());
        } catch (IOException e) {
            throw new CloudClientException("vra.content.error.file.operation", e.getMessage());
        }
    }

    /**
     * contentTypeId is passed on unchecked, while the file must be non-null and must exist before
     * any remote call is made.
     */
    public OperationInfo uploadContent(String contentTypeId, File file) {
        Assert.notNull(file, "'file' cannot be null");
        if (!file.exists()) {
            throw new CloudClientException("vra.content.invalid.filepath", file.getPath());
        }

        try {
            final com.vmware.vcac.contentmanagement.rest.client.service.ContentService contentService = getService(
                RegistryCatalog.CONTENT_MANAGEMENT_SERVICE, com.vmware.vcac.contentmanagement.rest.client.service.ContentService.class);

            OperationResult operationResult = contentService.uploadData(contentTypeId, file.getPath());
            logger.info("Finished importing single content data at [{}]", file.getPath());

            // Wraps the single upload result in an import-type OperationInfo whose status is that
            // result's status.
            OperationInfo operationInfo = new OperationInfo();
            operationInfo.setOperationType(OperationType.IMPORT);
            operationInfo.setOperationStatus(operationResult.getOperationStatus());
            operationInfo.getOperationResults().add(operationResult);

            return operationInfo;
        } catch (HttpClientErrorException e) {
            logger.error(e.getMessage(), e);
            throw new CloudClientException(e.getLocalizedMessage());
        }
    }

    /**
     * Fetch the Content using the provided id (contentId) and the
     * provided contentTypeID.
     *
     * @param contentId the content ID of the requested content
     * @param contentTypeId the type ID of the requested content.
     * @return the content matching the provided fields.
     */
    public Content getByContentIdAndType(String contentId, String contentTypeId) {

        // Both values must be non-null but may be empty.
        Assert.notNull(contentId, "'contentId' cannot be null");
        Assert.notNull(contentTypeId, "'contentTypeId' cannot be null");

        OdataQuery filterQuery = OdataQuery.query();
        // Single quotes inside OData string literals are escaped by doubling them
        if (!StringUtil.isNullOrEmpty(contentId)) {
            filterQuery.addFilter(FilterParam.equal("contentId", "'" + contentId.replace("'", "''") + "'"));
        }

        if (!StringUtil.isNullOrEmpty(contentTypeId)) {
            filterQuery.addFilter(FilterParam.equal("contentTypeId", "'" + contentTypeId.replace("'", "''") + "'"));
        }
        // The filter is wrapped as a Pageable so that list can carry it to the remote call.
        Pageable pageable = PageOdataRequest.page(filterQuery);

        Collection<Content> contents = list(pageable);

        // Exactly one match is required; zero matches and several matches both fail, with both ids
        // in the message.
        if (contents.size() > 1) {
            logger.error("vra.failed.to.export.multipleFound", contentId, contentTypeId);
            throw new CloudClientException("vra.failed.to.export.multipleFound", contentId, contentTypeId);
        }
        if (contents.size() == 0) {
            logger.error("vra.failed.to.export.content.NotFound", contentId, contentTypeId);
            throw new CloudClientException("vra.failed.to.export.content.NotFound", contentId, contentTypeId);
        }
        return contents.iterator().next();
    }

}
