package com.vmware.cloudclient.vcac.domain;

import com.vmware.cloudclient.domain.WapiPage;

/**
 * Details to hold the Enterprise Groups
 */
public class EnterpriseGroups extends WapiPage<EnterpriseGroupItem> {
}
