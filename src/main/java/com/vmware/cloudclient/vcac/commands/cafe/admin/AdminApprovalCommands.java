/*
 * Shell commands that list, show, add and remove approval policies through the injected
 * ApprovalService. List and detail render through prepareOutputString, inherited from
 * CafeSSOCommand, and use default column sets when columns is not given. Add and remove return the
 * service's string unchanged. Detail and remove accept either an id or a name option; the shell
 * has already converted the name option to an ApprovalPolicy, and when it is given no lookup by id
 * is made.
 */
package com.vmware.cloudclient.vcac.commands.cafe.admin;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.admin.ApprovalService;
import com.vmware.vcac.approvals.rest.stubs.ApprovalPolicy;

import java.io.File;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class AdminApprovalCommands extends CafeSSOCommand {

    private static final Logger logger = LoggerFactory.getLogger(
            AdminApprovalCommands.class);

    /**
     * These are the default columns for list and for detail. The detail set is a long
     * comma-separated list of policy fields, with nested policyType fields written in dot form,
     * such as policyType.name.
     */
    protected static final String OPT_COLUMNS_DEFAULT_LIST = "name,id";
    protected static final String OPT_COLUMNS_DEFAULT_DETAIL = "createdBy,createdDate,description,id,lastModified,lastModifiedBy,name,policyType.classId,policyType.description,policyType.id,policyType.name,policyType.serviceTypeId,policyType.typeFilter,state,stateName,version";

    @Autowired
    private ApprovalService approvalService;

    @CliCommand(value = "vra approvalpolicy list", help = "List Approval Policies")
    public String listPolicies(

            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all"
                    + " results")
            final File export,
            @CliOption(key = "format",
                    mandatory = false,
                    help = "Supported formats include: TABLE, JSON, CSV",
                    unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = "columns", mandatory = false,  help = "Customized columns to include"
                    + " in TABLE or "+ "CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,"
                    + "collectionA:c4", unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_LIST)
            final String include,
            @CliOption(key = "page", mandatory = false, help = "Enter page number to display in"
                    + " pagination (default 1)")
            final Integer page,
            @CliOption(key = "pageSize", mandatory = false, help = "Enter page size to display"
                    + " in pagination (default 25)")
            final Integer pageSize) {
        // The page and pageSize options are Integers and are null when omitted. PaginationHelper
        // turns them into a Pageable.
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        final Collection<ApprovalPolicy> policies = approvalService.list(pageable);
        // A second request fetches the page after the requested one via pageable.next(), so each
        // list command makes two service calls. Both pages and the Pageable go to
        // prepareOutputString.
        final Collection<ApprovalPolicy> nextPage = approvalService.list(pageable.next());
        return prepareOutputString(policies, nextPage, pageable, format, include, export);
    }

    /**
     * Both id and name are optional. The name help text also invites an ID, and whatever is given
     * there is converted to an ApprovalPolicy before the method runs.
     */
    @CliCommand(value = "vra approvalpolicy detail", help = "Get Approval Policy Details")
    public String GetDetail(
            @CliOption(key = "id", mandatory = false, help = "Provide Approval Policy ID to"
                    + " fetch details")
            final String id,
            @CliOption(key = "name", mandatory = false, help = "Provide Approval Policy ID or"
                    + " name to fetch details")
            final ApprovalPolicy policy,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export "
                    + "all results")
            final File export,
            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE,"
                    + " JSON, CSV", unspecifiedDefaultValue = "TABLE")
            final ResponseFormat format,
            @CliOption(key = "columns", mandatory = false, help = "Customized columns to include in"
                    + " TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,"
                    + "collectionA:c4", unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_DETAIL)
            final String include) {

        // This is logged at debug level before any lookup, so the inputs are recorded even if the
        // lookup then fails.
        logger.debug("Approval policy detail request [id: {}] [object: {}] [export: {}] [format: "
                + "{}]", id, policy, export, format);

        // A converted name wins over id, so when both are given, id is ignored. When neither is
        // given, get is called with a null id.
        final ApprovalPolicy approvalPolicy = policy == null ? approvalService.get(id) : policy;
        logger.debug("Obtained Approval Policy [name: {}] [id: {}]", approvalPolicy.getName(),
                approvalPolicy.getId());
        return prepareOutputString(approvalPolicy, format, include, export);
    }

    /**
     * Creates a policy called name from the contents of inputfile. The service's returned string
     * becomes the command output as is, without going through prepareOutputString.
     */
    @CliCommand(value = "vra approvalpolicy add", help = "Add Approval Policy")
    public String CreateApproval(
            @CliOption(key = "name", mandatory = true, help = "Enter an Approval Policy Name")
            final String name,
            @CliOption(key = "inputfile", mandatory = true, help = "Provide input file containing "
                    + "policy, this can be exported from one already created and modified")
            final File inputfile,
            @CliOption(key = "export",  mandatory = false, help = "Provide a file to export all"
                    + " results")
            final ExportFile export,
            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE,"
                    + " JSON, CSV", unspecifiedDefaultValue = "TABLE") final OutputFormat format) {
        String output = approvalService.create(inputfile, name);
        return output;
    }

    /**
     * force is a flag: a bare --force gives true, and leaving it out gives false. It is passed as
     * a Boolean to the service together with the resolved policy.
     */
    @CliCommand(value = "vra approvalpolicy remove", help = "Remove Approval Policy")
    public String DeleteApproval(
            @CliOption(key = "id", mandatory = false, help = "Provide Approval Policy ID to be"
                    + " deleted")
            final String id,
            @CliOption(key = "name", mandatory = false, help = "Provide Approval Policy ID or name"
                    + " to be deleted")
            final ApprovalPolicy policy,
            @CliOption(key = "force", mandatory = false, help = "Delete approval policy even if it"
                    + " is associated with an active entitlement [Yes or No].",
                    specifiedDefaultValue = "true", unspecifiedDefaultValue = "false")
            final Boolean force,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all"
                    + " results")
            final ExportFile export,
            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE"
                    + ", JSON, CSV",unspecifiedDefaultValue = "TABLE") final OutputFormat format) {
        // Resolves the policy the same way as detail, name first and then id, so the service
        // receives a full ApprovalPolicy rather than an id.
        final ApprovalPolicy approvalPolicy = policy == null ? approvalService.get(id) : policy;
        logger.debug("Sending approval policy delete request [id: {}]", approvalPolicy.getId());
        return approvalService.delete(approvalPolicy, force);
    }
}
