/*
 * Shell commands that list catalog requests with filtering and paging, and show the details of one
 * request. Both render through the inherited prepareOutputString overloads, with column selection,
 * export to a file and optional processing of embedded JSON. The id option of the detail command
 * arrives already resolved to a Request object, so lookup by ID or request number happens before
 * getRequestDetails runs.
 */
package com.vmware.cloudclient.vcac.commands.cafe;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.RequestService;
import com.vmware.vcac.catalog.rest.stubs.Request;

import java.io.File;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class RequestCommands extends CafeSSOCommand {

    @Autowired
    private RequestService requestService;

    /**
     * Default column set for the list command when the columns option is omitted.
     */
    protected static final String OPT_COLUMNS_DEFAULT_LIST = "requestNumber,id,dateSubmitted,state,description";

    /**
     * Default for the detail command: the JSONPath expression $..*, which selects every value of
     * the request.
     */
    protected static final String OPT_COLUMNS_DEFAULT_DETAIL = "$..*";

    @CliCommand(value = "vra request list", help = "List Requests")
    public String getRequests(
            @CliOption(
                    key = "state",
                    mandatory = false,
                    help = "Select partial State Name. States could be [UNSUBMITTED, SUBMITTED, DELETED, PENDING_PRE_APPROVAL, PRE_APPROVAL_SEND_ERROR, PRE_APPROVED, PRE_REJECTED, PROVIDER_DELETION_ERROR, IN_PROGRESS, PROVIDER_SEND_ERROR, PROVIDER_COMPLETED, PROVIDER_FAILED, PENDING_POST_APPROVAL, POST_APPROVAL_SEND_ERROR, POST_APPROVED, POST_REJECTION_RECEIVED, ROLLBACK_ERROR, POST_REJECTED, SUCCESSFUL, PARTIALLY_SUCCESSFUL, FAILED]")
            String state,
            @CliOption(key = "from", mandatory = false, help = "From Date, format  : dd:mm:yyyy")
            final String from, @CliOption(key = "to", mandatory = false, help = "To Date, format  : dd:mm:yyyy")
            final String to,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
            final File export,
            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE")
            final ResponseFormat format,
            @CliOption(key = "columns", mandatory = false,
                    help = "Customized columns to include in TABLE or CSV rendering."
                            + " Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
                            unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_LIST)
            final String include,
            @CliOption(key = "page", mandatory = false, help = "Enter page number to display in pagination (default 1)")
            final Integer page,
            @CliOption(key = "pageSize", mandatory = false, help = "Enter page size to display in pagination (default 25)")
            final Integer pageSize,
            @CliOption(key = "processJson",
            unspecifiedDefaultValue = "false", mandatory = false,
            help = "Process embedded flat string json. Works only with " + "JSON output format, Select [Yes or No]")
            final Boolean processJson) {

       // A null page or pageSize is resolved by PaginationHelper; the option help gives 1 and 25
       // as the defaults.
       Pageable pageable = PaginationHelper.getPageable(page, pageSize);

       // State, from and to are passed to the service as raw strings. The help gives the date
       // format dd:mm:yyyy and describes state as a partial name, so parsing and matching take
       // place in RequestService.
       Collection<Request> requests = requestService.list(state, from, to, pageable);
       // The following page is fetched with identical filters, so one list command makes two
       // service calls, and both collections go to the formatter.
       Collection<Request> nextPage = requestService.list(state, from, to, pageable.next());
       // processJson defaults to false and, per its help, affects only JSON output.
       return prepareOutputString(requests, nextPage, pageable, format, include, export, processJson);
    }

    @CliCommand(value = "vra request detail", help = "Request Details")
    public String getRequestDetails(
            @CliOption(key = "id", mandatory = true, help = "Provide a valid Request ID or request number")
            final Request request,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
            final File export,
            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE")
            final ResponseFormat format,
            @CliOption(key = "columns", mandatory = false,
                    help = "Customized columns to include in TABLE or CSV rendering."
                            + " Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
                            unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_DETAIL)
            final String include,
            @CliOption(key = "processJson",
            unspecifiedDefaultValue = "false",
            mandatory = false,
            help = "Process embedded flat string json. Works only with " + "JSON output format, Select [Yes or No]")
            final Boolean processJson) {
        // No service call is made here. The request was already resolved from the id option, so
        // this method only formats it.
        return prepareOutputString(request, format, include, export, processJson);
    }
}
