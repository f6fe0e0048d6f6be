/*
 * Lists and imports endpoint configuration data through REST client services that each method
 * builds afresh from the cafe interface's client for the endpoint configuration service. The list
 * methods fetch one page from the server and then pass its content through
 * PaginationHelper.getPage with the same page number and size. Import parses a JSON array of
 * endpoints from a file. For each endpoint it rewrites association references given as names into
 * ids, using the list methods, and then creates it on the server. The server's replies are
 * gathered into a report string. Failures surface as CloudClientException.
 */
package com.vmware.cloudclient.vcac.service.cafe.admin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.plugins.utils.FileHelper;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.AbstractCafeService;
import com.vmware.vcac.core.endpointconfiguration.rest.client.service.AssociationTypeService;
import com.vmware.vcac.core.endpointconfiguration.rest.client.service.EndpointService;
import com.vmware.vcac.core.endpointconfiguration.rest.client.service.EndpointTypeCategoryService;
import com.vmware.vcac.core.endpointconfiguration.rest.client.service.EndpointTypeService;
import com.vmware.vcac.endpointconfiguration.rest.stubs.Association;
import com.vmware.vcac.endpointconfiguration.rest.stubs.AssociationType;
import com.vmware.vcac.endpointconfiguration.rest.stubs.Endpoint;
import com.vmware.vcac.endpointconfiguration.rest.stubs.EndpointType;
import com.vmware.vcac.endpointconfiguration.rest.stubs.EndpointTypeCategory;
import com.vmware.vcac.platform.data.services.RegistryCatalog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class EndpointConfigurationService extends AbstractCafeService {
   private static final Logger logger = LoggerFactory.getLogger(EndpointConfigurationService.class);

   /**
    * The same Pageable is used twice: once for the server query and again for the local getPage
    * call.
    */
   public Collection<Endpoint> list(Pageable pagerequest) {
      EndpointService endpointService =
            new EndpointService(
                  getCafeInterface().getClientByEndpointType(
                        RegistryCatalog.ENDPOINT_CONFIGURATION_SERVICE));

      // The server content is copied into an ArrayList before it is handed to the paging helper.
      ArrayList<Endpoint> endpoints =
            new ArrayList<>(endpointService.getAllEndpoints(pagerequest).getContent());

      return PaginationHelper.getPage(endpoints, pagerequest.getPageNumber(),
            pagerequest.getPageSize());
   }

   /**
    * Same fetch-then-page pattern as list, for endpoint types.
    */
   public Collection<EndpointType> listTypes(Pageable pageable) {
      EndpointTypeService endpointTypeService =
            new EndpointTypeService(getCafeInterface().getClientByEndpointType(
                  RegistryCatalog.ENDPOINT_CONFIGURATION_SERVICE));

      ArrayList<EndpointType> endpointTypes =
            new ArrayList<>(endpointTypeService.getAllEndpointTypes(pageable).getContent());

      return PaginationHelper.getPage(endpointTypes, pageable.getPageNumber(),
            pageable.getPageSize());
   }

   /**
    * Same pattern for association types; replaceAssociationTypeIds uses it to turn type names into
    * ids.
    */
   public Collection<AssociationType> listAssociationTypes(Pageable pageable) {
      AssociationTypeService service =
            new AssociationTypeService(getCafeInterface().getClientByEndpointType(
                  RegistryCatalog.ENDPOINT_CONFIGURATION_SERVICE));

      ArrayList<AssociationType> associationTypes =
            new ArrayList<>(service.getAllAssociationTypes(pageable).getContent());

      return PaginationHelper.getPage(associationTypes, pageable.getPageNumber(),
            pageable.getPageSize());
   }

   /**
    * Same pattern for endpoint type categories.
    */
   public Collection<EndpointTypeCategory> listCategoryTypes(Pageable pageable) {
      EndpointTypeCategoryService service =
            new EndpointTypeCategoryService(getCafeInterface().getClientByEndpointType(
                  RegistryCatalog.ENDPOINT_CONFIGURATION_SERVICE));

      ArrayList<EndpointTypeCategory> categoryTypes =
            new ArrayList<>(service.getAllEndpointTypeCategories(pageable).getContent());

      return PaginationHelper.getPage(categoryTypes, pageable.getPageNumber(),
            pageable.getPageSize());
   }

   /**
    * A null file throws a CloudClientException telling the user to pass --filename. Otherwise the
    * whole file is read as text and parsed into a list of Endpoint. The result starts with a
    * header line and adds one line per endpoint holding what createEndpoint returned. For example,
    * a file with two endpoints gives "Importing 2 endpoints..." followed by two reply lines.
    */
   public String importEndpoints(File jsonFile) {
      if (null != jsonFile) {
         logger.info("Importing endpoints from file " + jsonFile.getAbsolutePath());
         try {
            ArrayList<Endpoint> endpoints = fromJSON(
                  new TypeReference<ArrayList<Endpoint>>() {
                  }, FileHelper.readAllLines(jsonFile));
            String result =
                  "Importing " + Integer.toString(endpoints.size()) + " endpoints..."
                        + System.lineSeparator();

            EndpointService endpointService =
                  new EndpointService(getCafeInterface().getClientByEndpointType(
                        RegistryCatalog.ENDPOINT_CONFIGURATION_SERVICE));

            // Endpoints are created in file order, and each one's references are resolved just
            // before it is created. A name pointing to an endpoint is matched only if the server's
            // endpoint list returns it at that moment.
            for (Endpoint endpoint : endpoints) {
               replaceAssociationTypeIds(endpoint);
               result +=
                     endpointService.createEndpoint(endpoint) + System.lineSeparator();
            }
            logger.trace(result);
            return result;
         } catch (IOException e) {
            // The file path is added to the message. Parse errors are already CloudClientException
            // from fromJSON and pass through without this wrapping.
            String message =
                  "Failure trying to import endpoints from "
                        + jsonFile.getAbsolutePath() + ". " + e.getMessage();
            throw new CloudClientException(message, e);
         }
      } else {
         logger.info("No input file present");
         throw new CloudClientException(
               "No input file present. You must specify --filename.");
      }
   }

   /**
    * A null id throws a CloudClientException asking for --id. Any exception from building the
    * client or deleting is wrapped with the id and the cause's message.
    */
   public void removeEndpoint(String endpointId) {
      if (null != endpointId) {
         logger.info("Removing endpoint " + endpointId);
         try {
            EndpointService endpointService =
                  new EndpointService(getCafeInterface().getClientByEndpointType(
                        RegistryCatalog.ENDPOINT_CONFIGURATION_SERVICE));

            endpointService.deleteEndpoint(endpointId);
         } catch (Exception e) {
            String message =
                  "Failure trying to remove endpoint with id " + endpointId + ". "
                        + e.getMessage();
            throw new CloudClientException(message, e);
         }
      } else {
         logger.info("No endpoint id present");
         throw new CloudClientException(
               "No endpoint id present. You must specify --id.");
      }
   }

   /**
    * Changes the endpoint's associations in place. Each of the three references (association type,
    * to-endpoint, from-endpoint) that fails the 8-4-4-4-12 hex GUID pattern is treated as a name.
    * It is replaced with the id of the first entry whose name equals it exactly, case-sensitively.
    * If nothing matches, the value is left as it was. Only the two endpoint ids are checked for
    * null before matching.
    */
   public void replaceAssociationTypeIds(Endpoint endpoint) {
      String GUID_REGEX =
            "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$";
      // The largest page the helper offers is used so the name lookups can see as many entries as
      // possible in one request.
      Pageable pageable = PaginationHelper.getMaxPageable();

      for (Association association : endpoint.getAssociations()) {
         logger.info("ASSOCIATION: " + association.getAssociationTypeInfoId());
         // A value such as "Storage Link" fails the GUID pattern and is looked up by name. A value
         // already in GUID form is kept unchanged.
         if (!association.getAssociationTypeInfoId().matches(GUID_REGEX)) {
            logger.info("Fixing: " + association.getAssociationTypeInfoId());
            // The type list is fetched again for every association that needs fixing, so each
            // unresolved name costs one server call.
            Collection<AssociationType> associationTypes = listAssociationTypes(pageable);
            for (AssociationType associationType : associationTypes) {
               if (associationType.getName().equals(
                     association.getAssociationTypeInfoId())) {
                  association.setAssociationTypeInfoId(associationType.getId());
                  break;
               }
            }
         }

         logger.info("TO ENDPOINT ID: " + association.getToEndpointId());
         // A null to-endpoint id is skipped rather than looked up.
         if (association.getToEndpointId() != null
               && !association.getToEndpointId().matches(GUID_REGEX)) {
            logger.info("Fixing: " + association.getToEndpointId());
            // Another server call per unresolved name, as with association types.
            Collection<Endpoint> endpoints = list(pageable);
            for (Endpoint toEndpoint : endpoints) {
               if (toEndpoint.getName().equals(association.getToEndpointId())) {
                  association.setToEndpointId(toEndpoint.getId());
                  break;
               }
            }
         }

         logger.info("FROM ENDPOINT ID: " + association.getFromEndpointId());
         // Same rule as the to-endpoint id: null is skipped and non-GUID values are matched by
         // endpoint name.
         if (association.getFromEndpointId() != null
               && !association.getFromEndpointId().matches(GUID_REGEX)) {
            logger.info("Fixing: " + association.getFromEndpointId());
            Collection<Endpoint> endpoints = list(pageable);
            for (Endpoint fromEndpoint : endpoints) {
               if (fromEndpoint.getName().equals(association.getFromEndpointId())) {
                  association.setFromEndpointId(fromEndpoint.getId());
                  break;
               }
            }
         }
      }
   }

   /**
    * Builds a new ObjectMapper for each call. Any failure, including malformed JSON, becomes a
    * CloudClientException that carries only the message and not the original exception.
    */
   public static <T> T fromJSON(final TypeReference<T> type, final String jsonPacket) {
      try {
         T data = new ObjectMapper().readValue(jsonPacket, type);
         return data;
      } catch (Exception e) {
         throw new CloudClientException(e.getMessage());
      }
   }

}
