/*
 * Shell commands for catalog items that are not yet assigned: they list and show such items,
 * assign or remove a service, and assign an icon. The shell converts catalog item and service
 * options from an ID or name into objects before the methods run. List and detail render through
 * prepareOutputString, inherited from CafeSSOCommand, while the assignment commands return
 * AdminCatalogService's string as is.
 */
package com.vmware.cloudclient.vcac.commands.cafe.admin;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.MediaType;
import com.vmware.cloudclient.vcac.domain.UniversalCatalogItem;
import com.vmware.cloudclient.vcac.service.cafe.AdminCatalogService;
import com.vmware.vcac.catalog.rest.stubs.CatalogItem;
import com.vmware.vcac.catalog.rest.stubs.Service;

import java.io.File;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class AdminCatalogCommands extends CafeSSOCommand {

    /**
     * The default columns for the unassigned list are the item's id and name, plus the bindingId
     * nested under providerBinding.
     */
    protected static final String COLUMNS_FOR_ITEM_TYPE_UNASSIGNED = "id,name,providerBinding.bindingId";

    /**
     * Every command except detail uses this field; detail renders the already converted item
     * without a service call.
     */
    @Autowired
    AdminCatalogService adminCatalogService;

    @CliCommand(value = "vra catalogitem unassigned list", help = "List unassigned catalog items")
    public String listUnassignedCatalogItems(
            @CliOption(key = "page", mandatory = false, help = "Enter page number to display in"
                    + " pagination (default 1)")
            final Integer page,
            @CliOption(key = "pageSize", mandatory = false, help = "Enter page size to display"
                    + " in pagination (default 25)")
            final Integer pageSize,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all "
                    + "results")
            final File export,
            @CliOption(key = "format",
                    mandatory = false,
                    help = "Supported formats include: TABLE, JSON, CSV",
                    unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = "columns", mandatory = false, help = "Customized columns to include" +
                    " in TABLE or "
                    + "CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3," + "collectionA:c4", unspecifiedDefaultValue = COLUMNS_FOR_ITEM_TYPE_UNASSIGNED)
                    final String columns) {
        // Follows the same pattern as the approval policy list. The requested page and the one
        // after it are both fetched and passed with the Pageable to prepareOutputString, which
        // costs two service calls.
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        final Collection<CatalogItem> catalogItems = adminCatalogService.list(pageable);
        final Collection<CatalogItem> nextPage = adminCatalogService.list(pageable.next());
        return prepareOutputString(catalogItems, nextPage, pageable, format, columns, export);
    }

    @CliCommand(value = "vra catalogitem unassigned detail", help = "Unassigned catalogitem "
            + "details")
    public String getUnassignedCatalogInfo(
            @CliOption(key = "id", mandatory = true, help = "Provide a valid catalog item ID"
                    + " or name.")
            final CatalogItem catalogItem,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
            final File export,
            @CliOption(key = "format",
                    mandatory = false,
                    help = "Supported formats include: TABLE, JSON, CSV",
                    unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = "columns", mandatory = false, help = "Customized columns to include"
                    + " in TABLE or "
                    + "CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3," + "collectionA:c4",
                    unspecifiedDefaultValue = "$..*")
                    final String columns) {
        // There is no service call here because the item was already resolved during option
        // conversion. When no columns are given, the default value "$..*" is used.
        return prepareOutputString(catalogItem, format, columns, export);
    }

    /**
     * The id option is converted to a UniversalCatalogItem, and getCatalogItem supplies the item
     * that the service works on. It is paired with the Service converted from serviceid.
     */
    @CliCommand(value = "vra catalogitem service assign", help = "Assign Service to CatalogItem")
    public String assignServiceToCatalog(
            @CliOption(key = "id", mandatory = true, help = "Provide a valid catalog item ID or "
                    + "name.")
            final UniversalCatalogItem catalogItem,
            @CliOption(key = "serviceid", mandatory = true, help = "Enter a valid Service id or "
                    + "name to be assigned to Catalog Item")
            final Service service) {
        return adminCatalogService.assignServiceToCatalog(catalogItem.getCatalogItem(), service);
    }

    @CliCommand(value = "vra catalogitem icon assign", help = "Assign Icon to CatalogItem")
    public String assignIconToCatalog(
            @CliOption(key = "id", mandatory = true, help = "Provide a valid catalog item ID or"
                    + " name.")
            final UniversalCatalogItem catalogItem,
            @CliOption(key = "image", mandatory = true, help = "Enter Image File to be set as Icon")
            final File image,
            @CliOption(key = "media", mandatory = true, help ="Enter media type of file [gif, jpeg,"
                    + " png]")
            final MediaType media) {
        // The image file and its media type, which the help lists as gif, jpeg or png, go to the
        // service along with the unwrapped catalog item. The media type is given explicitly and is
        // not derived from the file name.
        return adminCatalogService.assignIconToCatalog(catalogItem.getCatalogItem(), image, media);
    }

    /**
     * Calls the same service method as the assign command, which has its own Java method.
     */
    @CliCommand(value = "vra catalogitem service unassign", help = "Remove service assigned to "
            + "CatalogItem")
    public String unassignServiceFromCatalog(
            @CliOption(key = "id", mandatory = true, help = "Provide a valid catalog item ID or"
                    + " name.")
            final UniversalCatalogItem catalogItem) {
        // The only difference from assignment is that null goes in place of a Service.
        return adminCatalogService.assignServiceToCatalog(catalogItem.getCatalogItem(), null);

    }
}
