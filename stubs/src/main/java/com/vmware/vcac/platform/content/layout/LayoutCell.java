/*
 * Stand-in for the automation server's REST client library (not available here): request
 * forms, their layout, fields and constraints.
 */
package com.vmware.vcac.platform.content.layout;

import java.util.ArrayList;
import java.util.List;

import com.vmware.vcac.platform.content.fields.FieldDefinition;

public class LayoutCell {
    private List<FieldDefinition> fields = new ArrayList<FieldDefinition>();

    public List<FieldDefinition> getFields() {
        return fields;
    }

    public void setFields(List<FieldDefinition> fields) {
        this.fields = fields;
    }
}
