/*
 * Turns shell option text into catalog Service objects and back for BaseCliConverter, naming each
 * service by its name and identifying it by its id. Candidates come from one maximum-size page of
 * CatalogServiceService, and a typed id resolves through getServiceById.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.admin.CatalogServiceService;
import com.vmware.vcac.catalog.rest.stubs.Service;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ServiceConverter extends BaseCliConverter<Service> {
   @Autowired
   CatalogServiceService catalogServiceService;
   
   protected static final String OPT_COLUMNS_SERVICE_DEFAULT_LIST = "id,name,description,status";
   
   @Override
   public Class<Service> getMyType() {
      return Service.class;
   }
   
   @Override
   public String getObjectName(Service value) {
      return value.getName();
   }
   
   @Override
   public String getObjectId(Service value) {
      return value.getId();
   }
   
   @Override
   public Collection<Service> getConverterObjects() {
      // One page of the maximum size bounds the candidate list offered for completion.
      return catalogServiceService.list(PaginationHelper.getMaxPageable());
   }
   
   @Override
   public String getColumns() {
      return OPT_COLUMNS_SERVICE_DEFAULT_LIST;
   }
   
   @Override
   public Service getVraObjectById(String id) {
      // Lookup is by id only; a service name typed here is passed unchanged to getServiceById.
      return catalogServiceService.getServiceById(id);
   }
}
