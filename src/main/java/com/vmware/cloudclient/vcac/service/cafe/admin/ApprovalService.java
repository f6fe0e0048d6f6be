package com.vmware.cloudclient.vcac.service.cafe.admin;

import com.vmware.cloudclient.core.output.CustomColumnFormatter;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.FileHelper;
import com.vmware.cloudclient.vcac.service.cafe.AbstractCafeService;
import com.vmware.vcac.approvals.rest.stubs.ApprovalLevel;
import com.vmware.vcac.approvals.rest.stubs.ApprovalPolicy;
import com.vmware.vcac.approvals.rest.stubs.Phase;
import com.vmware.vcac.catalog.rest.stubs.EntitledService;
import com.vmware.vcac.catalog.rest.stubs.Entitlement;
import com.vmware.vcac.platform.rest.client.RestClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Approval Policy related activities
 *
 */
@Service
public class ApprovalService extends AbstractCafeService {
    /**
     * Used as the message argument when an id or name is required.
     */
    private final static Logger logger = LoggerFactory
            .getLogger(ApprovalService.class);
    private static final String APPROVAL_POLICY_TEXT = "approvalpolicy";
    
    @Autowired
    CatalogEntitlementService entitlementService;
    
    /**
     * Get a collection of approval policies
     * @return A collection of approval policy objects
     */
    public Collection<ApprovalPolicy> list(Pageable pageable) {
        // The pageable is passed through unchanged, so callers control paging and page size.
        return getCafeInterface().GetApprovalPolicies(pageable);
    }
    
    /**
     * Get approval policy object based on approval policy id or name
     * @param id approval policy id or name
     * @return approval policy object
     */
    public ApprovalPolicy get(String id) {
        // Only null is rejected here. An empty string is passed on to the server lookup.
        if(id == null) {
            throw new CloudClientException("vra.requires.entity.id.or.name", 
                    new String[] {APPROVAL_POLICY_TEXT});
        }
        ApprovalPolicy approvalPolicy =  
                getCafeInterface().GetApprovalPolicy(id);
        logger.debug("Obtained approval policy object: {}", approvalPolicy);
        return approvalPolicy;
    }

    /**
     * Creates a new approval policy
     * @param inputfile Path of file which contains approval policy data
     * @param name Approval Policy name
     * @return id of newly approval policy object
     */
    public String create(File inputfile, String name){
        
        // Any exception from reading or mapping the file is wrapped as vra.file.read.failed, with
        // the file path as the message argument. The original exception is kept as the cause.
        ApprovalPolicy policy = null;
        // Get the data from the input file by trying to serialize it
        try {
            String approvalPolicyData = FileHelper.readAllLines(inputfile);
            policy = CustomColumnFormatter.mapper.readValue(approvalPolicyData,
                    ApprovalPolicy.class);
        } catch (Exception e) {
            logger.error("Error reading file: {}", inputfile);
            throw new CloudClientException("vra.file.read.failed", e, 
                    new String[]{inputfile.toString()});
        }

        // Override properties of approval policy object
        policy.setName(name);
        // Any ids in the file are discarded. The policy and each of its phases and levels get
        // fresh random UUIDs, so loading the same file twice produces two distinct policies rather
        // than reusing ids.
        policy.setId(UUID.randomUUID().toString());
        for (Phase phase : policy.getPhases()) {
            phase.setId(UUID.randomUUID().toString());
            for(ApprovalLevel al : phase.getLevels()) {
                al.setId(UUID.randomUUID().toString());
            }
        }

        // Returns the id of the object the server created, which is the UUID assigned above.
        return getCafeInterface().CreateApprovalPolicy(policy).getId();
    }
    
    /**
     * Delete approval policy object
     * @param policy Object which needs to be deleted
     * @param force The entitlement would be updated to remove this approval
     * policy
     * @return msg Success and removal of approval from entitlement (if 
     * required)
     */
    public String delete(ApprovalPolicy policy, Boolean force) {
        // The order matters. validateDelete runs first so that, without force, an in-use policy
        // raises an exception before anything is deleted. With force, entitlements are detached
        // from the policy before the policy itself is deleted.
        logger.debug("Approval policy delete service start for policy {}",
                policy);
        StringBuilder result = new StringBuilder();

        if (policy != null) {
            logger.debug("Valid approval policy delete request for id {}",
                    policy.getId());

            String validationResult = validateDelete(policy, force);
            logger.debug("Approval policy validate delete result: {}",
                    validationResult);

            getCafeInterface().DeleteApprovalPolicy(policy);
            logger.debug("Approval policy deleted successfully.");
            result.append(Message.Instance.get("success"));

            // Lines describing entitlements that had the policy removed are only appended when
            // there were any.
            if (!StringUtils.isEmpty(validationResult)) {
                result.append("\n").append(validationResult);
            }
            logger.debug("Delete approval policy result: {}",
                    result.toString());
            return result.toString();
        } else {
            throw new CloudClientException("vra.approvalpolicy.not.found", 
                    new String[0]);
        }
    }

    /**
     * Validates the delete request and returns appropriate message describing
     * the actions taken.
     * @param policy Approval policy object to be deleted
     * @param force If true, approval will be deleted from entitlement in which
     * it is associated
     * @return result message describing the success/failure of the request
     */
    private String validateDelete(ApprovalPolicy policy, Boolean force) {
        // Checks every entitlement, fetched as one MAX_PAGE page. With force false, the first
        // entitled service that references the policy aborts the whole request. With force true,
        // each referencing entitlement is updated once. force must be non-null whenever the policy
        // is in use, because it is unboxed.
        StringBuilder result = new StringBuilder();
        if (policy != null) {
            // Call get entitlements on all the entitlements.
            // 1. Find which entitlement uses this approval policy, if applicable
            Collection<Entitlement> entitlements = 
                    entitlementService.list(RestClient.MAX_PAGE);
            for (Entitlement e : entitlements) {
                // Matches are collected first and changed only after the inner loop ends, so the
                // entitled services collection is not modified while it is being iterated.
                List<EntitledService> servicesToUpdate = new ArrayList<EntitledService>();
                for (EntitledService es : e.getEntitledServices()) {
                    if (policy.getId().equals(es.getApprovalPolicyId())) {
                        if (!force) {
                            throw new CloudClientException("vra.approvalpolicy.associated.with.entitlements", new String[0]);
                        }
                        servicesToUpdate.add(es);
                    }
                }

                if (!servicesToUpdate.isEmpty()) {
                    for (EntitledService es : servicesToUpdate) {
                        // The service is taken out, has its policy id cleared, and is put back
                        // before the single UpdateEntitlement call for this entitlement.
                        e.getEntitledServices().remove(es);
                        es.setApprovalPolicyId(null);
                        e.getEntitledServices().add(es);
                        result.append(Message.Instance.get("vra.approvalpolicy.removal.from.entitlement",
                                new Object[] { e.getName(), e.getId() })).append("\n");
                    }
                    getCafeInterface().UpdateEntitlement(e);
                }
            }
        }
        return result.toString();
    }
}
