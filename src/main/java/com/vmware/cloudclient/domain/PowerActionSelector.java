/*
 * Reboot choices, each tied through getValue to a code string "0", "1" or "2".
 */
package com.vmware.cloudclient.domain;

public enum PowerActionSelector {
    RebootIfRequired("0"), Reboot("1"), DoNotReboot("2");

    private final String value;

    PowerActionSelector(final String newValue){ value = newValue; }

    public String getValue(){ return value; }
}
