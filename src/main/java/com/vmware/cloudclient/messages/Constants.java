/*
 * Holds string keys for user-facing CLI text as public static final fields, grouped by area: login
 * and session, REST response formatting, vRA entities such as reservations, catalogs, entitlements
 * and blueprints, content import and export, SRM, VCO and certificate handling. There are no
 * methods and no mutable state, so callers only read these names. Most values are lower-case
 * dotted paths such as "vra.catalog.empty" rather than message text. A few are bare words such as
 * "error", "success" or "computeResource", or a Java system property name. Because every field is
 * a constant initialised with a literal, the compiler copies the value into each class that reads
 * it.
 */
package com.vmware.cloudclient.messages;

/**
 * Declares no fields other than constants and no constructor, so it keeps no state and the fields
 * are reached through the class name. Since each value is a compile-time constant, a class that
 * reads one holds a copy of the string. Editing a value here reaches that class only after it is
 * recompiled as well.
 */
public class Constants {

	/* Java system properties constants */
	public static final String JAVA_VERSION                 = "java.version";
	
    /* Output message prefixes */
    public static final String ERROR_PREFIX                 = "error";
    /**
     * The two prefixes are single lower-case words with no dot. That makes them a different shape
     * from the dotted keys below, so code that splits keys on dots would treat each as a single
     * segment.
     */
    public static final String WARNING_PREFIX 				= "warning";
    
    /**
     * These two keys have no area prefix, unlike the "vra." keys further down. The string text,
     * not the field name, is what any lookup matches, so renaming a field keeps lookups working
     * while editing the string changes which entry is found.
     */
    public static final String NO_IAAS_FOUND                = "no.iaas.found";
    public static final String INCOMPATIBLE_PARAMETERS      = "incompatible.parameters";
    /**
     * The value is a single camelCase word rather than a dotted path, which marks it as a field
     * identifier and not a message key. It is compared as written, including the capital R,
     * because Java string comparison is case-sensitive.
     */
    public static final String COMPUTE_RESOURCE_FIELD_ID    = "computeResource";
    
    /* These properties define the error messages displayed to the CLI user. */
    public static final String MESSAGE_LOGINFAILURE                 = "login.failure";
    /**
     * The success and failure keys read "login.success" and "login.failure" with no area prefix.
     * They are separate from the "vra.login.*" and "vco.login.failed" keys further down, so
     * picking among them decides which text is shown.
     */
    public static final String MESSAGE_LOGINSUCCESS                 = "login.success";
    public static final String MESSAGE_NOTAUTHENTICATED             = "not.authenticated";
    public static final String MESSAGE_IAASNOTAUTHENTICATED         = "iaas.not.authenticated";
    /**
     * Both values sit outside any area prefix, as "http.forbidden" and "rest.exception". Their
     * names suggest failures at the transport level rather than in a particular entity command.
     */
    public static final String HTTP_FORBIDDEN                    	= "http.forbidden";
    public static final String REST_EXCEPTION                    	= "rest.exception";
    
