/*
 * Stand-in for the automation server's REST client library (not available here): the values a
 * field may take.
 */
package com.vmware.vcac.platform.content.fields;

import java.util.ArrayList;
import java.util.List;

public class StaticPermissibleValueList extends PermissibleValueList {
    private List<PermissibleValue> values = new ArrayList<PermissibleValue>();

    public List<PermissibleValue> getValues() {
        return values;
    }

    public void setValues(List<PermissibleValue> values) {
        this.values = values;
    }
}
