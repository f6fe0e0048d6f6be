/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.rest.jackson.jaxb;

import com.fasterxml.jackson.databind.module.SimpleModule;

/** The server's Jackson settings as a module; the stand-in's data classes need none beyond the defaults. */
public class CafeJacksonModule extends SimpleModule {
    private static final long serialVersionUID = 1L;
}
