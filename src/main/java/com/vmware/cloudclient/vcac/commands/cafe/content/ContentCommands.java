/*
 * Spring Shell commands that list, inspect, export and import content items through ContentService
 * and PackageService. List and detail fetch content and render it with the inherited
 * prepareOutputString. Full export wraps one content item in a temporary package, can precheck it,
 * exports it and deletes the package in a finally block. Simple export and simple import move a
 * single content file directly through ContentService. Import validates the file first when a dry
 * run or precheck applies, and stops early on failure or, with precheck ON, on warnings. Report
 * text is built in a StringBuilder, which is sometimes printed early and replaced, and
 * createOperationResultMsg finishes it.
 */
package com.vmware.cloudclient.vcac.commands.cafe.content;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.startup.CloudClient;
import com.vmware.cloudclient.vcac.domain.PrecheckType;
import com.vmware.cloudclient.vcac.service.cafe.content.ContentService;
import com.vmware.cloudclient.vcac.service.cafe.content.PackageService;
import com.vmware.cloudclient.vcac.utils.ContentResultHelper;
import com.vmware.vcac.contentmanagement.rest.stubs.Content;
import com.vmware.vcac.contentmanagement.rest.stubs.ContentType;
import com.vmware.vcac.contentmanagement.rest.stubs.OperationInfo;
import com.vmware.vcac.contentmanagement.rest.stubs.OperationResult;
import com.vmware.vcac.contentmanagement.rest.stubs.OperationStatus;
import com.vmware.vcac.contentmanagement.rest.stubs.ResolutionMode;
import com.vmware.vcac.platform.content.secure.SecureValueOperationType;
import com.vmware.vcac.platform.rest.client.query.FilterParam;
import com.vmware.vcac.platform.rest.client.query.OdataQuery;
import com.vmware.vcac.platform.rest.client.query.PageOdataRequest;
import com.vmware.vcac.platform.util.StringUtil;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;

@Component
public class ContentCommands extends CafeSSOCommand {
    private static final Logger logger = LoggerFactory.getLogger(ContentCommands.class);

    /**
     * Joined with HYPHEN and a random UUID to name the temporary export package, so concurrent or
     * repeated exports never reuse a package name.
     */
    private static final String AUTO_GENERATED_PACKAGE_NAME_PREFIX = "auto-generated-pkg";
    private static final String AUTO_GENERATED_PACKAGE_DESCRIPTION = "Auto generated package.";
    private static final String HYPHEN = "-";

    /**
     * Default column sets: the short one for list output and the longer one, with dates and
     * dependencies, for detail output.
     */
    protected static final String OPT_COLUMNS_DEFAULT_LIST = "id,contentId,name,contentTypeId";
    protected static final String OPT_COLUMNS_DEFAULT_DETAIL =
            "id,contentId,name,description,contentTypeId,tenantId,subtenantId,"
            + "dependencies,createdDate,lastUpdated";

    private static final String CONFLICT_RESOLUTION_HELP = "Conflict resolution method to be used when a match is found for the content. This method applies to all the components during import. Options are: " +
            "1) OVERWRITE: Overwrite the existing content with the new content. You may choose to run with --precheck WARN to  proceed with import even when there is warning." +
            " 2) SKIP: Skip importing the new content and reuse the existing content.";

    /**
     * The --secure value arrives as excludeSecureValues, so true means secure data is left out. It
     * is true both when the flag is given bare and when it is omitted.
     */
    public static final String EXPORT_SECURE_VALUES_PARAM_HELP = "A flag to exclude or include secure data such as passwords. " +
            "true - Exclude secure data from the exported content. " +
                "false - Include secure data in the exported plain text content. " +
            "Including secure data in plain text poses a security risk. If you choose to include passwords in the exported content, you agree to accept that risk.";

    public static final String EXPORT_PATH_HELP = "Absolute path to the folder where the zip is to be generated. If the supplied path is a file then the zip is created with the that name else a zip with name " +
                                                  "contentId-contentTypeId.zip is generated. If a file with name contentId-contentTypeId.zip already exists at the path then a zip with name contentId-contentTypeId-***.zip " +
                                                  "is generated where * represent randomly generated numeric digits.";

