/*
 * Read-only view of one result page: total count, offset, limit and items.
 */
package com.vmware.cloudclient.domain;

import java.util.List;

public interface CloudClientPagedResults<T> {

    public int getTotalCount();
    public int getOffset();
    public int getLimit();
    public List<T> getItems();

}
