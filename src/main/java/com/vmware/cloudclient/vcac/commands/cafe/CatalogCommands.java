/*
 * Shell commands for working with catalog items: submitting a provisioning request, writing a
 * request template to a JSON file, listing items with paging and a type filter, and showing one
 * item's details. Options such as business group and catalog item arrive already converted to
 * Subtenant and ConsumerEntitledCatalogItem objects, so the methods pass them straight to
 * CatalogService. Rendering in table, JSON or CSV form, column selection and export all go through
 * the inherited prepareOutputString overloads.
 */
package com.vmware.cloudclient.vcac.commands.cafe;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.domain.CatalogItemType;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.CatalogItemDetail;
import com.vmware.cloudclient.vcac.service.cafe.CatalogService;
import com.vmware.vcac.authentication.rest.stubs.Subtenant;
import com.vmware.vcac.catalog.rest.stubs.CatalogItem;
import com.vmware.vcac.catalog.rest.stubs.ConsumerEntitledCatalogItem;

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
public class CatalogCommands extends CafeSSOCommand {

    private static final Logger logger = LoggerFactory.getLogger(CatalogCommands.class);

    /**
     * Default column list for the catalog list command. Dotted entries such as
     * organization.subtenantLabel name values nested inside each catalog item.
     */
    protected static final String COLUMNS_FOR_ITEM_TYPE_VM_XAAS_ALL =
            "id,organization.subtenantLabel,organization.subtenantRef,name,catalogItemTypeRef.label,status";

    /**
     * Option keys are kept as constants so commands that share an option use the same key. The id
     * key names the catalog item option in submit, template and detail.
     */
    public static final String CATALOG_ID_PARAMETER = "id";
    public static final String GROUP_ID_PARAMETER = "groupid";
    public static final String TYPE_PARAMETER = "type";

    @Autowired
    private CatalogService catalogService;

    @CliCommand(value = "vra catalog request submit", help = "Make a new Request from a given CatalogItem")
    public String requestCatalogItem(
            @CliOption(key = GROUP_ID_PARAMETER, mandatory = false,
                    help = "Provide a valid business group ID or name.")
            final Subtenant subtenant,
            @CliOption(key = CATALOG_ID_PARAMETER, mandatory = false,
                    help = "Provide a valid catalog item ID or name.")
            final ConsumerEntitledCatalogItem consumerEntitledCatalogItem,
            @CliOption(key = "cpu", mandatory = false, help = "Enter the number of Cpu's", unspecifiedDefaultValue = "0")
            final int cpu,
            @CliOption(key = "memory", mandatory = false, help = "Enter the amount of memory in MB", unspecifiedDefaultValue = "0")
            final int memory,
            @CliOption(key = "leasedays", mandatory = false, help = "Enter a positive numeric value for lease days. If unspecified or specified 0, default value for leasedays from Blueprint will be used", unspecifiedDefaultValue = "0")
            final int leaseDays,
            @CliOption(key = "reason", mandatory = false, help = "Enter a reason for this request")
            final String reason,
            @CliOption(key = "description", mandatory = false, help = "Enter a Description")
            final String description,
            @CliOption(key = "properties", mandatory = false, help = "Enter comma separated list of properties. To escape special characters, enclose them in single quotes. Eg: \"foo.bar='foo bar,bar:55'\"")
            final String properties,
            @CliOption(key = "requestedFor", mandatory = false, help = "Enter the user for whom the machine will be provisioned.")
            final String requestedFor,
            @CliOption(key = "inputfile", mandatory = false, help = "The catalog request template to use. WARNING: This will override all other parameters.")
            final File inputfile) {

        // Every option is forwarded as given. cpu, memory and leaseDays default to 0 when omitted,
        // and per the leasedays help a 0 lease means the blueprint's default is used. Group and
        // catalog item are optional here, so the service receives null for any left out.
        return catalogService.submitProvisioningRequest(consumerEntitledCatalogItem, subtenant, cpu, memory, leaseDays,
                                                        reason, description, properties, requestedFor, inputfile);
    }

