package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.core.output.UserIO;
import com.vmware.cloudclient.domain.WapiPage;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.CafeEndpointHelper;
import com.vmware.cloudclient.vcac.utils.VcacIaasInterface;
import com.vmware.vcac.platform.rest.client.error.RestException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.shell.core.Completion;
import org.springframework.shell.core.MethodTarget;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Base class for CLI Converter Classes
 * <P>
 * Provides Common methods the need to be shared between converter classes.
 *
 * @param <T> type of converter
 */
public abstract class BaseConverter<T> {
   private static final Logger logger = LoggerFactory.getLogger(BaseConverter.class);

   @Autowired
   protected VcacIaasInterface vcacClient;

   @Autowired
   protected UserIO userIO;

   /**
    * Gets {@link T} name. Used component to provide completion values.
    *
    * @return converter object name
    */
   protected abstract String getObjectName(T object);

   /**
    * Gets {@link T} Id. Used as intermediate values between various command options.
    *
    * @return converter object Id
    */
   protected abstract String getObjectId(T object);

   /**
    * Gets columns names to display. List view
    *
    * @return columns names
    */
   protected abstract String getColumns();

   /**
    * Gets new collection of converter objects from VRA
    *
    * @return new collection converter objects
    */
   protected abstract Collection<T> getConverterObjects();

   /**
    * Gets the type of converter. Limited to CLS implements
    *
    * @return converter type
    */
   protected abstract Class<T> getMyType();

   /**
    * Gets a collection of objects suitable for the requested autocompletion. Asks the user to change input upon
    * receiving excessive entries
    *
    * @param completions  collection of values. Contains existing values to support constraints like
    *                     Conditional / Options on other parameters.
    * @param targetType   not used
    * @param existingData partial input from user to filter the resulting collection
    * @param optionContext
    * @param target       not used
    * @return Collection of {@code T} values suitable for the requested autocompletion. Returns all values if existingData
    * is null or empty.
    */
   protected Collection<T> getValuesForCompletionList(List<Completion> completions, Class<?> targetType,
         String existingData, String optionContext, MethodTarget target) {

      // Get all available objects
      Collection<T> allValues = getConverterObjectsAndHandleExceptions();

      Collection<T> relevantValues = new ArrayList<>();
      int count = 0;
      // A null result from getConverterObjects gives an empty collection.
      if (allValues != null) {
         // If input user input exists, look for values beginning with this input.
         if (!StringUtils.isEmpty(existingData)) {
            for (T value : allValues) {
               if (StringUtils.startsWithIgnoreCase(getObjectName(value), existingData)) {
                  relevantValues.add(value);
                  count++;
               }
            }
         } else {
            // Else return all available values.
            relevantValues = allValues;
         }

         // The table is shown only when two or more names share the typed prefix, so the user can
         // narrow the input.
         if (count > 1) {
            displayRelevantOptionDetails(relevantValues, getColumns());
         }
      }
      return relevantValues;
   }

   /**
    * Utility function to translate a WapiPage<T> to a Collection<T>. Returns the items of the
    * provided wapiPage, or an empty collection if the page is null.
    *
    * @param <T> Collection entry type
    * @param itemWapiPage int items of type <T>
    * @return a collection of type Collection<T>
    */
   public static <T> Collection<T> wapiPageToCollection(WapiPage<T> itemWapiPage) {
      // Collections.emptyList is immutable, so callers must not add to the result for a null page.
      Collection<T> collection = Collections.emptyList();
      if (null != itemWapiPage) {
         collection = itemWapiPage.getItems();
      }
      return collection;
   }

   /**
    * True if the provided {@code uuid} string can be converted to a UUID.
    *
    * @param uuid
    * @return
    */
   public static boolean checkIsUUID(String uuid) {
      // Any string that UUID.fromString parses counts as a UUID. No other format check is made.
      try {
         UUID.fromString(uuid);
         return true;
      } catch (IllegalArgumentException ex) {
         return false;
      }
   }

