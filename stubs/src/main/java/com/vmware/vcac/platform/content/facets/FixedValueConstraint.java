/*
 * Stand-in for the automation server's REST client library (not available here): request
 * forms, their layout, fields and constraints.
 */
package com.vmware.vcac.platform.content.facets;

/** A value the field must keep (the field cannot be changed). */
public class FixedValueConstraint extends Constraint {
}
