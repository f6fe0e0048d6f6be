/*
 * Spring Shell commands that list, show, create, change, delete and export vRA content packages,
 * with every server call going through the injected PackageService. The listing commands turn the
 * optional page options into a Pageable, fetch that page and the one after it, and pass both to
 * the inherited prepareOutputString for TABLE, JSON or CSV output. The commands that edit content
 * check comma-separated ids as UUIDs, then load or build a Package, edit its contents collection
 * and send it back with a PackageOperation naming the change. Export can run a server precheck
 * first and builds its report text in StringBuilders through ContentResultHelper.
 */
package com.vmware.cloudclient.vcac.commands.cafe.content;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.commands.converter.BaseConverter;
import com.vmware.cloudclient.vcac.domain.PrecheckType;
import com.vmware.cloudclient.vcac.service.cafe.content.PackageOperation;
import com.vmware.cloudclient.vcac.service.cafe.content.PackageService;
import com.vmware.cloudclient.vcac.utils.ContentResultHelper;
import com.vmware.vcac.contentmanagement.rest.stubs.Content;
import com.vmware.vcac.contentmanagement.rest.stubs.ContentType;
import com.vmware.vcac.contentmanagement.rest.stubs.OperationInfo;
import com.vmware.vcac.contentmanagement.rest.stubs.OperationResult;
import com.vmware.vcac.contentmanagement.rest.stubs.OperationStatus;
import com.vmware.vcac.contentmanagement.rest.stubs.Package;
import com.vmware.vcac.platform.content.secure.SecureValueOperationType;
import com.vmware.vcac.platform.rest.client.query.FilterParam;
import com.vmware.vcac.platform.rest.client.query.OdataQuery;
import com.vmware.vcac.platform.rest.client.query.PageOdataRequest;
import com.vmware.vcac.platform.util.StringUtil;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/*
 * Spring Shell commands to manage a {@link Package} of content in vRA.
 */
@Component
public class PackageCommands extends CafeSSOCommand {

	private static final Logger logger = LoggerFactory.getLogger(PackageCommands.class);
	
	/**
	 * Default values for the columns option; they must be compile-time constants because
	 * annotation attributes reference them.
	 */
	protected static final String OPT_COLUMNS_DEFAULT_LIST = "id,name,description";
	protected static final String OPT_COLUMNS_DEFAULT_DETAIL = "id,name,description,tenantId,subtenantId";
	protected static final String OPT_CONTENT_COLUMNS_DEFAULT_LIST = "id,contentId,name,contentTypeId";

	/**
	 * Kept as a constant so the long help text can be used as an annotation value on the export
	 * path option.
	 */
	public static final String EXPORT_PATH_HELP = "Absolute path to the folder where the zip is to be generated. If the supplied path is a file then the zip is created with the file name else a zip with name packageId.zip is generated. If a file with name packageId already exists at the path then a zip with name packageId-***.zip is generated where * represent randomly generated numeric digits.";
	
    /**
     * Injected by Spring; every command goes through this service, so nothing here holds package
     * state between commands.
     */
    @Autowired
    private PackageService packageService;

