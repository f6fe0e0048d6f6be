/*
 * Wraps the remote reservation client for command-line use: it lists reservations with OData
 * filters, fetches, creates, updates and deletes them, and builds a fillable reservation request
 * template. The template path runs from getRequestTemplate through prompting for and checking the
 * business group, then into buildExtensionData. That method walks the reservation type's schema
 * and fills each field with a placeholder primitive literal or a value supplied by the server,
 * after which a default alert policy is attached. getPermissibleValues resolves a dotted field
 * path through nested complex schemas, checks that every dynamic dependency along the path has a
 * user value, and fetches static or dynamic values for the deepest field. Three Jackson mappers
 * are set up once in a static block and shared by all callers.
 */
package com.vmware.cloudclient.vcac.service.cafe;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.common.collect.Iterables;
import com.vmware.cloudclient.core.output.AutoDetectPublicProtectedSdkPropertiesMixIn;
import com.vmware.cloudclient.core.output.IgnorableSchemaPropertiesMixin;
import com.vmware.cloudclient.core.output.IgnoreKnownSdkPropertiesMixIn;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.core.output.UserIO;
import com.vmware.cloudclient.domain.ReservationTypes;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.vcac.authentication.rest.stubs.Subtenant;
import com.vmware.vcac.platform.content.common.dates.TimeUnit;
import com.vmware.vcac.platform.content.facets.ElementState;
import com.vmware.vcac.platform.content.fields.DynamicPermissibleValueList;
import com.vmware.vcac.platform.content.fields.PermissibleValue;
import com.vmware.vcac.platform.content.fields.PermissibleValueList;
import com.vmware.vcac.platform.content.fields.StaticPermissibleValueList;
import com.vmware.vcac.platform.content.forms.comms.ElementValuesRequest;
import com.vmware.vcac.platform.content.forms.comms.ElementValuesResponse;
import com.vmware.vcac.platform.content.literals.BooleanLiteral;
import com.vmware.vcac.platform.content.literals.ComplexLiteral;
import com.vmware.vcac.platform.content.literals.DateTimeLiteral;
import com.vmware.vcac.platform.content.literals.DecimalLiteral;
import com.vmware.vcac.platform.content.literals.EntityReference;
import com.vmware.vcac.platform.content.literals.IntegerLiteral;
import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.content.literals.LiteralMap;
import com.vmware.vcac.platform.content.literals.MonetaryValue;
import com.vmware.vcac.platform.content.literals.Money;
import com.vmware.vcac.platform.content.literals.MoneyRange;
import com.vmware.vcac.platform.content.literals.MoneyTimeRate;
import com.vmware.vcac.platform.content.literals.MultipleLiteral;
import com.vmware.vcac.platform.content.literals.SecureStringLiteral;
import com.vmware.vcac.platform.content.literals.StringLiteral;
import com.vmware.vcac.platform.content.literals.TimeSpan;
import com.vmware.vcac.platform.content.literals.builder.LiteralBuilderFactory;
import com.vmware.vcac.platform.content.schema.ComplexDataType;
import com.vmware.vcac.platform.content.schema.DataTypeId;
import com.vmware.vcac.platform.content.schema.EntityReferenceDataType;
import com.vmware.vcac.platform.content.schema.Field;
import com.vmware.vcac.platform.content.schema.PrimitiveDataType;
import com.vmware.vcac.platform.content.schema.Schema;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.query.FilterParam;
import com.vmware.vcac.platform.rest.client.query.OdataQuery;
import com.vmware.vcac.platform.rest.client.query.PageOdataRequest;
import com.vmware.vcac.platform.rest.data.PagedResources;
import com.vmware.vcac.reservation.rest.stubs.Alert;
import com.vmware.vcac.reservation.rest.stubs.AlertPolicy;
import com.vmware.vcac.reservation.rest.stubs.Reservation;
import com.vmware.vcac.reservation.rest.stubs.ReservationInfo;
import com.vmware.vcac.reservation.rest.stubs.ReservationType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.core4j.Enumerable;
import org.odata4j.core.OEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Spring-managed service; the remote reservation client is not kept in a field but looked up again
 * through getService on every call.
 */
@Service
public class ReservationService extends AbstractCafeService {
    private static final Logger logger = LoggerFactory.getLogger(ReservationService.class);

    /**
     * Columns printed in the business group table that is shown above the business group prompt.
     */
    private static final String SUBTENANT_LIST_INCLUDE_COLUMNS = "id,name,tenant";
    /**
     * Columns printed in the compute resource prompt table; underlyingValue.id is the nested path
     * to the entity reference id the user is expected to type back.
     */
    private static final String COMPUTE_RESOURCE_INCLUDE_COLUMNS = "label,underlyingValue.id";
    /**
     * Zero index used to take the first element of any returned list, both reservation infos and
     * permissible values, so a single-valued field is filled with whatever the server returns
     * first.
     */
    private static final int FIRST_PERMISSIBLE_VALUE_INDEX = 0;
    /**
     * Reference resource ids for the four alerts that buildAlertPolicy adds to every template.
     */
    private static final String STORAGE_ALERT_REFERENCE_RESOURCE = "storage";
    private static final String MEMORY_ALERT_REFERENCE_RESOURCE = "memory";
    private static final String CPU_ALERT_REFERENCE_RESOURCE = "cpu";
    private static final String MACHINE_ALERT_REFERENCE_RESOURCE = "machine";
    private static final String ENTER_BUSINESS_GROUP_ID_PROMPT = "Enter BusinessGroupId: ";

    @Autowired
    private ReservationTypeService reservationTypeService;

    @Autowired
    private DataAndSchemaService dataAndSchemaService;

    @Autowired
    private SubtenantService subtenantService;

    @Autowired
    protected UserIO userIO;

    /**
     * Used by getReservationInstance to read a reservation from a JSON file; its date setting and
     * mix-ins are applied in the static block at the end of the class, which runs once when the
     * class is initialised.
     */
    public static final ObjectMapper RESERVATION_MAPPER=new ObjectMapper();

    /**
     * Configured in the static block to write dates as text and to apply the schema mix-in to the
     * schema-related types.
     */
    public static ObjectMapper SCHEMA_MAPPER = new ObjectMapper();
    /**
     * Configured in the static block to write dates as text and to apply a mix-in to complex
     * literals.
     */
    public static ObjectMapper ELEMENT_VALUES_RESPONSE_MAPPER = new ObjectMapper();

    /**
     * Every remote reservation operation below goes through this registry lookup, so each call
     * gets the client that the registry currently returns.
     */
    private com.vmware.vcac.core.reservation.rest.client.service.ReservationService getReservationService() {
        com.vmware.vcac.core.reservation.rest.client.service.ReservationService reservationService = getService(RegistryCatalog.RESERVATION_SERVICE, com.vmware.vcac.core.reservation.rest.client.service.ReservationService.class);

        return reservationService;
    }

