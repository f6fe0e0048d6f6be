/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.composition.rest.stubs;

/** Whether a blueprint is only a draft or is published to the catalog. */
public enum CompositionPublishStatus {
    DRAFT, PUBLISHED
}
