/*
 * Turns shell option text into catalog Request objects and back by filling in the hooks of
 * BaseCliConverter. A request is named by its request number and identified by its id. Candidates
 * come from one maximum-size page of RequestService, and a typed id resolves through its get call.
 * Completion is overridden so that matching is a case-insensitive prefix test on the request
 * number. The matches are passed with the default columns to displayRelevantOptionDetails before
 * being returned.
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

@Component
public class RequestConverter extends BaseCliConverter<Request> {

   @Autowired
   private RequestService requestService;

   protected static final String OPT_COLUMNS_DEFAULT_LIST =
         "requestNumber,id,dateSubmitted,state,description";


   @Override
public Class<Request> getMyType() {
      return Request.class;
   }

   @Override
public String getObjectName(Request value) {
      // String.valueOf gives the request number as text, and completion compares typed prefixes
      // against that text.
      return String.valueOf(value.getRequestNumber());
   }

   @Override
public String getObjectId(Request value) {
      return value.getId();
   }

   @Override
public Collection<Request> getConverterObjects() {
      // Passes null for the three leading arguments and the largest page the helper offers, so
      // completion sees at most one page of requests.
      return requestService.list(null, null, null, PaginationHelper.getMaxPageable());
   }

   @Override
public String getColumns() {
      return OPT_COLUMNS_DEFAULT_LIST;
   }

   @Override
protected Collection<Request> getValuesForCompletionList(List<Completion> completions,
                                                         Class<?> targetType, String existingData, String optionContext,
                                                         MethodTarget target) {
      Collection<Request> relevantValues;

      Collection<Request> values = getConverterObjects();

      // Keep only the values whose name starts with the typed text
      relevantValues = new ArrayList<Request>();
      // Null or empty input skips filtering and offers every request; typing 12 keeps requests
      // numbered 12, 120 or 1234 but not 312.
      if (!StringUtils.isEmpty(existingData)) {
         for (Request value : values) {
            if (StringUtils.startsWithIgnoreCase(getObjectName(value), existingData)) {
               relevantValues.add(value);
            }
         }
      } else {
         // The fetched collection itself becomes the result, not a filtered copy.
         relevantValues = values;
      }

      // Nothing is displayed when no request matches, and the empty list is still returned.
      if (relevantValues.size() > 0) {
         displayRelevantOptionDetails(relevantValues, getColumns());
      }

      return relevantValues;
   }

   @Override
public Request getVraObjectById(String value) {
      return requestService.get(value);
   }
}