    @CliCommand(value = "vra catalog request generate template", help = "Generate a catalog request template in the form of a JSON file")
    public String generateCatalogItemTemplate(
                   @CliOption(key = GROUP_ID_PARAMETER, mandatory = true,
                           help = "Provide a valid business group ID or name.")
                   final Subtenant subtenant,
                   @CliOption(key = CATALOG_ID_PARAMETER, mandatory = true,
                           help = "Provide a valid catalog item ID or name.")
                   final ConsumerEntitledCatalogItem consumerEntitledCatalogItem,
                   @CliOption(key = "reason", mandatory = true, help = "Enter a reason for this request")
                   final String reason,
                   @CliOption(key = "description", mandatory = false, help = "Enter a Description")
                   final String description,
                   @CliOption(key = "requestedFor", mandatory = false, help = "Enter the user for whom the machine will be provisioned.")
                   final String requestedFor,
                   @CliOption(key = "export", mandatory = true, help = "Provide a file to export all results")
                   final File file) {

        // The template uses the underlying catalog item's ID rather than the entitled wrapper. It
        // is always rendered as JSON, passes null for columns, and is written to the mandatory
        // export file.
        String catalogItemTemplate = prepareOutputString(catalogService
                .getTemplateProvisioningRequest(consumerEntitledCatalogItem.getCatalogItem().getId(), subtenant, reason,description,requestedFor),
                                                         ResponseFormat.JSON, null, file);
        return catalogItemTemplate;
    }

    @CliCommand(value = "vra catalog list", help = "List CatalogItems optionally filtered by type.")
    public String getCatalogList(
            @CliOption(key = "businessGroupId", mandatory = false,
                  help = "Provide a valid business group ID or name.")
            final Subtenant subtenant,
            @CliOption(key = TYPE_PARAMETER, mandatory = false,
                  help = "Type of CatalogItem to display [COMPOSITE_BLUEPRINT, XAAS or ALL]."
                          + " If option is not provided displays all CatalogItems",
                          unspecifiedDefaultValue = "ALL")
            final CatalogItemType type,
            @CliOption(key = "page", mandatory = false, help = "Enter page number to display in pagination (default 1)")
            final Integer page,
            @CliOption(key = "pageSize", mandatory = false, help = "Enter page size to display in pagination (default 25)")
            final Integer pageSize,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
            final File export,
            @CliOption(key = "format", mandatory = false,
                    help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE")
            final ResponseFormat format,
            @CliOption(key = "columns", mandatory = false,
                    help = "Customized columns to include in TABLE or CSV rendering."
                            + " Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
                            unspecifiedDefaultValue = COLUMNS_FOR_ITEM_TYPE_VM_XAAS_ALL)
            final String columns){

    	// A null page or pageSize is resolved by PaginationHelper; the option help gives 1 and 25
    	// as the defaults.
    	Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        // With no business group option the service is called with a null group ID.
        String businessGroupId = null != subtenant ? subtenant.getId() : null;
        logger.debug("Catalog items to be fetched based on Business group id {}", businessGroupId);
        // type is ALL when the option is omitted, so the service always receives an explicit type
        // value.
        Collection<CatalogItem> catalogItems = catalogService.list(type,businessGroupId, pageable);
        // The page directly after the requested one, with the same size and filters, is fetched as
        // well and passed to the formatter with the current page. Each list command therefore
        // makes two service calls.
        Collection<CatalogItem> nextPage = catalogService.list(type,businessGroupId, pageable.next());
        return prepareOutputString(catalogItems, nextPage, pageable, format,columns,export);
    }

    @CliCommand(value = "vra catalog detail", help = "CatalogItem Details")
    public String getCatalogInfo(
                     @CliOption(key = CATALOG_ID_PARAMETER, mandatory = true,
                             help = "Provide a valid catalog item ID or name.")
                     final ConsumerEntitledCatalogItem catalogItem,
                     @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
                     final File export,
                     @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE")
                     final ResponseFormat format,
                     @CliOption(key = "columns", mandatory = false,
                             help = "Customized columns to include in TABLE or CSV rendering."
                                     + " Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
                                     unspecifiedDefaultValue = "$..*")
                     final String columns){

        CatalogItemDetail catalogItemDetail = catalogService.get(catalogItem);
        // Detail output defaults to the column expression $..*, which in JSONPath syntax selects
        // every value in the item detail.
        return prepareOutputString(catalogItemDetail, format, columns, export);
    }

}