    public static final String SIMPLE_EXPORT_PATH_HELP = "Absolute path to the folder where the file is to be generated. If the supplied path is a file then the file is created with the that name else a file with name " +
                                                  "<contentId>.<extension> is generated. If a file with name contentId.extension already exists at the path then it will be overwritten.";
    public static final String EXPORT_IMPORT_TYPE_HELP = "Content type. Choose from [composite-blueprint, property-definition, property-group, "
        + "software-component, xaas-blueprint, xaas-bundle-content, xaas-resource-action, "
        + "xaas-resource-mapping, xaas-resource-type]. Please note that global property-definition and property-group won't be listed";
    public static final String VERBOSE_HELP_TEXT = "Show detailed output for the export. [Yes or No]";

    /**
     * Handles single content items: listing, lookup, single-file download and upload.
     */
    @Autowired
    private ContentService contentService;

    /**
     * Handles packages: creating, validating, exporting, importing and deleting them.
     */
    @Autowired
    private PackageService packageService;

    /**
     * CLI command for listing contents
     */
    @CliCommand(value = "vra content list", help = "List all content")
    public String listContents(
            @CliOption(key = { "type" }, mandatory = false, help = EXPORT_IMPORT_TYPE_HELP) final ContentType type,
            @CliOption(key = { "page" }, mandatory = false, help = "page number") final Integer page,
            @CliOption(key = { "pageSize" }, mandatory = false, help = "Page size") final Integer pageSize,
            @CliOption(key = { "export" }, mandatory = false, help = "Provide a file to export all results") final File file,
            @CliOption(key = { "format" }, mandatory = false, help = "Supported formats include: TABLE, JSON, CSV",
                       unspecifiedDefaultValue = "TABLE") final ResponseFormat format,
            @CliOption(key = { "columns" }, mandatory = false,
                       help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
                       unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_LIST) String include) {

        // page and pageSize may both be null; PaginationHelper turns whatever was given into the
        // Pageable whose number and size build the OData request.
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        OdataQuery odataQuery = new OdataQuery();
        // Without --type no filter is added, so content of every type is listed.
        if (type != null) {
            logger.info("Parameter type value [{}]", type);
            odataQuery.addFilter(FilterParam.equal("contentTypeId", FilterParam.string(type.getId())));
        }
        PageOdataRequest odataRequest = PageOdataRequest.page(pageable.getPageNumber(), pageable.getPageSize(), odataQuery);
        Collection<Content> contents = contentService.list(odataRequest);
        // An empty first page returns the localized "no content" message, and the second request
        // below is skipped.
        if (contents.isEmpty()) {
            return Message.Instance.get("vra.no.content.found");
        } else {
            // The page after the current one is fetched only so prepareOutputString receives it
            // together with the pageable; the extra request happens on every non-empty listing.
            Collection<Content> nextPage = contentService.list(odataRequest.next());
            return prepareOutputString(contents, nextPage, pageable, format, include, file);
        }
    }

    /**
     * CLI command for getting content details
     */
    @CliCommand(value = "vra content detail", help = "Content details")
    public String getContentDetails(@CliOption(key = { "id" }, mandatory = true,
                                               help = "The internal content identifier - the id field") final String contentId,
                                    @CliOption(key = { "export" }, mandatory = false,
                                               help = "Provide a file to export all results") final File file,
                                    @CliOption(key = { "format" }, mandatory = false,
                                               help = "Supported formats include: TABLE, JSON, CSV",
                                               unspecifiedDefaultValue = "TABLE") final ResponseFormat format,
                                    @CliOption(key = { "columns" }, mandatory = false,
                                               help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
                                               unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_DETAIL) final String include) {

        // The lookup is by internal id only. Unlike the export path, a failed lookup here is not
        // mapped to a localized message.
        Content content = contentService.get(contentId);
        return prepareOutputString(content, format, include, file);
    }

