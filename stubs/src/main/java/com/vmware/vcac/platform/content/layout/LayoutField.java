/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.content.layout;

/** Named here only as a target of the output layer's Jackson mix-ins. */
public class LayoutField {
}
