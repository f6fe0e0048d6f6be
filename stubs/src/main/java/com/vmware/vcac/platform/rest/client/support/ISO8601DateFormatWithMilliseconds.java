/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.rest.client.support;

import com.fasterxml.jackson.databind.util.StdDateFormat;

/** ISO-8601 dates with milliseconds, e.g. 2016-05-04T10:11:12.345+0000 (UTC); reads the other ISO-8601 forms too. */
public class ISO8601DateFormatWithMilliseconds extends StdDateFormat {
    private static final long serialVersionUID = 1L;
}