    /* Rest client error messages */
    public static final String RESPONSE_FORMAT_EXCEPTION               		= "responseFormat.error";
    /**
     * These share the "responseFormat." prefix, whose first segment is camelCase. Lookups must
     * keep that capital F exactly, since Java string and property-key matching is case-sensitive.
     */
    public static final String RESPONSE_FORMAT_EMPTY_RESPONSE               = "responseFormat.emptyresponse";
    public static final String RESPONSE_FORMAT_NO_COLUMNS                   = "responseFormat.nocolumns";
    public static final String RESPONSE_FORMAT_BAD_NESTED_COLLECTION        = "responseFormat.badNestedCollection";
    /**
     * "generic.error" has no area prefix and no detail segment, unlike the specific keys that
     * follow.
     */
    public static final String GENERIC_ERROR         = "generic.error";
    /**
     * The encryption, decryption and file-read keys all fall under "vra.". They are distinct from
     * FILE_ENCRYPTION_SUCCESS and FILE_ENCRYPTION_FAILURE in the cloudclient block, which use a
     * different prefix.
     */
    public static final String VRA_DECRYPTION_ERROR                        	= "vra.decryption.error";
    public static final String VRA_ENCRYPTION_ERROR                        	= "vra.encryption.error";
    public static final String VRA_FILE_READ_FAILED                        	= "vra.file.read.failed";
    public static final String VRA_IAAS_SERVER_UNAVAILABLE                 	= "vra.iaas.server.unavaiable";;
    public static final String VRA_NO_DATA_FOUND                       		= "vra.no.data.found";
    /**
     * The pair differs in meaning: one key is for a command given neither an id nor a name, the
     * other for an id or name that was given but does not resolve. Choosing the wrong one changes
     * the message the user sees.
     */
    public static final String VRA_REQUIRES_ENTITY_ID_OR_NAME               = "vra.requires.entity.id.or.name";
    public static final String VRA_ID_OR_NAME_INVALID                       = "vra.id.or.name.invalid";
    public static final String VRA_OBJECT_NOT_FOUND                       	= "vra.object.not.found";
    public static final String VRA_SERVICE_NOT_FOUND                        = "vra.service.not.found";
    public static final String VRA_SERVICES_UNAVAILABLE                     = "vra.services.unavailable";
    public static final String VRA_VM_NOT_FOUND                             = "vra.vm.not.found";
    public static final String VRA_RESERVATION_NOT_FOUND					= "vra.reservation.not.found";
    public static final String VRA_PROVISIONING_GROUP_NOT_FOUND		        = "vra.provisioning.group.not.found";
    public static final String VRA_HOST_RESERVATION_DOES_NOT_EXIST          = "vra.host.reservation.does.not.exist";
    public static final String VRA_INVALID_VM_TEMPLATE_ID                   = "vra.invalid.vm.template.id";
    public static final String VRA_NO_TEMPLATES_FOUND                       = "vra.no.templates.found";
    /**
     * From here through VRA_INVALID_PROPERTY, the keys describe rejected input: a null client, a
     * missing property, bad HTTP data, or a unit, date, number or boolean in the wrong format.
     * Each is a separate entry, so a new format check needs its own key.
     */
    public static final String VRA_CLIENT_IS_NULL							= "vra.client.is.null";
    public static final String VRA_REQUIRED_PROPERTY_MISSING				= "vra.required.property.missing";
    public static final String VRA_INVALID_HTTPDATA							= "vra.invalid.httpdata";
    public static final String VRA_INVALID_UNIT								= "vra.invalid.unit";
    public static final String VRA_INVALID_DATE_FORMAT						= "vra.invalid.date.format";
    public static final String VRA_INVALID_NUMBER_FORMAT					= "vra.invalid.number.format";
    public static final String VRA_INVALID_BOOLEAN_FORMAT					= "vra.invalid.boolean.format";
    public static final String VRA_INVALID_PROPERTY							= "vra.invalid.property";
    public static final String VRA_IDENTITYSTORE_NULL						= "vra.identitystore.null";
    public static final String VRA_UNEXPECTED_EXCEPTION						= "vra.unexpected.exception";
    /**
     * The endpoint, machine and action keys are "not found" cases for lookups. The two
     * "no.*.to.list" keys are for a list that comes back empty, which is a different case from a
     * single missing object.
     */
    public static final String VRA_ENDPOINT_NOT_FOUND						= "vra.endpoint.not.found";
    public static final String VRA_MACHINE_NOT_FOUND						= "vra.machine.not.found";
    public static final String VRA_NO_VMS_TO_LIST							= "vra.no.vms.to.list";
    public static final String VRA_NO_ACTIONS_TO_LIST						= "vra.no.actions.to.list";
    public static final String VRA_ACTION_NOT_FOUND							= "vra.action.not.found";
    public static final String VRA_NO_TENANTS_TO_LIST                       = "vra.no.tenants.to.list";
    /**
     * The reservation id and reservation type id keys are separate entries. A command that needs
     * both can report each one missing on its own.
     */
    public static final String VRA_REQUIRES_RESERVATION_ID         					= "vra.requires.reservation.id";
    public static final String VRA_REQUIRES_RESERVATION_TYPE_ID         					= "vra.requires.reservation.type.id";
    public static final String VRA_COMPUTE_RESOURCE_ID_NOT_ASSOCIATED_WITH_RESERVATION_TYPE = "vra.compute.resource.id.not.associated.with.reservation.type";
    /**
     * The field-type keys name a field whose primitive type is not recognised and a field type a
     * command cannot handle. Both are separate from VRA_INVALID_RESERVATION_SCHEMA_FIELD_HIERARCHY
     * further down.
     */
    public static final String VRA_UNRECOGNIZED_PRIMITIVE_DATA_TYPE_FOR_FIELD ="vra.unrecognized.primitive.data.type.for.field";
    public static final String VRA_COMMAND_DOES_NOT_SUPPORT_FIELD_TYPE		="vra.command.does.not.support.field.type";
    public static final String VRA_RESERVATION_TYPE_NOT_FOUND 			="vra.reservation.type.not.found";
    /**
     * Create-from-file, create, update and delete each get their own reservation failure key. The
     * same create, update and delete pattern repeats for reservation policies a few lines below.
     */
    public static final String VRA_FAILED_TO_CREATE_RESERVATION_INSTANCE_FROM_FILE 			="vra.failed.to.create.reservation.instance.from.file";
    public static final String VRA_FAILED_TO_CREATE_RESERVATION 			="vra.failed.to.create.reservation";
    public static final String VRA_FAILED_TO_UPDATE_RESERVATION 			="vra.failed.to.update.reservation";
    public static final String VRA_FAILED_TO_DELETE_RESERVATION 			="vra.failed.to.delete.reservation";
    public static final String VRA_INVALID_BUSINESS_GROUP_ID 				= "vra.invalid.business.group.id";
    public static final String VRA_INVALID_RESERVATION_SCHEMA_FIELD_HIERARCHY 	="vra.invalid.reservation.schema.field.hierarchy";
    /**
     * These keys cover dependency values: a value that cannot be parsed, and a set of dependencies
     * where some have no value. The two permissible-values keys cover a field with none found and
     * a primitive field for which such values are not supported.
     */
    public static final String VRA_UNABLE_TO_PARSE_DEPENDENCY_VALUE 			="vra.unable.to.parse.dependency.value";
    public static final String VRA_NOT_ALL_DEPENDENCIES_ARE_PROVIDED_WITH_VALUES ="vra.not.all.dependencies.are.provided.with.values";
    public static final String VRA_NO_PERMISSIBLE_VALUES_FOUND_FOR_FIELD ="vra.no.permissible.values.found.for.field";
    public static final String VRA_PERMISSIBLE_VALUES_FOR_PRIMITIVE_FIELDS_ARE_NOTE_SUPPORTED="vra.permissible.values.for.primitive.fields.are.not.supported";
    /**
     * VRA_INVALID_GUID_MSG maps to "vra.invalid.guid", which differs from VRA_IAAS_INVALID_GUID
     * further down ("vra.iaas.invalid.guid"). The field names look alike, but they select
     * different entries.
     */
    public static final String VRA_INVALID_GUID_MSG = "vra.invalid.guid";
    /**
     * The version keys separate a general failure, a null server URL, and a command that could not
     * be run. VRA_COMMAND_NOT_SUPPORTED_IN_YOUR_VRA_VERSION is for a version that was read
     * successfully but is too old or too new for the command.
     */
    public static final String VRA_VERSION_GET_ERROR = "vra.version.get.error";
    public static final String VRA_VERSION_GET_SERVER_URL_NULL = "vra.version.get.server.url.null";
    public static final String VRA_VERSION_GET_ERROR_UNABLE_TO_RUN_COMMAND = "vra.version.get.error.unable.to.run.command";
    public static final String VRA_UNABLE_TO_PROCESS_REQUEST = "vra.unable.to.process.request";
    public static final String VRA_COMMAND_NOT_SUPPORTED_IN_YOUR_VRA_VERSION = "vra.command.not.supported.in.your.vra.version";
    public static final String VRA_FAILED_TO_CREATE_RESERVATION_POLICY 			="vra.failed.to.create.reservation.policy";
    public static final String VRA_FAILED_TO_UPDATE_RESERVATION_POLICY 			="vra.failed.to.update.reservation.policy";
    public static final String VRA_FAILED_TO_DELETE_RESERVATION_POLICY 			="vra.failed.to.delete.reservation.policy";
    
