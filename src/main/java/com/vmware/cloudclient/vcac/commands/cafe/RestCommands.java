/*
 * Provides four shell commands, vra rest get, post, put and delete, which send a raw HTTP request
 * through the injected RestService to a named service at a relative URI and print the reply. Each
 * command passes the service name, URI and header flag to RestService, then hands the returned
 * string to prepareOutputString, inherited from CafeSSOCommand, for rendering. Post and put first
 * run the data option through RestPayloadHelper in two steps: they check it, then resolve it to a
 * body string. Only get and post take export and columns options, so put and delete pass null for
 * both.
 */
package com.vmware.cloudclient.vcac.commands.cafe;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.vcac.service.cafe.RestService;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

/**
 * Commands for invoking REST API, the end points are relative
 */
@Component
public class RestCommands extends CafeSSOCommand {

    /**
     * The shared option keys and help texts keep the four commands' options spelled the same.
     * OPT_HEADERS is a flag: a bare --headers gives true through specifiedDefaultValue, and
     * leaving it out gives false.
     */
    protected static final String OPT_HEADERS = "headers";
    protected static final String OPT_HEADERS_HELP = "Show request and response headers";

    protected static final String OPT_SERVICE = "service";
    protected static final String OPT_SERVICE_HELP = "Name of the Service hosting the URI. e.g. " +
            "catalog-service";

    protected static final String OPT_URI = "uri";
    protected static final String OPT_URI_HELP = "URI of resource. e.g. consumer/catalogItems";

    protected static final String OPT_DATA = "data";
    protected static final String OPT_DATA_HELP = "json data string or @filename";

    /**
     * Spring injects this field. With the default required setting, the context fails to start if
     * no RestService bean exists.
     */
    @Autowired
    private RestService restService;

