package com.vmware.cloudclient.vcac.commands.cafe.admin;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.EmailProviderService;
import com.vmware.vcac.notification.rest.stubs.EmailProtocol;
import com.vmware.vcac.notification.rest.stubs.NotificationProvider;
import com.vmware.vcac.platform.rest.data.PagedResources;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

/**
 * Create Inbound and Outbound Email Providers, list and delete Email Servers
 */
@Component
public class EmailProviderCommands extends CafeSSOCommand {

    /**
     * Default column set for the list command's TABLE and CSV output. It must stay a compile-time
     * constant because it is used as the value of the unspecifiedDefaultValue annotation
     * attribute.
     */
    public static final String OPT_COLUMNS_DEFAULT =
            "id,name,description,providerDirection";

    @Autowired
    private EmailProviderService emailProviderService;

    /**
     * Creates a new Outbound Email Provider.
     * @param name            - Email Server Configuration Name.
     * @param emailaddress    - Email Address.
     * @param servername      - Email Server Name.
     * @param protocol        - Email Protocol related to the server.
     * @param auth            - Accept Authentication.
     * @param user            - User Name.
     * @param pass            - Password.
     * @param port            - Port of the Email server.
     * @param acceptselfsignedcerts - Accept self signed certificates.
     * @param description     - Optional parameter to specify a
     *                            description of the Email Provider.
     * @param export - Optional parameter to specify export
     *                            file for the results.
     * @param format - Optional parameter to specify
     *                            format of the results list.
     */
    @CliCommand(
            value = "vra emailserver outbound add",
            help = "Add new Outbound Email Provider")
    public void newOutboundEmailProvider(
            @CliOption(key = "name",
                mandatory = true,
                help = "Enter name of the email provider to add")
            String name,
            @CliOption(key = "emailaddress",
                mandatory = true,
                help = "Enter  Email Address")
            String emailaddress,
            @CliOption(key = "servername",
                mandatory = true,
                help = "Enter a valid Server Name")
            String servername,
            @CliOption(key = "protocol",
                mandatory = true,
                help = "Enter a valid email protocol [IMAP, POP, SMTP, SMTPSSL, SMTPTLS]")
            EmailProtocol protocol,
            @CliOption(key = "authentication",
                mandatory = true,
                help = "Specify if Authentication is Required. [Yes or No]")
            Boolean auth,
            @CliOption(key = "username",
                mandatory = true,
                help = "Enter Username")
            String user,
            @CliOption(key = "password",
                mandatory = true,
                help = "Enter Password")
            String pass,
            @CliOption(key = "port",
                mandatory = true,
                help = "Enter Port")
            Integer port,
            @CliOption(key = "acceptselfsignedcerts",
                mandatory = true,
                help = "Accept Self Signed Certificates? [Yes or No]")
            Boolean acceptselfsignedcerts,
            @CliOption(key = "description",
                mandatory = false,
                help = "Enter Description")
            String description,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
            ExportFile export,
            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV")
                OutputFormat format) {

        // The service takes its arguments in a different order from the options: description comes
        // before port, and port before acceptselfsignedcerts. pass and description are both
        // Strings, so swapping them here would still compile. description is optional and is
        // passed as null when omitted. The command returns nothing, so no result is rendered for
        // it.
        emailProviderService.createOutboutEmailProvider(name, emailaddress,
                servername, protocol, auth, user, pass, description, port, acceptselfsignedcerts);


    }