    /* Cloudclient messages */
    public static final String CLOUDCLIENT_PROPERTIES_FILE_CREATION_SUCCESS = "cloudclient.properties.file.success";
    /**
     * The cloudclient keys use the "cloudclient." prefix only for the properties-file pair. The
     * password prompt and file-encryption keys have no prefix at all.
     */
    public static final String CLOUDCLIENT_PROPERTIES_FILE_CREATION_FAILURE = "cloudclient.properties.file.failure";
    public static final String ENTER_PASSWORD_PROMPT = "enter.password.prompt";
    public static final String FILE_ENCRYPTION_SUCCESS = "file.encryption.success";
    public static final String FILE_ENCRYPTION_FAILURE = "file.encryption.failure";
    
    /* Command specific messages */
    public static final String VRA_REGISTER_MACHINE_SUCCESS = "vra.register.machine.success";
    
    /* SRM specific messages */
    public static final String SRM_PROTECTED_VMS_REGISTER_FAIL = "srm.protected.vms.register.fail";
    /**
     * The SRM keys begin with "srm.". The field name SRM_TEST_CONNECTION_FAIL ends in FAIL while
     * its key ends in "failed", so the key has to be read from the value.
     */
    public static final String SRM_TEST_CONNECTION_FAIL = "srm.test.connection.failed";
    public static final String SRM_DATACOLLECTION_PERSIST_TIMEOUT = "srm.datacollection.persist.timeout";
    
    /* VCO specific messages */
    public static final String VCO_LOGIN_FAILED = "vco.login.failed";
    /**
     * VCO_REQUEST_FILE_WRITTEN breaks the pattern of the keys around it by putting "success."
     * before a camelCase segment. Its exact case matters for matching.
     */
    public static final String VCO_INVALID_FORMAT = "vco.invalid.format";
    public static final String VCO_INPUT_PARAMETER_REQUIRES_TYPE = "vco.input.paramater.requires.type";
    public static final String VCO_INPUT_VALID_VALUES = "vco.input.valid.values";
    public static final String VCO_INPUT_PARAMETER_NOT_REQUIRED = "vco.input.parameter.not.required";
    public static final String VCO_REQUEST_FILE_WRITTEN = "vco.success.requestFileWritten";

