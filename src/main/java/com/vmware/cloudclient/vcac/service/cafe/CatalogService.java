package com.vmware.cloudclient.vcac.service.cafe;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.vmware.cloudclient.core.output.AutoDetectPublicProtectedSdkPropertiesMixIn;
import com.vmware.cloudclient.core.output.IgnoreKnownSdkPropertiesMixIn;
import com.vmware.cloudclient.domain.CatalogItemType;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.CatalogItemDetail;
import com.vmware.vcac.authentication.rest.stubs.Subtenant;
import com.vmware.vcac.catalog.rest.client.service.impl.ConsumerEntitledCatalogItemService;
import com.vmware.vcac.catalog.rest.stubs.CatalogItem;
import com.vmware.vcac.catalog.rest.stubs.CatalogItemProvisioningRequest;
import com.vmware.vcac.catalog.rest.stubs.CatalogOrganizationReference;
import com.vmware.vcac.catalog.rest.stubs.ConsumerEntitledCatalogItem;
import com.vmware.vcac.platform.content.literals.ComplexLiteral;
import com.vmware.vcac.platform.content.literals.EntityReference;
import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.content.literals.LiteralMap;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.error.RestCompositeException;
import com.vmware.vcac.platform.rest.client.error.RestException;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;

/**
 * Catalog operations through CAFE services.
 *
 */
@Service
public class CatalogService extends AbstractCafeService {

   private static final Logger logger = LoggerFactory
         .getLogger(CatalogService.class);

   public static final String CATALOG_ITEM_CPU_PROPERTY = "cpu";

   public static final String CATALOG_ITEM_MEMORY_PROPERTY = "memory";

   public static final String CATALOG_ITEM_LEASE_DAYS_PROPERTY = "_leaseDays";

   /**
    * Shared mapper used to read a provisioning request from an input file. It is configured once
    * in the static block below, before any caller can use it.
    */
   public static final ObjectMapper CATALOG_PROVISIONING_REQUEST_TEMPLATE_MAPPER;

   /**
    * Keys stripped from each machine component's "data" map in a template request. Matching is
    * exact and case-sensitive, and top-level keys of the request data are never touched.
    */
   private static final String[] REQUEST_FIELDS_TO_REMOVE = new String[] {
         "action", "os_arch", "os_distribution", "nics", "os_type",
         "os_version", "platform_name", "platform_type",
         "amazon_securityGroups", "ebs_storage_volumes",
         "property_groups",
         "custom_properties", "source_machine",
         "source_machine_external_snapshot", "source_machine_vmsnapshot" };

