/*
 * Stand-in for the automation server's REST client library (not available here): request
 * forms, their layout, fields and constraints.
 */
package com.vmware.vcac.platform.content.forms;

import com.vmware.vcac.platform.content.layout.Layout;

/** A request form: its layout of pages, sections, rows and cells of fields. */
public class Form {
    private Layout layout;

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }
}
