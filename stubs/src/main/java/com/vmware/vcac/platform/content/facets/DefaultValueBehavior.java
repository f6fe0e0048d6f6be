/*
 * Stand-in for the automation server's REST client library (not available here): request
 * forms, their layout, fields and constraints.
 */
package com.vmware.vcac.platform.content.facets;

/** The value a field starts with. */
public class DefaultValueBehavior extends Constraint {
}