    /**
     * The empty string among the service option's keys makes it the default option. The service
     * name can therefore be typed first without --service, as in vra rest get catalog-service
     * --uri consumer/catalogItems.
     */
    @CliCommand(value = "vra rest get", help = "Invoke a GET http request")
    public String get(
            @CliOption(key = {"", OPT_SERVICE}, mandatory = true,
                    help = OPT_SERVICE_HELP)
            final String serviceName,
            @CliOption(key = OPT_URI, mandatory = true,
                    help = OPT_URI_HELP)
            final String uri,
            @CliOption(key = OPT_HEADERS, mandatory = false, specifiedDefaultValue = "true",
                    unspecifiedDefaultValue = "false", help = OPT_HEADERS_HELP)
            final boolean showHeaders,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all "
                    + "results")
            final File export,
            @CliOption(key = "format",
                    mandatory = false,
                    help = "Supported formats include: TABLE, JSON, CSV",
                    unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = "columns",
                    mandatory = false,
                    help = "Customized columns to include in TABLE or " +
                            "CSV rendering. Regex allowed. " +
                            "Eg: p1,p2,collectionA:c3,collectionA:c4") final String include)
            throws Exception {
        // showHeaders goes to RestService with the request. Format, include and export are applied
        // only afterwards, by prepareOutputString, to the single response string.
        final String response = restService.get(serviceName, uri, showHeaders);
        return prepareOutputString(response, format, include, export);
    }

    /**
     * Post has the same options as get, plus data. The shell treats data as optional, yet it
     * reaches Assert.hasText before anything is sent.
     */
    @CliCommand(value = "vra rest post", help = "Invoke a POST http request")
    public String post(@CliOption(key = {"", OPT_SERVICE}, mandatory = true,
            help = OPT_SERVICE_HELP)
                       final String serviceName,
                       @CliOption(key = OPT_URI, mandatory = true,
                       help = OPT_URI_HELP)
                       final String uri,
                       @CliOption(key = OPT_HEADERS, mandatory = false,
                               specifiedDefaultValue = "true", unspecifiedDefaultValue = "false",
                               help = OPT_HEADERS_HELP)
                       final boolean showHeaders,
                       @CliOption(key = OPT_DATA, mandatory = false,
                       help = OPT_DATA_HELP)
                       final String data,
                       @CliOption(key = "export", mandatory = false,
                               help = "Provide a file to export all results")
                       final File export,
                       @CliOption(key = "format",
                               mandatory = false,
                               help = "Supported formats include: TABLE, JSON, CSV",
                               unspecifiedDefaultValue = "TABLE") ResponseFormat format,
                       @CliOption(key = "columns",
                               mandatory = false,
                               help = "Customized columns to include in TABLE or " +
                                       "CSV rendering. Regex allowed. " +
                                       "Eg: p1,p2,collectionA:c3,collectionA:c4") String include)
            throws Exception {
        // This call must come first because it is the only place inline data is parsed as JSON;
        // getValidatedPayloadFromOptions returns inline text unparsed. It also reports a missing
        // @file as IllegalArgumentException before any read is tried.
        RestPayloadHelper.validatePayloadOptions(data);
        // Yields either the trimmed inline text or the file's full content, and the file content
        // is parsed as JSON after reading.
        final String payload = RestPayloadHelper.getValidatedPayloadFromOptions(data);
        final String response = restService.post(serviceName, uri, payload, showHeaders);
        return prepareOutputString(response, format, include, export);
    }

    /**
     * Unlike post, put offers no export or columns option, so only format can shape its output.
     */
    @CliCommand(value = "vra rest put", help = "Invoke a PUT http request")
    public String put(@CliOption(key = {"", OPT_SERVICE}, mandatory = true,
            help = OPT_SERVICE_HELP)
                      final String serviceName,
                      @CliOption(key = OPT_URI, mandatory = true,
                      help = OPT_URI_HELP)
                      final String uri,
                      @CliOption(key = OPT_HEADERS, mandatory = false,
                              specifiedDefaultValue = "true", unspecifiedDefaultValue = "false",
                              help = OPT_HEADERS_HELP)
                      final boolean showHeaders,
                      @CliOption(key = OPT_DATA, mandatory = false,
                      help = OPT_DATA_HELP)
                      final String data,
                      @CliOption(key = "format",
                              mandatory = false,
                              help = "Supported formats include: TABLE, JSON, CSV",
                              unspecifiedDefaultValue = "TABLE") ResponseFormat format)
            throws Exception {
        RestPayloadHelper.validatePayloadOptions(data);
        final String payload = RestPayloadHelper.getValidatedPayloadFromOptions(data);
        final String response = restService.put(serviceName, uri, payload, showHeaders);
        return prepareOutputString(response, format, null, null);
    }

    /**
     * This help text is used only by delete's uri option; it differs from OPT_URI_HELP by showing
     * a URI that ends in a resource id.
     */
    private static final String OPT_DELETE_URI_HELP = "URI of resource. e.g. consumer/requests/{id}";
    /**
     * Delete sends no body, so unlike post and put it skips RestPayloadHelper. Like put, it passes
     * null for include and export.
     */
    @CliCommand(value = "vra rest delete", help = "Invoke a DELETE http request")
    public String delete(@CliOption(key = {"", OPT_SERVICE}, mandatory = true,
            help = OPT_SERVICE_HELP)
                         final String serviceName,
                         @CliOption(key = OPT_URI, mandatory = true,
                                 help = OPT_DELETE_URI_HELP)
                         final String uri,
                         @CliOption(key = OPT_HEADERS, mandatory = false,
                                            specifiedDefaultValue = "true",
                                            unspecifiedDefaultValue = "false",
                                            help = OPT_HEADERS_HELP)
                         final boolean showHeaders,
                         @CliOption(key = "format",
                                            mandatory = false,
                                            help = "Supported formats include: TABLE, JSON, CSV",
                                            unspecifiedDefaultValue = "TABLE") ResponseFormat format)
            throws Exception {
        final String response = restService.delete(serviceName, uri, showHeaders);
        return prepareOutputString(response, format, null, null);
    }

}