    /**
     * Returns one page of reservations. When no filter argument is given, the caller's pageable is
     * passed through unchanged; otherwise it is replaced by an OData page request with the same
     * page number and size plus every given filter in one query. Example: name web and a business
     * group id produce a substringof filter on name and an equality filter on subTenantId.
     */
    public Collection<Reservation> list(Pageable pageable, String name, ReservationTypes type, String businessGroupId, String reservationPolicyId) {
        com.vmware.vcac.core.reservation.rest.client.service.ReservationService reservationService = getReservationService();

        // Empty strings count as absent, so passing empty text for every string argument and a
        // null type behaves exactly like passing no filter.
        if (!StringUtils.isEmpty(name) || type != null || !StringUtils.isEmpty(businessGroupId) || !StringUtils.isEmpty(reservationPolicyId)) {
            OdataQuery filterQuery = OdataQuery.query();
            if (!StringUtils.isEmpty(name))
                // Single quotes are doubled so the name stays inside the OData string literal.
                filterQuery.addFilter(FilterParam.substringOf("name", "'" + name.replace("'", "''") + "'"));
            // The enum constant's toString is quoted and used as the reservationTypeId value, so
            // it must match the id the server uses for the type.
            if (type != null)
                filterQuery.addFilter(FilterParam.equal("reservationTypeId", "'" + type + "'"));
            if (!StringUtils.isEmpty(businessGroupId)) {
                // The id is checked as a GUID before it is put between quotes in the filter, since
                // unlike the name it gets no quote doubling.
                validateGuidParam("subTenantId", businessGroupId);
                filterQuery.addFilter(FilterParam.equal("subTenantId", "'" + businessGroupId + "'"));
            }
            if (!StringUtils.isEmpty(reservationPolicyId)) {
                validateGuidParam("reservationPolicyId", reservationPolicyId);
                filterQuery.addFilter(FilterParam.equal("reservationPolicyId", "'" + reservationPolicyId + "'"));
            }
            // The filter query replaces the incoming pageable while keeping its page number and
            // page size.
            pageable = PageOdataRequest.page(pageable.getPageNumber(), pageable.getPageSize(), filterQuery);
        }

        // Only the page content is returned; any paging totals in the response are not passed on.
        return reservationService.getAllReservations(pageable).getContent();
    }

    /**
     * A null or empty id is rejected with a localised message key before any remote call;
     * otherwise the remote client's result for that id is returned as is.
     */
    public Reservation get(String reservationId) {
        if (StringUtils.isEmpty(reservationId)) {
            throw new CloudClientException("vra.requires.reservation.id", new String[] {});
        }

        com.vmware.vcac.core.reservation.rest.client.service.ReservationService reservationService = getReservationService();
        return reservationService.getReservation(reservationId);
    }

    /**
     * Looks up the reservation info whose id equals reservationId by filtering one maximum-size
     * page. Returns null when the response, its content or the content list is empty, and the
     * first entry when more than one matches.
     */
    public ReservationInfo getReservationInfoById(String reservationId){
        logger.debug("Sending request to Reservation info for reservation {}", reservationId);

        com.vmware.vcac.core.reservation.rest.client.service.ReservationService reservationService = getReservationService();
        ReservationInfo reservationInfo = null;
        OdataQuery query = new OdataQuery();
        // FilterParam.string turns the id into an OData string literal for the equality filter.
        query.addFilter(FilterParam.equal("id", FilterParam.string(reservationId)));
        Pageable pageable = PaginationHelper.getMaxPageable();
        PageOdataRequest pagingInfo = PageOdataRequest.page(pageable.getPageNumber(), pageable.getPageSize(), query);

        PagedResources<ReservationInfo> reservationInfos = reservationService.getAllReservationInfos(pagingInfo);
        // Should be only one ReservationInfo.
        if (reservationInfos != null && reservationInfos.getContent() != null && !reservationInfos.getContent().isEmpty()) {
            Collection<ReservationInfo> reservationInfoCollection = reservationInfos.getContent();

            logger.debug("{} reservationInfos obtained for reservation {}.", reservationInfos.getContent().size(), reservationId);
            // Takes the first element of the collection; the shared zero index constant is reused
            // here for that purpose.
            reservationInfo = Iterables.get(reservationInfoCollection, FIRST_PERMISSIBLE_VALUE_INDEX);
            logger.debug("Reservation info obtained {} for reservation {}", reservationInfo, reservationId);
        }

        return reservationInfo;
    }

    /**
     * Turns a null default schema into a CloudClientException carrying the class id, so callers of
     * this method never receive a null schema.
     */
    public Schema getSchema(String reservationTypeClassId) {
        Schema schema = null;
        schema = dataAndSchemaService.getDefaultSchema(reservationTypeClassId);
        if (schema == null) {
            throw new CloudClientException("vra.reservation.type.not.found", new String[] {reservationTypeClassId});
        }
        return schema;
    }

    /**
     * Returns the new reservation id from the remote client. Any exception is logged and rethrown
     * as a CloudClientException whose message is the localised failure text followed by the
     * cause's localised message, with the cause kept for the stack trace.
     */
    public String create(Reservation reservation) {
        com.vmware.vcac.core.reservation.rest.client.service.ReservationService reservationService = getReservationService();

        String message;
        try {
            String reservationId = reservationService.createReservation(reservation);
            return reservationId;
        } catch (Exception ex) {
            logger.error("Unable to create reservation. Exception: " + ex.getMessage() );
            message = Message.Instance.get("vra.failed.to.create.reservation") + " " + ex.getLocalizedMessage();
            throw new CloudClientException(message, ex);
        }
    }

    /**
     * Uses the same wrapping as create, with the update message key, so any remote failure
     * surfaces as a CloudClientException.
     */
    public void update(Reservation reservation) {
        com.vmware.vcac.core.reservation.rest.client.service.ReservationService reservationService = getReservationService();

        String message;
        try {
            reservationService.updateReservation(reservation);
        } catch (Exception ex) {
            logger.error("Unable to update reservation. Exception: " + ex.getMessage() );
            message = Message.Instance.get("vra.failed.to.update.reservation") + " " + ex.getLocalizedMessage();
            throw new CloudClientException(message, ex);
        }
    }

    /**
     * Uses the same wrapping as create, with the delete message key, so any remote failure
     * surfaces as a CloudClientException.
     */
    public void delete(String reservationId) {
        com.vmware.vcac.core.reservation.rest.client.service.ReservationService reservationService = getReservationService();

        String message;
        try {
            reservationService.deleteReservation(reservationId);
        } catch (Exception ex) {
            logger.error("Unable to delete reservation. Exception: " + ex.getMessage() );
            message = Message.Instance.get("vra.failed.to.delete.reservation") + " " + ex.getLocalizedMessage();
            throw new CloudClientException(message, ex);
        }
    }

