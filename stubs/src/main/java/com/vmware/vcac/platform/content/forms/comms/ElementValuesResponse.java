/*
 * Stand-in for the automation server's REST client library (not available here): the request
 * for the values of a field and the answer.
 */
package com.vmware.vcac.platform.content.forms.comms;

import java.util.ArrayList;
import java.util.List;

import com.vmware.vcac.platform.content.fields.PermissibleValue;

/** The values a field may take. */
public class ElementValuesResponse {
    private List<PermissibleValue> values = new ArrayList<PermissibleValue>();

    public List<PermissibleValue> getValues() {
        return values;
    }

    public void setValues(List<PermissibleValue> values) {
        this.values = values;
    }
}
