package com.vmware.cloudclient.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One page of an IaaS WAPI listing: {TotalCount, Offset, Limit, Items}. The page itself places no
 * bounds on offset, limit or total count.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WapiPage<T> implements CloudClientPagedResults<T> {

    @JsonProperty("TotalCount")
    private int totalCount;
    @JsonProperty("Offset")
    private int offset;
    @JsonProperty("Limit")
    private int limit;
    @JsonProperty("Items")
    private List<T> items;

    public int getTotalCount() {
        return totalCount;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public List<T> getItems() {
        return items;
    }

}
