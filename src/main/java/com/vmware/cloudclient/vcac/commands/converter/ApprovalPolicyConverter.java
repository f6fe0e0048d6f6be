/*
 * Spring Shell converter for approval policies. It plugs ApprovalService into the shared converter
 * base, so that a name or ID typed on the command line is matched against, or fetched as, an
 * ApprovalPolicy. Listing uses one page requested with PaginationHelper's maximum pageable, and
 * single lookups go through ApprovalService.get.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.admin.ApprovalService;
import com.vmware.vcac.approvals.rest.stubs.ApprovalPolicy;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ApprovalPolicyConverter extends BaseCliConverter<ApprovalPolicy> {

    @Autowired
    private ApprovalService approvalService;

    /**
     * These are the columns printed when completion finds more than one policy starting with the
     * typed text.
     */
    protected static final String OPT_COLUMNS_DEFAULT_DETAIL = "id,name,description,createdBy,createdDate";

    @Override
    public Class<ApprovalPolicy> getMyType() {
        return ApprovalPolicy.class;
    }

    @Override
    public String getObjectName(ApprovalPolicy approvalPolicy) {
        return approvalPolicy.getName();
    }

    @Override
    public String getObjectId(ApprovalPolicy approvalPolicy) {
        return approvalPolicy.getId();
    }

    @Override
    public Collection<ApprovalPolicy> getConverterObjects() {
        // The full list is fetched again on every call. The base class uses it both for completion
        // candidates and for matching by name or ID.
        return approvalService.list(PaginationHelper.getMaxPageable());
    }

    @Override
    public String getColumns() {
        return OPT_COLUMNS_DEFAULT_DETAIL;
    }

    @Override
    public ApprovalPolicy getVraObjectById(String id) {
        return approvalService.get(id);
    }
}