    /**
     * CLI command for exporting a content
     */
    @CliCommand(value = "vra content export", help = "Exports content as a zip file using an internal identifier "
                                                     + "or a combination of public content id and type")
    // CHECKSTYLE:OFF: Suppress checkstyle's cyclomatic complexity check for the below method.
    public String exportContent(
            @CliOption(key = { "path" }, mandatory = true,
                       help = EXPORT_PATH_HELP)
                    final File path,
            @CliOption(key = { "id" }, mandatory = false,
                       help = "The internal content identifier - the id field") String id,
            @CliOption(key = { "content-id" }, mandatory = false,
                       help = "The public human readable content id - the contentId field") String contentId,
            @CliOption(key = { "type" }, mandatory = false,
                       help = EXPORT_IMPORT_TYPE_HELP) ContentType type,
            @CliOption(key = "secure", mandatory = false, specifiedDefaultValue = "true", unspecifiedDefaultValue = "true",
                       help = EXPORT_SECURE_VALUES_PARAM_HELP) Boolean excludeSecureValues,
            @CliOption(key = "verbose", mandatory = false, specifiedDefaultValue = "true", unspecifiedDefaultValue = "false",
                       help = VERBOSE_HELP_TEXT) Boolean verbose,
            @CliOption(key = "precheck", mandatory = false,
                       help = "OFF = no precheck ,ON = stop on first warning encountered and WARN = proceed in case of warnings and stop on first failure.",
                       unspecifiedDefaultValue = "WARN", specifiedDefaultValue = "WARN") PrecheckType precheckType) {

        // Validate input parameters, content must be found
        Content content = validateExportParams(id, contentId, type);

        // Prepare export
        String defaultFileName = content.getContentId() + HYPHEN +
                content.getContentTypeId();
        StringBuilder downloadDir = new StringBuilder();
        StringBuilder filename = new StringBuilder();

        // The two builders act as output parameters; the helper fills them from --path, falling
        // back to defaultFileName, e.g. "myBp-composite-blueprint" for contentId myBp.
        ContentResultHelper.deriveExportDirAndFileName(path, downloadDir, filename, defaultFileName);

        // Create package for export
        com.vmware.vcac.contentmanagement.rest.stubs.Package pkg = new com.vmware.vcac.contentmanagement.rest.stubs.Package();
        pkg.setName(AUTO_GENERATED_PACKAGE_NAME_PREFIX + HYPHEN + UUID.randomUUID());
        pkg.setDescription(AUTO_GENERATED_PACKAGE_DESCRIPTION);
        // Only the validated item's internal id is put in the package; the server decides what
        // else the export includes.
        pkg.getContents().add(content.getId());

        // The returned id is what every later step (validate, export, delete) refers to, so it
        // must exist before the try block.
        String pkgId = packageService.createOrUpdatePackage(pkg);
        StringBuilder sb = new StringBuilder();
        ContentResultHelper.createResultHeader(sb, Message.Instance.get("vra.content.notes.section"));
        // Appends the secure-data note to the notes section and returns the format that tells
        // exportPackage whether secure values stay out.
        SecureValueOperationType secureValueFormat = ContentResultHelper.appendSecureFormatWarning(excludeSecureValues, sb);

        // The finally block deletes the temporary package on every exit from here: both early
        // precheck returns, a normal export and any exception.
        try {
            // Run the export precheck if enabled
            if (ContentResultHelper.isPrecheckEnabled(precheckType)) {
                // The start message is given the notes builder, and the builder is then replaced,
                // so the returned text starts with the precheck results.
                ContentResultHelper.displayExportPrecheckStartMessage(content.getContentId(), sb);
                sb = new StringBuilder();

                OperationInfo operationInfo = packageService.validateExport(pkgId);
                // isDryRun is false because an export precheck is never a dry run; this only
                // affects how the stats line is written.
                createOperationResultMsg(verbose, operationInfo, sb, false);

                // Precheck has failures. Return
                if (operationInfo.getOperationStatus().equals(OperationStatus.FAILED)) {
                    return sb.append("\n").toString();
                } else if (precheckType.equals(PrecheckType.ON) && ContentResultHelper.checkFinalStatusWarning(operationInfo)) {
                    // Precheck ON stops on warnings
                    return sb.append("\n").toString();
                }
            }

            // Export package
            String filePath = packageService.exportPackage(pkgId, downloadDir.toString(), filename.toString(), secureValueFormat);
            // The export result is appended after any precheck report in the same builder, so one
            // string holds both.
            ContentResultHelper.createResultHeader(sb,  Message.Instance.get("vra.content.export") + " " +
                                                        Message.Instance.get("vra.content.result.section"));
            sb.append(Message.Instance.get("vra.success")).append(" ");
            sb.append(Message.Instance.get("vra.content.created.at.path", filePath));
            return sb.append("\n").toString();
        } finally {
            // Delete the package
            packageService.delete(pkgId);
        }
    }

