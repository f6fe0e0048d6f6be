/*
 * Stand-in for the automation server's REST client library (not available here): the values a
 * field may take.
 */
package com.vmware.vcac.platform.content.fields;

import com.vmware.vcac.platform.content.literals.Literal;

/** One value a field may take, with its label. */
public class PermissibleValue {
    private String label;
    private Literal underlyingValue;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Literal getUnderlyingValue() {
        return underlyingValue;
    }

    public void setUnderlyingValue(Literal underlyingValue) {
        this.underlyingValue = underlyingValue;
    }

    @Override
    public String toString() {
        return String.valueOf(underlyingValue);
    }
}
