/*
 * Turns shell option text into Tenant objects and back through ExceptionTolerantBaseCliConverter.
 * Tenants are listed from one maximum-size page of TenantService and resolved from ids through
 * getTenantById, and each tenant is both named and identified by its id.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.admin.TenantService;
import com.vmware.vcac.authentication.rest.stubs.Tenant;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TenantConverter extends ExceptionTolerantBaseCliConverter<Tenant> {

   @Autowired
   TenantService tenantService; 
   
   protected static final String OPT_COLUMNS_DEFAULT_TENANT_LIST = "id,name,description,contactEmail,urlName";

   @Override
public Class<Tenant> getMyType() {
      return Tenant.class;
   }

   @Override
public String getObjectName(Tenant entity) {
      // The name is the id, so completion matches what the user types against tenant ids.
      return getObjectId(entity);
   }

   @Override
public String getObjectId(Tenant entity) {
      return entity.getId();
   }

   @Override
public Collection<Tenant> getConverterObjects() {
      return tenantService.list(PaginationHelper.getMaxPageable());
   }

   @Override
public String getColumns() {
      return OPT_COLUMNS_DEFAULT_TENANT_LIST;
   }

   @Override
public Tenant createDummyObject(String value) {
      // The placeholder tenant uses the typed text as both name and id.
      Tenant tenant = new Tenant();
      tenant.setName(value);
      tenant.setId(value);
      return tenant;
   }

   @Override
   public Tenant createVraObjectById(String value) {
      // Creating by value looks up the existing tenant rather than building a new one.
      return getVraObjectById(value);
   }
   
   @Override
   public Tenant getVraObjectById(String value) {
      return tenantService.getTenantById(value);
   }
}