    /**
     * CLI command for exporting a content without dependencies
     */
    @CliCommand(value = "vra content simple export", help = "Export content without dependencies using an internal identifier "
            + "or a combination of public content id and type")
    public String simpleContentExport(
            @CliOption(key = { "path" }, mandatory = true,
                    help = SIMPLE_EXPORT_PATH_HELP)
            final File path,
            @CliOption(key = { "id" }, mandatory = false,
                    help = "The internal content identifier - the id field") String id,
            @CliOption(key = { "content-id" }, mandatory = false,
                    help = "The public human readable content id - the contentId field") String contentId,
            @CliOption(key = { "type" }, mandatory = false,
                    help = EXPORT_IMPORT_TYPE_HELP) ContentType type,
            @CliOption(key = "secure", mandatory = false, specifiedDefaultValue = "true", unspecifiedDefaultValue = "true",
                    help = EXPORT_SECURE_VALUES_PARAM_HELP) Boolean excludeSecureValues,
            @CliOption(key = "verbose", mandatory = false, specifiedDefaultValue = "true", unspecifiedDefaultValue = "false",
                    help = VERBOSE_HELP_TEXT) Boolean verbose) {


        // Build the notes section
        StringBuilder sb = new StringBuilder();
        // The notes are built before validation here, unlike the full export, so the secure-data
        // warning is shown even if the lookup then throws.
        ContentResultHelper.createResultHeader(sb, Message.Instance.get("vra.content.notes.section"));
        SecureValueOperationType secureValueFormat = ContentResultHelper.appendSecureFormatWarning(excludeSecureValues, sb);

        // Print notes section
        if (!CloudClient.isSuppressStatusMessages()) {
            // Printed straight to stdout instead of returned; when status messages are suppressed,
            // the notes are dropped entirely.
            System.out.print(sb.toString());
        }

        // Validate input parameters, content must be found
        Content content = validateExportParams(id, contentId, type);

        // Downloads the single item by its internal id into --path with the chosen secure format
        // and returns the path actually written, which the result line reports.
        String filePath = contentService.downloadContent(content.getId(), path, secureValueFormat);

        // A fresh builder, so the notes already printed are not repeated in the returned text.
        sb = new StringBuilder();
        ContentResultHelper.createResultHeader(sb,  Message.Instance.get("vra.content.export") + " " +
                Message.Instance.get("vra.content.result.section"));
        sb.append(Message.Instance.get("vra.success")).append(" ");
        sb.append(Message.Instance.get("vra.content.created.at.path", filePath));
        return sb.append("\n").toString();
    }