    /**
     * Fills a partly set reservation into a full request template, changing the passed object in
     * place and returning it. The business group is prompted for and validated before the schema
     * is fetched, so a bad id fails before any compute resource prompt. Extension data built from
     * the type's schema then replaces the template's extension data, and a default alert policy
     * replaces any existing one.
     */
    public Reservation getRequestTemplate(Reservation reservationTemplate, String computeResourceId) {
        logger.info("Requesting reservation type details for {}.", reservationTemplate.getReservationTypeId());
        // The type is looked up by the template's reservationTypeId; its schemaClassId, not
        // anything on the template, selects the schema used below.
        ReservationType reservationType = reservationTypeService.get(reservationTemplate.getReservationTypeId());

        // The prompt appears only when the sub-tenant is missing; an id given up front goes
        // straight to the validation below.
        if (StringUtils.isEmpty(reservationTemplate.getSubTenantId())) {
            logger.info("Prompting for businessGroupId as it is not provided in the command.");
            String businessGroupId = promptForBusinessGroupIdIfNotProvided(reservationTemplate.getTenantId(),
                    reservationTemplate.getSubTenantId());
            reservationTemplate.setSubTenantId(businessGroupId);
        }

        logger.info("Verifying if the businessGroupId provided is a valid one.");
        // Validation lists the tenant's business groups. If that listing fails with a client HTTP
        // error, isBusinessGroupIdValid returns true, so the id is accepted without being checked.
        if (!isBusinessGroupIdValid(reservationTemplate.getTenantId(), reservationTemplate.getSubTenantId())) {
            logger.error("BusinessGroupId provided is invalid.");
            throw new CloudClientException("vra.invalid.business.group.id", new String[] {
                    reservationTemplate.getSubTenantId() });
        }
        logger.info("Requesting for reservation type schema for {}.", reservationType.getSchemaClassId());
        // The schema class id comes from the type fetched above rather than from the template.
        Schema schema = dataAndSchemaService.getDefaultSchema(reservationType.getSchemaClassId());

        logger.info("Building extension data for Reservation template.");
        LiteralMap extensionData = buildExtensionData(reservationType, schema, computeResourceId);
        reservationTemplate.setExtensionData(extensionData);

        reservationTemplate.setAlertPolicy(buildAlertPolicy());

        return reservationTemplate;
    }

    /**
     * Resolves the permissible values of a possibly nested field. fieldIdsString is a
     * dot-separated path such as a.b.c, where every part except the last must name a complex
     * field; dependenciesWithValuesString is a comma-separated list such as x=1,y=abc. The path is
     * validated against the schema, every dependency declared along the path must have a supplied
     * value, and values are then fetched for the last field in the path.
     */
    public List<PermissibleValue> getPermissibleValues(String reservationTypeClassId, String fieldIdsString, String dependenciesWithValuesString) {
        logger.info("Parsing the fieldIds string {}", fieldIdsString);
        // StringUtils.split skips empty tokens, so a..b becomes the two-element path a, b.
        LinkedList<String> fieldIdHierarchy = parseFieldIdsString(fieldIdsString);

        logger.info("Requesting for schema of reservation type {}.", reservationTypeClassId);
        Schema schema = getSchema(reservationTypeClassId);

        // The first path element names a top-level field; if the path is wrong, the validation
        // below throws before this field is used.
        Field parentField = schema.getFieldById(fieldIdHierarchy.getFirst());

        // Starts as an empty map rather than null, so getElementValuesRequest always builds its
        // request from this map, even when no dependencies were given.
        Map<String, String> dependencyValuesMap = new HashMap<>();
        if (!StringUtils.isEmpty(dependenciesWithValuesString)) {
            logger.info("Parsing the dependencyValues string: {}" , dependenciesWithValuesString);
            dependencyValuesMap = parseDependenciesWithValuesString(dependenciesWithValuesString);
        }

        // Checks that each path part exists and that each part before the last is complex, which
        // is what makes the unchecked casts in getAllDependencies and in the loop below hold.
        if(!isValidFieldIdHierarchy(schema, fieldIdHierarchy)) {
            logger.error("Invalid field id hierarchy {}. Verify the schema to correct the fieldId string.", fieldIdsString);
            String message = Message.Instance.get("vra.invalid.reservation.schema.field.hierarchy", new Object[] {reservationTypeClassId});
            throw new CloudClientException(message, new String[] {});
        }

        logger.info("Get all dependencies for fields: {}", fieldIdHierarchy);
        // Collects the dependencies of every field along the path, not only those of the last
        // field.
        Set<String> dependencies = getAllDependencies(parentField, fieldIdHierarchy.iterator());

        // Extra supplied values are allowed and only missing ones fail. Example: dependencies x
        // and y with a value given only for x throws, and the message lists the whole dependency
        // set.
        if(!areAllDependencyValuesProvided(dependencyValuesMap, dependencies)) {
            logger.error("Not all dependencies are provided to get permissible values.");
            String message = Message.Instance.get("vra.not.all.dependencies.are.provided.with.values", new Object[] {dependencies});
            throw new CloudClientException(message, new String[] {});
        }

        logger.info("Requesting for permissible values for field {}", parentField.getId());
        // Dependency text values are converted to typed literals using the top-level schema only.
        ElementValuesRequest elementValuesRequest= getElementValuesRequest(schema, dependencyValuesMap);
        // Values for the top-level field are fetched first; for a path longer than one element
        // this result is replaced below by the nested field's values.
        List<PermissibleValue> permissibleValueList = getSchemaFieldDefaultValues(parentField, reservationTypeClassId, elementValuesRequest);

        // Gets the PermissibleValue list for last field in hierarchy.
        if(fieldIdHierarchy.size() > 1) {
            // Only complex top-level fields are descended; after validation, any path longer than
            // one starts with a complex field, so this test holds here.
            if(parentField.getDataType().getTypeId().equals(DataTypeId.COMPLEX)) {
                Iterator<String> fieldIdsIterator = fieldIdHierarchy.iterator();
                Field childField = schema.getFieldById(fieldIdsIterator.next());

                // Tracks the class id of the schema that owns the current field, because the
                // dynamic lookup for a nested field is keyed by its parent's class id. Example:
                // for path a.b the loop sets it to a's class id and moves to b.
                String parentFieldClassId = reservationTypeClassId;
                while(fieldIdsIterator.hasNext()) {
                    ComplexDataType dataType = (ComplexDataType) childField.getDataType();
                    parentFieldClassId = dataType.getClassId();
                    childField = dataType.getSchema().getFieldById(fieldIdsIterator.next());
                }

                // The nested field's values replace the top-level ones and are fetched with the
                // same dependency request.
                permissibleValueList = getSchemaFieldDefaultValues(childField, parentFieldClassId, elementValuesRequest);
            }
        }

        logger.info("List of permissible values for field: {} are {}", fieldIdsString, permissibleValueList);
        return permissibleValueList;
    }

