package com.vmware.cloudclient.vcac.commands.iaas;

import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.domain.EndpointTypeFilter;
import com.vmware.cloudclient.domain.WapiPage;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.CredentialItem;
import com.vmware.cloudclient.vcac.domain.EndpointItem;
import com.vmware.cloudclient.vcac.service.iaas.EndpointService;
import com.vmware.cloudclient.vcac.utils.WapiSSOCommand;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

/**
 * Commands for interacting with VRA Endpoints
 */
@Component
public class EndpointCommands extends WapiSSOCommand {

	/**
	 * Constants.
	 */
	protected static final String OPT_COLUMNS_DEFAULT = "Id,Name";

	/**
	 * Dependency.
	 */
	@Autowired
	private EndpointService endpointService;

	/**
	 * Command gets reference data list of endpoints.
	 *
	 * @param endPointType
	 *            Specific endpoint type to limit scope of listing
	 * @param exportFile
	 *            file to export the result to
	 * @param responseFormatType
	 *            format of output
	 * @param include
	 *            Properties to include in output
	 * @param page
	 *            number of page to be displayed
	 * @param pageSize
	 *            max number of records to be displayed
	 * @return String representing prepared output
	 */
	// Not registered: "vra endpoint list" is the command of EndpointConfigurationCommands (the
	// current version), which lists these endpoints among the endpoint configurations.
	public String getEndpointList(
	        @CliOption(key = "type", mandatory = false,
	                help = "Type of endpoints to display, vSphere or vCloud. If option not provided displays all Endpoints") final EndpointTypeFilter endPointType,
	        @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") final File exportFile,
	        @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE")
	        final ResponseFormat responseFormatType,
	        @CliOption(key = "columns", mandatory = false,
	        help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
	        unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT) final String include,
	        @CliOption(key = "page", mandatory = false, help = "Enter page number to display in pagination (default 1)") final Integer page,
	        @CliOption(key = "pageSize", mandatory = false, help = "Enter page size to display in pagination (default 25)") final Integer pageSize) {

		// Both options are null when omitted; the help text promises page 1 and size 25, so the
		// helper has to fill those in.
		final Pageable pageable = PaginationHelper.getPageable(page, pageSize);

		// endPointType is null when --type is omitted, which the help text says lists every
		// endpoint.
		final WapiPage<EndpointItem> endpoints = endpointService.list(endPointType,
		        pageable);

		// The same pageable goes to rendering and to the query, so the printed paging matches the
		// page that was fetched.
		return prepareOutputString(endpoints, null, pageable, responseFormatType,
		        include, exportFile);
	}

	/**
	 * Command gets reference data set details of endpoint.
	 *
	 * @param endpointItem
	 *            the endpoint, given by ID or name
	 * @param exportFile
	 *            file to export the result to
	 * @param responseFormatType
	 *            format of output
	 * @param include
	 *            Properties to include in output
	 * @return String representing prepared output
	 */
	@CliCommand(value = { "vra endpoint detail" }, help = "Get endpoints detail")
	public String getEndpointByNameOrId(
	        @CliOption(key = "id", mandatory = true, help = "Enter a valid Endpoint ID or name") final EndpointItem endpointItem,
	        @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") final File exportFile,
	        @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE")
	        final ResponseFormat responseFormatType,
	        @CliOption(
	        		key = "columns",
	        		mandatory = false,
	                help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
	                unspecifiedDefaultValue = "$..*") final String include) {
		// The converter has already turned the typed name or ID into an item from the service's
		// list. Only its ID is used here, and the record is read again through get.
		final EndpointItem endpoint = endpointService.get(endpointItem.getId());
		return prepareOutputString(endpoint, responseFormatType, include,
		        exportFile);
	}