    /**
     * The approval-policy keys cover an empty list, a missing policy, a policy still tied to
     * entitlements, and removing a policy from an entitlement.
     * VRA_MULTIPLE_APPROVAL_POLICIES_FOUND, further down, adds the ambiguous-name case.
     */
    public static final String VRA_APPROVALPOLICY_LIST_EMPTY                    = "vra.approvalpolicy.list.empty";
    public static final String VRA_APPROVALPOLICY_NOT_FOUND                     = "vra.approvalpolicy.not.found";
    public static final String VRA_APPROVALPOLICY_ASSOCIATED_WITH_ENTITLEMENTS  = "vra.approvalpolicy.associated.with.entitlements";
    public static final String VRA_APPROVALPOLICY_REMOVAL_FROM_ENTITLEMENT           = "vra.approvalpolicy.removal.from.entitlement";
    public static final String VRA_BUSINESSGROUP_LIST_ERROR = "vra.businessgroup.list.error";
    public static final String VRA_BUSINESSGROUP_DETAIL_ERROR = "vra.businessgroup.detail.error";
    public static final String VRA_ENDPOINT_DETAIL_ERROR = "vra.endpoint.detail.error";
    public static final String VRA_ENDPOINT_UPDATE_ERROR = "vra.endpoint.update.error";
    /**
     * The catalog keys keep apart an unsupported list, a failed list, an empty catalog, a missing
     * detail and a missing item. The service-side error is its own key as well.
     */
    public static final String VRA_BLUEPRINT_NOT_FOUND_ERROR    = "vra.blueprint.not.found.error";
    public static final String VRA_CATALOG_REQUEST_SUBMIT_ERROR    = "vra.catalog.request.submit.error";
    public static final String VRA_CATALOG_LIST_UNSUPPORTED = "vra.catalog.list.unsupported";
    public static final String VRA_CATALOG_LIST_ERROR = "vra.catalog.list.error";
    public static final String VRA_CATALOG_DETAIL_NOT_FOUND = "vra.catalog.detail.not.found";
    public static final String VRA_CATALOG_ITEM_NOT_FOUND = "vra.catalog.item.not.found";
    public static final String VRA_CATALOG_DETAIL_ERROR = "vra.catalog.detail.error";
    public static final String VRA_CATALOG_EMPTY = "vra.catalog.empty";
    public static final String VRA_CATALOGITEM_SERVICE_ERROR = "vra.catalogitem.service.error";
    public static final String VRA_COMPONENTREGISTRY_LIST_ERROR = "vra.componentregistry.list.error";
    public static final String VRA_COMPUTERESOURCES_TYPE_UNSUPPORTED = "vra.computeresources.type.unsupported";
    /**
     * The inactive compute-resource keys read like a prompt sequence: a warning and its response,
     * cancel, instructions and their response, the hosts to remove and their prompt, then
     * completion. Their keys use the singular "computeresource" while the field names say
     * COMPUTERESOURCES.
     */
    public static final String VRA_COMPUTERESOURCES_INACTIVE_WARNING_RESPONSE = "vra.computeresource.inactive.warning.response";
	public static final String VRA_COMPUTERESOURCES_INACTIVE_WARNING_CANCEL = "vra.computeresource.inactive.cancel";
	public static final String VRA_COMPUTERESOURCES_INACTIVE_INSTRUCTIONS = "vra.computeresource.inactive.instructions";
	public static final String VRA_COMPUTERESOURCES_INACTIVE_INSTRUCTIONS_RESPONSE = "vra.computeresource.inactive.instructions.response";
	public static final String VRA_COMPUTERESOURCES_INACTIVE_HOSTS_TO_REMOVE = "vra.computeresource.inactive.hostsToRemove";
	public static final String VRA_COMPUTERESOURCES_INACTIVE_HOSTS_TO_REMOVE_PROMPT = "vra.computeresource.inactive.hostsToRemove.prompt";
	public static final String VRA_COMPUTERESOURCES_INACTIVE_COMPLETE = "vra.computeresource.inactive.complete";
    /**
     * The key "vra.endpoint.remove.inactive" is much shorter than the field name. It is the value,
     * not the name, that selects the message.
     */
    public static final String VRA_ENDPOINT_REMOVE_FAILED_DUE_TO_INACTIVE_HOSTS = "vra.endpoint.remove.inactive";
    public static final String VRA_FABRICGROUP_LIST_ERROR = "vra.fabricgroup.list.error";
    /**
     * The IaaS keys from here down split failures by what was being fetched: VM, VM properties, VM
     * entity, storage id, host reservation, entity, host, host-to-storage object and owner name.
     * Each failure can then name its own object.
     */
    public static final String VRA_IAAS_INVALID_URI                       = "vra.iaas.uri.invalid";
    public static final String VRA_IAAS_INVALID_GUID                      = "vra.iaas.invalid.guid";
    public static final String VRA_IAAS_ERROR_GETTING_VM                  = "vra.iaas.error.getting.vm";
    public static final String VRA_IAAS_ERROR_GETTING_VMPROPS             = "vra.iaas.error.getting.vmprops";
	public static final String VRA_IAAS_ERROR_GETTING_VMENTITY            = "vra.iaas.error.getting.vmentity";
	public static final String VRA_IAAS_ERROR_GETTING_STORAGE_ID            = "vra.iaas.error.getting.storage.id";
    public static final String VRA_IAAS_ERROR_GETTING_HOST_RESERVATION    = "vra.iaas.error.getting.host.reservation";
    public static final String VRA_IAAS_ERROR_GETTING_ENTITY              = "vra.iaas.error.getting.entity";
    public static final String VRA_IAAS_ERROR_GETTING_HOST                = "vra.iaas.error.getting.host";
    public static final String VRA_IAAS_ERROR_GETTING_HOST_TO_STORAGE_OBJECT = "vra.iaas.error.getting.host.to.storage.object";
    public static final String VRA_IAAS_ERROR_GETTING_OWNER_NAME         = "vra.iaas.error.getting.owner.name";
    /**
     * Data collection, finding an endpoint, and unregistering machines get separate keys. The
     * unregister one names a success rather than a failure.
     */
    public static final String VRA_IAAS_FAILED_DATA_COLLECTION            = "vra.iaas.failed.data.collection";
    public static final String VRA_IAAS_FAILED_TO_FIND_ENDPOINT           = "vra.iaas.failed.to.find.endpoint";
    public static final String VRA_IAAS_MACHINES_UNREGISTER_SUCCESS       = "vra.iaas.machines.unregister.success";
    public static final String VRA_COMPUTERESOURCE_GET_ERROR = "vra.computeresource.get.error";
    /**
     * The two credential keys cover a name that already exists and an id that is not found.
     * VRA_ENDPOINT_CREDENTIAL_DOES_NOT_EXIST, a few lines below, is a separate key for the case
     * where an endpoint refers to a credential.
     */
    public static final String VRA_CREDENTIAL_ALREADY_EXISTS = "vra.credential.already.exists";
	public static final String VRA_CREDENTIAL_ID_DOES_NOT_EXIST = "vra.credential.id.does.not.exist";
    public static final String VRA_EMAILSERVER_NOT_FOUND                        = "vra.emailserver.not.found";
    public static final String VRA_EMAILSERVER_LIST_ERROR                       = "vra.emailserver.list.error";
    public static final String VRA_ENDPOINT_UNSUPPORTED_TYPE                    = "vra.endpoint.unsupported.type";
    public static final String VRA_ENDPOINT_CREDENTIAL_DOES_NOT_EXIST			= "vra.endpoint.credential.does.not.exist";
    /**
     * The entitlement keys cover listing, lookup, adding, updating, assigning principals and
     * listing actions, plus three operation checks: both name and id required, a type required,
     * and an invalid operation.
     */
    public static final String VRA_ENTITLEMENT_LIST_NOT_FOUND                   = "vra.entitlement.list.not.found";
    public static final String VRA_ENTITLEMENT_LIST_ERROR = "vra.entitlement.list.error";
    public static final String VRA_ENTITLEMENT_USERS_OR_GROUPS_REQUIRED        = "vra.entitlement.users.or.groups.required";
    public static final String VRA_ENTITLEMENT_NOT_FOUND                        = "vra.entitlement.not.found";
    public static final String VRA_ENTITLEMENT_PRINCIPAL_ASSIGN_ERROR           = "vra.entitlement.principal.assign.error";
    public static final String VRA_ENTITLEMENT_ADD_ERROR                        = "vra.entitlement.add.error";
    public static final String VRA_ENTITLEMENT_UPDATE_ERROR                     = "vra.entitlement.update.error";
    public static final String VRA_ENTITLEMENT_OPERATION_REQUIRES_NAME_AND_ID = "vra.entitlement.operation.requires.name.and.id";
    public static final String VRA_ENTITLEMENT_OPERATION_REQUIRES_TYPE = "vra.entitlement.operation.requires.type";
    public static final String VRA_ENTITLEMENT_OPERATION_INVALID = "vra.entitlement.operation.invalid";
    public static final String VRA_ENTITLEMENT_ACTION_LIST_ERROR               = "vra.entitlement.action.list.error";
    public static final String VRA_ENTITLEMENT_DETAIL_ERROR                     = "vra.entitlement.detail.error";
    public static final String VRA_INVALID_ENTITLEMENT_ID                       = "vra.invalid.entitlement.id";
    /**
     * The IaaS blueprint keys follow a create path: name or id required, already exists, multiple
     * found, build spec not defined, workflow required or invalid, creation failed and catalog not
     * found. Add and import for vSphere, and a blueprint with no disks, each have their own key.
     */
    public static final String VRA_IAAS_BLUEPRINT_LIST_ERROR                    = "vra.iaas.blueprint.list.error";
    public static final String VRA_IAAS_BLUEPRINT_DELETE_FAILED                 = "vra.iaas.blueprint.delete.failed";
    public static final String VRA_IAAS_BLUEPRINT_NAME_OR_ID_REQUIRED           = "vra.iaas.blueprint.name.or.id.required";
    public static final String VRA_IAAS_BLUEPRINT_ALREADY_EXISTS                = "vra.iaas.blueprint.already.exists";
    public static final String VRA_IAAS_BLUEPRINT_MULTIPLE_FOUND                = "vra.iaas.blueprint.multiple.found";
    public static final String VRA_IAAS_BLUEPRINT_BUILD_SPEC_NOT_DEFINED        = "vra.iaas.blueprint.build.spec.not.defined";
    public static final String VRA_IAAS_BLUEPRINT_WORKFLOW_REQUIRED             = "vra.iaas.blueprint.workflow.required";
    public static final String VRA_IAAS_BLUEPRINT_WORKFLOW_INVALID              = "vra.iaas.blueprint.workflow.invalid";
    public static final String VRA_IAAS_BLUEPRINT_CREATION_FAILED               = "vra.iaas.blueprint.creation.failed";
    public static final String VRA_IAAS_BLUEPRINT_CATALOG_NOT_FOUND             = "vra.iaas.blueprint.catalog.not.found";
    public static final String VRA_IAAS_BLUEPRINT_ADD_VSPHERE_ERROR             = "vra.iaas.blueprint.add.vsphere.error";
    public static final String VRA_IAAS_BLUEPRINT_IMPORT_VSPHERE_ERROR          = "vra.iaas.blueprint.import.vsphere.error";
    public static final String VRA_IAAS_BLUEPRINT_NO_DISKS_ERROR                = "vra.iaas.blueprint.no.disks.error";
    public static final String VRA_IAAS_PROVISIONING_WORKFLOWS_LIST_ERROR       = "vra.iaas.provisioning.workflows.list.error";
    public static final String VRA_IAAS_MACHINES_UNMANAGED_LIST_ERROR           = "vra.iaas.machines.unmanaged.list.error";
    /**
     * VRA_SESSION_INVALID maps to "session.invalid" with no "vra." prefix, although the field name
     * starts with VRA.
     */
    public static final String VRA_LOGIN_FAILED = "vra.login.failed";
    public static final String VRA_IAAS_LOGIN_FAILED = "vra.iaas.login.failed";
    public static final String VRA_LOGIN_SUCCESS = "vra.login.success";
    public static final String VRA_SESSION_INVALID = "session.invalid";
    public static final String VRA_LOGIN_INVALID_IAAS_RESPONSE  = "vra.login.invalid.iaas.response";
    public static final String VRA_LOGIN_AUTH_METHOD_UNSUPPORTED  = "vra.login.auth.method.unsupported";
    public static final String VRA_LOG_RECENT_EVENTS_FAILED = "vra.log.recent.events.failed";
    public static final String VRA_REQUEST_FAILED               = "vra.request.failed";
    /**
     * Pending pre-approval and waiting are separate request states with separate keys, kept apart
     * from the failure key just above.
     */
    public static final String VRA_REQUEST_PENDING_PRE_APPROVAL = "vra.request.pending.pre.approval";
    public static final String VRA_REQUEST_WAITING              = "vra.request.waiting";
    public static final String VRA_PROVISIONED_ITEM_LIST_FAILED = "vra.provisioned.item.list.failed";
    public static final String VRA_GET_VM_BY_ID_FAILED = "vra.get.vm.by.id.failed";
    public static final String VRA_PROVISIONED_ITEM_ACTION_LIST_ERROR = "vra.provisioned.item.action.list.error";
    public static final String VRA_REQUEST_LIST_ERROR = "vra.request.list.error";
    public static final String VRA_REQUEST_NOT_FOUND = "vra.request.not.found";
    public static final String VRA_REQUEST_DETAIL_ERROR = "vra.request.detail.error";
    public static final String VRA_SERVICE_LIST_ERROR                   = "vra.service.list.error";
    public static final String VRA_SERVICE_ADD_ERROR                    = "vra.service.add.error";
    public static final String VRA_LIST_ERROR = "vra.list.error";
    /**
     * The tenant and identity-store keys split not found, empty, and list errors.
     * VRA_IDENTITYSTORE_NULL, further up, is yet another case.
     */
    public static final String VRA_TENANT_NOT_FOUND = "vra.tenant.not.found";
    public static final String VRA_IDENTITYSTORE_EMPTY = "vra.identitystore.empty";
    public static final String VRA_IDENTITYSTORE_LIST_ERROR = "vra.identitystore.list.error";
    public static final String VRA_IDENTITYSTORE_NOT_FOUND = "vra.identitystore.not.found";
    public static final String VRA_TENANT_ADMIN_LIST_ERROR = "vra.tenant.admin.list.error";
    public static final String VRA_TENANT_ADMIN_UPDATE_ERROR = "vra.tenant.admin.update.error";
    /**
     * The pagination keys have three cases: page number and page size both invalid, only the
     * number, and only the size. Code that checks both values can report a combined error before
     * the single ones.
     */
    public static final String PAGINATION_INVALID_PAGE_NUMBER_AND_PAGE_SIZE_ERROR   = "cloudclient.invalid.page.number.and.page.size.error";
    public static final String PAGINATION_INVALID_PAGE_NUMBER_ERROR                 = "cloudclient.invalid.page.number.error";
    public static final String PAGINATION_INVALID_PAGE_SIZE_ERROR                   = "cloudclient.invalid.page.size.error";
    /**
     * This key and the session keys further down sit under "cloudclient.auth.".
     * VRA_SESSION_INCOMPATIBLE_ERROR also uses that prefix despite its VRA name.
     */
    public static final String CLOUDCLIENT_AUTH_SESSION_DELETE_ERROR = "cloudclient.auth.session.delete.error.msg";
	/**
	 * The field name says FILTERS, plural, while the key says "filter". The same singular-key
	 * pattern appears for VRA_MULTIPLE_SERVICES_FOUND and VRA_MULTIPLE_TENANTS_FOUND.
	 */
	public static final String VRA_MULTIPLE_FILTERS_NOT_SUPPORTED = "vra.multiple.filter.not.supported";
    public static final String VRA_ACTION_UNSUPPORTED = "vra.action.unsupported";
    public static final String VRA_TENANT_ROLE_PARAMS_REQUIRED = "vra.tenant.role.params.required";
    public static final String VRA_TENANT_ROLE_DEPRECATED_PARAMS = "vra.tenant.role.deprecated.params";
    public static final String VRA_MULTIPLE_SERVICES_FOUND = "vra.multiple.service.found";
	public static final String VRA_SERVICE_REMOVE_ERROR = "vra.service.remove.error";
    /**
     * The multi-machine blueprint keys cover listing, adding vSphere components, a workflow that
     * is missing, and parameter mismatch. VRA_MM_COMPONENTS_EXCEED_AVAILABLE_COUNT is for
     * requested components that outnumber those available.
     */
    public static final String VRA_IAAS_BLUEPRINT_MULTIMACHINE_LIST_ERROR = "vra.iaas.blueprint.multimachine.list.error";
    public static final String VRA_IAAS_BLUEPRINT_MULTIMACHINE_VSPHERE_ADD_ERROR = "vra.iaas.blueprint.multimachine.vsphere.add.error";
    public static final String VRA_WORKFLOW_NOT_FOUND = "vra.workflow.not.found";
    public static final String VRA_MULTIMACHINE_PARAMETER_MISMATCH = "vra.multimachine.parameter.mismatch";
    public static final String VRA_NO_BLUEPRINTS_FOUND = "vra.no.blueprints.found";
    public static final String VRA_INVALID_MULTIMACHINE = "vra.invalid.multimachine";
    public static final String VRA_MM_COMPONENTS_EXCEED_AVAILABLE_COUNT = "vra.mm.components.exceed.available.count";
    public static final String VRA_BLUEPRINT_DELETE_FAILED = "vra.blueprint.delete.failed";
    public static final String VRA_IAAS_NETWORK_PROFILE_LIST_ERROR = "vra.iaas.network.profile.list.error";
    public static final String VRA_IAAS_NETWORK_PROFILE_NOT_FOUND_ERROR = "vra.iaas.network.profile.not.found.error";
    public static final String VRA_TENANT_ADMIN_NOT_FOUND = "vra.tenant.admin.not.found";
    public static final String VRA_BUILDPROFILE_NOT_FOUND_ERROR = "vra.buildprofile.not.found.error";
    /**
     * The ASD keys cover a file that is not a zip, an export failure, an import success, a zip
     * read error and a missing item.
     */
    public static final String VRA_ASD_FILE_NOT_ZIP = "vra.asd.file.not.zip";
    public static final String VRA_ASD_EXPORT_FAILED = "vra.asd.export.failed";
    public static final String VRA_ASD_IMPORT_SUCCESS = "vra.asd.import.success";
    public static final String VRA_ASD_ZIP_READ_ERROR = "vra.asd.zip.file.read.error";
    public static final String VRA_ASD_ITEM_NOT_FOUND = "vra.asd.item.not.found";
    public static final String VRA_SESSION_INCOMPATIBLE_ERROR = "cloudclient.auth.session.incompatible.error";
    public static final String SESSION_NOT_AVAILABLE_MSG_KEY  = "cloudclient.auth.session.not.available";
    public static final String SESSION_DELETE_SUCCESS_MSG_KEY = "cloudclient.auth.session.delete.success";
    public static final String VRA_MULTIPLE_TENANTS_FOUND = "vra.multiple.tenant.error";
    public static final String VRA_CONVERTER_OBJECT_NOT_FOUND = "vra.converter.object.not.found";
    public static final String AUTO_COMPLETION_ABORT_COMMAND = "auto.completion.abort.command";
    public static final String VRA_EMPTY_PARAMETERS = "vra.empty.parameters";
    /**
     * An empty reservation id and a reservation id that is not found are separate keys, so an
     * empty value is reported differently from a wrong one.
     */
    public static final String VRA_RESERVATION_ID_CANNOT_BE_EMPTY = "vra.reservation.id.cannot.be.empty";
    public static final String VRA_HOST_STORAGE_UNRESOLVED = "vra.host.storage.unresolved";
    public static final String VRA_RESERVATION_ID_NOT_FOUND = "vra.reservation.id.not.found";
    public static final String VRA_ERROR_GETTING_RESERVATION = "vra.error.getting.reservation";
    public static final String VRA_PROVISIONED_ITEM_NAME_NOT_FOUND = "vra.provisioned.item.name.not.found";
    public static final String VRA_IAAS_ERROR_GETTING_RESERVATION_BY_NAME = "vra.iaas.error.getting.reservation.by.name";
    public static final String VRA_NO_RESERVATIONS_FOUND = "vra.no.reservations.found";
    public static final String VRA_ERROR_GETTING_STORAGE = "vra.error.getting.storage";
    public static final String VRA_PROVISIONED_ITEM_NOT_PRESENT = "vra.provisioned.item.not.present";
    public static final String VRA_MULTIPLE_CONVERTER_OBJECT_FOUND = "vra.multiple.converter.object.found";
    /**
     * The three "cafe.form.field." keys use camelCase final segments ("typeInvalid", "readOnly",
     * "required"), which must match exactly.
     */
    public static final String CAFE_FIELD_TYPE_INVALID = "cafe.form.field.typeInvalid";
    public static final String VRA_MULTIPLE_APPROVAL_POLICIES_FOUND = "vra.multiple.approval.policy.found";
    public static final String CAFE_FIELD_READONLY = "cafe.form.field.readOnly";
    public static final String CAFE_FIELD_REQUIRED = "cafe.form.field.required";
    
