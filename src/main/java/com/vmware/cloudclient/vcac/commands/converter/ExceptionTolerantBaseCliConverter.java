/*
 * Adds HTTP client-error tolerance on top of BaseCliConverter for converters whose lookups may be
 * refused. During conversion, a 404 with auto-completion off becomes a "vra.object.not.found"
 * error. Every other client error yields a placeholder object built from the typed text by the
 * subclass. During completion, a client error is logged and shown to the user, and the candidate
 * search reports no result instead of failing.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.startup.CloudClient;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.shell.core.Completion;
import org.springframework.shell.core.MethodTarget;
import org.springframework.web.client.HttpClientErrorException;

public abstract class ExceptionTolerantBaseCliConverter<T> extends BaseCliConverter<T> {

   private static final Logger logger = LoggerFactory
         .getLogger(ExceptionTolerantBaseCliConverter.class);

   /**
    * Subclasses build a stand-alone object whose name, and where applicable id, is the raw text,
    * so a command can go on without a server lookup.
    */
   public abstract T createDummyObject(String value);

   @Override
   public T convertFromText(String value, Class<?> targetType, String optionContext) {
      T obj = null;
      try {
         obj = super.convertFromText(value, targetType, optionContext);
      } catch (HttpClientErrorException e) {
         // Both conditions must hold to fail. With auto-completion on, or with any other 4xx
         // status such as 403, the text is accepted as a placeholder instead.
         if (!CloudClient.isAutoCompletionEnable() && e.getStatusCode() == HttpStatus.NOT_FOUND) {
            throw new CloudClientException("vra.object.not.found",
                  new String[] { targetType.getSimpleName() });
         } else {
            logger.warn("Couldn't look up " + targetType.getSimpleName()
                  + ". User might not have required privileges. Defaulting to simple object"
                  + " providing the " + value + " as name and ID to commands."); //$NON-NLS-1$
            // Only HttpClientErrorException is caught. Server errors and other runtime failures
            // from the lookup still reach the shell.
            obj = createDummyObject(value);
         }
      }
      return obj;
   }

   @Override
   public boolean getAllPossibleValues(List<Completion> completions, Class<?> targetType,
         String existingData, String optionContext, MethodTarget target) {
      boolean flag = false;
      try {
         // If the lookup throws, flag keeps its initial false, so the completion call reports no
         // candidates and the user is asked to type the value.
         flag = super.getAllPossibleValues(completions, targetType, existingData, optionContext,
               target);
      } catch (HttpClientErrorException e) {
         logger.warn("Couldn't look up " + targetType.getSimpleName()
               + ". User might not have required privileges.");
         // Display message to user.
         Message.Instance.show("\n Couldn't look up " + targetType.getSimpleName()
               + ". User might not have required privileges. Please type in a value."); //$NON-NLS-1$
      }
      return flag;
   }
}
