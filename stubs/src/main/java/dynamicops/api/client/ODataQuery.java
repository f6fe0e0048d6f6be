/*
 * Stand-in for the IaaS server's API client library (not available here).
 */
package dynamicops.api.client;

import java.io.IOException;

import org.springframework.web.client.RestClientException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.vmware.vcac.platform.rest.client.RestClient;

/** GET {api}/{path}?$skip=&$top=, answered in PascalCase as {TotalCount, Items}. */
class ODataQuery<T> implements IODataQueryable<T> {
    static final ObjectMapper MAPPER = new ObjectMapper()
            .setPropertyNamingStrategy(PropertyNamingStrategy.UPPER_CAMEL_CASE)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final RestClient restClient;
    private final String path;
    private final Class<T> type;
    private int skip;
    private int top = Integer.MAX_VALUE;

    ODataQuery(RestClient restClient, String path, Class<T> type) {
        this.restClient = restClient;
        this.path = path;
        this.type = type;
    }

    public IODataQueryable<T> skip(int count) {
        this.skip = count;
        return this;
    }

    public IODataQueryable<T> top(int count) {
        this.top = count;
        return this;
    }

    public ApiCollectionResult<T> execute() throws IOException {
        JavaType resultType = MAPPER.getTypeFactory().constructParametricType(ApiCollectionResult.class, type);
        try {
            return MAPPER.readValue(restClient.getForObject(path + "?$skip={skip}&$top={top}", String.class, skip, top),
                    resultType);
        } catch (RestClientException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** The item of this id; a failed call or answer is an IOException. */
    static <T> T one(RestClient restClient, String path, Class<T> type, Object id) throws IOException {
        try {
            return MAPPER.readValue(restClient.getForObject(path + "/{id}", String.class, id), type);
        } catch (RestClientException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