    /**
     * Reads a reservation from a JSON file with RESERVATION_MAPPER and its mix-ins. Jackson parse
     * errors are IOExceptions too, so both read and parse failures become a CloudClientException
     * with the localised message followed by the cause's text.
     */
    public Reservation getReservationInstance(File fileLoacation) {
        Reservation reservation;
        try {
            reservation = RESERVATION_MAPPER.readValue(fileLoacation, Reservation.class);
        } catch (IOException ex) {
            String message = Message.Instance.get("vra.failed.to.create.reservation.instance.from.file") + " " + ex
                    .getLocalizedMessage();
            throw new CloudClientException(message, ex);
        }

        return reservation;
    }

    /**
     * Static lists are returned straight from the schema without a remote call; any other list is
     * treated as dynamic and fetched with the given request, keyed by the given class id. A field
     * with no permissible value list throws a CloudClientException naming the field.
     */
    private List<PermissibleValue> getSchemaFieldDefaultValues(Field field, String reservationTypeClassId, ElementValuesRequest elementValuesRequest) {
        PermissibleValueList permissibleValueList =  field.getPermissibleValues();
        if (permissibleValueList == null) {
            logger.info("No permissible values are defined as per field schema definition.");
            String message = Message.Instance.get("vra.no.permissible.values.found.for.field", new Object[] {field.getId()});
            throw new CloudClientException(message, new String[] {});
        }

        if (permissibleValueList instanceof StaticPermissibleValueList) {
            return getStaticPermissibleValues(field);
        } else {
            ElementValuesResponse evResponse = getDynamicPermissibleValues(reservationTypeClassId, field, elementValuesRequest);
            return evResponse.getValues();
        }
    }

    /**
     * Builds a prompt holding a table of the candidate compute resources, showing the label and id
     * of each value in the response, followed by the request for an id.
     */
    private String promptForComputeResourceIdIfNotProvided(ElementValuesResponse eVResponse, String computeResourceId) {
        String promptString = String.format("%s%n%s%n%s: ",
                "List of Compute Resource IDs: ",
                userIO.prepareOutputString(eVResponse.getValues(), ResponseFormat.TABLE, COMPUTE_RESOURCE_INCLUDE_COLUMNS,
                        null), "Enter ComputeResourceId:");
        return userIO.promptForValueIfNotProvided(computeResourceId, promptString);
    }

    /**
     * Tries to show the tenant's business groups above the prompt. A 403 swaps the table for a
     * note about privileges, and any other client HTTP error leaves only the bare prompt; server
     * errors are not caught here.
     */
    private String promptForBusinessGroupIdIfNotProvided(String tenantId, String businessGroupId) {
        String promptString;
        try {
            Set<Subtenant> businessGroups = getBusinessGroups(tenantId);
            promptString = String.format("%s%n%s%n%s", "List of Business Groups: ", userIO.prepareOutputString(
                    businessGroups, ResponseFormat.TABLE, SUBTENANT_LIST_INCLUDE_COLUMNS, null), ENTER_BUSINESS_GROUP_ID_PROMPT);
        } catch (HttpClientErrorException ex) {
            if (ex.getStatusCode().equals(HttpStatus.FORBIDDEN)) {
                logger.error(
                        "User doesn't have the Tenant Admin role. Business groups cannot be listed. However, prompting for businessGroupId");
                promptString = String.format("%s%n%s", "User has insufficient privileges to list business groups.",
                        ENTER_BUSINESS_GROUP_ID_PROMPT);
            } else {
                promptString = ENTER_BUSINESS_GROUP_ID_PROMPT;
            }
        }
        return userIO.promptForValueIfNotProvided(businessGroupId, promptString);
    }

    /**
     * Asks for RestClient's maximum page so that all sub-tenants come back in one call.
     */
    private Set<Subtenant> getBusinessGroups(String tenantId) {
        Pageable pageable = RestClient.MAX_PAGE;

        return subtenantService.getSubtenants(tenantId, pageable);
    }

    /**
     * Scans the tenant's sub-tenants and compares ids exactly, case included. Any client HTTP
     * error, not only a 403, makes the id count as valid so the template flow can go on; a wrong
     * id then only shows up when the reservation is sent.
     */
    private boolean isBusinessGroupIdValid(String tenantId, String businessGroupId) {
        try {
            Set<Subtenant> businessGroups = getBusinessGroups(tenantId);
            for (Subtenant businessGroup : businessGroups) {
                if (businessGroup.getId().equals(businessGroupId)) {
                    return true;
                }
            }
            return false;
        } catch (HttpClientErrorException ex) {
            logger.error("User doesn't have the Tenant Admin role. User provided businessGroupId cannot be validated. "
                    + "User may get an error while adding a new reservation, if business group id is "
                    + "invalid");
            return true;
        }
    }

    /**
     * Builds one literal per schema field where it can. The compute resource is settled first
     * because its chosen value becomes the dependency sent with every later dynamic lookup.
     * Primitive fields without permissible values get placeholder defaults; a field whose builder
     * returns null is left out of the map.
     */
    private LiteralMap buildExtensionData(ReservationType reservationType, Schema schema, String computeResourceId) {
        LiteralMap extensionData = new LiteralMap();
        String reservationTypeSchemaClassId = reservationType.getSchemaClassId();
        // The schema must have a field with the id computeResource; its entity reference class id
        // is used to build the dependency request.
        Field computeResourceField = schema.getFieldById("computeResource");

        logger.info("Getting the list of compute resources available for reservation type {}.", reservationTypeSchemaClassId);
        // Candidate compute resources are fetched with no dependencies, since no other value has
        // been chosen yet.
        ElementValuesResponse computeResourceEVR = dataAndSchemaService
                .getDefaultSchemaFieldValues(reservationTypeSchemaClassId, "computeResource", getElementValuesRequestWithNoDependencies());

        // The prompt appears only when the id is blank, and it shows the list fetched above.
        if (StringUtils.isEmpty(computeResourceId)) {
            computeResourceId = promptForComputeResourceIdIfNotProvided(computeResourceEVR, computeResourceId);
        }

        logger.info("Checking if user provided computeResourceId is valid.");
        // Throws if the id is not among the candidates, so an id the reservation type does not
        // offer stops the template before any other field is fetched.
        Literal computeResourceLiteral = buildComputeResourceLiteral(computeResourceEVR, computeResourceId);

        // This request carries the chosen compute resource and is passed to every complex and
        // entity reference lookup in the loop.
        ElementValuesRequest evRequestWithComputeResource = getElementValuesRequestWithComputeResource(computeResourceField, computeResourceId);

        // Each field is handled on its own, in the iteration order of the schema's field set.
        for (Field field : schema.getFields()) {
            String fieldId = field.getId();
            Literal literal = null;
            if (field.getDataType() instanceof PrimitiveDataType) {
                // Primitive fields that do have permissible values get no entry at all.
                if (field.getPermissibleValues() == null) {
                    literal = buildPrimitiveDataTypeLiteral(field);
                }
            } else {
                // Reuses the compute resource literal checked above instead of making another
                // remote lookup.
                if (fieldId.equalsIgnoreCase("computeResource")) {
                    literal = computeResourceLiteral;
                } else if (field.getDataType().getTypeId().equals(DataTypeId.COMPLEX))
                    literal = buildLiteralForComplexDataTypeField(reservationTypeSchemaClassId, field, evRequestWithComputeResource);
                else if (field.getDataType().getTypeId().equals(DataTypeId.ENTITY_REFERENCE)) {
                    // Entity reference fields without permissible values come back null and are
                    // left out.
                    literal = buildLiteralForEntityReferenceDataTypeField(reservationTypeSchemaClassId, field, evRequestWithComputeResource);
                }
            }
            // A null literal means the field had no value to offer, so the field is omitted rather
            // than stored as null.
            if (literal != null) {
                extensionData.put(fieldId, literal);
            }
        }

        return extensionData;
    }