    /* Statuses */
    public static final String SUCCESS = "success";
    /**
     * SUCCESS and FAILED are bare words, but WARNING maps to the dotted "vra.operation.warning".
     * The three statuses therefore do not share one form.
     */
    public static final String FAILED = "failed";
    public static final String WARNING = "vra.operation.warning";
    
    /**
     * The names EXPORT and IMPORT are short, but their values are the full "vra.content.export"
     * and "vra.content.import" keys.
     */
    public static final String EXPORT = "vra.content.export";
    public static final String IMPORT = "vra.content.import";
    public static final String VRA_REQUIRES_CONTENT_ID = "vra.requires.content.id";
    public static final String VRA_REQUIRES_PACKAGE_ID = "vra.requires.package.id";

    /**
     * The package keys cover failed create, delete, export and validate, success for create,
     * update, add-content and remove-content, and an unexpected command.
     */
    public static final String VRA_FAILED_TO_CREATE_PACKAGE = "vra.failed.to.create.package";
    public static final String VRA_FAILED_TO_DELETE_PACKAGE = "vra.failed.to.delete.package";
    public static final String VRA_FAILED_TO_EXPORT_PACKAGE = "vra.failed.to.export.package";
    public static final String VRA_FAILED_TO_VALIDATE_PACKAGE = "vra.failed.to.validate.package";
    public static final String VRA_PACKAGE_CREATION_SUCCESS = "vra.package.creation.success";
    public static final String VRA_PACKAGE_UPDATE_SUCCESS = "vra.package.update.success";
    public static final String VRA_PACKAGE_ADDCONTENT_SUCCESS = "vra.package.addcontent.success";
    public static final String VRA_PACKAGE_REMOVECONTENT_SUCCESS = "vra.package.removecontent.success";
    public static final String VRA_PACKAGE_UNEXPECTEDCOMMAND = "vra.package.unexpectedcommand";

