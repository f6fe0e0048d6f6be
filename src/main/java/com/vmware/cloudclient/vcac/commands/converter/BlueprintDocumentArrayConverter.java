/*
 * Array converter for blueprint documents, backed by BlueprintService. Listing fetches one page
 * requested with the maximum pageable, and single lookups pass null as the first argument together
 * with the ID. It overrides the ID-only path so that entries are fetched without first being
 * checked as UUIDs.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.iaas.BlueprintService;
import com.vmware.vcac.composition.rest.stubs.content.BlueprintDocument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class BlueprintDocumentArrayConverter extends BaseCliArrayConverter<BlueprintDocument> {

   @Autowired
   private BlueprintService blueprintService;

   public static final String OPT_COLUMNS_DEFAULT_LIST = "id,name";

   public BlueprintDocumentArrayConverter() {
      super(BlueprintDocument.class);
   }

   @Override
   public BlueprintDocument[] getConverterObjectArray(Collection<BlueprintDocument> blueprintDocuments) {
      // Sizing the target array to the collection lets toArray fill it directly.
      return blueprintDocuments.toArray(new BlueprintDocument[blueprintDocuments.size()]);
   }

   @Override
   public String getObjectName(BlueprintDocument blueprintDocument) {
      return blueprintDocument.getName();
   }

   @Override
   public String getObjectId(BlueprintDocument blueprintDocument) {
      return blueprintDocument.getId();
   }

   @Override
   public Collection<BlueprintDocument> getConverterObjects() {
      return blueprintService.list(PaginationHelper.getMaxPageable());
   }

   @Override
   public String getColumns() {
      return OPT_COLUMNS_DEFAULT_LIST;
   }

   @Override
   public Class<BlueprintDocument> getMyType() {
      return BlueprintDocument.class;
   }

   /**
    * Splits on commas and looks up each entry exactly as given, without the base method's UUID
    * check or its autocompletion-disabled error. Spring's StringUtils.isEmpty treats null and ""
    * alike, so both give an empty list.
    */
   @Override
   public Collection<BlueprintDocument> getVraObjectArrayByIds(String value) {
      List<BlueprintDocument> blueprintDocumentList = new ArrayList<>();
      if (!StringUtils.isEmpty(value)) {
         String[] values = value.split(",");
         for (String id : values) {
            blueprintDocumentList.add(getVraObjectById(id));
         }
      }
      return blueprintDocumentList;
   }

   @Override
   public BlueprintDocument getVraObjectById(String id) {
      return blueprintService.get(null, id);
   }
}