    /**
     * Builds the literal for a complex field in one of two ways. With a permissible value list,
     * the server's values are fetched; a multi-valued field takes every value, a single-valued one
     * only the first, and each is topped up with defaults for missing primitive inner fields.
     * Without a list, a new complex literal is assembled inner field by inner field. Returns null
     * when the server sends no values.
     */
    private Literal buildLiteralForComplexDataTypeField(String classId, Field field, ElementValuesRequest evRequestWithComputeResource) {
        ComplexDataType fieldDataType = (ComplexDataType) field.getDataType();
        Set<Field> innerFields = fieldDataType.getSchema().getFields();
        LiteralMap literalMap = new LiteralMap();
        ElementValuesResponse evResponse;
        Literal literal = null;
        if (field.getPermissibleValues() != null) {
            logger.info("Getting permissible values for the field {}.", field.getId());
            evResponse = getDynamicPermissibleValues(classId, field, evRequestWithComputeResource);
            // A null or empty response leaves the literal null, so the caller omits the field.
            if (evResponse != null && evResponse.getValues().size() > 0) {
                logger.info("{} is multi valued: {}", field.getId(), field.isMultiValued());
                if(field.isMultiValued()) {
                    logger.info("Building MultiLiteral for field {}.", field.getId());
                    List<Literal> literals = new ArrayList<>();
                    for (PermissibleValue permissibleValue : evResponse.getValues()) {
                        // Each server value is completed in place, because
                        // mergeLiteralsForRemainingFields changes and returns the literal held by
                        // the response.
                        literals.add(mergeLiteralsForRemainingFields(field, permissibleValue));
                    }
                    return new MultipleLiteral(literals, DataTypeId.COMPLEX);
                } else {
                    logger.info("Building ComplexLiteral for field {}.", field.getId());
                    return mergeLiteralsForRemainingFields(field, evResponse.getValues().get(FIRST_PERMISSIBLE_VALUE_INDEX));
                }
            }
        } else { // Field doesn't have permissible values.
            logger.info("No permissible values are defined as per schema for field {}.", field.getId());
            for (Field innerField : innerFields) {
                String innerFieldId = innerField.getId();
                // Inner primitive fields without values get placeholder defaults, inner fields
                // with a dynamic list take the first server value, and all other inner fields,
                // such as those with static lists, are left out.
                if (innerField.getDataType() instanceof PrimitiveDataType && innerField.getPermissibleValues() == null) {
                    logger.info("Building primitive literal for field {}.", field.getId());
                    literalMap.put(innerFieldId, buildPrimitiveDataTypeLiteral(innerField));
                } else if (innerField.getPermissibleValues() instanceof DynamicPermissibleValueList) {
                    logger.info("Getting permissible values for the field {}.", innerField.getId());
                    // Inner lookups use the outer class id and the same request carrying the
                    // compute resource.
                    evResponse = getDynamicPermissibleValues(classId, innerField, evRequestWithComputeResource);
                    if (evResponse != null && evResponse.getValues().size() > 0) {
                        literalMap.put(innerFieldId, evResponse.getValues().get(FIRST_PERMISSIBLE_VALUE_INDEX).getUnderlyingValue());
                    }
                }
            }
            logger.info("Building ComplexLiteral for field: {}", field.getId());
            literal = buildComplexLiteral(field, literalMap);
            // A multi-valued field without a value list ends up holding exactly one assembled
            // entry.
            if (field.isMultiValued()) {
                List<Literal> literals = new ArrayList<>();
                literals.add(literal);
                literal = new MultipleLiteral(literals, DataTypeId.COMPLEX);
            }
        }

        return literal;
    }

    /**
     * Returns defaults only for primitive inner fields that the server's complex value did not
     * already supply, so server values are never overwritten. Example: inner fields name and size
     * with a value holding only name yield a map containing only size.
     */
    private LiteralMap buildLiteralMapForRemainingFields(Field field, ComplexLiteral complexLiteral) {
        ComplexDataType fieldDataType = (ComplexDataType) field.getDataType();
        Set<Field> innerFields = fieldDataType.getSchema().getFields();
        LiteralMap literalMap = new LiteralMap();
        for (Field innerField : innerFields) {
            String innerFieldId = innerField.getId();
            if (!complexLiteral.getValue().containsKey(innerFieldId)
                    && innerField.getDataType() instanceof PrimitiveDataType) {
                Literal primitiveLiteral = buildPrimitiveDataTypeLiteral(innerField);
                literalMap.put(innerFieldId, primitiveLiteral);
            }
        }
        return literalMap;
    }

    /**
     * Casts the value to ComplexLiteral, so the server's values for a complex field must be
     * complex literals; the defaults are merged into that same literal, which is then returned.
     */
    private Literal mergeLiteralsForRemainingFields(Field field, PermissibleValue permissibleValue) {
        ComplexLiteral complexLiteral = (ComplexLiteral) permissibleValue.getUnderlyingValue();
        LiteralMap primitiveLiteralMap = buildLiteralMapForRemainingFields(field, complexLiteral);
        complexLiteral.getValue().mergeFrom(primitiveLiteralMap);
        return complexLiteral;
    }

