package com.vmware.cloudclient.vcac.domain;

import com.vmware.cloudclient.domain.WapiPage;

/**
 * A page type whose entries are NamingPolicyItem.
 */
public class NamingPolicy extends WapiPage<NamingPolicyItem> {

}
