/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.rest.client.query;

import org.springframework.data.domain.PageRequest;

/** A page (1-based) with an OData query. */
public class PageOdataRequest extends PageRequest {
    private static final long serialVersionUID = 1L;
    private final OdataQuery query;

    public PageOdataRequest(int page, int size, OdataQuery query) {
        super(page, size);
        this.query = query;
    }

    /** Every match, on one page. */
    public static PageOdataRequest page(OdataQuery query) {
        return new PageOdataRequest(1, Integer.MAX_VALUE, query);
    }

    public static PageOdataRequest page(int page, int size, OdataQuery query) {
        return new PageOdataRequest(page, size, query);
    }

    public OdataQuery getQuery() {
        return query;
    }

    /** The page after this one, with the same query. */
    @Override
    public PageOdataRequest next() {
        return new PageOdataRequest(getPageNumber() + 1, getPageSize(), query);
    }
}
