/*
 * Converts shell option text to NetworkProfileViewModel values from NetworkProfileService.
 * Candidates are the items of one maximum-size page, and single profiles are fetched by id.
 * Profiles are shown by name and identified by their id as text, with id, name and subnetMask as
 * listing columns.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.iaas.NetworkProfileService;

import dynamicops.api.model.NetworkProfileViewModel;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converter for NetworkProfileViewModel objects.
 */
@Component
public class NetworkProfileViewModelConverter extends BaseCliConverter<NetworkProfileViewModel> {

   @Autowired
   private NetworkProfileService networkProfileService;

   public static final String OPT_COLUMNS_DEFAULT_LIST = "id,name,subnetMask";

   @Override
   public Class<NetworkProfileViewModel> getMyType() {
      return NetworkProfileViewModel.class;
   }

   @Override
   public String getObjectName(NetworkProfileViewModel obj) {
      return obj.getName();
   }

   @Override
   public String getObjectId(NetworkProfileViewModel obj) {
      // The profile id is not a String, so it is turned into text to be compared with what the
      // user typed.
      return obj.getId().toString();
   }

   @Override
   public Collection<NetworkProfileViewModel> getConverterObjects() {
      // The service returns a page object, and only its items are used as candidates, without any
      // wapiPageToCollection step.
      return networkProfileService.list(PaginationHelper.getMaxPageable()).getItems();
   }

   @Override
   public String getColumns() {
      return OPT_COLUMNS_DEFAULT_LIST;
   }

   @Override
   public NetworkProfileViewModel getVraObjectById(String id) {
      // The text id is handed to the service unchanged; any conversion back to the id's own type
      // happens inside the service.
      return networkProfileService.get(id);
   }
}
