/*
 * Converts shell option text to MachineItem values from IaaSService. Candidates are the unmanaged
 * machines in one maximum-size page, flattened by wapiPageToCollection. Machines are shown by
 * name, identified by id and listed with the Id and Name columns. A single machine is fetched by
 * id through the same service.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.MachineItem;
import com.vmware.cloudclient.vcac.service.iaas.IaaSService;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converter for MachineItem objects.
 */
@Component
public class MachineItemConverter extends BaseCliConverter<MachineItem> {

   @Autowired
   private IaaSService iaaSService;

   protected static final String OPT_COLUMNS_DEFAULT = "Id,Name";

   @Override
   public Class<MachineItem> getMyType() {
      return MachineItem.class;
   }

   @Override
   public String getObjectName(MachineItem obj) {
      return obj.getName();
   }

   @Override
   public String getObjectId(MachineItem obj) {
      return obj.getId();
   }

   @Override
   public Collection<MachineItem> getConverterObjects() {
      // Only unmanaged machines are offered, so a managed machine cannot be picked from the
      // completion list by its name.
      return wapiPageToCollection(iaaSService.listUnmanagedMachines(PaginationHelper
            .getMaxPageable()));
   }

   @Override
   public String getColumns() {
      return OPT_COLUMNS_DEFAULT;
   }

   @Override
   public MachineItem getVraObjectById(String id) {
      // Fetches by id whether or not the machine appears among the unmanaged candidates above.
      return iaaSService.getMachineItemById(id);
   }

}
