/*
 * Reads content types from the content-management service, either as one page of all types or as a
 * single type by id. The provider client is fetched from the registry on each call.
 */
package com.vmware.cloudclient.vcac.service.cafe.content;

import com.vmware.cloudclient.vcac.service.cafe.AbstractCafeService;
import com.vmware.vcac.contentmanagement.provider.rest.client.service.ProviderContentTypeService;
import com.vmware.vcac.contentmanagement.rest.stubs.ContentType;
import com.vmware.vcac.platform.data.services.RegistryCatalog;

import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class ContentTypeService extends AbstractCafeService {
    private static final Logger logger = LoggerFactory.getLogger(ContentTypeService.class);

    public Collection<ContentType> list(final Pageable pageable) {
        logger.info("Retrieving list of content types");
        final ProviderContentTypeService contentTypeService = getService(RegistryCatalog.CONTENT_MANAGEMENT_SERVICE, ProviderContentTypeService.class);
        final Collection<ContentType> types = contentTypeService.getAllContentTypes(pageable).getContent();
        // CollectionUtils.size returns 0 for a null collection, so this log line cannot fail on an
        // empty response.
        logger.info("Retrieved {} content types", CollectionUtils.size(types));
        logger.info("Finished retrieving list of content types");
        return types;
    }

    /**
     * The id is passed to the remote client unchecked, so the result for a null or unknown id
     * depends on that client.
     */
    public ContentType getContentTypeById(String id) {
        final ProviderContentTypeService contentTypeService = getService(RegistryCatalog.CONTENT_MANAGEMENT_SERVICE, ProviderContentTypeService.class);
        ContentType type = contentTypeService.getContentTypeById(id);
        return type;
    }
}