   /**
    * Get parent option from command buffer
    *
    * @param command    complete command from root till the current option. Usually a auto-completion partial command
    * @param identifier
    * @return the value for parent option
    */
   protected String fetchParentParameter(String command, String identifier) {
      // Example: for "cmd --compositeBlueprintId 'My\ bp' --comp" the piece "compositeBlueprintId
      // 'My\ bp' " yields "My bp". Text after the first space is trimmed, the outer quotes are
      // dropped, and escaped spaces are unescaped.
      String parentParameter = "";
      String[] currentArguments = command.split("--");
      // Fewer than three pieces means at most one option is present, so there is no earlier option
      // to read and "" is returned.
      if (currentArguments.length > 2) {
         for (int index = 0; index < currentArguments.length; index++) {
            // The first piece starting with the identifier wins. This is a prefix test, so a
            // longer option name with the same start also matches.
            if (currentArguments[index].startsWith(identifier.trim())) {
               parentParameter = currentArguments[index]
                     .substring(currentArguments[index].indexOf(" "), currentArguments[index].length()).trim();
               if (parentParameter.startsWith("'")) {
                  parentParameter = parentParameter.substring(1,
                        parentParameter.length() - 1);
               }
               parentParameter = parentParameter.replaceAll("\\\\ ", " ");
               return parentParameter;
            }
         }
         return parentParameter;
      }
      return parentParameter;
   }

   /**
    * Set the Cafe helper on the vCAC client using CafeEndpointHelper, if none is set yet
    */
   protected void setClientCafeHelper() {
      // The helper is set only once. An existing helper is kept.
      if (vcacClient.getCafeHelper() == null) {
         logger.info("Setting CafeEndpointHelper for Converters.");
         vcacClient.setCafeHelper(CafeEndpointHelper.GetCafeInterface());
      }
   }

   /**
    * Gets new collection of converter objects from VRA. If there is an exception when retrieving objects, an empty
    * collection is returned and an error message is displayed.
    *
    * @return new collection converter objects
    */
   protected Collection<T> getConverterObjectsAndHandleExceptions() {
      setClientCafeHelper();
      Collection<T> collection = new ArrayList<>();
      try
      {
         collection = getConverterObjects();
      } catch (Exception ex) {
         // String.valueOf turns a missing message into "null", which the 403 check below then
         // reports as forbidden.
         String error = String.valueOf(ex.getMessage());
         // For ExceptionTolerantBaseCliConverter instances, a failure whose message starts with 403
         // is thrown as a 403 HttpClientErrorException and any other failure, a RestException with
         // its own status among them, is rethrown, for the caller to handle, instead of a message
         // being printed.
         if (this instanceof ExceptionTolerantBaseCliConverter) {
            if (error.startsWith("403")) {
               throw new HttpClientErrorException(HttpStatus.FORBIDDEN);
            }
            throw ex;
         } else {
            if (ex instanceof RestException) {
               RestException re = (RestException) ex;
               logger.error(re.getMessage(), re);
               error = Message.Instance.get("rest.exception", re.getSystemMessage(), re.getStatusCode(), re.getStatusText());
            }

            // Messages starting with "403", or a missing message, are shown as the http.forbidden
            // text.
            if (error.startsWith("403") || error.startsWith("null")) {
               error = Message.Instance.get("http.forbidden");
            }
            // Adds the error prefix only when it is not already there.
            if(!error.startsWith(Message.Instance.get("error"))) {
               error = Message.Instance.get("error") + error;
            }

            logger.error(ex.getMessage(), ex);
            Message.Instance.show("\n" + error + ". " + Message.Instance.get("auto.completion.abort.command"));
         }
      }
      // After a failure the empty collection is returned, so completion offers nothing and name
      // lookups report not found.
      return collection;
   }

   /**
    * Display relevant auto-complete options for the entered user input
    *
    * @param tCollection collection of objects
    * @param columns     columns to display
    */
   protected void displayRelevantOptionDetails(Collection<T> tCollection, String columns) {

      String tableOutput = userIO.prepareOutputString(tCollection, ResponseFormat.TABLE, columns, null);
      Message.Instance.show("\n" + tableOutput.trim());
   }
}