	/**
	 * Command creates a new vSphere based endpoint.
	 *
	 * @param name
	 *            name of the endpoint
	 * @param credentialItem
	 *            credential item used for authentication
	 * @param address
	 *            address of the newly created endpoint
	 * @param properties
	 *            set of properties
	 * @param vcnsaddress
	 *            address of vCNS endpoint
	 * @param vcnsCredentialItem
	 *            name or ID of the credentials for the vCNS endpoint
	 * @param description
	 *            description for the newly created endpoint
	 * @param exportFile
	 *            file to export the result to
	 * @param outputFormat
	 *            format of output
	 * @return String representing prepared output
	 */
	@CliCommand(value = { "vra endpoint add vsphere" }, help = "Add vsphere endpoint")
	public String createVsphereEndpoint(
	        @CliOption(key = "name", mandatory = true, help = "Enter endpoint name") final String name,
	        @CliOption(key = "credential", mandatory = true, help = "Enter name or ID of Credential") final CredentialItem credentialItem,
	        @CliOption(key = "address", mandatory = true, help = "Enter address of vSphere endpoint") final String address,
	        @CliOption(key = "properties", mandatory = false, help = "Enter properties [name=value,name1=value1]") final String properties,
	        @CliOption(key = "vcnsaddress", mandatory = false, help = "Enter address of vCNS applicance") final String vcnsaddress,
	        @CliOption(key = "vcnscredentials", mandatory = false, help = "Enter credentials for vCNS applicance - Name or ID") final String vcnsCredentialItem,
	        @CliOption(key = "description", mandatory = false, help = "Enter description") final String description,
	        @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") final ExportFile exportFile,
	        @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV") final OutputFormat outputFormat) {
		// The main credential arrives resolved by its converter and only its ID is sent. The vCNS
		// credential stays the raw name or ID string the user typed. vcnsaddress,
		// vcnsCredentialItem and description are optional and may be null. The service's string
		// result becomes the command output as is.
		return endpointService.createVsphereEndpoint(name, address,
		        credentialItem.getId(), vcnsaddress, vcnsCredentialItem, description);
	}

	/**
	 * Command creates a new vCloud based endpoint.
	 *
	 * @param name
	 *            name of the endpoint
	 * @param credentialItem
	 *            credential item used for authentication
	 * @param address
	 *            address of the newly created endpoint
	 * @param organization
	 *            organization for the endpoint
	 * @param properties
	 *            set of properties
	 * @param description
	 *            description for the newly created endpoint
	 * @param exportFile
	 *            file to export the result to
	 * @param outputFormat
	 *            format of output
	 * @return String representing prepared output
	 */
	@CliCommand(value = { "vra endpoint add vcloud" }, help = "Add vCloud endpoint")
	public String createVCloudEndpoint(
	        @CliOption(key = "name", mandatory = true, help = "Enter endpoint name") final String name,
	        @CliOption(key = "credential", mandatory = true, help = "Enter name or ID of Credential") final CredentialItem credentialItem,
	        @CliOption(key = "address", mandatory = true, help = "Enter address of vCloud endpoint") final String address,
	        @CliOption(key = "organization", mandatory = true, help = "Enter organization of vCloud endpoint") final String organization,
	        @CliOption(key = "properties", mandatory = false, help = "Enter properties [name=value,name1=value1]") final String properties,
	        @CliOption(key = "description", mandatory = false, help = "Enter description") final String description,
	        @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") final ExportFile exportFile,
	        @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV") final OutputFormat outputFormat) {
		// Unlike the vSphere command, organization is mandatory here and there are no vCNS
		// options. Only the resolved credential's ID is sent.
		return endpointService.createVcloudEndpoint(name, address, organization,
		        credentialItem.getId(), description);
	}

	/**
	 * Command updates an existing endpoint specified by identifier.
	 *
	 * @param endpointItem
	 *            the endpoint to update, given by ID or name
	 * @param address
	 *            new address of the endpoint
	 * @param exportFile
	 *            file to export the result to
	 * @param outputFormat
	 *            format of output
	 * @return String representing prepared output
	 */
	@CliCommand(value = { "vra endpoint update" }, help = "Update endpoint")
	public String updateEndpoint(
	        @CliOption(key = "id", mandatory = true, help = "Enter a valid Endpoint ID or name to be updated") final EndpointItem endpointItem,
	        @CliOption(key = "address", mandatory = true, help = "Enter new address for endpoint") final String address,
	        @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") final ExportFile exportFile,
	        @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV") final OutputFormat outputFormat) {
		// Address is the only field changed. The endpoint is named by the ID taken from the
		// resolved item, and the service's string becomes the output.
		return endpointService.update(endpointItem.getId(), address);
	}

	/**
	 * Command removes an existing endpoint.
	 *
	 * @param endpointItem
	 *            either identifier or name of the endpoint which should be
	 *            removed
	 * @return result message of the removal
	 */
	// Not registered: "vra endpoint remove" is the command of EndpointConfigurationCommands (the
	// current version), which removes these endpoints too.
	public String removeEndpoint(
	        @CliOption(key = "id", mandatory = true, help = "Enter an Endpoint ID or name to remove") final EndpointItem endpointItem) {

		// Unlike get and update, delete receives the whole resolved item rather than just its ID.
		return endpointService.delete(endpointItem);
	}

}
