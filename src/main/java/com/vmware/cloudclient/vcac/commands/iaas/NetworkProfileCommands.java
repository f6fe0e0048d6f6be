/*
 * Exposes two shell commands that read IaaS network profiles: one lists them a page at a time, the
 * other shows a single profile. Both fetch through the injected NetworkProfileService and pass the
 * result, with the caller's format, column filter and optional export file, to the inherited
 * prepareOutputString for rendering.
 */
package com.vmware.cloudclient.vcac.commands.iaas;

import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.iaas.NetworkProfileService;
import com.vmware.cloudclient.vcac.utils.WapiSSOCommand;

import dynamicops.api.client.ApiCollectionResult;
import dynamicops.api.model.NetworkProfileViewModel;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class NetworkProfileCommands extends WapiSSOCommand {

    /**
     * Default column filter for the list command's TABLE or CSV output, used whenever --columns is
     * omitted; it is a constant so the annotation below can reference it.
     */
    public static final String OPT_COLUMNS_DEFAULT_LIST = "id,name,subnetMask";
    @Autowired
    NetworkProfileService service;

    @CliCommand(value = VcacIaasCommandNames.vra_iaas_network_profile_list, help = VcacIaasCommandNames.vra_iaas_network_profile_list_desc)
    public String listNetworkProfiles(
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") File export,
            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_LIST) String include,
            @CliOption(key = "page", mandatory = false, help = "Enter page number to display in pagination (default 1)") Integer page,
            @CliOption(key = "pageSize", mandatory = false, help = "Enter page size to display in pagination (default 25)") Integer pageSize) {

        // Page and pageSize are both optional and may arrive as null; the help text promises
        // defaults of 1 and 25, so that substitution is left to PaginationHelper.
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        ApiCollectionResult<NetworkProfileViewModel> profiles = service.list(pageable);
        // The same pageable used for the query is passed to rendering, keeping the page shown in
        // step with the page fetched.
        return prepareOutputString(profiles, null, pageable, format, include, export);
    }

    @CliCommand(value = VcacIaasCommandNames.vra_iaas_network_profile_detail, help = VcacIaasCommandNames.vra_iaas_network_profile_detail_desc)
    public String getNetworkProfile(
            @CliOption(key = "id", mandatory = true, help = "Provide a valid Network Profile ID or name") NetworkProfileViewModel profileViewModel,
            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results") File export,
            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV", unspecifiedDefaultValue = "TABLE") ResponseFormat format,
            @CliOption(key = "columns", mandatory = false, help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4", unspecifiedDefaultValue = "$..*") String include) {

        // The shell turns the id-or-name option into a view model before this method runs; its id
        // is then used to fetch the profile again, so the converted object must carry a non-null
        // id.
        NetworkProfileViewModel profile = service.get(profileViewModel.getId().toString());
        return prepareOutputString(profile, format, include, export);
    }

}
