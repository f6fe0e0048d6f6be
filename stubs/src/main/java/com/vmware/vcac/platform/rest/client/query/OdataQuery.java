/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.rest.client.query;

import java.util.ArrayList;
import java.util.List;

/** Filters that all must hold. */
public class OdataQuery {
    private final List<FilterParam> filters = new ArrayList<FilterParam>();

    public static OdataQuery query() {
        return new OdataQuery();
    }

    public OdataQuery addFilter(FilterParam filter) {
        filters.add(filter);
        return this;
    }

    public String toFilterString() {
        StringBuilder filter = new StringBuilder();
        for (FilterParam param : filters) {
            filter.append(filter.length() == 0 ? "" : " and ").append(param);
        }
        return filter.toString();
    }
}
