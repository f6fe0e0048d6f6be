/*
 * Stand-in for the automation server's REST client library (not available here): typed values
 * (literals) as they travel in JSON, with a "type" property naming the kind.
 */
package com.vmware.vcac.platform.content.literals;

/** An amount of money (a single amount or a range). */
public abstract class MonetaryValue extends Literal {
    private static final long serialVersionUID = 1L;
}
