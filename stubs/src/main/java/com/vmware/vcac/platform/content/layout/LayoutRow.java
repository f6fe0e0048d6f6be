/*
 * Stand-in for the automation server's REST client library (not available here): request
 * forms, their layout, fields and constraints.
 */
package com.vmware.vcac.platform.content.layout;

import java.util.ArrayList;
import java.util.List;

public class LayoutRow {
    private List<LayoutCell> items = new ArrayList<LayoutCell>();

    public List<LayoutCell> getItems() {
        return items;
    }

    public void setItems(List<LayoutCell> items) {
        this.items = items;
    }
}