	@CliCommand(value = "vra package list", help = "List all package")
	public String listPackages(
		@CliOption(key = "page", mandatory = false, help = "Page number")
        Integer page,
		@CliOption(key = "pageSize", mandatory = false, help = "Page size")
	    Integer pageSize,
		@CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
		File file,
		@CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE")
    	ResponseFormat format,
		@CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_LIST)
		String include){

		// page and pageSize may be null when the options are omitted; PaginationHelper decides the
		// resulting page number and size.
		Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        Collection<Package> packages = packageService.list(pageable);
        
        //Prefetch next page
        Collection<Package> nextPage = packageService.list(pageable.next());

		return prepareOutputString(packages, nextPage, pageable, format, include, file);
	}

	@CliCommand(value = "vra package content list", help = "List content for a given package")
	public String listPackageContents(
		@CliOption(key = "pkgId", mandatory = true, help = "Package id")
		String pkgId,
		@CliOption(key = "type", mandatory = false, help = "Content type. Press tab key for options.")
	    ContentType type,
		@CliOption(key = "page", mandatory = false, help = "Page number")
        Integer page,
		@CliOption(key = "pageSize", mandatory = false, help = "Page size")
	    Integer pageSize,
		@CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
		File file,
		@CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE")
    	ResponseFormat format,
		@CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = OPT_CONTENT_COLUMNS_DEFAULT_LIST)
		String include){
		
		Pageable pageable = PaginationHelper.getPageable(page, pageSize);
		
		// An empty query means no filter, so without type every content item of the package is
		// listed.
		OdataQuery odataQuery = new OdataQuery();
		if (type != null) {
			logger.info("Parameter type value [{}]", type);
			// Filters on contentTypeId equal to the type's id, passed as a quoted OData string
			// literal.
			odataQuery.addFilter(FilterParam.equal("contentTypeId", FilterParam.string(type.getId())));
		}
		
		// Reuses the number and size resolved by PaginationHelper so paging matches listPackages,
		// while the OData request also carries the filter.
		PageOdataRequest odataRequest = PageOdataRequest.page(pageable.getPageNumber(), pageable.getPageSize(), odataQuery);
		
        Collection<Content> contents = packageService.listPackageContents(pkgId, odataRequest);
        
        //Prefetch next page
        Collection<Content> nextPage = packageService.listPackageContents(pkgId, odataRequest.next());
		
		return prepareOutputString(contents, nextPage, pageable, format, include, file);
	}

	@CliCommand(value = "vra package detail", help = "Package details")
	public String getPackageDetails(
		@CliOption(key = "pkgId", mandatory = true, help = "Package id")
		String pkgId,
		@CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
		File file,
		@CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE")
		ResponseFormat format,
		@CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_DETAIL)
		String include) {
		
        Package pkg = packageService.get(pkgId);
        
        // Single-object variant of prepareOutputString, rendering one package with the detail
        // columns by default.
        return prepareOutputString(pkg, format, include, file);
	}
	
	@CliCommand(value = "vra package create", help = "Create a new package")
	public String createPackage(
		@CliOption(key = "name", mandatory = true, help = "Package name")
        String name,
		@CliOption(key = "description", mandatory = false, help = "Package description")
        String description,		
		@CliOption(key = "ids", mandatory = true, help = "Comma separated list of content ids (the id field)")
        String ids) {
		
		Package pkg = new Package();
		pkg.setName(name);
		pkg.setDescription(description);
		
		// Checked before the loop, so one bad id throws CloudClientException and nothing is sent
		// to the server.
		validateContentIds(ids);

		// Ids are trimmed, so "a, b" and "a,b" give the same contents; split drops trailing empty
		// strings, so "a,b," yields just a and b.
		for (String id : ids.split(",")) {
			pkg.getContents().add(id.trim());
		}
	
        // The string returned by the service is what the shell prints for this command.
        return packageService.createOrUpdate(pkg, PackageOperation.CREATE);
	}

	@CliCommand(value = "vra package update", help = "Update an existing package")
	public String updatePackage(
		@CliOption(key = "pkgId", mandatory = true, help = "Package id")
        String pkgId,
		@CliOption(key = "name", mandatory = false, help = "Package name")
        String name,
		@CliOption(key = "description", mandatory = false, help = "Package description")
        String description,		
		@CliOption(key = "ids", mandatory = false, help = "Comma separated list of content ids (the id field)")
        String ids){
			
		// Loads the current package first so any option left out keeps its server value.
		Package pkg = packageService.get(pkgId);
		
		// Blank values are skipped, so this command cannot clear a name or description.
		if (!StringUtil.isBlank(name)){
			pkg.setName(name);
		}
		
		if (!StringUtil.isBlank(description)) {
			pkg.setDescription(description);
		}
		
		// New ids are appended to the existing contents rather than replacing them; use content
		// remove to drop entries.
		if (!StringUtil.isBlank(ids)){
			validateContentIds(ids);
			for (String id : ids.split(",")) {
				pkg.getContents().add(id.trim());
			}
		}
		
        return packageService.createOrUpdate(pkg, PackageOperation.UPDATE);
	}
	
	@CliCommand(value = "vra package content add", help = "Add content to package")
	public String addContentToPackage(
		@CliOption(key = "pkgId", mandatory = true, help = "Package id")
        String pkgId,
		@CliOption(key = "ids", mandatory = true, help = "Comma separated list of content ids (the id field) to be added to package")
        String ids) {
		
		// Validation runs before the fetch, so invalid ids fail without a server round trip.
		validateContentIds(ids);
		
		Package pkg = packageService.get(pkgId);
		for (String id : ids.split(",")) {
			pkg.getContents().add(id.trim());
		}
		
        return packageService.createOrUpdate(pkg, PackageOperation.ADDCONTENT);
	}
	
	@CliCommand(value = "vra package content remove", help = "Remove content from a package")
	public String removeContentFromPackage(
		@CliOption(key = "pkgId", mandatory = true, help = "Package id")
        String pkgId,
		@CliOption(key = "ids", mandatory = true, help = "Comma separated list of content ids (the id field) to be removed from the package")
        String ids) {
		
		validateContentIds(ids);
		
		Package pkg = packageService.get(pkgId);
		for (String id : ids.split(",")) {
			// Each trimmed id is removed from the fetched contents; the edited package is then
			// sent with REMOVECONTENT.
			pkg.getContents().remove(id.trim());
		}
	
        return packageService.createOrUpdate(pkg, PackageOperation.REMOVECONTENT);
	}
	
	@CliCommand(value = "vra package delete", help = "Delete existing package")
	public String deletePackage(
			@CliOption(key = "pkgId", mandatory = true, help = "Package id")
	        String pkgId) {
		
		packageService.delete(pkgId);
		// The success message is returned once delete returns without throwing.
		return Message.Instance.get("success");
	}
	
	@CliCommand(value = "vra package export", help = "Export an existing package of contents")
    public String exportPackage(
    		@CliOption(key = "pkgId", 
    					mandatory = true, 
    					help = "The package id")
    		String pkgId,
            @CliOption(key = "path",
                       mandatory = true,
                       help = EXPORT_PATH_HELP)
    		File path,
            @CliOption(key = "secure",
                       mandatory = false,
                       specifiedDefaultValue = "true",
                       unspecifiedDefaultValue = "true",
                       help = "A flag to exclude or include secure data such as passwords. true - Exclude secure data from the exported content. false - Include secure data in the exported plain text content. Including secure data in plain text poses a security risk. If you choose to include passwords in the exported content, you agree to accept that risk.")
            Boolean excludeSecureValues,
            @CliOption(key = "verbose",
                       mandatory = false,
                       specifiedDefaultValue = "true",
                       unspecifiedDefaultValue = "false",
                       help = "Show detailed output for the import. [Yes or No]")
    		Boolean verbose,
            @CliOption(key = "precheck",
                       mandatory = false,
                       help = "OFF = no precheck ,ON = stop on first warning encountered and WARN = proceed in case of warnings and stop on first failure.",
                       unspecifiedDefaultValue = "WARN",
                       specifiedDefaultValue = "WARN")
            PrecheckType precheckType) {
		
		StringBuilder downloadDir = new StringBuilder();
        StringBuilder filename = new StringBuilder();

        // Out-parameters: the helper fills downloadDir and filename from path and pkgId, following
        // the rules in EXPORT_PATH_HELP.
        ContentResultHelper.deriveExportDirAndFileName(path, downloadDir, filename, pkgId);
        
        StringBuilder sb = new StringBuilder();
        
        ContentResultHelper.createResultHeader(sb, Message.Instance.get("vra.content.notes.section"));
        // secure defaults to true, meaning secure values are excluded; the helper maps the flag to
        // the format passed to the export call and appends a warning to sb.
        SecureValueOperationType secureValueFormat = ContentResultHelper.appendSecureFormatWarning(
                excludeSecureValues, sb);

        // precheck defaults to WARN both when omitted and when given without a value; the helper
        // decides which types count as enabled.
        if (ContentResultHelper.isPrecheckEnabled(precheckType)) {

            ContentResultHelper.displayExportPrecheckStartMessage(pkgId, sb);
            // The builder is replaced after the start message call, so the notes header and
            // secure-format warning written so far are not part of the string this method returns.
            sb = new StringBuilder();
            OperationInfo operationInfo = packageService.validateExport(pkgId);

            // isDryRun is false here; it is passed on to the statistics message.
            createOperationResultMsg(verbose, operationInfo, sb, false);

            // FAILED always stops the export; with precheck ON a status with warnings stops it too,
            // otherwise the export still runs.
            if (operationInfo.getOperationStatus().equals(OperationStatus.FAILED)
                    || (precheckType == PrecheckType.ON
                            && operationInfo.getOperationStatus().equals(OperationStatus.WARNING))) {
                // Returns only the precheck report; exportPackage is never called, so no zip is
                // written.
                return sb.append("\n").toString();
            }

        }
        
        // Appended after any precheck report, or straight after the notes when precheck is off.
        ContentResultHelper.createResultHeader(sb, Message.Instance.get("vra.content.export") + " "
                + Message.Instance.get("vra.content.result.section"));
        
        // The returned path can differ from the requested one, for example a random numeric suffix
        // when a file named after the package already exists.
        String filePath = packageService.exportPackage(pkgId, downloadDir.toString(), filename.toString(), secureValueFormat);
        
        sb.append(Message.Instance.get("vra.success") + " ");
        // Reports the actual path returned by the service, not the path option.
        sb.append(Message.Instance.get("vra.content.created.at.path", filePath));
        
        return sb.append("\n").toString();
	}
	
    /**
     * Renders only the failed entries picked out by extractFailureEntities, as JSON with no column
     * filter and no export file.
     */
    private void createShortFailureMessage(OperationInfo operationInfo, StringBuilder sb) {
        List<OperationResult> results = ContentResultHelper.extractFailureEntities(operationInfo);
        ContentResultHelper.createResultHeader(sb, Message.Instance.get("vra.content.failure.details.section"));
        sb.append(prepareOutputString(results, ResponseFormat.JSON, null, null));
        sb.append("\n");
    }
	    
    /**
     * Renders every operation result as JSON, whatever its status.
     */
    private void createVerboseMessage(OperationInfo operationInfo, StringBuilder sb) {
        ContentResultHelper.createResultHeader(sb, Message.Instance.get("vra.content.result.details.section"));
        sb.append(prepareOutputString(operationInfo.getOperationResults(), ResponseFormat.JSON, null, null));
        sb.append("\n");
    }
    
    /**
     * Writes into sb: nothing but a failed line when operationInfo is null, otherwise details and
     * then statistics.
     */
    private void createOperationResultMsg(Boolean verbose, OperationInfo operationInfo,
            StringBuilder sb, boolean isDryRun) {

        // No statistics are written in this case because the method returns early.
        if (operationInfo == null) {
            ContentResultHelper.createResultHeader(sb, Message.Instance.get("vra.content.result.section"));
            sb.append(Message.Instance.get("failed"));
            return;
        }

        // Verbose output lists all results; otherwise details appear only for FAILED, so a WARNING
        // status without verbose shows just the statistics.
        if (verbose) {
            createVerboseMessage(operationInfo, sb);
        } else if (operationInfo.getOperationStatus() == OperationStatus.FAILED) {
            createShortFailureMessage(operationInfo, sb);
        }

        // Reached for every non-null operationInfo, after any detail section.
        ContentResultHelper.createStatsMsg(operationInfo, sb, isDryRun, verbose);

    }

    /**
     * Throws on the first id that is not a UUID after trimming; null input fails the Spring Assert
     * with IllegalArgumentException instead.
     */
    private void validateContentIds(String ids){
		Assert.notNull(ids, "Method argument 'ids' should not be null");
		
		for (String id : ids.split(",")) {
			// For "id1, bad" the second piece is trimmed to "bad", fails checkIsUUID and aborts
			// the command; the error message shows the untrimmed piece.
			if (!BaseConverter.checkIsUUID(id.trim())){
				logger.error("Invalid content Id [{}]", id);
				throw new CloudClientException(Message.Instance.get("vra.package.invalid.content.id", id));
			}
		}
	}
}
