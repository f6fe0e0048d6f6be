/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.core.approvals.rest.client.service.impl;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.approvals.rest.stubs.ApprovalPolicy;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

/** The approval service's policies. */
public class ApprovalPolicyServiceImpl extends AbstractService {
    public ApprovalPolicyServiceImpl(RestClient restClient) {
        super(restClient);
    }

    public ApprovalPolicy createPolicy(ApprovalPolicy policy) {
        return post("api/policies", policy, ApprovalPolicy.class);
    }

    public void update(ApprovalPolicy policy) {
        put("api/policies/{id}", policy, policy.getId());
    }

    public PagedResources<ApprovalPolicy> retrieveApprovalPolicies(Pageable pageable) {
        return get("api/policies", pageable, new ParameterizedTypeReference<PagedResources<ApprovalPolicy>>() {
        });
    }

    public ApprovalPolicy retrieveApprovalPolicy(String id) {
        return get("api/policies/{id}", ApprovalPolicy.class, id);
    }
}
