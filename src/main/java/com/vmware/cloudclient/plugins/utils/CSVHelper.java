package com.vmware.cloudclient.plugins.utils;

import java.util.ArrayList;
import java.util.List;

public class CSVHelper {

    /**
     * The values of a comma-separated list, trimmed, e.g. "a@x, b@x" gives [a@x, b@x].
     */
    public static List<String> ToList(String values) {
        List<String> list = new ArrayList<String>();
        for (String value : values.split(",")) {
            list.add(value.trim());
        }
        return list;
    }
}
