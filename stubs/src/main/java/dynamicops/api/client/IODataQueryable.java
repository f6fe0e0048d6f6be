/*
 * Stand-in for the IaaS server's API client library (not available here).
 */
package dynamicops.api.client;

import java.io.IOException;

/** A query of one listing of the IaaS API: the items after the first skip, at most top of them. */
public interface IODataQueryable<T> {
    IODataQueryable<T> skip(int count);

    IODataQueryable<T> top(int count);

    ApiCollectionResult<T> execute() throws IOException;
}