    /**
     * CLI command for importing a content
     */
    @CliCommand(value = "vra content import", help = "Import content(s) from a zip file")
    // CHECKSTYLE:OFF: Suppress checkstyle's cyclomatic complexity check for the below method.
    public String importContent(
            @CliOption(key = { "path" }, mandatory = true,
                       help = "Absolute path to the zip file") File path,
            @CliOption(key = { "resolution" }, mandatory = true,
                       help = CONFLICT_RESOLUTION_HELP) ResolutionMode mode,
            @CliOption(key = "dry-run", mandatory = false, specifiedDefaultValue = "true",
                       unspecifiedDefaultValue = "false",
                       help = "Validate package contents [Yes or No]") Boolean isDryRun,
            @CliOption(key = "verbose", mandatory = false, specifiedDefaultValue = "true", unspecifiedDefaultValue = "false",
                       help = VERBOSE_HELP_TEXT) Boolean verbose,
            @CliOption(key = "precheck", mandatory = false,
                    help = "OFF = no precheck ,ON = stop on first warning encountered and WARN = proceed in case of warnings and stop on first failure.",
                    unspecifiedDefaultValue = "ON", specifiedDefaultValue = "ON") PrecheckType precheckType) {

        StringBuilder sb = new StringBuilder();

        // Validation runs for a dry run even with precheck OFF, and for any precheck type that
        // isPrecheckEnabled accepts, even without a dry run.
        if (isDryRun || ContentResultHelper.isPrecheckEnabled(precheckType)) {
            ContentResultHelper.displayImportDryRunStartMessage(path, isDryRun);
            // The same absolute path and resolution mode are used again for the real import below,
            // so the check matches what would be imported.
            OperationInfo operationInfo = packageService.validatePackage(path.getAbsolutePath(), mode);
            createOperationResultMsg(verbose, operationInfo, sb, isDryRun);

            // A failed validation returns its report whether or not this is a dry run, and nothing
            // is imported.
            if (ContentResultHelper.checkOperationFailed(operationInfo)) {
                // Operation failed
                return sb.append("\n").toString();
            } else if (precheckType.equals(PrecheckType.ON) && ContentResultHelper.checkFinalStatusWarning(operationInfo) && !isDryRun) {
                // Precheck ON stops on warnings
                sb.append(" * ").append(Message.Instance.get("vra.content.import.choose.to.run.abort.precheck"));
                // Reached only for precheck ON with a warning and no dry run; WARN, or a dry run
                // with warnings, continues past this point.
                return sb.append("\n").toString();
            }
        }

        // A dry run never imports; it returns the validation report, without the trailing newline
        // the other exits add.
        if (isDryRun) {
            // Simple dry run operation
            return sb.toString();
        }

        // When a precheck ran, its report is printed now and the builder reset, so it appears
        // before the import start message and is not returned twice.
        if (ContentResultHelper.isPrecheckEnabled(precheckType)) {
            System.out.print(sb.append("\n"));
            sb = new StringBuilder();
        }

        // Just import the package
        ContentResultHelper.displayImportStartMessage(path);
        // A second server call with the original file; the earlier validation result is not
        // reused.
        OperationInfo operationInfo = packageService.importPackage(path.getAbsolutePath(), mode);
        createOperationResultMsg(verbose, operationInfo, sb, isDryRun);
        return sb.append("\n").toString();
    }

    /**
     * Supports only single non-zip file import.
     */
    @CliCommand(value = "vra content simple import", help = "Import single content file. NOTE: This only supports non zip files like *.yaml")
    public String simpleContentImport(@CliOption(key = { "type" }, mandatory = true,
                                                 help = EXPORT_IMPORT_TYPE_HELP) ContentType type,
                                      @CliOption(key = { "path" }, mandatory = true,
                                                 help = "Absolute path to the content file") File path,
                                      @CliOption(key = "verbose", mandatory = false, specifiedDefaultValue = "true",
                                                 unspecifiedDefaultValue = "false", help = VERBOSE_HELP_TEXT) Boolean verbose) {

        // No precheck or dry run exists for the simple import; it goes straight to ContentService
        // with the type's id.
        ContentResultHelper.displayImportStartMessage(path);

        // Call import service
        OperationInfo info = contentService.uploadContent(type.getId(), path);
        StringBuilder sb = new StringBuilder();
        // isDryRun is false because this path always performs the real upload.
        createOperationResultMsg(verbose, info, sb, false);
        return sb.toString();
    }