    /**
     * These keys mix case inside segments, as in "multipleFound", "NotFound" and
     * "contentid.notfound". Each must be written exactly, since key matching is case-sensitive.
     */
    public static final String VRA_FAILED_TO_EXPORT_MULTIPLEFOUND = "vra.failed.to.export.multipleFound";
    public static final String VRA_FAILED_TO_EXPORT_CONTENT_NOTFOUND = "vra.failed.to.export.content.NotFound";
    public static final String VRA_FAILED_TO_EXPORT_CONTENT_MISMATCH = "vra.failed.to.export.content.mismatch";
    public static final String VRA_FAILED_TO_EXPORT_CONTENT_PARAM_ERROR = "vra.failed.to.export.content.param.error";
    public static final String VRA_FAILED_TO_EXPORT_CONTENTID_NOTFOUND = "vra.failed.to.export.contentid.notfound";
    public static final String VRA_CONTENT_CREATED_AT_PATH = "vra.content.created.at.path";

    /**
     * The import keys cover a real import and a dry run separately: start, success, warning,
     * failure, partial import and its status, nothing imported, and the finished operation.
     */
    public static final String VRA_CONTENT_IMPORT_START = "vra.content.import.start";
    public static final String VRA_CONTENT_IMPORT_SUCESS = "vra.content.import.success";
    public static final String VRA_CONTENT_IMPORT_DRY_RUN_SUCCESS = "vra.content.import.dry.run.success";
    public static final String VRA_CONTENT_IMPORT_FAILURE = "vra.content.import.failed";
    public static final String VRA_CONTENT_IMPORT_DRY_RUN_WARNING = "vra.content.import.dry.run.warning";
    public static final String VRA_CONTENT_PARTIAL_IMPORT = "vra.content.partial.import";
    public static final String VRA_CONTENT_PARTIAL_IMPORT_STATUS = "vra.content.partial.import.status";
    public static final String VRA_CONTENT_NOTHING_IMPORTED = "vra.content.nothing.imported";
    public static final String VRA_CONTENT_OPERATION_FINISHED = "vra.content.operation.finished";
    public static final String VRA_CONTENT_IMPORT_DRY_RUN_START = "vra.content.import.dry.run.start";
    public static final String VRA_CONTENT_EXPORT_PRECHECK_START = "vra.content.export.precheck.start";

