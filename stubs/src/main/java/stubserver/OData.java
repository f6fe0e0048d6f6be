/*
 * Part of the stand-in server (not the real product): the IaaS server's OData v2 service
 * /Repository/Data/ManagementModelEntities.svc ($metadata, reads with $filter, $expand, $top and
 * $skip, creates with links and inline entries, updates, merges and deletes) over an in-memory
 * store of the entity sets the shell uses, and the model manager's RemoveInactiveHosts call.
 * odata4j answers the requests: its resource classes (the JAX-RS side of its producer, called here
 * without a JAX-RS container, which is the small part it lacks) with its own format writers and
 * parsers, over the producer below. NTLM sign-in is not challenged.
 *
 * The server's agents are stood in for as far as the shell waits on them: a data collection status
 * whose LastCollectedTime is cleared, or an endpoint whose DataCollectionStatus is cleared, is
 * collected again a moment later, and the Register and
 * FireVMEvent/ForceUnregister workflow operations change the machine they name.
 *
 * Initial entities come from the start-up JSON: {"odata": {"<EntitySet>": [{"<Property>": value}]}}.
 * The Credentials set is the WAPI's credential collection (/WAPI/api/Credentials: Id, Name,
 * UserName, Password, Description) seen through OData names.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.ContextResolver;
import javax.xml.parsers.DocumentBuilderFactory;

import org.joda.time.LocalDateTime;
import org.odata4j.core.Guid;
import org.odata4j.core.ODataVersion;
import org.odata4j.core.OEntities;
import org.odata4j.core.OEntity;
import org.odata4j.core.OEntityId;
import org.odata4j.core.OEntityKey;
import org.odata4j.core.OExtension;
import org.odata4j.core.OFunctionParameter;
import org.odata4j.core.OLink;
import org.odata4j.core.OLinks;
import org.odata4j.core.OProperties;
import org.odata4j.core.OProperty;
import org.odata4j.edm.EdmAssociation;
import org.odata4j.edm.EdmAssociationEnd;
import org.odata4j.edm.EdmAssociationSet;
import org.odata4j.edm.EdmAssociationSetEnd;
import org.odata4j.edm.EdmDataServices;
import org.odata4j.edm.EdmEntityContainer;
import org.odata4j.edm.EdmEntitySet;
import org.odata4j.edm.EdmEntityType;
import org.odata4j.edm.EdmFunctionImport;
import org.odata4j.edm.EdmMultiplicity;
import org.odata4j.edm.EdmNavigationProperty;
import org.odata4j.edm.EdmProperty;
import org.odata4j.edm.EdmSchema;
import org.odata4j.edm.EdmSimpleType;
import org.odata4j.exceptions.BadRequestException;
import org.odata4j.exceptions.NotFoundException;
import org.odata4j.exceptions.NotImplementedException;
import org.odata4j.exceptions.ODataProducerException;
import org.odata4j.exceptions.ServerErrorException;
import org.odata4j.expression.AggregateAllFunction;
import org.odata4j.expression.AggregateBoolFunction;
import org.odata4j.expression.BoolCommonExpression;
import org.odata4j.expression.CommonExpression;
import org.odata4j.expression.EntitySimpleProperty;
import org.odata4j.expression.GuidLiteral;
import org.odata4j.format.FormatWriter;
import org.odata4j.format.FormatWriterFactory;
import org.odata4j.producer.BaseResponse;
import org.odata4j.producer.CountResponse;
import org.odata4j.producer.EntitiesResponse;
import org.odata4j.producer.EntityIdResponse;
import org.odata4j.producer.EntityQueryInfo;
import org.odata4j.producer.EntityResponse;
import org.odata4j.producer.ErrorResponse;
import org.odata4j.producer.ExpressionEvaluator;
import org.odata4j.producer.ODataProducer;
import org.odata4j.producer.QueryInfo;
import org.odata4j.producer.Responses;
import org.odata4j.producer.edm.MetadataProducer;
import org.odata4j.producer.resources.EntitiesRequestResource;
import org.odata4j.producer.resources.EntityRequestResource;
import org.odata4j.producer.resources.MetadataResource;
import org.odata4j.producer.resources.PropertyRequestResource;
import org.odata4j.producer.resources.ServiceDocumentResource;
import org.w3c.dom.Document;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public class OData implements ODataProducer {
    static final String SERVICE = "/Repository/Data/ManagementModelEntities.svc";
    private static final String NAMESPACE = "ManagementModel";
    private static final String RELATED = "http://schemas.microsoft.com/ado/2007/08/dataservices/related/";

    private static final Pattern ENTITIES = Pattern.compile("([^/()$]+)(?:\\(\\))?");
    private static final Pattern ENTITY = Pattern.compile("([^/()$]+)(\\(.+?\\))");
    private static final Pattern NAVIGATION = Pattern.compile("([^/()$]+)(\\(.+?\\))/([^/()$]+)(?:\\(\\))?");
    private static final Pattern HREF = Pattern.compile(".*?([^/()]+)(\\(.*\\))$");

    /** The agents' work, done a moment after it is asked for. */
    private static final ScheduledExecutorService AGENTS = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "stand-in IaaS agents");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * What other areas see when the agent collects a host's data (the host's id and the machines'
     * rows), e.g. the machines that the recovery server moved onto that host.
     */
    static final List<BiConsumer<String, Collection>> COLLECTORS = new CopyOnWriteArrayList<BiConsumer<String, Collection>>();

    /** One entity set: its type, key, properties and navigation properties, and its rows. */
    static class EntitySet {
        final String name;
        final String key;
        final Map<String, EdmSimpleType<?>> properties = new LinkedHashMap<String, EdmSimpleType<?>>();
        final Map<String, Navigation> navigations = new LinkedHashMap<String, Navigation>();
        /** The stored field of a property, where it differs from the property's name. */
        final Map<String, String> fields = new HashMap<String, String>();
        final EdmEntityType.Builder type;
        final EdmEntitySet.Builder edmSet;
        Collection rows;
        EdmEntitySet built;

        EntitySet(String name, String typeName, String key) {
            this.name = name;
            this.key = key;
            this.type = EdmEntityType.newBuilder().setNamespace(NAMESPACE).setName(typeName).addKeys(key);
            this.edmSet = EdmEntitySet.newBuilder().setName(name).setEntityType(type);
        }

        String field(String property) {
            return fields.containsKey(property) ? fields.get(property) : property;
        }
    }

    /** A navigation property: to one entity by a foreign key of its own, or to the many whose key it is. */
    static class Navigation {
        final String name;
        final EntitySet target;
        /** The foreign key: on this set's rows for a navigation to one, on the target's rows for one to many. */
        final String foreignKey;
        final boolean many;

        Navigation(String name, EntitySet target, String foreignKey, boolean many) {
            this.name = name;
            this.target = target;
            this.foreignKey = foreignKey;
            this.many = many;
        }
    }

    private final Map<String, EntitySet> sets = new LinkedHashMap<String, EntitySet>();
    private final List<EdmAssociation.Builder> associations = new ArrayList<EdmAssociation.Builder>();
    private final List<EdmAssociationSet.Builder> associationSets = new ArrayList<EdmAssociationSet.Builder>();
    private final EdmDataServices metadata;

    /** odata4j's resources log each request; kept quiet (held here so the setting stays). */
    private static final java.util.logging.Logger RESOURCES_LOG = java.util.logging.Logger.getLogger("org.odata4j.producer.resources");

    static void register(StubServer server) {
        RESOURCES_LOG.setLevel(java.util.logging.Level.WARNING);
        OData odata = new OData(server);
        server.route("POST", Pattern.quote(SERVICE + "/RemoveInactiveHosts"), odata::removeInactiveHosts);
        for (String method : new String[] { "GET", "POST", "PUT", "DELETE", "MERGE" }) {
            server.route(method, Pattern.quote(SERVICE) + "(/.*)?", odata::handle);
        }
    }

    OData(StubServer server) {
        EntitySet groups = set("ProvisioningGroups", "ProvisioningGroup", "GroupID", "GroupName:String");
        EntitySet users = set("Users", "User", "UserID", "UserName:String");
        EntitySet templates = set("VirtualMachineTemplates", "VirtualMachineTemplate", "VirtualMachineTemplateID",
                "VirtualMachineTemplateName:String");
        EntitySet storage = set("Storage", "Storage", "StorageID", "StorageName:String");
        EntitySet endpoints = set("ManagementEndpoints", "ManagementEndpoint", "ManagementEndpointID",
                "ManagementEndpointName:String", "DataCollectionStatus:String");
        EntitySet endpointProperties = set("ManagementEndpointProperties", "ManagementEndpointProperty",
                "ManagementEndpointPropertyID", "Name:String", "Value:String", "ManagementEndpointID:Guid");
        EntitySet hosts = set("Hosts", "Host", "HostID", "HostName:String", "IsVRMManaged:Boolean", "IsCluster:Boolean",
                "ClusterHostID:Guid", "ManagementEndpointID:Guid");
        EntitySet hostToStorage = set("HostToStorage", "HostToStorage", "HostToStorageID", "StoragePath:String",
                "HostID:Guid", "StorageID:Guid");
        EntitySet reservations = set("HostReservations", "HostReservation", "HostReservationID",
                "HostReservationName:String", "Enabled:Boolean", "ReservationMemorySizeMB:Int32",
                "ReservationStorageSizeGB:Int32", "MaxVMsPowerOn:Int32", "MaxVMsCreate:Int32",
                "IsFileLevelCloningEnabled:Boolean", "MachineType:SByte", "ReservationPriority:Int32", "HostID:Guid",
                "GroupID:Guid");
        EntitySet storageReservations = set("HostReservationToStorages", "HostReservationToStorage",
                "HostReservationToStorageID", "Enabled:Boolean", "MaxCapacity:Int32", "HostReservationID:Guid",
                "HostToStorageID:Guid");
        EntitySet machines = set("VirtualMachines", "VirtualMachine", "VirtualMachineID", "VirtualMachineName:String",
                "HostID:Guid", "StoragePath:String", "ExternalReferenceId:String", "VirtualMachineTemplateID:Guid",
                "HostReservationID:Guid", "IsManaged:Boolean", "OwnerID:Guid");
        EntitySet machineProperties = set("VirtualMachineProperties", "VirtualMachineProperty",
                "VirtualMachinePropertyID", "PropertyName:String", "PropertyValue:String", "VirtualMachineID:Guid");
        EntitySet filterSpecGroups = set("FilterSpecGroups", "FilterSpecGroup", "FilterSpecGroupID",
                "FilterSpecGroupName:String");
        EntitySet filterSpecs = set("FilterSpecs", "FilterSpec", "FilterSpecID", "FilterSpecName:String",
                "FilterSpecGroupID:Guid");
        EntitySet statuses = set("DataCollectionStatuses", "DataCollectionStatus", "DataCollectionStatusID",
                "EntityID:Guid", "IsDisabled:Boolean", "LastCollectedTime:DateTime", "ErrorCode:Int32",
                "FilterSpecID:Guid");
        set("Agent", "Agent", "AgentID", "AgentName:String");
        EntitySet operations = set("WorkflowOperations", "WorkflowOperation", "WorkflowOperationID",
                "OperationName:String");
        EntitySet arguments = set("WorkflowOperationArguments", "WorkflowOperationArgument",
                "WorkflowOperationArgumentID", "Name:String", "Value:String", "WorkflowOperationID:Guid");
        EntitySet credentials = set("Credentials", "Credential", "CredentialID", "CredentialName:String",
                "UserName:String", "Password:String", "CredentialDescription:String");
        credentials.rows = server.collection("/WAPI/api/Credentials").idField("Id");
        // the WAPI's Machines and UnmanagedMachines show these (Wapi)
        machines.rows = server.collection(SERVICE + "/VirtualMachines").idField("VirtualMachineID");
        users.rows = server.collection(SERVICE + "/Users").idField("UserID");
        credentials.fields.put("CredentialID", "Id");
        credentials.fields.put("CredentialName", "Name");
        credentials.fields.put("CredentialDescription", "Description");

        navigation(endpointProperties, "ManagementEndpoint", endpoints, "ManagementEndpointID", null);
        navigation(hosts, "ClusterHost", hosts, "ClusterHostID", null);
        navigation(hosts, "ManagementEndpoint", endpoints, "ManagementEndpointID", null);
        navigation(hostToStorage, "Storage", storage, "StorageID", null);
        navigation(hostToStorage, "Host", hosts, "HostID", null);
        navigation(reservations, "ProvisioningGroup", groups, "GroupID", null);
        navigation(reservations, "Host", hosts, "HostID", null);
        navigation(storageReservations, "HostReservation", reservations, "HostReservationID", "HostReservationToStorages");
        navigation(storageReservations, "HostToStorage", hostToStorage, "HostToStorageID", "HostReservationToStorages");
        navigation(machines, "Owner", users, "OwnerID", null);
        navigation(machines, "VirtualMachineTemplate", templates, "VirtualMachineTemplateID", null);
        navigation(machines, "HostReservation", reservations, "HostReservationID", null);
        navigation(machineProperties, "VirtualMachine", machines, "VirtualMachineID", "VirtualMachineProperties");
        navigation(filterSpecs, "FilterSpecGroup", filterSpecGroups, "FilterSpecGroupID", null);
        navigation(statuses, "FilterSpec", filterSpecs, "FilterSpecID", null);
        navigation(arguments, "WorkflowOperation", operations, "WorkflowOperationID", "WorkflowOperationArguments");

        List<EdmEntityType.Builder> types = new ArrayList<EdmEntityType.Builder>();
        List<EdmEntitySet.Builder> edmSets = new ArrayList<EdmEntitySet.Builder>();
        for (EntitySet set : sets.values()) {
            types.add(set.type);
            edmSets.add(set.edmSet);
        }
        EdmEntityContainer.Builder container = EdmEntityContainer.newBuilder().setName("ManagementModelEntities")
                .setIsDefault(true).addEntitySets(edmSets).addAssociationSets(associationSets);
        metadata = EdmDataServices.newBuilder().setVersion(ODataVersion.V2).addSchemas(EdmSchema.newBuilder()
                .setNamespace(NAMESPACE).addEntityTypes(types).addAssociations(associations)
                .addEntityContainers(container)).build();
        for (EntitySet set : sets.values()) {
            set.built = metadata.getEdmEntitySet(set.name);
        }

        JsonNode initial = server.data().path("odata");
        for (EntitySet set : sets.values()) {
            for (JsonNode item : initial.path(set.name)) {
                ObjectNode row = StubServer.JSON.createObjectNode();
                for (java.util.Iterator<String> names = item.fieldNames(); names.hasNext();) {
                    String name = names.next();
                    row.set(set.field(name), item.get(name));
                }
                set.rows.put(row);
            }
        }
    }

    /** An entity set with its key (a Guid) and its other properties as "Name:Type" (all nullable). */
    private EntitySet set(String name, String typeName, String key, String... properties) {
        EntitySet set = new EntitySet(name, typeName, key);
        set.rows = new Collection(SERVICE + "/" + name, key);
        set.properties.put(key, EdmSimpleType.GUID);
        set.type.addProperties(EdmProperty.newBuilder(key).setType(EdmSimpleType.GUID).setNullable(false));
        for (String property : properties) {
            String[] nameAndType = property.split(":");
            EdmSimpleType<?> type = EdmSimpleType.getSimple("Edm." + nameAndType[1]);
            set.properties.put(nameAndType[0], type);
            set.type.addProperties(EdmProperty.newBuilder(nameAndType[0]).setType(type).setNullable(true));
        }
        sets.put(name, set);
        return set;
    }

    /**
     * A navigation from the set to one entity of the target by the foreign key, and where inverse is
     * given, the navigation back from the target to the many entities of the set that name it.
     */
    private void navigation(EntitySet set, String name, EntitySet target, String foreignKey, String inverse) {
        String association = set.edmSet.getName() + "_" + name;
        EdmAssociationEnd.Builder from = EdmAssociationEnd.newBuilder().setRole(association + "_Source")
                .setType(set.type).setMultiplicity(EdmMultiplicity.MANY);
        EdmAssociationEnd.Builder to = EdmAssociationEnd.newBuilder().setRole(association + "_Target")
                .setType(target.type).setMultiplicity(EdmMultiplicity.ZERO_TO_ONE);
        EdmAssociation.Builder relationship = EdmAssociation.newBuilder().setNamespace(NAMESPACE).setName(association)
                .setEnds(from, to);
        associations.add(relationship);
        associationSets.add(EdmAssociationSet.newBuilder().setName(association).setAssociation(relationship).setEnds(
                EdmAssociationSetEnd.newBuilder().setRole(from).setEntitySet(set.edmSet),
                EdmAssociationSetEnd.newBuilder().setRole(to).setEntitySet(target.edmSet)));
        set.type.addNavigationProperties(EdmNavigationProperty.newBuilder(name).setRelationship(relationship)
                .setFromTo(from, to));
        set.navigations.put(name, new Navigation(name, target, foreignKey, false));
        if (inverse != null) {
            target.type.addNavigationProperties(EdmNavigationProperty.newBuilder(inverse).setRelationship(relationship)
                    .setFromTo(to, from));
            target.navigations.put(inverse, new Navigation(inverse, set, foreignKey, true));
        }
    }

    // ---- the store: rows are JSON objects, read and written as the properties' types ----

    private EntitySet entitySet(String name) {
        EntitySet set = sets.get(name);
        if (set == null) {
            throw new NotFoundException("No entity set " + name);
        }
        return set;
    }

    private static String text(EntitySet set, ObjectNode row, String property) {
        JsonNode value = row.get(set.field(property));
        return value == null || value.isNull() ? null : value.asText();
    }

    /** The property's value as odata4j holds values of its type. */
    private static Object value(EntitySet set, ObjectNode row, String property) {
        JsonNode value = row.get(set.field(property));
        if (value == null || value.isNull()) {
            return null;
        }
        EdmSimpleType<?> type = set.properties.get(property);
        if (type == EdmSimpleType.GUID) {
            return Guid.fromString(value.asText().toLowerCase());
        } else if (type == EdmSimpleType.BOOLEAN) {
            return value.isBoolean() ? value.asBoolean() : "1".equals(value.asText()) || "true".equalsIgnoreCase(value.asText());
        } else if (type == EdmSimpleType.INT32) {
            return value.isNumber() ? value.asInt() : Integer.valueOf(value.asText());
        } else if (type == EdmSimpleType.SBYTE) {
            return (byte) (value.isNumber() ? value.asInt() : Integer.parseInt(value.asText()));
        } else if (type == EdmSimpleType.DATETIME) {
            return LocalDateTime.parse(value.asText());
        }
        return value.asText();
    }

    /** Stores a value sent for the property (values of other types, such as "1" for true, are converted). */
    private static void store(EntitySet set, ObjectNode row, String property, Object value) {
        String field = set.field(property);
        EdmSimpleType<?> type = set.properties.get(property);
        if (value == null || (type != EdmSimpleType.STRING && value.toString().isEmpty())) {
            row.putNull(field);
        } else if (type == EdmSimpleType.BOOLEAN) {
            row.put(field, value instanceof Boolean ? (Boolean) value
                    : "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
        } else if (type == EdmSimpleType.INT32 || type == EdmSimpleType.SBYTE) {
            row.put(field, value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString()));
        } else {
            row.put(field, value.toString());
        }
    }

    private ObjectNode row(EntitySet set, OEntityKey key) {
        ObjectNode row = set.rows.get(key.asSingleValue().toString());
        if (row == null) {
            throw new NotFoundException("No " + set.name + key.toKeyString());
        }
        return row;
    }

    private static ObjectNode one(EntitySet set, Navigation navigation, ObjectNode row) {
        String key = text(set, row, navigation.foreignKey);
        return key == null ? null : navigation.target.rows.get(key);
    }

    private static List<ObjectNode> many(EntitySet set, Navigation navigation, ObjectNode row) {
        List<ObjectNode> related = new ArrayList<ObjectNode>();
        String key = text(set, row, set.key);
        for (ObjectNode candidate : navigation.target.rows.find(null)) {
            if (key.equalsIgnoreCase(text(navigation.target, candidate, navigation.foreignKey))) {
                related.add(candidate);
            }
        }
        return related;
    }

    /** The row as an entity, with the navigation properties named in expand (nested: {name: {...}}) inline. */
    private OEntity entity(EntitySet set, ObjectNode row, Map<String, Map<String, ?>> expand) {
        // In this stub $select is not applied and every property of the set is written, unlike an
        // OData v2 service, which returns only the properties named in $select.
        List<OProperty<?>> properties = new ArrayList<OProperty<?>>();
        for (Map.Entry<String, EdmSimpleType<?>> property : set.properties.entrySet()) {
            Object value = value(set, row, property.getKey());
            properties.add(value == null ? OProperties.null_(property.getKey(), property.getValue())
                    : OProperties.simple(property.getKey(), property.getValue(), value));
        }
        OEntityKey key = OEntityKey.create(value(set, row, set.key));
        List<OLink> links = new ArrayList<OLink>();
        for (Navigation navigation : set.navigations.values()) {
            String href = set.name + key.toKeyString() + "/" + navigation.name;
            @SuppressWarnings("unchecked")
            Map<String, Map<String, ?>> inner = (Map<String, Map<String, ?>>) expand.get(navigation.name);
            if (inner == null) {
                links.add(navigation.many ? OLinks.relatedEntities(RELATED + navigation.name, navigation.name, href)
                        : OLinks.relatedEntity(RELATED + navigation.name, navigation.name, href));
            } else if (navigation.many) {
                List<OEntity> related = new ArrayList<OEntity>();
                for (ObjectNode relatedRow : many(set, navigation, row)) {
                    related.add(entity(navigation.target, relatedRow, inner));
                }
                links.add(OLinks.relatedEntitiesInline(RELATED + navigation.name, navigation.name, href, related));
            } else {
                ObjectNode relatedRow = one(set, navigation, row);
                links.add(OLinks.relatedEntityInline(RELATED + navigation.name, navigation.name, href,
                        relatedRow == null ? null : entity(navigation.target, relatedRow, inner)));
            }
        }
        return OEntities.create(set.built, key, properties, links);
    }

    private static Map<String, Map<String, ?>> expandTree(List<EntitySimpleProperty> expand) {
        Map<String, Map<String, ?>> tree = new HashMap<String, Map<String, ?>>();
        if (expand != null) {
            for (EntitySimpleProperty path : expand) {
                Map<String, Map<String, ?>> level = tree;
                for (String name : path.getPropertyName().split("/")) {
                    if (!level.containsKey(name)) {
                        level.put(name, new HashMap<String, Map<String, ?>>());
                    }
                    @SuppressWarnings("unchecked")
                    Map<String, Map<String, ?>> next = (Map<String, Map<String, ?>>) level.get(name);
                    level = next;
                }
            }
        }
        return tree;
    }

    // ---- $filter ----

    /** Rows reached by a navigation to many, as a filter's any() and all() see them. */
    private static class Related {
        final EntitySet set;
        final List<ObjectNode> rows;

        Related(EntitySet set, List<ObjectNode> rows) {
            this.set = set;
            this.rows = rows;
        }
    }

    /** The value at a path of properties and navigations ("Host/HostID") from the row. */
    private static Object resolve(EntitySet set, ObjectNode row, String path) {
        if (row == null) {
            return null;
        }
        String[] parts = path.split("/", 2);
        if (set.properties.containsKey(parts[0])) {
            return parts.length == 1 ? value(set, row, parts[0]) : null;
        }
        Navigation navigation = set.navigations.get(parts[0]);
        if (navigation == null) {
            throw new BadRequestException("No property " + parts[0] + " in " + set.name);
        }
        if (navigation.many) {
            return parts.length == 1 ? new Related(navigation.target, many(set, navigation, row)) : null;
        }
        ObjectNode related = one(set, navigation, row);
        return parts.length == 1 ? related : resolve(navigation.target, related, parts[1]);
    }

    /** odata4j's evaluator with any()/all() over navigations to many, and Guids compared in either case. */
    private static class Evaluator extends ExpressionEvaluator {
        private final VariableResolver resolver;

        Evaluator(VariableResolver resolver) {
            super(resolver);
            this.resolver = resolver;
        }

        @Override
        public Object evaluate(CommonExpression expression) {
            if (expression instanceof GuidLiteral) {
                return Guid.fromString(((GuidLiteral) expression).getValue().toString().toLowerCase());
            }
            return super.evaluate(expression);
        }

        @Override
        public boolean evaluate(BoolCommonExpression expression) {
            if (!(expression instanceof AggregateBoolFunction)) {
                return super.evaluate(expression);
            }
            AggregateBoolFunction function = (AggregateBoolFunction) expression;
            boolean all = expression instanceof AggregateAllFunction;
            Related related = (Related) evaluate(function.getSource());
            if (function.getPredicate() == null) {
                return all || !related.rows.isEmpty();
            }
            String variable = function.getVariable();
            for (ObjectNode row : related.rows) {
                boolean matches = new Evaluator(name -> name.startsWith(variable + "/")
                        ? resolve(related.set, row, name.substring(variable.length() + 1))
                        : resolver.resolveVariable(name)).evaluate(function.getPredicate());
                if (matches != all) {
                    return matches;
                }
            }
            return all;
        }
    }

    /**
     * Only $filter, $skip and $top are applied here. In this stub $orderby is ignored and rows
     * come back in the store's order, unlike an OData v2 service, which sorts the result by
     * $orderby before $skip and $top cut it.
     */
    private List<ObjectNode> find(EntitySet set, QueryInfo query) {
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode row : set.rows.find(null)) {
            if (query == null || query.filter == null
                    || new Evaluator(name -> resolve(set, row, name)).evaluate(query.filter)) {
                found.add(row);
            }
        }
        int skip = query == null || query.skip == null ? 0 : Math.min(query.skip, found.size());
        int top = query == null || query.top == null ? found.size() : query.top;
        return found.subList(skip, Math.min(found.size(), skip + top));
    }

    // ---- the producer ----

    @Override
    public EdmDataServices getMetadata() {
        return metadata;
    }

    @Override
    public MetadataProducer getMetadataProducer() {
        return null;
    }

    @Override
    public synchronized EntitiesResponse getEntities(String entitySetName, QueryInfo queryInfo) {
        EntitySet set = entitySet(entitySetName);
        List<OEntity> entities = new ArrayList<OEntity>();
        for (ObjectNode row : find(set, queryInfo)) {
            entities.add(entity(set, row, expandTree(queryInfo == null ? null : queryInfo.expand)));
        }
        // No inline count or continuation is passed, so in this stub a request with
        // $inlinecount=allpages gets no count in the feed, unlike an OData v2 service, which adds
        // the total number of matching entities.
        return Responses.entities(entities, set.built, null, null);
    }

    @Override
    public synchronized CountResponse getEntitiesCount(String entitySetName, QueryInfo queryInfo) {
        return Responses.count(find(entitySet(entitySetName), queryInfo).size());
    }

    @Override
    public synchronized EntityResponse getEntity(String entitySetName, OEntityKey entityKey, EntityQueryInfo queryInfo) {
        EntitySet set = entitySet(entitySetName);
        return Responses.entity(entity(set, row(set, entityKey), expandTree(queryInfo == null ? null : queryInfo.expand)));
    }

    @Override
    public synchronized BaseResponse getNavProperty(String entitySetName, OEntityKey entityKey, String navProp,
            QueryInfo queryInfo) {
        EntitySet set = entitySet(entitySetName);
        ObjectNode row = row(set, entityKey);
        Navigation navigation = set.navigations.get(navProp);
        if (navigation == null) {
            throw new NotFoundException("No navigation property " + navProp + " in " + set.name);
        }
        Map<String, Map<String, ?>> expand = expandTree(queryInfo == null ? null : queryInfo.expand);
        if (navigation.many) {
            List<OEntity> entities = new ArrayList<OEntity>();
            for (ObjectNode related : many(set, navigation, row)) {
                entities.add(entity(navigation.target, related, expand));
            }
            return Responses.entities(entities, navigation.target.built, null, null);
        }
        ObjectNode related = one(set, navigation, row);
        if (related == null) {
            throw new NotFoundException("No " + navProp + " of " + set.name + entityKey.toKeyString());
        }
        return Responses.entity(entity(navigation.target, related, expand));
    }

    @Override
    public CountResponse getNavPropertyCount(String entitySetName, OEntityKey entityKey, String navProp,
            QueryInfo queryInfo) {
        throw new NotImplementedException();
    }

    @Override
    public void close() {
    }

    @Override
    public synchronized EntityResponse createEntity(String entitySetName, OEntity entity) {
        EntitySet set = entitySet(entitySetName);
        ObjectNode row = create(set, entity, null, null);
        if (set.name.equals("WorkflowOperations")) {
            runWorkflow(set, row);
        }
        return Responses.entity(entity(set, row, Collections.<String, Map<String, ?>> emptyMap()));
    }

    /** Stores the entity (and the entities inline in it), with the foreign key set where given. */
    private ObjectNode create(EntitySet set, OEntity entity, String foreignKey, String foreignKeyValue) {
        ObjectNode row = StubServer.JSON.createObjectNode();
        for (OProperty<?> property : entity.getProperties()) {
            if (set.properties.containsKey(property.getName())) {
                store(set, row, property.getName(), property.getValue());
            }
        }
        if (text(set, row, set.key) == null) {
            store(set, row, set.key, Guid.randomGuid());
        }
        if (foreignKey != null) {
            store(set, row, foreignKey, foreignKeyValue);
        }
        link(set, row, entity.getLinks());
        set.rows.put(row);
        for (OLink link : entity.getLinks()) {
            Navigation navigation = navigation(set, link);
            if (navigation != null && navigation.many && link.isInline() && link.getRelatedEntities() != null) {
                for (OEntity related : link.getRelatedEntities()) {
                    create(navigation.target, related, navigation.foreignKey, text(set, row, set.key));
                }
            }
        }
        return row;
    }

    private static Navigation navigation(EntitySet set, OLink link) {
        String relation = link.getRelation() == null ? link.getTitle() : link.getRelation();
        return set.navigations.get(relation.substring(relation.lastIndexOf('/') + 1));
    }

    /** Sets the foreign keys of the links to one entity (by their address, or the entity inline). */
    private void link(EntitySet set, ObjectNode row, List<OLink> links) {
        for (OLink link : links) {
            Navigation navigation = navigation(set, link);
            if (navigation == null || navigation.many) {
                continue;
            }
            if (link.isInline()) {
                OEntity related = link.getRelatedEntity();
                store(set, row, navigation.foreignKey, related == null ? null : related.getEntityKey().asSingleValue());
            } else if (link.getHref() != null) {
                Matcher href = HREF.matcher(link.getHref());
                if (href.matches()) {
                    store(set, row, navigation.foreignKey, OEntityKey.parse(href.group(2)).asSingleValue());
                }
            }
        }
    }

    @Override
    public EntityResponse createEntity(String entitySetName, OEntityKey entityKey, String navProp, OEntity entity) {
        throw new NotImplementedException();
    }

    @Override
    public synchronized void deleteEntity(String entitySetName, OEntityKey entityKey) {
        EntitySet set = entitySet(entitySetName);
        row(set, entityKey);
        set.rows.remove(entityKey.asSingleValue().toString());
    }

    @Override
    public synchronized void mergeEntity(String entitySetName, OEntity entity) {
        EntitySet set = entitySet(entitySetName);
        ObjectNode row = row(set, entity.getEntityKey());
        for (OProperty<?> property : entity.getProperties()) {
            if (set.properties.containsKey(property.getName()) && !property.getName().equals(set.key)) {
                store(set, row, property.getName(), property.getValue());
            }
        }
        link(set, row, entity.getLinks());
        if (set.name.equals("DataCollectionStatuses") && text(set, row, "LastCollectedTime") == null) {
            // the agent collects again
            AGENTS.schedule(() -> {
                synchronized (OData.this) {
                    row.put("LastCollectedTime", LocalDateTime.now().withMillisOfSecond(0).toString());
                    for (BiConsumer<String, Collection> collector : COLLECTORS) {
                        collector.accept(text(set, row, "EntityID"), sets.get("VirtualMachines").rows);
                    }
                }
            }, 2, TimeUnit.SECONDS);
        }
        if (set.name.equals("ManagementEndpoints") && text(set, row, "DataCollectionStatus") == null) {
            // the agent collects the endpoint's data
            AGENTS.schedule(() -> {
                synchronized (OData.this) {
                    row.put("DataCollectionStatus", "Succeeded");
                }
            }, 2, TimeUnit.SECONDS);
        }
    }

    /** Changes only the properties sent (the shell sends them all). */
    @Override
    public void updateEntity(String entitySetName, OEntity entity) {
        // An OData PUT replaces the entity, so properties it does not carry go back to their
        // defaults. In this stub they keep their stored values, the same as with MERGE.
        mergeEntity(entitySetName, entity);
    }

    /** What the server's workers do with a workflow operation: Register and ForceUnregister a machine. */
    private void runWorkflow(EntitySet operations, ObjectNode operation) {
        Map<String, String> arguments = new HashMap<String, String>();
        Navigation argumentsNavigation = operations.navigations.get("WorkflowOperationArguments");
        for (ObjectNode argument : many(operations, argumentsNavigation, operation)) {
            arguments.put(text(argumentsNavigation.target, argument, "Name"),
                    text(argumentsNavigation.target, argument, "Value"));
        }
        EntitySet machines = sets.get("VirtualMachines");
        ObjectNode machine = arguments.get("VirtualMachineId") == null ? null
                : machines.rows.get(arguments.get("VirtualMachineId"));
        if (machine == null) {
            return;
        }
        String name = text(operations, operation, "OperationName");
        if ("Register".equals(name)) {
            store(machines, machine, "IsManaged", true);
            store(machines, machine, "VirtualMachineTemplateID", arguments.get("TemplateId"));
            store(machines, machine, "HostReservationID", arguments.get("HostReservationId"));
            EntitySet users = sets.get("Users");
            ObjectNode owner = null;
            for (ObjectNode user : users.rows.find(null)) {
                if (text(users, user, "UserName").equalsIgnoreCase(arguments.get("User"))) {
                    owner = user;
                }
            }
            if (owner == null) {
                owner = StubServer.JSON.createObjectNode();
                store(users, owner, "UserName", arguments.get("User"));
                users.rows.put(owner);
            }
            store(machines, machine, "OwnerID", text(users, owner, "UserID"));
        } else if ("FireVMEvent".equals(name) && "ForceUnregister".equals(arguments.get("EventName"))) {
            store(machines, machine, "IsManaged", false);
            store(machines, machine, "HostReservationID", null);
        }
    }

    @Override
    public EntityIdResponse getLinks(OEntityId sourceEntity, String targetNavProp) {
        throw new NotImplementedException();
    }

    @Override
    public void createLink(OEntityId sourceEntity, String targetNavProp, OEntityId targetEntity) {
        throw new NotImplementedException();
    }

    @Override
    public void updateLink(OEntityId sourceEntity, String targetNavProp, OEntityKey oldTargetEntityKey,
            OEntityId newTargetEntity) {
        throw new NotImplementedException();
    }

    @Override
    public void deleteLink(OEntityId sourceEntity, String targetNavProp, OEntityKey targetEntityKey) {
        throw new NotImplementedException();
    }

    @Override
    public BaseResponse callFunction(EdmFunctionImport name, Map<String, OFunctionParameter> params,
            QueryInfo queryInfo) {
        throw new NotImplementedException();
    }

    @Override
    public <TExtension extends OExtension<ODataProducer>> TExtension findExtension(Class<TExtension> clazz) {
        return null;
    }

    // ---- the model manager's RemoveInactiveHosts: hosts without an enabled reservation on them or their cluster ----

    /**
     * Lists (DryRun true) or removes the inactive hosts (of the name given, or all); answers XML
     * whose root holds, as text, the XML of an array of the hosts' names.
     */
    private Response removeInactiveHosts(Request request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request.body));
        boolean dryRun = Boolean.parseBoolean(document.getElementsByTagName("DryRun").item(0).getTextContent().trim());
        String hostName = document.getElementsByTagName("HostName").getLength() == 0 ? ""
                : document.getElementsByTagName("HostName").item(0).getTextContent().trim();
        StringBuilder names = new StringBuilder("<ArrayOfString xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">\n");
        synchronized (this) {
            EntitySet hosts = sets.get("Hosts");
            EntitySet reservations = sets.get("HostReservations");
            for (ObjectNode host : hosts.rows.find(null)) {
                String id = text(hosts, host, "HostID");
                String name = text(hosts, host, "HostName");
                if (!hostName.isEmpty() && !hostName.equalsIgnoreCase(name)) {
                    continue;
                }
                String cluster = text(hosts, host, "ClusterHostID");
                boolean active = false;
                for (ObjectNode reservation : reservations.rows.find(null)) {
                    String reserved = text(reservations, reservation, "HostID");
                    active |= (id.equalsIgnoreCase(reserved) || reserved != null && reserved.equalsIgnoreCase(cluster))
                            && Boolean.TRUE.equals(value(reservations, reservation, "Enabled"));
                }
                if (!active) {
                    names.append("<string>").append(escape(name)).append("</string>\n");
                    if (!dryRun) {
                        hosts.rows.remove(id);
                    }
                }
            }
        }
        names.append("</ArrayOfString>");
        String answer = "<RemoveInactiveHostsResponse>" + escape(names.toString()) + "</RemoveInactiveHostsResponse>";
        return new Response(200, answer.getBytes(StandardCharsets.UTF_8), "application/xml;charset=utf-8");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- requests, handed to odata4j's resource classes ----

    /** A map of names to lists of values, names in any case. */
    private static class Multimap extends TreeMap<String, List<String>> implements MultivaluedMap<String, String> {
        private static final long serialVersionUID = 1L;

        Multimap() {
            super(String.CASE_INSENSITIVE_ORDER);
        }

        @Override
        public void putSingle(String key, String value) {
            put(key, new ArrayList<String>(Arrays.asList(value)));
        }

        @Override
        public void add(String key, String value) {
            if (!containsKey(key)) {
                put(key, new ArrayList<String>());
            }
            get(key).add(value);
        }

        @Override
        public String getFirst(String key) {
            List<String> values = get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }

    private Response handle(Request request) throws Exception {
        String rest = request.param(0) == null ? "" : request.param(0).substring(1);
        Map<String, String> path = new HashMap<String, String>();
        Object resource;
        String method;
        Matcher matcher;
        String verb = request.method;
        if (rest.isEmpty()) {
            resource = new ServiceDocumentResource();
            method = "getServiceDocument";
        } else if (rest.equals("$metadata")) {
            resource = new MetadataResource();
            method = "getMetadata";
        } else if ((matcher = ENTITIES.matcher(rest)).matches()) {
            path.put("entitySetName", matcher.group(1));
            resource = new EntitiesRequestResource();
            method = "GET".equals(verb) ? "getEntities" : "createEntity";
        } else if ((matcher = ENTITY.matcher(rest)).matches()) {
            path.put("entitySetName", matcher.group(1));
            path.put("id", matcher.group(2));
            resource = new EntityRequestResource();
            if ("MERGE".equals(verb)) {
                // as if tunnelled through POST (see headers)
                verb = "POST";
            }
            method = "GET".equals(verb) ? "getEntity" : "PUT".equals(verb) ? "updateEntity"
                    : "DELETE".equals(verb) ? "deleteEntity" : "mergeEntity";
        } else if ((matcher = NAVIGATION.matcher(rest)).matches() && "GET".equals(verb)) {
            path.put("entitySetName", matcher.group(1));
            path.put("id", matcher.group(2));
            path.put("navProp", matcher.group(3));
            resource = new PropertyRequestResource();
            method = "getNavProperty";
        } else {
            return error(request, new NotFoundException("No resource at " + request.path));
        }
        try {
            return answer(invoke(resource, method, verb, path, request));
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (!(cause instanceof ODataProducerException)) {
                cause.printStackTrace();
                cause = new ServerErrorException(String.valueOf(cause), cause);
            }
            return error(request, (ODataProducerException) cause);
        }
    }

    /** Calls the resource's method for the verb with its parameters filled as JAX-RS would fill them. */
    private javax.ws.rs.core.Response invoke(Object resource, String name, String verb, Map<String, String> path,
            Request request) throws Exception {
        for (Method method : resource.getClass().getMethods()) {
            if (!method.getName().equals(name) || !answers(method, verb)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Annotation[][] annotations = method.getParameterAnnotations();
            Object[] arguments = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                arguments[i] = argument(types[i], annotations[i], path, request);
            }
            return (javax.ws.rs.core.Response) method.invoke(resource, arguments);
        }
        throw new IllegalStateException("No " + verb + " " + name + " in " + resource.getClass());
    }

    private static boolean answers(Method method, String verb) {
        boolean annotated = false;
        for (Annotation annotation : method.getAnnotations()) {
            Class<? extends Annotation> type = annotation.annotationType();
            if (type == GET.class || type == POST.class || type == PUT.class || type == DELETE.class) {
                annotated = true;
                if (type.getSimpleName().equals(verb)) {
                    return true;
                }
            }
        }
        // sub-resource methods carry no verb of their own
        return !annotated;
    }

    private Object argument(Class<?> type, Annotation[] annotations, Map<String, String> path, Request request) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof PathParam) {
                return path.get(((PathParam) annotation).value());
            } else if (annotation instanceof QueryParam) {
                return request.query.get(((QueryParam) annotation).value());
            } else if (annotation instanceof Context) {
                if (type == HttpHeaders.class) {
                    return headers(request);
                } else if (type == UriInfo.class) {
                    return uriInfo(request);
                } else if (type == ContextResolver.class) {
                    return (ContextResolver<ODataProducer>) producerType -> this;
                }
                return null;
            }
        }
        if (type == String.class) {
            return StubServer.text(request.body);
        }
        return new ByteArrayInputStream(request.body);
    }

    private static HttpHeaders headers(Request request) {
        Multimap headers = new Multimap();
        for (Map.Entry<String, List<String>> header : request.exchange.getRequestHeaders().entrySet()) {
            for (String value : header.getValue()) {
                headers.add(header.getKey(), value);
            }
        }
        if ("MERGE".equals(request.method)) {
            headers.putSingle("X-HTTP-Method", "MERGE");
        }
        return (HttpHeaders) Proxy.newProxyInstance(OData.class.getClassLoader(), new Class<?>[] { HttpHeaders.class },
                (proxy, method, arguments) -> {
                    switch (method.getName()) {
                    case "getRequestHeaders":
                        return headers;
                    case "getRequestHeader":
                        return headers.get(arguments[0]);
                    case "getMediaType":
                        return headers.getFirst("Content-Type") == null ? null : MediaType.valueOf(headers.getFirst("Content-Type"));
                    case "getAcceptableMediaTypes":
                        List<MediaType> types = new ArrayList<MediaType>();
                        if (headers.getFirst("Accept") != null) {
                            for (String type : headers.getFirst("Accept").split(",")) {
                                types.add(MediaType.valueOf(type.trim()));
                            }
                        }
                        return types;
                    default:
                        return null;
                    }
                });
    }

    private static UriInfo uriInfo(Request request) {
        String base = request.base() + SERVICE + "/";
        String path = request.param(0) == null ? "" : request.param(0).substring(1);
        Multimap query = new Multimap();
        for (Map.Entry<String, String> parameter : request.query.entrySet()) {
            query.add(parameter.getKey(), parameter.getValue());
        }
        return (UriInfo) Proxy.newProxyInstance(OData.class.getClassLoader(), new Class<?>[] { UriInfo.class },
                (proxy, method, arguments) -> {
                    switch (method.getName()) {
                    case "getBaseUri":
                        return URI.create(base);
                    case "getPath":
                        return path;
                    case "getQueryParameters":
                        return query;
                    case "getRequestUri":
                    case "getAbsolutePath":
                        return URI.create(base + path.replace("'", "%27").replace(" ", "%20"));
                    default:
                        return null;
                    }
                });
    }

    private static Response answer(javax.ws.rs.core.Response answer) {
        Object entity = answer.getEntity();
        Response response = entity == null ? Response.empty(answer.getStatus())
                : new Response(answer.getStatus(), entity instanceof byte[] ? (byte[]) entity
                        : entity.toString().getBytes(StandardCharsets.UTF_8), contentTypeOf(answer));
        for (Map.Entry<String, List<Object>> header : answer.getMetadata().entrySet()) {
            if (!header.getKey().equalsIgnoreCase("Content-Type") && !header.getValue().isEmpty()) {
                response.headers.put(header.getKey(), String.valueOf(header.getValue().get(0)));
            }
        }
        return response;
    }

    private static String contentTypeOf(javax.ws.rs.core.Response answer) {
        Object type = answer.getMetadata().getFirst("Content-Type");
        return type == null ? "application/xml;charset=utf-8" : type.toString();
    }

    /** The error as odata4j writes it in Atom (and its client reads it back). */
    private Response error(Request request, ODataProducerException exception) {
        FormatWriter<ErrorResponse> writer = FormatWriterFactory.getFormatWriter(ErrorResponse.class, null, "ATOM", null);
        StringWriter body = new StringWriter();
        writer.write(uriInfo(request), body, Responses.error(exception.getOError()));
        return new Response(exception.getHttpStatus().getStatusCode(), body.toString().getBytes(StandardCharsets.UTF_8),
                writer.getContentType());
    }
}