   static {
      CATALOG_PROVISIONING_REQUEST_TEMPLATE_MAPPER = new ObjectMapper();
      // This only affects serialization: dates are written as text, not epoch numbers. Reading a
      // file with this mapper is unaffected.
      CATALOG_PROVISIONING_REQUEST_TEMPLATE_MAPPER.configure(
            SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
      // Mix-ins add Jackson annotations to SDK literal types without changing those classes. They
      // are registered here so they are in place before the mapper's first use.
      CATALOG_PROVISIONING_REQUEST_TEMPLATE_MAPPER.addMixInAnnotations(
            LiteralMap.class, IgnoreKnownSdkPropertiesMixIn.class);
      CATALOG_PROVISIONING_REQUEST_TEMPLATE_MAPPER.addMixInAnnotations(
            ComplexLiteral.class,
            AutoDetectPublicProtectedSdkPropertiesMixIn.class);
      CATALOG_PROVISIONING_REQUEST_TEMPLATE_MAPPER.addMixInAnnotations(
            EntityReference.class,
            AutoDetectPublicProtectedSdkPropertiesMixIn.class);
      CATALOG_PROVISIONING_REQUEST_TEMPLATE_MAPPER.addMixInAnnotations(
            Literal.class, IgnoreKnownSdkPropertiesMixIn.class);
   }

   /**
    * Checks if key map corresponds to a machine.
    * 
    * @param dataMap
    *           key-value pairs of catalog item blueprint data
    * @param key
    *           key of map entity
    * @return true if key corresponds to a machine entity, otherwise false
    */
   private boolean isAMachineKey(Map<String, Object> dataMap, String key) {
      // Any Map-valued entry counts as a machine component. Scalar entries such as "_leaseDays"
      // and null values do not.
      if (dataMap.get(key) instanceof Map<?, ?>) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Get template of catalog item provisioning request.
    * 
    * @param catalogItemId
    *           The catalog item identifier
    * @param subtenant
    *           target business group, that should be entitled to use the
    *           catalog item
    * @param reason
    *           reason for catalog item provisioning
    * @param description
    *           description for catalog item provisioning
    * @param requestedFor
    *           target user, for the catalog item provisioning
    * @return catalog item provisioning request object
    */
   public CatalogItemProvisioningRequest getTemplateProvisioningRequest(
         String catalogItemId, Subtenant subtenant, String reason,
         String description, String requestedFor) {

      logger.debug(
            "catalogItemId: {}, reason: {}, description: {}, requestedFor: {}",
            new Object[] { catalogItemId, reason, description, requestedFor });

      if (null != subtenant) {
         logger.debug("businessGroupId: {}", subtenant.getId());
      }

      RestClient catalogService = getCafeInterface().getCatalogService();
      catalogService.setMediaType(MediaType.APPLICATION_JSON);

      ConsumerEntitledCatalogItemService entitledCatalogItemService = new ConsumerEntitledCatalogItemService(
            catalogService);
      // UUID.fromString throws IllegalArgumentException if catalogItemId is not in UUID form.
      ConsumerEntitledCatalogItem entitledCatalogItem = entitledCatalogItemService
            .getEntitledCatalogItem(UUID.fromString(catalogItemId));

      CatalogItemProvisioningRequest catalogRequest = null;

      // The first entitled organization that matches wins. It may match by label
      // (case-insensitive) or by subtenant reference equal to the subtenant id.
      for (CatalogOrganizationReference organization : entitledCatalogItem
            .getEntitledOrganizations()) {

         if (organization.getSubtenantLabel().equalsIgnoreCase(
               subtenant.getName())
               || organization.getSubtenantRef().equals(subtenant.getId())) {

            catalogRequest = entitledCatalogItemService
                  .getTemplateCatalogItemProvisioningRequest(catalogItemId,
                        organization.getSubtenantRef(), requestedFor);
            // The business group is taken from the organization's reference, not from
            // subtenant.getId(). A match by name alone still sends the server-side reference.
            catalogRequest.setBusinessGroupId(organization.getSubtenantRef());
            catalogRequest.setRequestedFor(requestedFor);

            // Break the loop when the business group is located
            break;
         }
      }

      // Reached when no entitled organization matched the subtenant.
      if (null == catalogRequest) {
         throw new CloudClientException(
               "vra.catalog.item.not.entitled.to.business.group",
               new String[] { subtenant.getName() });
      }

      // Fields are stripped before reason and description are set. An empty reason or description
      // leaves the template's value in place.
      catalogRequest = removeUnusedFields(catalogRequest);

      if (!StringUtils.isEmpty(reason)) {
         catalogRequest.setReasons(reason);
      }

      if (!StringUtils.isEmpty(description)) {
         catalogRequest.setDescription(description);
      }

      return catalogRequest;
   }

   /**
    * Not all the fields from the created template request are needed. This
    * method removes all unused fields.
    * 
    * @param catalogRequest
    *           catalog provisioning request
    * @return remove unused fields from the request
    */
   private CatalogItemProvisioningRequest removeUnusedFields(
         CatalogItemProvisioningRequest catalogRequest) {

      Map<String, Object> dataMap = catalogRequest.getData();

      // Only nested "data" maps are modified, so iterating the outer key set stays valid.
      for (String key : dataMap.keySet()) {
         logger.debug("key: {}", key);

         if (!isAMachineKey(dataMap, key)) {
            continue;
         }

         @SuppressWarnings("unchecked")
         Map<String, Object> machineMap = (Map<String, Object>) dataMap
               .get(key);

         @SuppressWarnings("unchecked")
         Map<String, Object> machineDataMap = (Map<String, Object>) machineMap
               .get("data");

         // Components without a "data" map are left as they are.
         if (machineDataMap != null) {

            Iterator<String> keySetItr = machineDataMap.keySet().iterator();
            while (keySetItr.hasNext()) {
               String removeKey = keySetItr.next();

               logger.debug("key to remove: {}", removeKey);

               if (ArrayUtils.contains(REQUEST_FIELDS_TO_REMOVE, removeKey)) {
                  logger.debug("removed: {}", removeKey);
                  // Removing through the iterator avoids the ConcurrentModificationException that
                  // Map.remove during iteration would cause.
                  keySetItr.remove();
               }
            }
         }
      }

      return catalogRequest;
   }

   /**
    * Submit catalog item provisioning request.
    * 
    * @param consumerEntitledCatalogItem
    *           The catalog item, to be provisioned
    * @param subtenant
    *           The subtenant entitled to use the catalog item
    * @param cpu
    *           , CPU integer value
    * @param memory
    *           , Memory in MBs
    * @param leaseDays
    *           Lease time
    * @param reason
    *           Reason for provision
    * @param description
    *           Description for provision
    * @param properties
    *           Properties for the catalog item - specified as key=value pairs
    * @param requestedFor
    *           User, for which provisioning of the catalog item is requested
    * @param inputfile
    *           Input file with catalog item request -overrides the other
    *           parameters
    * @return request identifier
    */
   public String submitProvisioningRequest(
         ConsumerEntitledCatalogItem consumerEntitledCatalogItem,
         Subtenant subtenant, int cpu, int memory, int leaseDays, String reason,
         String description, String properties, String requestedFor,
         File inputfile) {

      // Memory is validated even when an input file overrides every other parameter. For example,
      // 1022 is rejected here even though the file supplies its own value.
      isValidMemoryMb(memory);

      CatalogItemProvisioningRequest catalogRequest = null;

      // With a file, the template fetch and the parameter checks are skipped. cpu, leaseDays,
      // properties and requestedFor are ignored.
      if (null != inputfile) {
         logger.info("Input file present. Overriding all other parameters");
         try {
            catalogRequest = CATALOG_PROVISIONING_REQUEST_TEMPLATE_MAPPER
                  .readValue(inputfile,
                        CatalogItemProvisioningRequest.class);
         } catch (IOException exception) {
            String result = Message.Instance
                  .get("vra.failed.to.create.catalog.instance.from.file")
                  + " " + exception.getLocalizedMessage();
            throw new CloudClientException(result, exception);
         }
      } else {
         logger.info("No input file present");

         // Reason is mandatory only on the template path.
         if (null == consumerEntitledCatalogItem || null == subtenant
               || StringUtils.isEmpty(reason)) {
            throw new CloudClientException(
                  "vra.catalog.request.empty.parameters", new String[]{});
         }
         catalogRequest = getTemplateProvisioningRequest(
               consumerEntitledCatalogItem.getCatalogItem().getId(), subtenant,
               reason, description, requestedFor);
         Map<String, Object> dataMap = catalogRequest.getData();
         // A template with no data map is submitted without cpu, memory, lease or property
         // changes.
         if (null != dataMap) {
            updateMachineData(dataMap, cpu, memory, leaseDays, properties);
         }
      }

      RestClient catalogService = getCafeInterface().getCatalogService();
      catalogService.setMediaType(MediaType.APPLICATION_JSON);

      ConsumerEntitledCatalogItemService entitledCatalogItemService = new ConsumerEntitledCatalogItemService(
            catalogService);
      URI requestURI = null;
      try {
         requestURI = entitledCatalogItemService
               .submitCatalogItemProvisionRequest(catalogRequest);
      } catch (RestCompositeException rce) {
         // Every nested error message is joined with spaces into a single exception.
         String errorMessage = "";
         for (RestException re : rce.getErrors()) {
            errorMessage += re.getMessage() + " ";
         }
         throw new CloudClientException(errorMessage, new String[] {});
      }

      // The request id is the last path segment: ".../requests/abc" gives "abc". String.split
      // drops trailing empty strings, so ".../abc/" also gives "abc".
      String[] requestURISegments = requestURI.toString().split("/");
      return requestURISegments[requestURISegments.length - 1];
   }

   /**
    * Get detailed catalog item information.
    * 
    * @param consumerEntitledCatalogItem
    *           input item, used to get catalog item detail
    * @return detailed catalog item, related to the input item
    */
   public CatalogItemDetail get(
         ConsumerEntitledCatalogItem consumerEntitledCatalogItem) {
      CatalogItemDetail catalogItemDetail = new CatalogItemDetail();
      catalogItemDetail
            .setConsumerEntitledCatalogItem(consumerEntitledCatalogItem);
      // The blueprint id comes from the catalog item's provider binding.
      catalogItemDetail.setBlueprintId(consumerEntitledCatalogItem
            .getCatalogItem().getProviderBinding().getBindingId());
      return catalogItemDetail;
   }

   /**
    * List catalog items by -catalog item type and business group.
    * 
    * @param type
    *           The type of the catalog item - blueprint, service, etc.
    * @param businessGroupId
    *           The target business group
    * @param pageable
    *           start and end pointer
    * @return list of catalog items, filtered by type and target business
    *         group, based on entitlements, the logged in user has.
    */
   public Collection<CatalogItem> list(CatalogItemType type,
         String businessGroupId, Pageable pageable) {
      logger.debug("type: {}, businessGroupId: {}", type, businessGroupId);

      // All items are fetched in one maximum-size page. They are filtered locally and paged
      // afterwards, so page numbers refer to the filtered list.
      Collection<CatalogItem> allCatalogItems = type.getCatalogItems(
            getCafeInterface(), PaginationHelper.getMaxPageable());

      if (null != businessGroupId) {
         Iterator<CatalogItem> allCatalogItemsIterator = allCatalogItems
               .iterator();
         while (allCatalogItemsIterator.hasNext()) {
            CatalogItem catalogItem = allCatalogItemsIterator.next();
            // The given id is trimmed, then compared case-sensitively with each item's subtenant
            // reference. Non-matching items are removed.
            if (!businessGroupId.trim().equals(
                  catalogItem.getOrganization().getSubtenantRef())) {
               allCatalogItemsIterator.remove();
            }
         }
      }

      return PaginationHelper.getPage(allCatalogItems,
            pageable.getPageNumber(), pageable.getPageSize());
   }

   /**
    * Gets catalog item as entitled to be used in the provisioning workflows.
    * 
    * @param catalogItemId
    *           of the catalog item
    * @return consumer entitled catalog item
    */
   public ConsumerEntitledCatalogItem getEntitledCatalogItem(
         String catalogItemId) {

      logger.debug("catalogItemId: {}", catalogItemId);

      ConsumerEntitledCatalogItemService entitledCatalogItemService = new ConsumerEntitledCatalogItemService(
            getCafeInterface().getCatalogService());

      ConsumerEntitledCatalogItem entitledCatalogItem = entitledCatalogItemService
            .getEntitledCatalogItem(UUID.fromString(catalogItemId));

      return entitledCatalogItem;
   }

   /**
    * Gets all catalog items, entitled to the logged in principal.
    * 
    * @return collection of all entitled catalog items
    */
   public Collection<ConsumerEntitledCatalogItem> getConsumerEntitledCatalogItems() {
      // The maximum pageable returns every entitled item in one call.
      return getCafeInterface().getConsumerEntitledCatalogItems(
            PaginationHelper.getMaxPageable());
   }

   /**
    * Check if given memory value is valid. Requirements : Multiple of 4 and
    * non-negative
    * 
    * @param memoryValue
    *           the memory to validate
    */
   protected void isValidMemoryMb(int memoryValue) {
      logger.debug("start [memory: {}]", memoryValue);
      // Values must be non-negative multiples of 4. For example, 0 and 4096 pass, while 1022
      // (remainder 2) and -4 fail.
      if ((memoryValue < 0) || (memoryValue % 4 != 0)) {
         logger.warn("InCorrect value provided for memory");
         throw new CloudClientException("vra.incorrect.memory.size",
               new String[] {});
      }
   }

   /**
    * Updates blueprint entity with request parameters.
    * 
    * @param dataMap
    *           key-value pairs of catalog item blueprint data
    * @param cpu
    *           input CPU value
    * @param memory
    *           input Memory value
    * @param leaseDays
    *           input Lease value
    * @param properties
    *           Properties relative to catalog item
    */
   protected void updateMachineData(Map<String, Object> dataMap, int cpu,
         int memory, int leaseDays, String properties) {

      // Components are counted before anything is changed. A data map with more than one component
      // is rejected untouched. With zero components, only the lease is updated.
      int numberOfComponents = 0;

      logger.debug("dataMap size: {}", dataMap.size());

      for (String key : dataMap.keySet()) {
         logger.debug("key: {}", key);

         if (!isAMachineKey(dataMap, key)) {
            continue;
         }

         numberOfComponents++;
      }

      if (numberOfComponents > 1) {
         throw new CloudClientException(
               "vra.catalog.with.multiple.components.found", new String[] {});
      }

      Map<String, Object> machineDataMap = null;
      // Lease days live at the top level of the data map, not inside a component.
      updateMapIntegerProperty(dataMap, CATALOG_ITEM_LEASE_DAYS_PROPERTY,
            leaseDays);

      for (String dataKey : dataMap.keySet()) {
         logger.debug("key: {}", dataKey);

         if (!isAMachineKey(dataMap, dataKey)) {
            continue;
         }

         @SuppressWarnings("unchecked")
         Map<String, Object> machineMap = (Map<String, Object>) dataMap
               .get(dataKey);

         // Get "data" map in which "cpu" and "memory" are defined.
         @SuppressWarnings("unchecked")
         Map<String, Object> tempDataMap = (Map<String, Object>) machineMap
               .get("data");
         // This may be null when the component has no "data" map. updateMapIntegerProperty ignores
         // a null map.
         machineDataMap = tempDataMap;

         updateMapIntegerProperty(machineDataMap, CATALOG_ITEM_CPU_PROPERTY,
               cpu);
         updateMapIntegerProperty(machineDataMap, CATALOG_ITEM_MEMORY_PROPERTY,
               memory);

         if (!StringUtils.isEmpty(properties) && null != machineDataMap) {
            logger.debug("properties: {}", properties);
            String[] keyValuePairs = getKeyValuePairs(properties);
            for (String keyValuePair : keyValuePairs) {
               logger.debug("keyValuePair: {}", keyValuePair);
               // Values are stored as Strings with no conversion. Unlike cpu and memory, a key is
               // added even if the template did not contain it.
               String[] keyValue = keyValuePair.split("=", 2);
               String key = keyValue[0];
               String value = keyValue[1];
               logger.debug("key: {}, value: {}", key, value);
               if (machineDataMap.containsKey(key)) {
                  logger.debug("removed key: {}", key);
                  machineDataMap.remove(key);
               }
               machineDataMap.put(key, value);
            }
         }
      }
   }

   /**
    * Update machine entity or component by key - value.
    * 
    * @param map
    *           object holding key - value
    * @param key
    *           key to be updated
    * @param newValue
    *           new value for corresponding key
    */
   protected void updateMapIntegerProperty(Map map, String key,
         Integer newValue) {
      logger.debug("key to update {} with new value: {}", key, newValue);

      if (map != null) {
         // Zero means "not provided". A key absent from the template is never added, so values
         // fixed in the blueprint stay fixed. For example, cpu=0 keeps the template's cpu.
         if (newValue != 0 && map.containsKey(key)) {
            map.remove(key);
            map.put(key, newValue);
            logger.debug("updated {} key with new value {}", key, newValue);
         } else {
            logger
                  .debug(
                        "{} value not provided or "
                              + "Skipped the provided value because the value is fixed"
                              + " in the blueprint. {}={}",
                        new Object[] { key, key, newValue });
         }
      }
   }
}
