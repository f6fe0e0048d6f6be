/*
 * Maps shell option text to CredentialItem values from CredentialService. Candidates come from one
 * maximum-size page of credentials, flattened by wapiPageToCollection. Each item is named by its
 * Name and identified by its Id, and listings use the Id, Name and UserName columns. A lookup by
 * id builds a new CredentialItem from the service's JSON reply instead of receiving a typed
 * object.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.CredentialItem;
import com.vmware.cloudclient.vcac.service.iaas.CredentialService;

import java.util.Collection;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CredentialItemConverter extends BaseCliConverter<CredentialItem> {

   @Autowired
   CredentialService credentialService;

   protected static final String OPT_COLUMNS_DEFAULT = "Id,Name,UserName";

   @Override
   public Class<CredentialItem> getMyType() {
      return CredentialItem.class;
   }

   @Override
   public String getObjectName(CredentialItem obj) {
      return obj.getName();
   }

   @Override
   public String getObjectId(CredentialItem obj) {
      return obj.getId();
   }

   @Override
   public Collection<CredentialItem> getConverterObjects() {
      return wapiPageToCollection(credentialService
            .getCredentials(PaginationHelper.getMaxPageable()));
   }

   @Override
   public String getColumns() {
      return OPT_COLUMNS_DEFAULT;
   }

   @Override
   public CredentialItem getVraObjectById(String id) {
      // Only the Id and Name entries of the JSON reply are copied into the new item. UserName and
      // every other field stay at their defaults, even though UserName is one of the listing
      // columns.
      JSONObject credentialItemJson = credentialService.getCredentialItemById(id);
      CredentialItem credentialItem = new CredentialItem();
      credentialItem.setId(credentialItemJson.get("Id").toString());
      credentialItem.setName(credentialItemJson.get("Name").toString());
      return credentialItem;
   }
}
