/*
 * Stand-in for the IaaS server's API client library (not available here).
 */
package dynamicops.api.client;

import java.util.ArrayList;
import java.util.List;

/** One page of a listing with the total count of the whole listing. */
public class ApiCollectionResult<T> {
    private List<T> items = new ArrayList<T>();
    private long totalCount;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }
}