    /**
     * These three dotted status keys are separate from the bare SUCCESS and FAILED values above.
     * Code that compares statuses must use the set its source produces.
     */
    public static final String VRA_FAILURE_STATUS = "vra.failure";
    public static final String VRA_SUCCESS_STATUS = "vra.success";
    public static final String VRA_WARNING_STATUS = "vra.warning";

    /**
     * Precheck and dry-run keys come in general forms and in import- or export-specific forms. The
     * choose-to-run-or-abort key names a prompt after an import precheck.
     */
    public static final String VRA_CONTENT_PRECHECK = "vra.content.precheck";
    public static final String VRA_CONTENT_DRY_RUN = "vra.content.dry.run";
    public static final String VRA_CONTENT_IMPORT_PRECHECK  = "vra.content.import.precheck";
    public static final String VRA_CONTENT_EXPORT_PRECHECK = "vra.content.export.precheck";
    public static final String VRA_CONTENT_IMPORT_DRY_RUN = "vra.content.import.dry.run";
    public static final String VRA_CONTENT_NO_CONTENT_FOUND = "vra.no.content.found";
    public static final String VRA_CONTENT_RUN_WITH_VERBOSE = "vra.content.run.verbose";
    public static final String VRA_CONTENT_IMPORT_CHOOSE_TO_RUN_ABORT_PRECHECK = "vra.content.import.choose.to.run.abort.precheck";


