/*
 * Converts shell option text to arrays of catalog Request objects. Requests are named by their
 * request number and identified by id. Candidates come from RequestService with no filters, and a
 * single request is fetched by id. Completion reloads the full list on each call, keeps the
 * requests whose number starts with the typed text, prints them in a table, and returns them.
 * getConverterObjectArray turns a collection of matches into the Request[] the option expects.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.RequestService;
import com.vmware.vcac.catalog.rest.stubs.Request;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.Completion;
import org.springframework.shell.core.MethodTarget;
import org.springframework.stereotype.Component;

/**
 * Converter for Request Array objects.
 */
@Component
public class RequestArrayConverter extends BaseCliArrayConverter<Request> {

   @Autowired
   private RequestService requestService;

   @Autowired
   private RequestConverter requestConverter;

   protected static final String OPT_COLUMNS_DEFAULT_LIST = "requestNumber,id,dateSubmitted,"
         + "state,description";

   public RequestArrayConverter() {
      // The element class is given to the array base class, presumably so it can build arrays of
      // the right type.
      super(Request.class);
   }

   @Override
   public Request[] getConverterObjectArray(Collection<Request> converterObjectCollection) {
      // The array is sized to the collection, so toArray fills and returns that same array; an
      // empty collection gives a zero-length array.
      return converterObjectCollection.toArray(new Request[converterObjectCollection.size()]);
   }

   @Override
   public Class<Request> getMyType() {
      return Request.class;
   }

   @Override
   public String getObjectName(Request obj) {
      // The request number, turned into text, is what users type and what completion matches on.
      return String.valueOf(obj.getRequestNumber());
   }

   @Override
   public String getObjectId(Request obj) {
      return obj.getId();
   }

   @Override
   public Collection<Request> getConverterObjects() {
      return requestService.list(null, null, null, PaginationHelper.getMaxPageable());
   }

   @Override
   public String getColumns() {
      return OPT_COLUMNS_DEFAULT_LIST;
   }

   @Override
   protected Collection<Request> getValuesForCompletionList(List<Completion> completions,
         Class<?> targetType, String existingData, String optionContext, MethodTarget target) {
      // Each completion call fetches all requests anew, so its results reflect the server at that
      // moment.
      Collection<Request> allValues = getConverterObjects();
      Collection<Request> relevantValues = new ArrayList<Request>();
      // A prefix match on the request number ignoring case: typing "12" keeps requests 12, 120 and
      // 1234 but not 212. Null or empty input keeps every request.
      if (!StringUtils.isEmpty(existingData)) {
         for (Request value : allValues) {
            if (StringUtils.startsWithIgnoreCase(getObjectName(value), existingData)) {
               relevantValues.add(value);
            }
         }
      } else
         relevantValues = allValues;

      // The details table is printed only when at least one request matches, so no empty table is
      // shown.
      if (relevantValues.size() > 0) {
         displayRelevantOptionDetails(relevantValues, getColumns());
      }

      return relevantValues;
   }

   @Override
   public Request getVraObjectById(String id) {
      return requestService.get(id);
   }
}
