/*
 * Stand-in for the automation server's REST client library (not available here): request
 * forms, their layout, fields and constraints.
 */
package com.vmware.vcac.platform.content.forms;

import java.util.ArrayList;
import java.util.List;

import com.vmware.vcac.platform.content.fields.FieldDefinition;
import com.vmware.vcac.platform.content.layout.Layout;
import com.vmware.vcac.platform.content.literals.LiteralMap;

/**
 * A request form: its layout of pages, sections, rows and cells of fields, its fields, and the
 * values the request starts with.
 */
public class Form {
    private Layout layout;
    private LiteralMap values;
    private List<FieldDefinition> fields = new ArrayList<FieldDefinition>();

    public LiteralMap getValues() {
        return values;
    }

    public void setValues(LiteralMap values) {
        this.values = values;
    }

    public List<FieldDefinition> getFields() {
        return fields;
    }

    public void setFields(List<FieldDefinition> fields) {
        this.fields = fields;
    }

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }
}