    /**
     * Each password warning is split into a main key and a ".cont" continuation key.
     * Include-password and exclude-password each have their own pair, so showing a full warning
     * takes both keys of the matching pair.
     */
    public static final String VRA_CONTENT_INCLUDE_PWD_WARNING = "vra.content.export.include.password.warning";
    public static final String VRA_CONTENT_INCLUDE_PWD_WARNING_CONTINUED  = "vra.content.export.include.password.warning.cont";
    public static final String VRA_CONTENT_EXCLUDE_PWD_WARNING = "vra.content.export.exclude.password.warning";
    public static final String VRA_CONTENT_EXCLUDE_PWD_WARNING_CONTINUED = "vra.content.export.exclude.password.warning.cont";
    public static final String VRA_CONTENT_EXPORT_PRECHECK_SUCCESS = "vra.content.export.precheck.success";
    public static final String VRA_CONTENT_EXPORT_PRECHECK_FAILED = "vra.content.export.precheck.failed";
    public static final String VRA_CONTENT_EXPORT_PRECHECK_WARNING = "vra.content.export.precheck.warning";

    /**
     * The section keys name headings for notes, results, result details and failure details.
     */
    public static final String NOTES_SECTION = "vra.content.notes.section";
    public static final String RESULT_SECTION = "vra.content.result.section";
    public static final String RESULT_DETAILS_SECTION = "vra.content.result.details.section";
    public static final String FAILURE_DETAILS_SECTION = "vra.content.failure.details.section";

    /**
     * The invalid file path and file operation error keys cover content files, while
     * VRA_PKG_INVALID_CONTENT_ID covers a bad content id inside a package.
     */
    public static final String VRA_CONTENT_INVALID_FILEPATH = "vra.content.invalid.filepath";
    public static final String VRA_CONTENT_ERROR_FILE_OPERATION = "vra.content.error.file.operation";
    public static final String VRA_PKG_INVALID_CONTENT_ID = "vra.package.invalid.content.id";

    public static final String VRA_INVALID_PRINCIPAL_ID = "vra.invalid.principal.id";
    /**
     * The vSphere component keys split more than one component from none. The name-id mismatch key
     * is for a given name and id that point to different blueprints.
     */
    public static final String VRA_BLUEPRINT_MULTIPLE_VSPHERE_COMPONENTS = "vra.blueprint.multiple.vsphere.components";
    public static final String VRA_BLUEPRINT_VSPHERE_COMPONENT_NOT_FOUND = "vra.blueprint.vsphere.component.not.found";
    public static final String VRA_BLUEPRINT_NAME_ID_MISMATCH = "vra.blueprint.name.id.mismatch";

    /**
     * The catalog keys here cover more than one matching component, a failure to build a request
     * from a file, empty request parameters, and an item not entitled to the business group.
     */
    public static final String VRA_CATALOG_WITH_MULTIPLE_COMPONENTS_FOUND = "vra.catalog.with.multiple.components.found";
    public static final String VRA_FAILED_TO_CREATE_CATALOG_INSTANCE_FROM_FILE = "vra.failed.to.create.catalog.instance.from.file";
    public static final String VRA_CATALOG_REQUEST_EMPTY_PARAMETERS = "vra.catalog.request.empty.parameters";
    public static final String VRA_CATALOG_ITEM_NOT_ENTITLED_TO_BUSINESS_GROUP = "vra.catalog.item.not.entitled.to.business.group";

    /* Error handling/validation error messages */
    public static final String VRA_INCORRECT_MEMORY_SIZE_MSG_KEY = "vra.incorrect.memory.size";
    public static final String VRA_DUPLICATE_PROPERTY = "vra.duplicate.property";
    public static final String VRA_INCORRECT_DATE_FORMAT = "vra.incorrect.date.format";

    /* Error messages for handling certificates */
    public static final String LOGIN_FAILED_CERTIFICATE_NOT_TRUSTED = "login.failed.certificate.not.trusted";
    public static final String AUTHENTICATION_CERTIFICATE_NOT_TRUSTED = "authentication.certificate.not.trusted";
    public static final String AUTHENTICATION_CONNECTION_REFUSED = "authentication.connection.refused";
    public static final String AUTHENTICATION_TRUST_MANAGER_NOT_CERTIFIED = "authentication.trust.manager.not.certified";
    
    /**
     * The snapshot key stands on its own after the certificate block and uses the usual
     * "vra.machine." prefix.
     */
    public static final String VRA_MACHINE_SNAPSHOT_INVALID = "vra.machine.snapshot.invalid";
}
