package com.vmware.cloudclient.domain;

/**
 * A YES/NO option value; getValue gives 1 for YES and 0 for NO.
 */
public enum CliBooleanOption {
    YES(1), NO(0);

    private final int value;

    CliBooleanOption(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
