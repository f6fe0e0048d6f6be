/*
 * Exposes endpoint-configuration administration as shell commands: four paged listings (endpoints,
 * endpoint types, association types and category types), a JSON export, a file import and a
 * removal by id. Every listing follows the same path. PaginationHelper turns the optional page and
 * pageSize into a Pageable, and the injected EndpointConfigurationService is asked for that page
 * and then for the page after it. Both collections then go to the inherited prepareOutputString,
 * together with the format, column list and optional export file. Export reuses the endpoint
 * listing instead of calling the service itself, so any change to listEndpoints also changes what
 * gets exported.
 */
package com.vmware.cloudclient.vcac.commands.cafe.admin;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.admin.EndpointConfigurationService;
import com.vmware.vcac.endpointconfiguration.rest.stubs.AssociationType;
import com.vmware.vcac.endpointconfiguration.rest.stubs.Endpoint;
import com.vmware.vcac.endpointconfiguration.rest.stubs.EndpointType;
import com.vmware.vcac.endpointconfiguration.rest.stubs.EndpointTypeCategory;

import java.io.File;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class EndpointConfigurationCommands extends CafeSSOCommand {

	/**
	 * The single service behind every command in this class; all remote reads, imports and
	 * removals go through it.
	 */
	@Autowired
	private EndpointConfigurationService endpointConfigurationService;
	
	/**
	 * When options are omitted, the format falls back to TABLE and the columns to
	 * id,name,description for TABLE and CSV rendering.
	 */
	@CliCommand(value = "vra endpoint list", help = "List endpoint configurations")
	public String listEndpoints(
			@CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
			File filename,
			@CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE")
			ResponseFormat format,
			@CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = "id,name,description")
			String include,
			@CliOption(key = "page", mandatory = false, help = "Enter page number to display in pagination (default 1)")
			Integer page,
			@CliOption(key = "pageSize", mandatory = false, help = "Enter page size to display in pagination (default 25)")
			Integer pageSize) {
		Pageable pageable = PaginationHelper.getPageable(page, pageSize);
		Collection<Endpoint> endpoints = endpointConfigurationService.list(pageable);
		// The following page is fetched as well and passed next to the current one, so each
		// listing makes two service calls. Pageable.next() keeps the page size and moves one page
		// forward; with a page size of 25, the second call covers the 25 entries after the
		// requested ones.
		Collection<Endpoint> nextPage = endpointConfigurationService.list(pageable.next());
		return prepareOutputString(endpoints, nextPage, pageable, format, include, filename);
	}
	
	@CliCommand(value = "vra endpoint types list", help = "List endpoint types")
	public String listEndpointTypes(
			@CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
			File filename,
			@CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE")
			ResponseFormat format,
			@CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = "id,name,description")
			String include,
			@CliOption(key = "page", mandatory = false, help = "Enter page number to display in pagination (default 1)")
			Integer page,
			@CliOption(key = "pageSize", mandatory = false, help = "Enter page size to display in pagination (default 25)")
			Integer pageSize) {
		Pageable pageable = PaginationHelper.getPageable(page, pageSize);
		Collection<EndpointType> endpointTypes = endpointConfigurationService.listTypes(pageable);
		// Same current-plus-next fetch as in listEndpoints, applied to endpoint types.
		Collection<EndpointType> nextPage = endpointConfigurationService.listTypes(pageable.next());
		return prepareOutputString(endpointTypes, nextPage, pageable, format, include, filename);
	}

	@CliCommand(value = "vra endpoint associations list", help = "List endpoint association types")
	public String listEndpointAssociationTypes(
			@CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
			File filename,
			@CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE")
			ResponseFormat format,
			@CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = "id,name,description")
			String include,
			@CliOption(key = "page", mandatory = false, help = "Enter page number to display in pagination (default 1)")
			Integer page,
			@CliOption(key = "pageSize", mandatory = false, help = "Enter page size to display in pagination (default 25)")
			Integer pageSize) {
		Pageable pageable = PaginationHelper.getPageable(page, pageSize);
		Collection<AssociationType> associatonTypes = endpointConfigurationService.listAssociationTypes(pageable);
		// Same current-plus-next fetch, applied to association types.
		Collection<AssociationType> nextPage = endpointConfigurationService.listAssociationTypes(pageable.next());
		return prepareOutputString(associatonTypes, nextPage, pageable, format, include, filename);
	}

	@CliCommand(value = "vra endpoint categories list", help = "List endpoint category types")
	public String listEndpointCategoryTypes(
			@CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
			File filename,
			@CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE")
			ResponseFormat format,
			@CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = "id,name,description")
			String include,
			@CliOption(key = "page", mandatory = false, help = "Enter page number to display in pagination (default 1)")
			Integer page,
			@CliOption(key = "pageSize", mandatory = false, help = "Enter page size to display in pagination (default 25)")
			Integer pageSize) {
		Pageable pageable = PaginationHelper.getPageable(page, pageSize);
		Collection<EndpointTypeCategory> categoryTypes = endpointConfigurationService.listCategoryTypes(pageable);
		// Same current-plus-next fetch, applied to endpoint category types.
		Collection<EndpointTypeCategory> nextPage = endpointConfigurationService.listCategoryTypes(pageable.next());
		return prepareOutputString(categoryTypes, nextPage, pageable, format, include, filename);
	}
	
	@CliCommand(value = "vra endpoint export", help = "Export endpoint configurations")
	public String exportEndpoints(
			@CliOption(key = "filename", mandatory = true, help = "The endpoint configuration file to export to.")
			File filename) {
		// Forces JSON output and the default columns, and passes page 1 with Integer.MAX_VALUE as
		// the page size, so the whole endpoint list is requested as one page and written to
		// filename. The export therefore goes through the same two-call path as a normal listing.
		return listEndpoints(filename, ResponseFormat.JSON, "id,name,description", 1, Integer.MAX_VALUE);
	}

	@CliCommand(value = "vra endpoint import", help = "Import endpoint configurations")
	public String importEndpoints(
			@CliOption(key = "filename", mandatory = true, help = "The endpoint configuration file to import.")
			File filename) {
		// Returns the service's result string unchanged as the command output; reading and
		// applying the file's contents is left entirely to the service.
		return endpointConfigurationService.importEndpoints(filename);
	}
	
	/**
	 * Takes the id as a plain String, so the shell performs no conversion or lookup before the
	 * service call; the method returns nothing to print.
	 */
	@CliCommand(value = "vra endpoint remove", help = "Remove endpoint configuration")
	public void removeEndpoint(
			@CliOption(key = "id", mandatory = true, help = "Provide a valid endpoint id to be removed.")
        String id) {
		endpointConfigurationService.removeEndpoint(id);
	}
	
}
