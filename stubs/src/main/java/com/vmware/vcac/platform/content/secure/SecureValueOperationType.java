/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.content.secure;

/** How exported content carries its secure values: blanked out, or in plain text. */
public enum SecureValueOperationType {
    BLANKOUT, DECRYPT
}
