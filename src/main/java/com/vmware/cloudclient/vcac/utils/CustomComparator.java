/*
 * Orders catalog requests by submission date and event log entries by timestamp. The class of the
 * first argument decides how both arguments are cast and compared.
 */
package com.vmware.cloudclient.vcac.utils;

import com.vmware.vcac.catalog.rest.stubs.CatalogItemRequest;
import com.vmware.vcac.catalog.rest.stubs.Request;
import com.vmware.vcac.catalog.rest.stubs.ResourceActionRequest;
import com.vmware.vcac.eventlog.rest.stubs.Event;

import java.util.Comparator;

public class CustomComparator<T> implements Comparator<T> {

    @Override
    public int compare(T o1, T o2) {

        // Only these exact classes match, not subclasses, and any other type compares as equal
        // (0).
        if (o1.getClass().equals(CatalogItemRequest.class) || o1.getClass().equals(ResourceActionRequest.class)) {
            return ((Request) o1).getDateSubmitted().compareTo(((Request) o2).getDateSubmitted());
        } else if (o1.getClass().equals(Event.class)) {
            return ((Event) o1).getTimeStamp().compareTo(((Event) o2).getTimeStamp());
        }
        return 0;
    }
}
