/*
 * Stand-in for the automation server's REST client library (not available here): request
 * forms, their layout, fields and constraints.
 */
package com.vmware.vcac.platform.content.layout;

import java.util.ArrayList;
import java.util.List;

public class Layout {
    private List<LayoutPage> pages = new ArrayList<LayoutPage>();

    public List<LayoutPage> getPages() {
        return pages;
    }

    public void setPages(List<LayoutPage> pages) {
        this.pages = pages;
    }
}