    /**
     * Entity references are taken directly from the server's values: all of them for a
     * multi-valued field, the first one otherwise. With no value list, or with a null or empty
     * response, the result is null and the caller omits the field.
     */
    private Literal buildLiteralForEntityReferenceDataTypeField(String classId, Field field, ElementValuesRequest evRequestWithComputeResource) {
        ElementValuesResponse evResponse;
        Literal literal = null;
        if (field.getPermissibleValues() != null) {
            evResponse = getDynamicPermissibleValues(classId, field, evRequestWithComputeResource);
            if (evResponse != null && evResponse.getValues().size() > 0) {
                if (field.isMultiValued()) {
                    List<Literal> literals = new ArrayList<>();
                    for (PermissibleValue permissibleValue : evResponse.getValues()) {
                        literals.add(permissibleValue.getUnderlyingValue());
                    }
                    literal = new MultipleLiteral(literals, DataTypeId.ENTITY_REFERENCE);
                } else {
                    literal = evResponse.getValues().get(FIRST_PERMISSIBLE_VALUE_INDEX).getUnderlyingValue();
                }
            }
        }
        return literal;
    }

    /**
     * Only dynamic lists trigger a remote call; any other list, static included, yields null. The
     * caller's request is sent only when the list declares dependencies, even an empty set of
     * them; when dependencies are null, an empty request is sent instead.
     */
    private ElementValuesResponse getDynamicPermissibleValues(String classId, Field field, ElementValuesRequest eVRequest) {
        ElementValuesResponse eVResponse = null;
        if (field.getPermissibleValues() instanceof DynamicPermissibleValueList) {
            DynamicPermissibleValueList permissibleValueList = (DynamicPermissibleValueList) field.getPermissibleValues();
            if (permissibleValueList.getDependencies() != null) {
                eVResponse = dataAndSchemaService.getDefaultSchemaFieldValues(classId, field.getId(),
                        eVRequest);
            } else {
                eVResponse = dataAndSchemaService.getDefaultSchemaFieldValues(classId, field.getId(),
                        getElementValuesRequestWithNoDependencies());
            }
        }
        return eVResponse;
    }

    /**
     * The caller must already have checked that the list is static, or the cast fails.
     */
    private List<PermissibleValue> getStaticPermissibleValues(Field field) {
        return ((StaticPermissibleValueList) field.getPermissibleValues()).getValues();
    }

    /**
     * Copies the class, component, component type and type filter from the field's complex type so
     * the new literal matches the schema's declared type.
     */
    private ComplexLiteral buildComplexLiteral(Field field, LiteralMap literalMap) {
        ComplexDataType fieldDataType = (ComplexDataType) field.getDataType();

        return new LiteralBuilderFactory().complex().withClassId(fieldDataType.getClassId())
                .withComponentId(fieldDataType.getComponentId()).withComponentTypeId(fieldDataType.getComponentTypeId())
                .withTypeFilter(fieldDataType.getTypeFilter()).withValues(literalMap).build();
    }

    /**
     * Scans every candidate for an entity reference whose id exactly equals the trimmed input;
     * values of other literal types are ignored and, if several match, the last one wins. When
     * nothing matches, it throws with the id as it was given.
     */
    private Literal buildComputeResourceLiteral(ElementValuesResponse response, String computeResourceId) {
        Literal chosenValue = null;

        for (PermissibleValue permissibleValue : response.getValues()) {
            Literal computeResourceLiteral = permissibleValue.getUnderlyingValue();
            if (computeResourceLiteral instanceof EntityReference) {
                EntityReference computeResourceEntityReferenceLiteral = (EntityReference) computeResourceLiteral;
                if (computeResourceId.trim().equals(computeResourceEntityReferenceLiteral.getId())) {
                    chosenValue = computeResourceLiteral;
                }
            }
        }
        if (null == chosenValue) {
            throw new CloudClientException("vra.compute.resource.id.not.associated.with.reservation.type",
                    new String[] {computeResourceId });
        }

        return chosenValue;
    }

    /**
     * Placeholder value for a primitive field: true for booleans, the current time for dates, zero
     * for numbers, money amounts and time spans, a range from 0 to 1 for money ranges, and empty
     * strings for both string types. Any other primitive type throws, naming the type and the
     * field, which stops the whole template build.
     */
    private Literal buildPrimitiveDataTypeLiteral(Field field) {
        Literal data;
        DataTypeId dataTypeId = field.getDataType().getTypeId();
        switch (dataTypeId) {
        case BOOLEAN:
            data = BooleanLiteral.TRUE;
            break;
        case DATE_TIME:
            data = new DateTimeLiteral(new Date());
            break;
        case DECIMAL:
            data = new DecimalLiteral(0.0);
            break;
        case INTEGER:
            data = new IntegerLiteral(0L);
            break;
        case MONEY:
            data = new Money(0.0, "USD");
            break;
        case MONEY_RANGE:
            data = new MoneyRange(0.0, 1.0, "USD");
            break;
        case MONEY_TIME_RATE:
            MonetaryValue cost = new Money(0.0, "USD");
            TimeSpan basis = new TimeSpan(TimeUnit.DAYS, 0L);
            data = new MoneyTimeRate(cost, basis);
            break;
        case TIME_SPAN:
            data = new TimeSpan(TimeUnit.DAYS, 0L);
            break;
        case SECURE_STRING:
            data = SecureStringLiteral.EMPTY;
            break;
        case STRING:
            data = StringLiteral.EMPTY;
            break;
        default:
            throw new CloudClientException("vra.unrecognized.primitive.data.type.for.field",
                    new String[] {dataTypeId.toString(), field.getId() });
        }
        return data;
    }

    /**
     * Creates a new enabled policy with four alerts, for storage, memory, cpu and machine, each at
     * a percent level of 80; it also sets emailBgMgr to true and frequencyReminder to 3.
     */
    private AlertPolicy buildAlertPolicy() {

        AlertPolicy alertPolicy = new AlertPolicy();
        alertPolicy.setEnabled(true);

        int ALERT_PERCENT_CONSTANT = 80;
        alertPolicy.getAlerts().add(buildAlert(STORAGE_ALERT_REFERENCE_RESOURCE, STORAGE_ALERT_REFERENCE_RESOURCE, ALERT_PERCENT_CONSTANT));
        alertPolicy.getAlerts().add(buildAlert(MEMORY_ALERT_REFERENCE_RESOURCE, MEMORY_ALERT_REFERENCE_RESOURCE, ALERT_PERCENT_CONSTANT));
        alertPolicy.getAlerts().add(buildAlert(CPU_ALERT_REFERENCE_RESOURCE, CPU_ALERT_REFERENCE_RESOURCE, ALERT_PERCENT_CONSTANT));
        alertPolicy.getAlerts().add(buildAlert(MACHINE_ALERT_REFERENCE_RESOURCE, MACHINE_ALERT_REFERENCE_RESOURCE, ALERT_PERCENT_CONSTANT));

        // set some default values
        alertPolicy.setEmailBgMgr(true);
        alertPolicy.setFrequencyReminder(3);

        return alertPolicy;
    }

