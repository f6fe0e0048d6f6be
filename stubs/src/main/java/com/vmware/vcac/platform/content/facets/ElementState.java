/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.content.facets;

/** Named here only as a target of the output layer's Jackson mix-ins. */
public class ElementState {
}
