/*
 * Shell commands that approve or reject one or more catalog requests. Each request's active
 * approval work item is looked up and the decision is sent to it through the Cafe interface
 * inherited from CafeSSOCommand. The approve and reject commands differ only in the ApproveReject
 * value they hand to one shared private routine. That routine checks authentication, processes the
 * requests in the order given and builds either a JSON list of maps or table/CSV rows, depending
 * on the chosen format.
 */
package com.vmware.cloudclient.vcac.commands.cafe;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.Headers;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.core.utils.ResponseFormatter;
import com.vmware.cloudclient.domain.ApproveReject;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.JsonResponse;
import com.vmware.vcac.catalog.rest.stubs.Request;
import com.vmware.vcac.workitem.rest.stubs.WorkItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class ApproveRejectCommands extends CafeSSOCommand {
	private static final Logger logger = LoggerFactory.getLogger(ApproveRejectCommands.class);

	@CliCommand(value = "vra request approve", help = "Approve Requests")
	public String approve(
			@CliOption(
					key = "ids", mandatory = true,
					help = "Select Request IDs or request numbers (comma separated) to approve")
			final Request[] requests,
			@CliOption(
					key = "message", mandatory = true, help = "Approval Message")
			final String message,
			@CliOption(
					key = "export", mandatory = false,
					help = "Provide a file to export all results")
			final ExportFile export,
			@CliOption(
					key = "format", mandatory = false,
					help = "Supported formats include: TABLE, JSON, CSV",
					unspecifiedDefaultValue = "TABLE")
			final OutputFormat format) {
		return approveReject(ApproveReject.Approved, requests, message, format);
	}

	@CliCommand(value = "vra request reject", help = "Reject Requests")
	public String reject(
			@CliOption(
					key = "ids", mandatory = true,
					help = "Select Request IDs or request numbers (comma separated) to reject")
			final Request[] requests,
			@CliOption(
					key = "message", mandatory = true, help = "Rejection Message")
			final String message,
			@CliOption(
					key = "export", mandatory = false,
					help = "Provide a file to export all results")
			final ExportFile export,
			@CliOption(
					key = "format", mandatory = false,
					help = "Supported formats include: TABLE, JSON, CSV",
					unspecifiedDefaultValue = "TABLE")
			final OutputFormat format) {
		return approveReject(ApproveReject.Rejected, requests, message, format);
	}

    private String approveReject(ApproveReject decision, Request[] requests, String message, OutputFormat format) {
        // Without an authenticated session the localized not-authenticated message is returned
        // instead of an exception, and no work item is looked up or changed.
        if(!super.IsAuthenticated()) {
            return Message.Instance.get("not.authenticated");
        }
        List<Map<String,String>> elements = new ArrayList<>();
        List<String[]> lines = new ArrayList<>();

        // Requests are handled one at a time. If a later request has no active approval work item,
        // the CloudClientException ends the loop after earlier requests have already been approved
        // or rejected, and no summary output is produced.
        for (Request request : requests ) {
        	logger.debug(
        			"{} request is about to be subjected to request {} workflow",
					request.getId(), decision.toString());

        	List<String> myLine = new ArrayList<>();
        	WorkItem workItem  = super.GetCafeInterface().GetActiveApprovalWorkitem(request);
        	if(workItem == null) {
        		throw new CloudClientException(
        				"vra.work.item.not.found", new String[] { decision.toString() });
        	}
        	super.GetCafeInterface().ApproveRejectWorkitem(decision, workItem, message);

        	logger.debug("{} request sent for {}", decision.toString(), request.getId());

        	// For JSON each request becomes a map with id, status and message keys. Every other
        	// format gets a two-column row of id and decision, so the message text appears only in
        	// JSON output.
        	if(OutputFormat.JSON == format) {
        		Map<String,String> element = new HashMap<>();
        		element.put("id", request.getId());
        		element.put("status", decision.toString());
        		element.put("message", message);
        		elements.add(element);
        	} else {
        		myLine.add(request.getId());
	        	myLine.add(decision.toString());
	            lines.add(myLine.toArray(new String[myLine.size()]));
        	}

        	logger.debug("Creating {} response for request {}",
        			format.toString(), request.getId());
        }

        // After two requests with format TABLE, lines holds two rows of the form {request id,
        // decision text} and elements stays empty; with JSON it is the other way round.
        if(OutputFormat.JSON == format) {
    		return JsonResponse.ToJson(elements);
    	}

        // Any format other than JSON, including CSV, is rendered from the collected rows under the
        // H7 header set.
        return ResponseFormatter.generateFormattedOutput(format, Headers.H7, lines);
    }
}