    /**
     * Only the percent level and the reference resource id are set on the alert, and the reference
     * resource id is taken from name.
     */
    private static Alert buildAlert(String id, String name, int valueLimit) {
        Alert alert = new Alert();
        alert.setAlertPercentLevel(valueLimit);
        alert.setReferenceResourceId(name);
        return alert;
    }

    /**
     * Returns a mutable LinkedList, so callers can use getFirst and isValidFieldIdHierarchy can
     * clone it and consume the clone.
     */
    private LinkedList<String> parseFieldIdsString(String fieldIdsString){
        String[] fieldIds = StringUtils.split(fieldIdsString,".");
        return new LinkedList<String>(Arrays.asList(fieldIds));
    }

    /**
     * Parses a=1,b=2 into a map of a to 1 and b to 2. Empty tokens between commas are skipped, and
     * any token that does not split into exactly two non-empty parts, such as a, a= or a=1=2,
     * throws. A repeated key keeps its last value.
     */
    private Map<String, String> parseDependenciesWithValuesString(String dependenciesWithValuesString) {
        Map<String,String> dependencyValuesMap = new HashMap<String, String>();
        String[] dependencyValuesArray = StringUtils.split(dependenciesWithValuesString, ",");
        for (String dependencyWithValue : dependencyValuesArray) {
            String[] dependencyAndValue = StringUtils.split(dependencyWithValue, "=");
            if(dependencyAndValue.length!=2){
                String message = Message.Instance.get("vra.unable.to.parse.dependency.value", new Object[] {dependencyWithValue});
                throw new CloudClientException(message, new String[] {});
            }
            dependencyValuesMap.put(dependencyAndValue[0], dependencyAndValue[1]);
        }

        return dependencyValuesMap;
    }

