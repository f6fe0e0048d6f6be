/*
 * Turns shell option text into virtual machine template items through
 * ExceptionTolerantBaseCliConverter, naming each by its name and identifying it by its id.
 * Candidates come from one maximum-size page of VirtualMachineTemplateService. A typed value
 * resolves by id when checkIsUUID accepts it and by name otherwise. Creating by value performs the
 * same lookup.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.VirtualMachineTemplateItem;
import com.vmware.cloudclient.vcac.service.iaas.VirtualMachineTemplateService;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VirtualMachineTemplateItemConverter extends ExceptionTolerantBaseCliConverter<VirtualMachineTemplateItem> {

   @Autowired
   private VirtualMachineTemplateService virtualMachineTemplateService;
  
   /**
    * Only the name column is offered.
    */
   protected static final String OPT_COLUMNS_DEFAULT_LIST = "name";
   
   @Override
   public Class<VirtualMachineTemplateItem> getMyType() {
      return VirtualMachineTemplateItem.class;
   }

   @Override
   public String getObjectName(VirtualMachineTemplateItem templateItem) {
      return templateItem.getName();
   }

   @Override
   public String getObjectId(VirtualMachineTemplateItem templateItem) {
      return templateItem.getId();
   }

   @Override
   public Collection<VirtualMachineTemplateItem> getConverterObjects() {
      return virtualMachineTemplateService.list(PaginationHelper.getMaxPageable());
   }

   @Override
   public String getColumns() {
      return OPT_COLUMNS_DEFAULT_LIST;
   }

   @Override
   public VirtualMachineTemplateItem createDummyObject(String value) {
      // The placeholder is built with the typed text as the first constructor argument and null as
      // the second.
      return new VirtualMachineTemplateItem(value, null);
   }

   @Override
   public VirtualMachineTemplateItem createVraObjectById(String value) {
      return getVraObjectById(value);
   }
   
   @Override
   public VirtualMachineTemplateItem getVraObjectById(String value) {
      VirtualMachineTemplateItem virtualMachineTemplateItem;
      // The choice depends only on the text's shape. A template whose name looks like a UUID is
      // looked up as an id, while anything else, including an id in another format, goes to the
      // name lookup.
      if (checkIsUUID(value)) {
         virtualMachineTemplateItem = virtualMachineTemplateService.getVirtualMachineTemplateItemById(value);
      } else {
         virtualMachineTemplateItem = virtualMachineTemplateService.getVirtualMachineTemplateItemByName(value);
      }
      return virtualMachineTemplateItem;
   }
}
