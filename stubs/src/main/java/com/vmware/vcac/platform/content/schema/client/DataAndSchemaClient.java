/*
 * Stand-in for the automation server's REST client library (not available here): the data and
 * schema client, on the "data-service" sub-client of the service that owns the classes.
 */
package com.vmware.vcac.platform.content.schema.client;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

import com.vmware.vcac.platform.content.forms.comms.ElementValuesRequest;
import com.vmware.vcac.platform.content.forms.comms.ElementValuesResponse;
import com.vmware.vcac.platform.content.schema.Schema;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;

public class DataAndSchemaClient extends AbstractService {

    public DataAndSchemaClient(RestClient restClient) {
        super(restClient);
    }

    /** The schema of a class in the default form, or null when the class is unknown. */
    public Schema getDefaultSchema(String classId) {
        try {
            return get("schema/{classId}/default", Schema.class, classId);
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                return null;
            }
            throw e;
        }
    }

    /** The values a field of a class may take, given the values of the fields it depends on. */
    public ElementValuesResponse getDefaultSchemaFieldValues(String classId, String fieldId,
            ElementValuesRequest request) {
        return post("schema/{classId}/default/{fieldId}/values", request, ElementValuesResponse.class, classId,
                fieldId);
    }
}
