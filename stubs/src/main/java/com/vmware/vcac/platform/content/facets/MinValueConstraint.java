/*
 * Stand-in for the automation server's REST client library (not available here): request
 * forms, their layout, fields and constraints.
 */
package com.vmware.vcac.platform.content.facets;

/** The smallest value a field may take. */
public class MinValueConstraint extends Constraint {
}
