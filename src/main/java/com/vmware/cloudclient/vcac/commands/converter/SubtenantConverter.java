/*
 * Resolves business-group subtenants from shell text through ExceptionTolerantBaseCliConverter,
 * naming each by its name, identifying it by its id and listing one maximum-size page from
 * BusinessGroupService. Conversion wraps the base lookup. An HTTP client error, or a
 * CloudClientException that carries the exact object-not-found message for non-empty text, yields
 * a placeholder subtenant built from the typed text instead of a failure. Every other
 * CloudClientException is rethrown.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.iaas.BusinessGroupService;
import com.vmware.vcac.authentication.rest.stubs.Subtenant;
import com.vmware.vcac.platform.util.StringUtil;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.Completion;
import org.springframework.shell.core.MethodTarget;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;

@Component
public class SubtenantConverter extends ExceptionTolerantBaseCliConverter<Subtenant> {

   @Autowired
   private BusinessGroupService businessGroupService;


   protected static final String OPT_COLUMNS_DEFAULT_SUBTENANT_LIST = "id,name";

   @Override
protected String getObjectName(Subtenant subtenant) {
      return subtenant.getName();
   }

   @Override
protected String getObjectId(Subtenant subtenant) {
      return subtenant.getId();
   }

   @Override
protected String getColumns() {
      return OPT_COLUMNS_DEFAULT_SUBTENANT_LIST;
   }

   @Override
   protected Set<Subtenant> getConverterObjects() {
      return businessGroupService.list(PaginationHelper.getMaxPageable());
   }

   @Override
   protected Class<Subtenant> getMyType() {
      return Subtenant.class;
   }

   @Override
   protected Collection<Subtenant> getValuesForCompletionList(List<Completion> completions,
                                                              Class<?> targetType, String existingData, String optionContext,
                                                              MethodTarget target) {
      // Only delegates to the base completion; no filtering is added here.
      Collection<Subtenant> relevantSubtenants =
            super.getValuesForCompletionList(completions, targetType, existingData, optionContext,
                  target);
      return relevantSubtenants;
   }

   @Override
   public Subtenant createDummyObject(String value) {
      // The placeholder takes the raw text as both id and name, so code that reads either one sees
      // what was typed.
      Subtenant subtenant = new Subtenant();
      subtenant.setId(value);
      subtenant.setName(value);
      return subtenant;
   }

   @Override
   public Subtenant convertFromText(String value, Class<?> targetType, String optionContext) {
      Subtenant item = null;
      try {
         item = super.convertFromText(value, targetType, optionContext);
      } catch (HttpClientErrorException ex) {
         // swallow this exception. It is possible that we did not find a
         // match (when we pull the
         // entire subtenants list to map user input to id) because the
         // subtenant provided is for a
         // different tenant that's not the tenant on the system
         item = createDummyObject(value);
      } catch (CloudClientException cce) {
         // The message is rebuilt from the same key with the target type's simple name and the
         // value, and it must match exactly. Converting finance for Subtenant compares against the
         // not-found message made from Subtenant and finance. Empty or null text, or any other
         // message, is rethrown.
         if(!StringUtil.isNullOrEmpty(value) && cce.getMessage().equals(
               Message.Instance.get("vra.converter.object.not.found",
                     new Object[] { targetType.getSimpleName(), value }))) {
            item = createDummyObject(value);
         } else {
            throw cce;
         }
      }

      return item;
   }

   @Override
   public Subtenant getVraObjectById(String value) {
      // Resolves strictly by id through the business group service.
      return businessGroupService.get(value);
   }
}
