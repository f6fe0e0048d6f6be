/*
 * Stand-in for the automation server's REST client library (not available here): the schema
 * of a class of data (its fields, their data types and permissible values).
 */
package com.vmware.vcac.platform.content.schema;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/** The fields of a class. */
public class Schema {
    private Set<Field> fields = new LinkedHashSet<Field>();

    public Set<Field> getFields() {
        return fields;
    }

    public void setFields(Collection<Field> fields) {
        this.fields = fields == null ? new LinkedHashSet<Field>() : new LinkedHashSet<Field>(fields);
    }

    /** The field with this id, or null. */
    public Field getFieldById(String id) {
        for (Field field : fields) {
            if (field.getId().equals(id)) {
                return field;
            }
        }
        return null;
    }

    public Set<String> getFieldIds() {
        Set<String> ids = new LinkedHashSet<String>();
        for (Field field : fields) {
            ids.add(field.getId());
        }
        return ids;
    }
}
