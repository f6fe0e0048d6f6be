/*
 * Two upper-case constants, ADD and REMOVE, with no behaviour attached, unlike Action.
 */
package com.vmware.cloudclient.domain;

public enum EntityAction {
    ADD, REMOVE;
}