    /**
     * Resolves the one content item an export works on, throwing CloudClientException when the
     * options cannot identify it. --id takes priority over --content-id and --type. E.g.
     * --content-id bp1 with --type composite-blueprint and no --id looks the item up by that pair.
     */
    private Content validateExportParams(String id, String contentId, ContentType type) {
        Content content;

        if (!StringUtil.isNullOrEmpty(id)) {
            // Use this id
            try {
                content = contentService.get(id);
            } catch (HttpClientErrorException ex) {
                // A 404 becomes the localized "content not found" error. Any other
                // HttpClientErrorException is rethrown with its message, and other exception types
                // propagate unchanged.
                if (ex.getStatusCode() == HttpStatus.NOT_FOUND) {
                    // No content found with that id
                    logger.error("vra.failed.to.export.contentid.notfound", id, id);
                    throw new CloudClientException("vra.failed.to.export.contentid.notfound", id);
                }

                throw new CloudClientException(ex.getLocalizedMessage());
            }

            // The cross-check runs only when both --content-id and --type are given with --id;
            // giving just one of them alongside --id is silently ignored.
            if (!StringUtil.isNullOrEmpty(contentId) && type != null) {
                // Then verify contentId and type values as well
                if (!contentId.equals(content.getContentId()) || !content.getContentTypeId().equals(type.getId())) {
                    // Throw exception, parameters dont match
                    logger.error("vra.failed.to.export.content.mismatch");
                    // Thrown when the item found by id has a different contentId or a different
                    // type id than requested.
                    throw new CloudClientException("vra.failed.to.export.content.mismatch");
                }
            }
        } else {
            // Validate args
            if (StringUtil.isNullOrEmpty(contentId)
                || type == null
                ) {
                // Without --id, both --content-id and --type are required; either one missing or
                // an empty contentId ends here.
                logger.error("vra.failed.to.export.content.param.error");
                throw new CloudClientException("vra.failed.to.export.content.param.error");
            }
            content = contentService.getByContentIdAndType(contentId, type.getId());
        }

        return content;
    }

    /**
     * Writes a failures-only section: the failing entities, rendered as JSON with all columns and
     * no export file.
     */
    private void createShortFailureMessage(OperationInfo operationInfo, StringBuilder sb) {
        List<OperationResult> results = ContentResultHelper.extractFailureEntities(operationInfo);
        ContentResultHelper.createResultHeader(sb, Message.Instance.get("vra.content.failure.details.section") );
        sb.append(prepareOutputString(results, ResponseFormat.JSON, null, null));
        sb.append("\n");
    }

    /**
     * Writes every operation result as JSON, whether it succeeded or failed.
     */
    private void createVerboseMessage(OperationInfo operationInfo, StringBuilder sb) {
        ContentResultHelper.createResultHeader(sb, Message.Instance.get("vra.content.result.details.section"));
        // Create json
        sb.append(prepareOutputString(operationInfo.getOperationResults(), ResponseFormat.JSON, null, null));
        sb.append("\n");
    }

    private void createOperationResultMsg(boolean verbose, OperationInfo operationInfo, StringBuilder sb, boolean isDryRun) {
        // A null OperationInfo produces only a result header and "failed", with no stats line.
        if (operationInfo == null) {
            // Print failed and bail
            ContentResultHelper.createResultHeader(sb,
                                                   Message.Instance.get("vra.content.result.section"));
            sb.append(Message.Instance.get("failed"));
            return;
        }

        // Verbose output always includes the full results. Non-verbose output adds failure details
        // only when the overall status is FAILED.
        if (verbose) {
            createVerboseMessage(operationInfo, sb);
        } else {
            // If failed, print error details always
            if (operationInfo.getOperationStatus() == OperationStatus.FAILED) {
                createShortFailureMessage(operationInfo, sb);
            }
        }

        // Every non-null result ends with the stats summary, whose wording depends on the dry-run
        // and verbose flags.
        ContentResultHelper.createStatsMsg(operationInfo, sb, isDryRun, verbose);
    }
}
