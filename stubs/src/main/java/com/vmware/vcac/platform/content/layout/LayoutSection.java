/*
 * Stand-in for the automation server's REST client library (not available here): request
 * forms, their layout, fields and constraints.
 */
package com.vmware.vcac.platform.content.layout;

import java.util.ArrayList;
import java.util.List;

public class LayoutSection {
    private List<LayoutRow> rows = new ArrayList<LayoutRow>();

    public List<LayoutRow> getRows() {
        return rows;
    }

    public void setRows(List<LayoutRow> rows) {
        this.rows = rows;
    }
}
