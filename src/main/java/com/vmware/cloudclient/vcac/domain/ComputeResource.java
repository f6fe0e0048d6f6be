package com.vmware.cloudclient.vcac.domain;

import com.vmware.cloudclient.domain.WapiPage;

/**
 * List of compute resources
 */
public class ComputeResource extends WapiPage<ComputeResourceItem> {
}