    /**
     * Recursively consumes a clone of the path so the caller's list is left untouched. Each
     * element must be a field id of the current schema; while elements remain, the current field
     * must be complex and the check goes on in its inner schema. Example: a.b is valid only if a
     * is a complex field whose schema contains b.
     */
    private boolean isValidFieldIdHierarchy(Schema schema, LinkedList<String> fieldIdHierarchy) {
        LinkedList<String> fieldIdHierarchyClone = (LinkedList<String>) fieldIdHierarchy.clone();
        // The path cannot be empty at this point, because the caller has already called getFirst
        // on it successfully.
        String parentField = fieldIdHierarchyClone.removeFirst();
        if (schema.getFieldIds().contains(parentField)) {
            Field field = schema.getFieldById(parentField);
            if (fieldIdHierarchyClone.size() > 0) {
                if (field.getDataType().getTypeId().equals(DataTypeId.COMPLEX)) {
                    ComplexDataType fieldDataType = (ComplexDataType) (field.getDataType());
                    return isValidFieldIdHierarchy(fieldDataType.getSchema(), fieldIdHierarchyClone);
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * containsAll on an empty dependency set is true, so paths without any dependencies always
     * pass.
     */
    private boolean areAllDependencyValuesProvided(Map<String,String> dependencyValuesMap, Set<String> dependencies) {
        Set<String> dependencyIdsWithValuesKeySet = dependencyValuesMap.keySet();
        return dependencyIdsWithValuesKeySet.containsAll(dependencies);
    }

    /**
     * Only dynamic lists contribute dependency ids; static lists and fields without a list give an
     * empty set.
     */
    private Set<String> getDependencies(Field field) {
        Set<String> dependencies = new HashSet<>();
        PermissibleValueList permissibleValueList = field.getPermissibleValues();
        if (permissibleValueList instanceof DynamicPermissibleValueList) {
            DynamicPermissibleValueList dynamicPermissibleValueList = (DynamicPermissibleValueList) permissibleValueList;
            dependencies.addAll(dynamicPermissibleValueList.getDependencies());
        }

        return dependencies;
    }

    /**
     * Unions the dependencies of each field along the path. The iterator must start at the
     * beginning of the path, with its first element being the given field; each later element is
     * looked up in the previous field's complex schema, which isValidFieldIdHierarchy has already
     * made sure is possible.
     */
    private Set<String> getAllDependencies(Field field, Iterator<String> fieldsHierarchyIterator) {
        Set<String> dependencies = new HashSet<>();

        Field parentField = field;
        dependencies.addAll(getDependencies(parentField));

        // Start with second element of hierarchy, as it is already obtained above.
        fieldsHierarchyIterator.next();
        while(fieldsHierarchyIterator.hasNext()) {
            ComplexDataType fieldDataType = (ComplexDataType) parentField.getDataType();
            parentField = fieldDataType.getSchema().getFieldById(fieldsHierarchyIterator.next());
            dependencies.addAll(getDependencies(parentField));
        }

        return dependencies;
    }

    /**
     * A non-null map, even an empty one, gives a request carrying the converted dependency
     * literals, while a null map gives the empty request.
     */
    private ElementValuesRequest getElementValuesRequest(Schema schema, Map<String, String> dependencyValuesMap) {
        if (dependencyValuesMap == null) {
            return getElementValuesRequestWithNoDependencies();
        } else {
            Map<String, Literal> dependencyValues = new HashMap<String, Literal>();
            // Load the Dependencies and dependency values map and retrieve the
            // values
            dependencyValues.putAll(convertDependencyValuesToLiterals(schema, dependencyValuesMap));
            // All three request builders use this same Element request shape; only the dependency
            // map differs between them.
            ElementValuesRequest elementValuesRequest = new ElementValuesRequest("Element", null, dependencyValues, null);
            return elementValuesRequest;
        }
    }

    /**
     * Wraps the chosen compute resource id as an entity reference of the field's class, keyed by
     * the field id, so dynamic lookups that depend on computeResource receive it. The cast
     * requires the computeResource field to be an entity reference type.
     */
    private ElementValuesRequest getElementValuesRequestWithComputeResource (Field computeResourceField, String computeResourceId) {
        EntityReferenceDataType computeResourceDataType = (EntityReferenceDataType) computeResourceField.getDataType();
        Map<String, Literal> dependencyValues = new HashMap<String, Literal>();
        dependencyValues.put(computeResourceField.getId(), new EntityReference(computeResourceDataType.getClassId(), computeResourceId));
        ElementValuesRequest elementValuesRequest = new ElementValuesRequest("Element", null, dependencyValues, null);
        return elementValuesRequest;
    }

    /**
     * A fresh mutable map is made on every call, so separate requests never share a dependency
     * map.
     */
    private ElementValuesRequest getElementValuesRequestWithNoDependencies () {
        Map<String, Literal> dependencyValues = new HashMap<String, Literal>();
        ElementValuesRequest elementValuesRequest = new ElementValuesRequest("Element", null, dependencyValues, null);
        return elementValuesRequest;
    }

    /**
     * Keys for which getFieldById returns null are skipped without error. Primitive fields are
     * parsed from text according to their type, entity references wrap the text as an id of the
     * field's class, and any other type, such as complex, throws.
     */
    private Map<String, Literal> convertDependencyValuesToLiterals(Schema schema, Map<String, String> dependenciesWithStringValues) {
        Field field;
        Map<String, Literal> dependencyLiterals = new HashMap<String, Literal>();
        for (String fieldId : dependenciesWithStringValues.keySet()) {
            field = schema.getFieldById(fieldId);
            if (field != null) {
                if (field.getDataType() instanceof PrimitiveDataType) {
                    dependencyLiterals.put(fieldId, getPrimitiveLiteral(field, dependenciesWithStringValues.get(fieldId)));
                } else if (field.getDataType().getTypeId().equals(DataTypeId.ENTITY_REFERENCE)) {
                    EntityReferenceDataType fieldDataType = (EntityReferenceDataType) field.getDataType();
                    dependencyLiterals.put(fieldId, new EntityReference(fieldDataType.getClassId(),
                            dependenciesWithStringValues.get(field.getId())));
                } else {
                    String message = Message.Instance.get("vra.command.does.not.support.field.type", new Object[] {field.getDataType().getTypeId().getId() });
                    throw new CloudClientException(message, new String[] {});
                }
            }
        }
        return dependencyLiterals;
    }

    /**
     * Parses text by type: booleans are true only for true in any letter case, dates are read as
     * epoch milliseconds, and decimals and integers use Double and Long parsing, which throw
     * NumberFormatException on bad text. Money, time span and any other type throw a
     * CloudClientException naming the type.
     */
    private Literal getPrimitiveLiteral(Field field, String value) {
        Literal data;
        DataTypeId dataTypeId = field.getDataType().getTypeId();
        switch (dataTypeId) {
        case BOOLEAN:
            data = BooleanLiteral.fromBoolean(Boolean.valueOf(value));
            break;
        case DATE_TIME:
            data = new DateTimeLiteral(new Date(Long.valueOf(value)));
            break;
        case DECIMAL:
            data = new DecimalLiteral(Double.valueOf(value));
            break;
        case INTEGER:
            data = new IntegerLiteral(Long.valueOf(value));
            break;
        case SECURE_STRING:
            data = new SecureStringLiteral(value);
            break;
        case STRING:
            data = new StringLiteral(value);
            break;
        default:
            String message = Message.Instance.get("vra.command.does.not.support.field.type", new Object[] { dataTypeId.getId() });
            throw new CloudClientException(message, new String[] {});
        }

        return data;
    }

    /**
     * Reads reservations through the IaaS helper only when both the cafe interface and its helper
     * are present; otherwise it shows a localised unavailable error and returns null, so callers
     * must handle null.
     */
    public Enumerable<OEntity> getAllReservations() {
        if (getCafeInterface() != null && getCafeInterface().getIaasHelper() != null) {
            return getCafeInterface().getIaasHelper().getAllReservations();
        } else {
            Message.Instance.show("\n" + Message.Instance.get("error") + Message.Instance.get("vra.iaas.server.unavaiable"));
            return null;
        }
    }

    /**
     * Uses the same availability check as getAllReservations, but returns null without showing any
     * message.
     */
    public OEntity getReservationByName(String reservationName) {
        if (getCafeInterface() != null && getCafeInterface().getIaasHelper() != null) {
            return getCafeInterface().getIaasHelper().getReservationByName(reservationName);
        } else {
            return null;
        }
    }

    /**
     * Merges both extension data maps into a new LiteralMap. Entries from the reservation info are
     * put second, so on a shared key the info's literal wins; example: both holding key k gives
     * the info's value for k. Neither input map is written to.
     */
    public LiteralMap combineReservationAndInfoExtensionData(Reservation reservation,
                                                             ReservationInfo reservationInfo){
        Map<String, Literal> combinedExtensionDataMap = new HashMap<String, Literal>();

        // Missing or empty maps are skipped, but both arguments themselves must be non-null.
        if(reservation.getExtensionData() != null && reservation.getExtensionData().size() > 0){
            logger.debug("Reservation {} has {} extension data", reservation.getId(), reservation.getExtensionData().size());
            combinedExtensionDataMap.putAll(reservation.getExtensionData().asMap());
        }
        if(reservationInfo.getExtensionData() != null && reservationInfo.getExtensionData().size() > 0){
            logger.debug("Reservation info {} has {} extension data", reservationInfo.getId(), reservationInfo.getExtensionData().size());
            combinedExtensionDataMap.putAll(reservationInfo.getExtensionData().asMap());
        }

        LiteralMap combinedExtensionData = new LiteralMap(combinedExtensionDataMap);
        return combinedExtensionData;
    }

    static {
        // Dates are written as text rather than numeric timestamps; the mix-ins attach Jackson
        // annotations to the SDK literal classes without changing those classes.
        RESERVATION_MAPPER.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        RESERVATION_MAPPER.addMixInAnnotations(LiteralMap.class, IgnoreKnownSdkPropertiesMixIn.class);
        RESERVATION_MAPPER.addMixInAnnotations(ComplexLiteral.class, AutoDetectPublicProtectedSdkPropertiesMixIn.class);
        RESERVATION_MAPPER.addMixInAnnotations(EntityReference.class, AutoDetectPublicProtectedSdkPropertiesMixIn.class);
        RESERVATION_MAPPER.addMixInAnnotations(Literal.class, IgnoreKnownSdkPropertiesMixIn.class);

        // Initialize all mapper instances used in this class
        SCHEMA_MAPPER.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        // Every schema-related type gets the same mix-in.
        SCHEMA_MAPPER.addMixInAnnotations(Schema.class, IgnorableSchemaPropertiesMixin.class);
        SCHEMA_MAPPER.addMixInAnnotations(EntityReferenceDataType.class, IgnorableSchemaPropertiesMixin.class);
        SCHEMA_MAPPER.addMixInAnnotations(ComplexDataType.class, IgnorableSchemaPropertiesMixin.class);
        SCHEMA_MAPPER.addMixInAnnotations(ElementState.class, IgnorableSchemaPropertiesMixin.class);

        // Only complex literals get a mix-in on this mapper.
        ELEMENT_VALUES_RESPONSE_MAPPER.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        ELEMENT_VALUES_RESPONSE_MAPPER.addMixInAnnotations(ComplexLiteral.class, AutoDetectPublicProtectedSdkPropertiesMixIn.class);
    }
}
