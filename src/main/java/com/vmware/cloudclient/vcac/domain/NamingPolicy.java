package com.vmware.cloudclient.vcac.domain;

import com.vmware.cloudclient.domain.WapiPage;

/**
 * A page type whose entries are MachinePrefixItem.
 */
public class NamingPolicy extends WapiPage<MachinePrefixItem> {

}
