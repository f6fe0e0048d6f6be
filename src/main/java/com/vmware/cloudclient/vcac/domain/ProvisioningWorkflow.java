/*
 * Page type whose entries are ProvisioningWorkflowItem records.
 */
package com.vmware.cloudclient.vcac.domain;

import com.vmware.cloudclient.domain.WapiPage;

public class ProvisioningWorkflow extends WapiPage<ProvisioningWorkflowItem> {

}
