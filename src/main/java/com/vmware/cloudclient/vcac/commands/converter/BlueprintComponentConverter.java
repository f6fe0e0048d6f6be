package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.vcac.domain.BlueprintComponentItem;
import com.vmware.vcac.composition.rest.stubs.content.BlueprintDocument;
import com.vmware.vcac.composition.rest.stubs.content.ComponentInfo;
import com.vmware.vcac.platform.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.Completion;
import org.springframework.shell.core.MethodTarget;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Converter for {@link BlueprintComponentItem}
 * <p>
 * Implements {@link BaseCliConverter} in order to get completions of the component names of the blueprint given by
 * the {@code compositeBlueprintId} option.
 *
 * @see BaseCliConverter
 * @see BaseConverter
 */
@Component
public class BlueprintComponentConverter extends BaseCliConverter<BlueprintComponentItem> {

   private static final Logger logger = LoggerFactory.getLogger(BlueprintComponentConverter.class);

   @Autowired
   private BlueprintDocumentConverter blueprintDocumentConverter;

   public static final String OPT_COLUMNS_DEFAULT_LIST = "name";

   /**
    * Blueprint name or id read from the command buffer during completion. As a bean field, it
    * keeps its value between calls, and getConverterObjects reads whatever was last set.
    */
   private String blueprintItemInput = "";

   @Override
   public Class<BlueprintComponentItem> getMyType() {
      return BlueprintComponentItem.class;
   }

   @Override
   public String getObjectName(BlueprintComponentItem blueprintComponentItem) {
      return blueprintComponentItem.getName();
   }

   @Override
   public String getObjectId(BlueprintComponentItem blueprintComponentItem) {
      // The component name doubles as the id, so id matching and name matching compare the same
      // text.
      return blueprintComponentItem.getName();
   }

   @Override
   public Collection<BlueprintComponentItem> getConverterObjects() {
      Collection<BlueprintComponentItem> blueprintComponentItems = new ArrayList<>();
      BlueprintDocument blueprint = null;
      try {
         // With no blueprint input, an empty list is returned and no lookup is made.
         if (!StringUtils.isEmpty(getBlueprintItemInput())) {
            logger.debug("Command has blueprint value {}", getBlueprintItemInput());
            // The blueprint is resolved through the document converter, so the value follows that
            // converter's name or UUID rules.
            blueprint = blueprintDocumentConverter.convertFromText(blueprintItemInput, BlueprintDocument.class, null);
         }

         if (blueprint != null) {
            blueprintComponentItems = new HashSet<>();
            Map<String, ComponentInfo> componentMap = blueprint.getComponents();
            if (componentMap != null) {
               Set<String> components = componentMap.keySet();
               for (String component : components) {
                  blueprintComponentItems.add(new BlueprintComponentItem(component));
               }
            }
            logger.debug("Returning {} BlueprintComponentItems for blueprint {}", blueprintComponentItems.size(),
               blueprint.getId());
         }
         return blueprintComponentItems;
      } catch (Exception ex) {
         logger.debug("Empty collection of BlueprintComponentItems is returned for blueprint {}",
            getBlueprintItemInput());
         return blueprintComponentItems;
      }
   }

   @Override
   public String getColumns() {
      return OPT_COLUMNS_DEFAULT_LIST;
   }

   /**
    * Gets a collection of objects suitable for the requested autocompletion. Asks the user to change input upon
    * receiving excessive entries
    *
    * @param completions  collection of values. Contains existing values to support constraints like
    *                     Conditional / Options on other parameters.
    * @param targetType   not used
    * @param existingData partial input from user to filter the resulting collection
    * @param target       not used
    * @return Collection of {@code BlueprintComponentItem} values suitable for the requested autocompletion. Returns all values if existingData
    * is null or empty.
    */
   protected Collection<BlueprintComponentItem> getValuesForCompletionList(List<Completion> completions,
                                                           Class<?> targetType, String existingData,String optionContext, MethodTarget target) {

      // Check if there's an existing contents for the parent option for value:
      // Get Blueprint Id using parent blueprint option.
      setBlueprintItemInput(
            fetchParentParameter(target.getRemainingBuffer(), "compositeBlueprintId"));

      // The blueprint must be stored before this call, because the superclass fetches objects
      // through getConverterObjects, which reads blueprintItemInput.
      Collection<BlueprintComponentItem> relavantBlueprintComponents = super
            .getValuesForCompletionList(completions, targetType, existingData, optionContext, target);
      logger.debug("Returning {} BlueprintComponentItems for blueprint {}", relavantBlueprintComponents.size(),
                  blueprintItemInput);

      return relavantBlueprintComponents;
   }

   public String getBlueprintItemInput() {
      return blueprintItemInput;
   }

   public void setBlueprintItemInput(String blueprintItemInput) {
      this.blueprintItemInput = blueprintItemInput;
   }

   @Override
   public BlueprintComponentItem createVraObjectById(String value) {
      // Skips the UUID check, because component names are free text.
      return getVraObjectById(value);
   }

   @Override
   public BlueprintComponentItem getVraObjectById(String name) {
      return new BlueprintComponentItem(name);
   }

   @Override
   public BlueprintComponentItem convertFromText(String value, Class<?> targetType, String optionContext) {
      BlueprintComponentItem item = null;

      try {
         // A client HTTP error, or a not-found result for non-empty input, falls back to an item
         // built from the typed name. A component that cannot be looked up is therefore still
         // accepted.
         item = super.convertFromText(value, targetType, optionContext);
      } catch (HttpClientErrorException ex) {
         item = getVraObjectById(value);
      } catch (CloudClientException cce) {
         // Falls back only when the message equals the not-found text for exactly this value.
         // Ambiguity, authentication errors and empty input are rethrown.
         if (StringUtil.isNullOrEmpty(value) || !cce.getMessage()
            .equals(Message.Instance
               .get("vra.converter.object.not.found", targetType.getSimpleName(), value))) {
            throw cce;
         }
         item = getVraObjectById(value);
      }
      return item;
   }
}