    /**
     * Creates a new Inbound Email Provider.
     * @param name            - Email Server Configuration Name.
     * @param emailaddress    - Email Address.
     * @param servername      - Email Server Name.
     * @param protocol        - Email Protocol related to the server.
     * @param auth            - Accept Authentication.
     * @param user            - User Name.
     * @param pass            - Password.
     * @param port            - Port of the Email server.
     * @param deletemessages  - Delete Messages when downloaded.
     * @param acceptselfsignedcerts - Accept self signed certificates.
     * @param description     - Optional parameter to specify a
     *                            description of the Email Provider.
     * @param folder          - Optional parameter to specify the
     *                            default folder for this email server.
     * @param export - Optional parameter to specify export
     *                            file for the results.
     * @param format - Optional parameter to specify
     *                            format of the results list.
     */
    @CliCommand(

            value = "vra emailserver inbound add",
            help = "Add new Inbound Email Provider")
    public void newInboundEmailProvider(
            @CliOption(key = "name",
                mandatory = true,
                help = "Enter name of the email provider to add")
            String name,
            @CliOption(key = "emailaddress",
                mandatory = true,
                help = "Enter  Email Address")
            String emailaddress,
            @CliOption(key = "servername",
                mandatory = true,
                help = "Enter a valid Server Name")
            String servername,
            @CliOption(key = "protocol",
                mandatory = true,
                help = "Enter a valid email protocol [IMAP, POP, SMTP, SMTPSSL, SMTPTLS]")
            EmailProtocol protocol,
            @CliOption(key = "authentication",
                mandatory = true,
                help = "Specify if Authentication is Required. [Yes or No]")
            Boolean auth,
            @CliOption(key = "username",
                mandatory = true,
                help = "Enter Username")
            String user,
            @CliOption(key = "password",
                mandatory = true,
                help = "Enter Password")
            String pass,
            @CliOption(key = "port",
                mandatory = true,
                help = "Enter Port")
            Integer port,
            @CliOption(key = "deletemessages",
                mandatory = false,
                help = "Should Delete Messages? [Yes or No]")
            Boolean deletemessages,
            @CliOption(key = "acceptselfsignedcerts",
                mandatory = true,
                help = "Accept Self Signed Certificates? [Yes or No]")
            Boolean acceptselfsignedcerts,
            @CliOption(key = "description",
                mandatory = false,
                help = "Enter Description")
            String description,
            @CliOption(key = "folder",
                mandatory = false,
                help = "Enter Default Folder for this email server. Eg - INBOX")
            String folder,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
            ExportFile export,
            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV")
                OutputFormat format) {


        // Here folder and deletemessages follow emailaddress directly, ahead of servername. That
        // order differs from both the option order and the outbound call. Both are optional and
        // are passed as null when omitted. folder, servername, user, pass and description are all
        // Strings, so a misplaced argument compiles without error.
        emailProviderService.createInboundEmailProvider(name, emailaddress,
                folder, deletemessages, servername, protocol, auth,
                user, pass, description, port, acceptselfsignedcerts);

    }

    /**
     * List email providers with pagination support
     * and export options.
     *
     * @param filename  - Optional parameter to specify
     *                    export file to write output to.
     * @param format    - Optional parameter to specify
     *                    format of the results list.
     * @param include   - Customizable columns in the results list.
     * @param page      - Optional parameter to specify page number.
     * @param pageSize  - Optional parameter to specify size of
     *                    result list page.
     * @return command line.
     */
    @CliCommand(
            value = "vra emailserver list",
            help = "Add new Inbound list")
    public String listEmailProviders(
            @CliOption(key = "export",
                mandatory = false,
                help = "Provide a file to export all results")
            File filename,
            @CliOption(key = "format",
                mandatory = false,
                help = "Supported formats include: TABLE, JSON, CSV",
                unspecifiedDefaultValue = "TABLE")
            ResponseFormat format,
            @CliOption(key = "columns",
                mandatory = false,
                help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
                unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT)
            String include,
            @CliOption(key = "page",
                mandatory = false,
                help = "Enter page number to display in pagination (default 1)")
            Integer page,
            @CliOption(key = "pageSize",
                mandatory = false,
                help = "Enter page size to display in pagination (default 25)")
            Integer pageSize) {
        // page and pageSize are optional, so they arrive as null when omitted and are handed to
        // getPageable unchanged.
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        // The other list commands in this package return a Collection, but this service returns a
        // PagedResources.
        PagedResources<NotificationProvider> list =
                emailProviderService.list(pageable);
        // null goes in the next-page position, so this listing makes only one request to the
        // service.
        return prepareOutputString(
                list, null, pageable, format, include, filename);
    }

    /**
     * Deletes the specified Email Provider.
     * @param notificationProvider - Email Provider to be deleted.
     * @param export - Optional parameter to specify export
     *                            file for the results.
     * @param format - Optional parameter to specify display format.
     */
    @CliCommand(
            value = "vra emailserver remove",
            help = "Remove Email Provider")
    public void deleteEmailProvider(
            @CliOption(key = "id",
                mandatory = true,
                help = "Provide a valid Email Server ID or name to be deleted")
                    NotificationProvider notificationProvider,

            @CliOption(key = "export",
                    mandatory = false,
                    help = "Provide a file to export all results")
            ExportFile export,
            @CliOption(key = "format",
                    mandatory = false,
                    help = "Supported formats include: TABLE, JSON, CSV")
                    OutputFormat format) throws CloudClientException {

        // The option accepts an ID or a name according to its help text, but the service deletes
        // by ID, so the resolved provider must carry one.
        emailProviderService.delete(notificationProvider.getId());
    }
}
