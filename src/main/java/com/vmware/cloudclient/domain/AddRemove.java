/*
 * Names two opposite operations, Add and Remove, spelled in mixed case.
 */
package com.vmware.cloudclient.domain;

public enum AddRemove {
    Add, Remove;
}
