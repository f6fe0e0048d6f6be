/*
 * Converts shell option text to a ContentType and back. The overrides supply the ContentType
 * class, one display string per object (its id, used as both name and id), the single default
 * column, the candidate list from ContentTypeService, and a fetch by id through the same service.
 * Because name and id are the same string, a typed value and a listed value compare on the id
 * alone.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.content.ContentTypeService;
import com.vmware.vcac.contentmanagement.rest.stubs.ContentType;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ContentTypeConverter extends BaseCliConverter<ContentType> {

    @Autowired
    ContentTypeService contentTypeService;

    protected static final String OPT_COLUMNS_DEFAULT_CONTENT_TYPE_LIST = "id";

    @Override
    public boolean supports(Class<?> requiredType, String optionContext) {
        // Returns true for ContentType and for any subtype of it, and false for every other option
        // type.
        return ContentType.class.isAssignableFrom(requiredType);
    }

    @Override
    protected String getObjectName(ContentType obj) {
        // This is the same value getObjectId returns, so the name and id columns never differ for
        // a content type.
        return obj.getId();
    }

    @Override
    protected String getObjectId(ContentType obj) {
        return obj.getId();
    }

    @Override
    protected String getColumns() {
        return OPT_COLUMNS_DEFAULT_CONTENT_TYPE_LIST;
    }

    @Override
    protected Collection<ContentType> getConverterObjects() {
        // Reads only the default page of content types, not the maximum page the other converters
        // here request, so entries beyond that page are not among the candidates.
        return contentTypeService.list(PaginationHelper.getDefaultPageable());
    }

    @Override
    protected Class<ContentType> getMyType() {
        return ContentType.class;
    }

    /**
     * Content type ids are names such as composite-blueprint, never UUIDs, so without
     * auto-completion the id is looked up as given instead of being refused as no UUID.
     */
    @Override
    public ContentType createVraObjectById(String value) {
        return getVraObjectById(value);
    }

    @Override
    public ContentType getVraObjectById(String id) {
        // A single service call by the string id; failures from the service are not caught here
        // and reach the caller.
        return contentTypeService.getContentTypeById(id);
    }

}
