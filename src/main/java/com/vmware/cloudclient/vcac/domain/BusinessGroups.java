/*
 * Page of business groups, typed to hold BusinessGroupItem entries.
 */
package com.vmware.cloudclient.vcac.domain;

import com.vmware.cloudclient.domain.WapiPage;

public class BusinessGroups extends WapiPage<BusinessGroupItem> {

}
