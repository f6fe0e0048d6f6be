package com.vmware.cloudclient.vcac.utils;

import com.vmware.cloudclient.core.authentication.CafeSSOAuthentication;

/**
 * Base of the commands that call the IaaS WAPI. Like CafeSSOCommand it behaves as
 * CafeSSOAuthentication: the WAPI is reached with the IaaS token that the automation server log-in
 * stores.
 */
public class WapiSSOCommand extends CafeSSOAuthentication {

   /**
    * Separates the names in the default column lists of the WAPI commands.
    */
   protected static final String COLUMN_SEPARATOR = ",";
}
