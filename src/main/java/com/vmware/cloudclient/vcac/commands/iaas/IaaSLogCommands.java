/*
 * Builds one shell command that reads a page of IaaS user log entries from UserLogService and
 * hands it to prepareOutputString, inherited from WapiSSOCommand, for rendering. The page number
 * and size become a Pageable first, and the export, format and columns options pass through
 * unchanged.
 */
package com.vmware.cloudclient.vcac.commands.iaas;

import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.domain.WapiPage;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.UserLogItem;
import com.vmware.cloudclient.vcac.service.iaas.UserLogService;
import com.vmware.cloudclient.vcac.utils.WapiSSOCommand;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

/**
 * Shell command listing recent IaaS user log entries, one page at a time.
 */
@Component
public class IaaSLogCommands extends WapiSSOCommand {
    /**
     * The column names are capitalised, unlike the catalog-based defaults in the deployment
     * commands.
     */
    protected static final String OPT_COLUMNS_DEFAULT_LIST = "LogType,LogDate,UserName,Message";

    /**
     * Spring fills this field by injection, so it stays null if the class is created with new
     * outside the container.
     */
    @Autowired
    UserLogService userLogService;

    /**
     * This method only builds the page request and fetches the page. Choosing columns, the output
     * format and exporting are left to prepareOutputString.
     */
    @CliCommand(value = "vra logs recentevents", help = "List IaaS User Logs")
    public String listUserLogs(
            @CliOption(key = { "export" }, mandatory = false,
            help = "Provide a file to export all results") File export,
            @CliOption(key = { "format" }, mandatory = false,
            help = "Supported formats include: TABLE, JSON, CSV",
            unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = { "columns" }, mandatory = false,
            help = "Customized columns to include in "
                    + "TABLE or CSV rendering. Regex allowed. "
                    + "Eg: p1,p2,collectionA:c3,collectionA:c4",
                    unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_LIST) String include,
            @CliOption(key = { "page" }, mandatory = false,
            help = "Enter page number to display in pagination (default 1)") Integer page,
            @CliOption(key = { "pageSize" }, mandatory = false,
            help = "Enter page size to display in pagination (default 25)") Integer pageSize) {


        // page and pageSize are null when omitted, and PaginationHelper turns them into a Pageable
        // using the defaults the help text gives as 1 and 25.
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        // The returned WapiPage goes to the renderer as it is, with no filtering or sorting here.
        WapiPage<UserLogItem> userLogs = userLogService.getUserLogs(pageable);
        // Only the requested page is fetched. null stands in for the following page, so each call
        // makes one service request.
        return prepareOutputString(userLogs, null, pageable, format, include, export);
    }
}
