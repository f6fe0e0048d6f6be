/*
 * Converts shell option text to MachinePrefixItem values from MachinePrefixService. Candidates
 * come from one maximum-size page, flattened by wapiPageToCollection. Each item is identified by
 * its id and displayed by its prefix, and listings show the id, prefix, digit count and next
 * number. A single item is fetched by id from the same service.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.MachinePrefixItem;
import com.vmware.cloudclient.vcac.service.iaas.MachinePrefixService;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MachinePrefixItemConverter extends BaseCliConverter<MachinePrefixItem> {

   @Autowired
   private MachinePrefixService machinePrefixService;

   protected static final String OPT_COLUMNS_DEFAULT_LIST = "Id,Prefix,NumberOfDigits,NextNumber";

   @Override
   public Class<MachinePrefixItem> getMyType() {
      return MachinePrefixItem.class;
   }

   @Override
   public String getObjectName(MachinePrefixItem obj) {
      // The prefix string stands in as the display name, so completion and name matching work on
      // prefixes rather than on a separate name field.
      return obj.getPrefix();
   }

   @Override
   public String getObjectId(MachinePrefixItem obj) {
      return obj.getId();
   }

   @Override
   public Collection<MachinePrefixItem> getConverterObjects() {
      return wapiPageToCollection(machinePrefixService.list(PaginationHelper.getMaxPageable()));
   }

   @Override
   public String getColumns() {
      return OPT_COLUMNS_DEFAULT_LIST;
   }

   @Override
   public MachinePrefixItem getVraObjectById(String id) {
      return machinePrefixService.getMachinePrefixById(id);
   }
}
