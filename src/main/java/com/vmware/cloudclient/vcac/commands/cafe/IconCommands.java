/*
 * Shell commands to add, update and remove catalog icons. Add and update both build an Icon with
 * IconService.createIconUsingValues from the image file, media type and the optional tenant and
 * business group, then hand it to the service. Add returns the service's result text, while update
 * and remove return nothing.
 */
package com.vmware.cloudclient.vcac.commands.cafe;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.vcac.domain.MediaType;
import com.vmware.cloudclient.vcac.service.cafe.admin.IconService;
import com.vmware.vcac.authentication.rest.stubs.Subtenant;
import com.vmware.vcac.authentication.rest.stubs.Tenant;
import com.vmware.vcac.catalog.rest.stubs.Icon;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class IconCommands extends CafeSSOCommand {

    private static final Logger logger = LoggerFactory.getLogger(IconCommands.class);

    /**
     * Key of the mandatory icon ID option used by update and remove.
     */
    public static final String ICON_ID_PARAMETER = "id";

    @Autowired
    private IconService iconService;

    @CliCommand(value = "vra icon add", help = "Add an icon")
    public String createIcon(@CliOption(key = "image", mandatory = true, help = "Provide a valid image file") final File imageFile,
                             @CliOption(key = "media", mandatory = true, help = "Enter media type of file [gif, jpeg, png]") final MediaType mediaType,
                             @CliOption(key = "tenantId", mandatory = false, help = "Provide a valid tenant ID") final Tenant tenant,
                             @CliOption(key = "businessGroupId", mandatory = false, help = "Provide a valid Business Group ID or name") final Subtenant subTenant) {

        logger.debug("Create an Icon request [name: {}] [contentType: {}] [tenant: {}] [subTenant: {}] ", imageFile.getName(), mediaType, tenant, subTenant);

        // Passing null here, where update passes the existing icon ID, is the only difference
        // between the objects built for add and update. Tenant and subTenant are null when their
        // options are omitted.
        Icon icon = iconService.createIconUsingValues(null, imageFile, mediaType, tenant, subTenant);
        return iconService.createIcon(icon);
    }

    @CliCommand(value = "vra icon update", help = "Update an icon")
    public void updateIcon(@CliOption(key = ICON_ID_PARAMETER, mandatory = true, help = "Provide a valid Icon ID") final String id,
                          @CliOption(key = "image", mandatory = true, help = "Provide a valid image file") final File imageFile,
                          @CliOption(key = "media", mandatory = true, help = "Enter media type of file [gif, jpeg, png]") final MediaType mediaType,
                          @CliOption(key = "tenantId", mandatory = false, help = "Provide a valid tenant ID") final Tenant tenant,
                          @CliOption(key = "businessGroupId", mandatory = false, help = "Provide a valid Business Group ID or name") final Subtenant subTenant) {

        // Update logs the same fields as add, plus the icon ID.
        logger.debug("Update an Icon request [id: {}] [name: {}] [contentType: {}] [tenant: {}] [subTenant: {}]", id, imageFile.getName(), mediaType, tenant, subTenant);

        Icon icon = iconService.createIconUsingValues(id, imageFile, mediaType, tenant, subTenant);
        // The command returns void, so the shell prints no result text after an update.
        iconService.updateIcon(icon);
    }

    @CliCommand(value = "vra icon remove", help = "Delete/Revert an icon")
    public void deleteIcon(@CliOption(key = ICON_ID_PARAMETER, mandatory = true, help = "Provide a valid Icon ID") final String id) {

        logger.debug("Icon remove/revert request [id: {}]", id);

        // Only the ID is sent. The command help describes the action as delete or revert, and
        // which one takes place is decided by IconService.
        iconService.deleteIcon(id);
    }
}
