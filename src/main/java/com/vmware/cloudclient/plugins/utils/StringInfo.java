package com.vmware.cloudclient.plugins.utils;

public class StringInfo {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * The id of a resource that the server created, taken from the URI it answered with: the last
     * segment of the path, e.g. "b0a0..." of "https://host/catalog-service/api/services/b0a0...".
     */
    public static String GetIdFromCafeHttpResponse(String location) {
        return location.substring(location.lastIndexOf('/') + 1);
    }
}
