/*
 * Holds the command phrases of a command-line client as string constants, each paired with a
 * one-line help or description text. Every phrase is a run of lowercase words separated by single
 * spaces, and no two phrases in the class are equal. In each pair the phrase constant comes first
 * and its text constant directly after it, so a command and its help sit side by side. The class
 * has no methods and no instance state, and other code reads its fields statically. The groups
 * cover images and vms, tenants and administration, catalog items, machines, deployments,
 * requests, srm work, reservations, version, raw REST calls, content, packages and icons.
 */
package com.vmware.cloudclient.vcac.commands.login;

/**
 * Every field is public, static, final and set from a string literal, so each one is a constant
 * variable. The Java compiler copies its value into any class that refers to it, so a changed
 * value only reaches those classes once they are recompiled. Equal literals are interned, so a
 * phrase and an identical literal elsewhere share one String instance. The class declares no
 * constructor, so Java gives it a default public one, though an instance would hold nothing.
 */
public class VcacCommandNames
{
   // cloudClient commands

   public final static String cloudclient_image_list = "image list";

   /**
    * The phrases in this group start with image, vm or xaas rather than vra, and each has exactly
    * two words. For example, image list splits on its space into image and list. Their text
    * constants end in _help, except for the destroy pair below.
    */
   public final static String cloudclient_image_list_help = "Lists available blueprints (images)";

   public final static String cloudclient_image_details = "image details";

   public final static String cloudclient_image_details_help =
                "Fetch inputs for specified blueprint (image)";

   /**
    * Unlike the two image pairs above, this pair drops the image word from its names:
    * cloudclient_boot holds image boot.
    */
   public final static String cloudclient_boot = "image boot";

   public final static String cloudclient_boot_help = "Will provision specified blueprint id";

   /**
    * The vm list phrase is held in cloudclient_list, with no vm in the name. The four action pairs
    * that follow (suspend, destroy, powerup, reboot) likewise name their constants after the
    * action alone.
    */
   public final static String cloudclient_list = "vm list";

   public final static String cloudclient_list_help =
                "Lists existing compute resources (vm, physical or cloud)";

   public final static String cloudclient_suspend = "vm suspend";

   public final static String cloudclient_suspend_help =
                "Power-Off the specified compute resource (vm, physical or cloud)";

   /**
    * The phrase vm destroy is held in cloudclient_delete. Its text is in cloudclient_delete_list
    * just below rather than in a _help field, so a search by the _help suffix does not find it.
    */
   public final static String cloudclient_delete = "vm destroy";

   public final static String cloudclient_delete_list =
                "Destroy the specified compute resource (vm, physical or cloud)";

   /**
    * The phrase word is powerup while the constant says poweron, so code that matches the typed
    * string must use vm powerup.
    */
   public final static String cloudclient_poweron = "vm powerup";

   public final static String cloudclient_poweron_help =
                "Power-On the specified compute resource (vm, physical or cloud)";

   public final static String cloudclient_reboot = "vm reboot";

   public final static String cloudclient_reboot_help =
                "Reboot the specified compute resource (vm, physical or cloud)";

   /**
    * Any reference must use the constant names exactly as spelled here, while the phrase itself is
    * xaas list.
    */
   public final static String cloudclient_xaas_avalilable = "xaas list";

   public final static String cloudclient_xaas_avalilable_help = "List available xaas operations";

   public final static String cloudclient_xaas_details = "xaas details";

   public final static String cloudclient_xaas_details_help =
                "Fetch inputs for specified xaas operation";

   // vCAC commands
   public static final String vra_tenant_list = "vra tenant list";

   /**
    * From here on the phrases start with vra, and most text constants end in _desc instead of
    * _help. Tenant phrases are three or four words: vra tenant list has three, vra tenant
    * identitystore add has four.
    */
   public static final String vra_tenant_list_desc = "List Tenants";

   public static final String vra_tenant_add = "vra tenant add";

   public static final String vra_tenant_add_desc = "Add New Tenant";

   public static final String vra_tenant_remove = "vra tenant remove";

   public static final String vra_tenant_remove_desc = "Remove Tenant";

   public static final String vra_tenant_identitystore_add = "vra tenant identitystore add";

   /**
    * The text states the conditions the command reports to users: a vRA system administrator
    * login, and Active Directory as the only supported store. Nothing in this class enforces them.
    */
   public static final String vra_tenant_identitystore_add_desc =
                "Add New Tenant Identity store. Requires vRA system administrator login and supports only Active Directory (AD).";

   public static final String vra_tenant_identitystore_list = "vra tenant identitystore list";

   public static final String vra_tenant_identitystore_list_desc = "List Tenant Identity store";

   /**
    * The phrase is split across two source lines, but it is still a single literal, vra tenant
    * identitystore remove.
    */
   public static final String vra_tenant_identitystore_remove =
                "vra tenant identitystore remove";

   public static final String vra_tenant_identitystore_remove_desc =
                "Remove Tenant Identity store";

   /**
    * The admin list and update phrases share the vra tenant admin prefix, and their texts name
    * both tenant and infrastructure admins.
    */
   public static final String vra_tenant_admin_list = "vra tenant admin list";

   public static final String vra_tenant_admin_list_desc = "List Tenant/Infrastructure Admins";

   public static final String vra_tenant_admin_update = "vra tenant admin update";

   public static final String vra_tenant_admin_update_desc =
                "Update Tenant/Infrastructure Admins";

   // Admin Commands
   public final static String vra_admin_events_list = "vra admin events list";

   /**
    * This section mixes the modifier orders final static and static final. Java treats both orders
    * the same, so every field here is a constant either way.
    */
   public static final String vra_admin_events_list_desc = "List Events";

   /**
    * The service phrases are split up: list sits here, while add, update and remove follow the
    * email server pairs further down.
    */
   public final static String vra_service_list = "vra service list";

   public static final String vra_service_list_desc = "List Services";

   /**
    * The outbound and inbound add phrases differ only in their third word, so every word of a
    * phrase counts when two phrases are told apart.
    */
   public final static String vra_emailserver_outbound_add = "vra emailserver outbound add";

   public static final String vra_emailserver_outbound_add_desc =
                "Add new Outbound Email Provider";

   public final static String vra_emailserver_inbound_add = "vra emailserver inbound add";

   public static final String vra_emailserver_inbound_add_desc =
                "Add new Inbound Email Provider";

   /**
    * The list and remove phrases have three words and no outbound or inbound word, unlike the two
    * add phrases above.
    */
   public final static String vra_emailserver_list = "vra emailserver list";

   public static final String vra_emailserver_list_desc = "Add new Inbound list";

   public final static String vra_emailserver_remove = "vra emailserver remove";

   public static final String vra_emailserver_remove_desc = "Remove Email Provider";

   public final static String vra_service_add = "vra service add";

   public static final String vra_service_add_desc = "Add new Service";

   public final static String vra_service_update = "vra service update";

   public static final String vra_service_update_desc = "Update Service";

   public final static String vra_service_remove = "vra service remove";

   public static final String vra_service_remove_desc = "Remove Service";

   /**
    * The add phrase is vra_entitlement_add, but its text is in vra_admin_entitlements_add_desc,
    * whose name does not follow the phrase constant.
    */
   public final static String vra_entitlement_add = "vra entitlement add";

   public static final String vra_admin_entitlements_add_desc = "Add new Entitlement";

   public final static String vra_entitlement_update = "vra entitlement update";

   public static final String vra_entitlement_update_desc = "Update Entitlement";

   public final static String vra_entitlement_list = "vra entitlement list";

   public static final String vra_entitlement_list_desc = "List Entitlements";

   public final static String vra_entitlement_action_list =
                "vra entitlement action list";

   public static final String vra_entitlement_action_list_desc =
                "List Entitlement Actions";

   /**
    * The phrase puts the noun before the verb, as in vra entitlement service assign, while the
    * constant puts the verb first, as in assign_service.
    */
   public final static String vra_entitlement_assign_service =
                "vra entitlement service assign";

   public static final String vra_entitlement_assign_service_desc =
                "Assign Entitlement Service";

   public final static String vra_entitlement_catalogitem_assign =
                "vra entitlement catalogitem assign";

   public static final String vra_entitlement_catalogitem_assign_desc =
                "Assign Catalog Item";

   public final static String vra_entitlement_principal_assign =
                "vra entitlement principal assign";

   /**
    * The text for vra_entitlement_principal_assign is in vra_entitlement_assign_principal_desc,
    * with verb and noun swapped relative to the phrase constant.
    */
   public static final String vra_entitlement_assign_principal_desc =
                "Add Entitlement Principal";

   /**
    * Tabs indent this pair, unlike its neighbours. Only the literal becomes the value, so the
    * leading whitespace is not part of the string.
    */
   public final static String vra_entitlement_assignall =
		       "vra entitlement action assignall";

   public static final String vra_entitlement_assignall_desc =
		                "Add All Operation to Entitlement"; 
   
   /**
    * The phrase vra entitlement action assign is a character-for-character prefix of the assignall
    * phrase above; the two differ only in the trailing all of the last word.
    */
   public final static String vra_entitlement_action_assign =
                "vra entitlement action assign";

   public static final String vra_entitlement_action_assign_desc =
                "Add Entitlement Action";

   public final static String vra_entitlement_detail = "vra entitlement detail";

   public static final String vra_entitlement_detail_desc = "Entitlement Details";

   /**
    * The field name says delete but the phrase says remove, so users type vra entitlement remove.
    */
   public final static String vra_entitlement_delete = "vra entitlement remove";

   public static final String vra_entitlement_delete_desc = "Delete Entitlement";

   /**
    * Endpoint listing phrases put the kind being listed before the word list (types, associations,
    * categories). So vra endpoint types list is a different command from vra endpoint list.
    */
   public final static String vra_endpoint_list = "vra endpoint list";

   public static final String vra_endpoint_list_desc = "List endpoint configurations";

   /**
    * The constant reads list_types while the phrase reads types list. The associations and
    * categories pairs below are reversed in the same way.
    */
   public final static String vra_endpoint_list_types = "vra endpoint types list";

   public static final String vra_endpoint_list_types_desc = "List endpoint types";

   public final static String vra_endpoint_import = "vra endpoint import";

   public static final String vra_endpoint_import_desc = "Import endpoint configurations";

   public final static String vra_endpoint_export = "vra endpoint export";

   public static final String vra_endpoint_export_desc = "Export endpoint configurations";

   public final static String vra_endpoint_remove = "vra endpoint remove";

   public static final String vra_endpoint_remove_desc = "Remove endpoint configuration";

   public final static String vra_endpoint_list_associations =
                "vra endpoint associations list";

   public static final String vra_endpoint_list_associations_desc =
                "List endpoint association types";

   public final static String vra_endpoint_list_categories =
                "vra endpoint categories list";

   public static final String vra_endpoint_list_categories_desc =
                "List endpoint category types";

   /**
    * The asd constants carry an ext prefix that does not appear in the phrases, which begin vra
    * asd.
    */
   public static final String vra_ext_asd_select = "vra asd export select";

   public static final String vra_ext_asd_select_desc =
                "Export selected Advanced Service Items (Service Blueprint or Resource Action) to a zip file.";

   /**
    * This phrase and vra asd export select share their first three words, so the fourth word
    * decides between exporting every item and a chosen set, as the two texts say.
    */
   public static final String vra_ext_asd_export = "vra asd export all";

   public static final String vra_ext_asd_export_desc =
                "Export ALL Advanced Service Items to a zip file";

   public static final String vra_ext_asd_validate = "vra asd validate";

   /**
    * Per the texts, validate and import both read a zip file. Validate is its own command, and
    * nothing in this class ties it to running before import.
    */
   public static final String vra_ext_asd_validate_desc =
                "Validate Advanced Service Items from a zip file";

   public static final String vra_ext_asd_import = "vra asd import";

   public static final String vra_ext_asd_import_desc =
                "Import Advanced Service Items from a zip file";

   /**
    * The approve and reject phrases sit here beside the approval policies, while vra request list
    * and detail are under the Requests heading further down.
    */
   public static final String vra_request_approve = "vra request approve";

   public static final String vra_request_approve_desc = "Approve Requests";

   public static final String vra_request_reject = "vra request reject";

   public static final String vra_request_reject_desc = "Reject Requests";

   public static final String vra_approvalpolicy_add = "vra approvalpolicy add";

   public static final String vra_approvalpolicy_add_desc = "Add Approval Policy";

   /**
    * The single word approvalpolicy names the object, so each approval policy phrase has three
    * words and ends in its verb.
    */
   public static final String vra_approvalpolicy_list = "vra approvalpolicy list";

   public static final String vra_approvalpolicy_list_desc = "List Approval Policies";

   public static final String vra_approvalpolicy_detail = "vra approvalpolicy detail";

   public static final String vra_approvalpolicy_detail_desc =
                "Get Approval Policy Details";

   public static final String vra_approvalpolicy_remove = "vra approvalpolicy remove";

   public static final String vra_approvalpolicy_remove_desc =
                "Remove Approval Policy";

   /**
    * The component registry phrases have four words: vra, componentregistry, an object word
    * (endpoint or service) and a verb.
    */
   public final static String vra_componentregistry_endpoint_list =
                "vra componentregistry endpoint list";

   public static final String vra_componentregistry_endpoint_list_desc =
                "List Component Registry Endpoints";

   public final static String vra_componentregistry_endpoint_update =
                "vra componentregistry endpoint update";

   public static final String vra_componentregistry_endpoint_update_desc =
                "Update Component Registry Endpoint Url";

   public final static String vra_componentregistry_service_list =
                "vra componentregistry service list";

   public static final String vra_componentregistry_service_list_desc =
                "List of available services from the component registry";

   // CatalogItems
   public final static String vra_catalog_list = "vra catalog list";

   /**
    * Catalog list and detail use the second word catalog, while the assign, unassign and
    * unassigned phrases below use catalogitem. The two words start different phrases.
    */
   public static final String vra_catalog_list_desc =
                "List CatalogItems optionally filtered by type.";

   public final static String vra_catalog_detail = "vra catalog detail";

   public static final String vra_catalog_detail_desc =
                "CatalogItem Details";

   public final static String vra_catalogitem_service_assign = "vra catalogitem service assign";

   public static final String vra_catalogitem_service_assign_desc = "Assign Service to CatalogItem";
   
   public final static String vra_catalogitem_service_unassign = "vra catalogitem service unassign";

   public static final String vra_catalogitem_service_unassign_desc = "Remove service assigned to CatalogItem";

   /**
    * This is the only icon phrase for catalog items. The separate vra icon add, update and remove
    * pairs are declared at the end of the class.
    */
   public final static String vra_catalogitem_icon_assign = "vra catalogitem icon assign";

   public static final String vra_catalogitem_icon_assign_desc = "Assign Icon to CatalogItem";

   /**
    * Here unassigned is a third word, not a verb, so in vra catalogitem unassigned list the verb
    * list is the fourth word.
    */
   public final static String vra_catalogitem_unassigned_list =
                "vra catalogitem unassigned list";

   public static final String vra_catalogitem_unassigned_list_desc =
                "List unassigned catalog items";

   public final static String vra_catalogitem_unassigned_detail =
                "vra catalogitem unassigned detail";

   public static final String vra_catalogitem_unassigned_detail_desc =
                "Unassigned catalogitem details";

   // {Cloud Machine}
   public final static String vra_machines_list = "vra machines list";

   /**
    * The machine phrases use the plural machines. Action list, form and execute share the prefix
    * vra machines action and differ only in their fourth word.
    */
   public static final String vra_machines_list_desc = "List Machines";

   public final static String vra_machines_detail = "vra machines detail";

   public static final String vra_machines_detail_desc = "Cloud Machine Details";

   public final static String vra_machines_action_list =
                "vra machines action list";

   public static final String vra_machines_action_list_desc =
                "Get the list of the actions for a specified Machine";

   public final static String vra_machines_action_form =
                "vra machines action form";

   public static final String vra_machines_action_form_desc =
                "Get the action form for machine";

   public final static String vra_machines_action_execute =
                "vra machines action execute";

   /**
    * The text carries a usage rule as advice only: snapshot create, revert and delete actions need
    * a gap of a few minutes between them. This constant enforces no delay.
    */
   public static final String vra_machines_action_execute_desc =
        "Perform action on a machine (Actions on snapshots i.e. Create/Revert/Delete should be executed with a gap of few minutes between two consecutive actions to allow completion of previous action)";

   /**
    * This four-word phrase has no action word, so it stands apart from the action phrases even
    * though, per its text, it changes a provisioned item.
    */
   public final static String vra_machines_change_reservation =
                "vra machines change reservation";

   public static final String vra_machines_change_reservation_desc =
                "Change the reservation of a provisioned item.";

   /**
    * This field is declared static final while its neighbours use final static; both are
    * equivalent constants.
    */
   public static final String vra_machines_unmanaged_list =
                "vra machines unmanaged list";

   public static final String vra_machines_unmanaged_list_desc =
                "List all Unmanaged Machines (not in the vRA Inventory)";

   public final static String vra_machines_unmanaged_register =
                "vra machines unmanaged register";

   public static final String vra_machines_unmanaged_register_desc =
                "Register machine into the vRA Inventory";

   public final static String vra_machines_forceunregister = "vra machines forceunregister";

   /**
    * This is the only text constant in the machines group that ends in _help. Per the text, the
    * machine leaves vRA inventory but is not destroyed on the vSphere endpoint.
    */
   public static final String vra_machines_forceunregister_help ="Unregisters an existing machine from vRA management/inventory (but doesn't destroy the machine on the vSphere endpoint)";

   /**
    * The deployment phrases follow the machine shape: list, detail, then action list, form and
    * execute, plus component list.
    */
   public final static String vra_deployment_list =
                "vra deployment list";

   public static final String vra_deployment_list_desc =
                "List Deployments";

   public final static String vra_deployment_detail =
                "vra deployment detail";

   public static final String vra_deployment_detail_desc =
                "Deployment Details";

   public final static String vra_deployment_action_list =
                "vra deployment action list";

   public static final String vra_deployment_action_list_desc =
                "Get the list of the actions for a specified Deployment";

   public final static String vra_deployment_action_form =
                "vra deployment action form";

   public static final String vra_deployment_action_form_desc =
                "Get the action form for deployment";

   public final static String vra_deployment_action_execute =
                "vra deployment action execute";

   public static final String vra_deployment_action_execute_desc =
                "Perform action on a Deployment";

   public final static String vra_deployment_component_list =
                "vra deployment component list";

   public static final String vra_deployment_component_list_desc =
                "Lists the components of a deployment.";

   // Requests
   public final static String vra_request_list = "vra request list";

   /**
    * The text for vra_request_list is in a constant spelled vrq, not vra.
    */
   public static final String vrq_request_list_desc = "List Requests";

   public final static String vra_request_detail = "vra request detail";

   public static final String vra_request_detail_desc = "Request Details";

   /**
    * Submit and generate template both start with vra catalog request, so they sit under Requests
    * while vra catalog list and detail are under CatalogItems. The generate template phrase has
    * five words.
    */
   public final static String vra_catalog_request_submit = "vra catalog request submit";

   /**
    * The constant is named vra_catalog_request_desc, without the submit word of its phrase
    * constant.
    */
   public static final String vra_catalog_request_desc =
                "Make a new Request from a given CatalogItem";

   public final static String vra_catalog_request_generate_template = "vra catalog request generate template";

   public static final String vra_catalog_request_generate_template_desc =
                "Generate a catalog request template in the form of a JSON file";

   // SRM
   public final static String vra_iaas_login = "vra login iaas";

   /**
    * Phrases under this heading begin with either srm or vra. In this one the word login comes
    * before its object iaas, the reverse of most vra phrases, which name the object first.
    */
   public final static String vra_iaas_login_help =
                "Login to ODATA IaaS Service with NTLM credentials";

   /**
    * The phrase begins with srm, while the constant and its help use vra_iaas names. Its help text
    * equals vra_machines_unmanaged_register_desc.
    */
   public final static String vra_iaas_register = "srm vra failover machine";

   public final static String vra_iaas_register_help =
                "Register machine into the vRA Inventory";

   /**
    * The computeresource start and stop phrases differ only in their last word. The endpoint
    * datacollection phrase below has a start form only.
    */
   public final static String vra_iaas_computeresource_datacollection_start =
                "vra computeresource datacollection start";

   public static final String vra_iaas_computeresource_datacollection_start_help =
                "Start datacollection on the specified cluster";

   public final static String vra_iaas_computeresource_datacollection_stop =
                "vra computeresource datacollection stop";

   public static final String vra_iaas_computeresource_datacollection_stop_help =
                "Stop datacollection on the specified cluster";

   public final static String vra_iaas_endpoint_datacollection_start =
                "vra endpoint datacollection start";

   public static final String vra_iaas_endpoint_datacollection_start_help =
                "Start datacollection on the specified endpoint";

   /**
    * Five phrases share the prefix srm protected vra vms: list, annotate, stop datacollection,
    * register and start datacollection. The fifth word alone tells them apart, and datacollection
    * is a sixth word on stop and start.
    */
   public final static String srm_getprotected_vms_from_vra_list =
                "srm protected vra vms list";

   public static final String srm_getprotected_vms_from_vra_list_help =
                "Get the list of vra vms protected by specifed srm protection plan";

   public final static String srm_annotate_vms_in_vra =
                "srm protected vra vms annotate";

   public static final String srm_annotate_vms_in_vra_help =
                "annotate srm protected vra vms";

   /**
    * This pair sits under the SRM heading, though its phrase begins vra iaas and has no srm word.
    */
   public static final String vra_iaas_agents_dem_list =
                "vra iaas agents dem list";

   public static final String vra_iaas_agents_dem_list_desc =
                "List Dem Agents";

   /**
    * This is one of two srm phrases without the protected vra vms prefix, the other being srm vra
    * failover machine. It has three words.
    */
   public static final String srm_test_connection =
                "srm test connection";

   public static final String srm_test_connection_help =
                "Test connection to the given SRM server";

   public static final String srm_stop_datacollection =
                "srm protected vra vms stop datacollection";

   public static final String srm_stop_datacollection_help =
                "stop datacollection on the vra hosts for srm protection plan";

   public final static String srm_protected_vms_register =
                "srm protected vra vms register";

   public static final String srm_protected_vms_register_help =
                "Register new host / host reservation for vra vms protected by specifed srm protection plan";

   public static final String srm_start_datacollection =
                "srm protected vra vms start datacollection";

   public static final String srm_start_datacollection_help =
      "start datacollection on the vra hosts for srm protection plan";

   //Reservation related commands

   public final static String vra_reservation_generate_template =
                "vra reservation generate template";

   /**
    * Per its text, the generated template lists every permissible value for the requested
    * reservation type. The schema and field values pairs below return the whole schema saved as
    * json and the values for one field.
    */
   public static final String vra_reservation_generate_template_help =
                "Create a reservation request template with all permissible values for the requested reservation type";

   /**
    * The plain reservation verbs form three-word phrases. The policy phrases from vra reservation
    * policy add onward have four, so vra reservation policy list is a different command from vra
    * reservation list.
    */
   public final static String vra_reservation_add =
                "vra reservation add";

   public static final String vra_reservation_add_help =
                "Add a new reservation.";

   public final static String vra_reservation_list =
                "vra reservation list";

   public static final String vra_reservation_list_help =
                "List all reservations";

   public final static String vra_reservation_detail =
                "vra reservation detail";

   public static final String vra_reservation_detail_help =
                "Reservation details";

   public final static String vra_reservation_update =
                "vra reservation update";

   public static final String vra_reservation_update_help =
                "Update an existing reservation";

   public final static String vra_reservation_remove =
                "vra reservation remove";

   public static final String vra_reservation_remove_help =
                "Remove an existing reservation.";

   public final static String vra_reservation_schema =
                "vra reservation schema";

   public static final String vra_reservation_schema_help =
                "Get the reservation schema for the requested reservation type and save it to a file in json format.";

   /**
    * Field values is two words, so this phrase has four: vra, reservation, field, values.
    */
   public final static String vra_reservation_field_values =
                "vra reservation field values";

   public static final String vra_reservation_field_values_help =
                "Get the permissible values for a reservation schema field";

   public final static String vra_reservation_policy_add =
                "vra reservation policy add";

   public static final String vra_reservation_policy_add_help =
                "Add a new reservation policy";

   public final static String vra_reservation_policy_update =
                "vra reservation policy update";

   public static final String vra_reservation_policy_update_help =
                "Update an existing reservation policy";

   public final static String vra_reservation_policy_remove =
                "vra reservation policy remove";

   public static final String vra_reservation_policy_remove_help =
                "Remove an existing reservation policy";

   public final static String vra_reservation_policy_list =
                "vra reservation policy list";

   public static final String vra_reservation_policy_list_help =
                "List all reservation policies";

   public final static String vra_reservation_policy_detail =
                "vra reservation policy detail";

   public static final String vra_reservation_policy_detail_help =
                "Reservation policy details";

   // Version related commands
   public static final String vra_version = "vra version";

   /**
    * vra version is the only two-word vra phrase in the class; every other vra phrase has at least
    * three words.
    */
   public static final String vra_version_desc =
                "Returns version of vRA";

   // REST related commands

   public static final String vra_rest_get = "vra rest get";

   /**
    * The four rest phrases end in the lowercase name of the HTTP method that each text names: get,
    * post, put and delete.
    */
   public static final String vra_rest_get_desc = "Invoke a GET http request";

   public static final String vra_rest_post = "vra rest post";

   public static final String vra_rest_post_desc = "Invoke a POST http request";

   public static final String vra_rest_put = "vra rest put";

   public static final String vra_rest_put_desc = "Invoke a PUT http request";

   public static final String vra_rest_delete = "vra rest delete";

   public static final String vra_rest_delete_desc =
                "Invoke a DELETE http request";

   public final static String vra_content_list =
                "vra content list";

   /**
    * The content and package pairs from here on have no heading of their own, and their text
    * constants end in _help.
    */
   public static final String vra_content_list_help =
                "List all content";

   public final static String vra_content_detail =
                "vra content detail";

   public static final String vra_content_detail_help =
                "Content details";

   public final static String vra_content_export =
                "vra content export";

   /**
    * Per the text, export takes either an internal identifier or a public content id with a type,
    * and yields a zip. The simple export below does the same without dependencies.
    */
   public static final String vra_content_export_help =
                "Exports content as a zip file using an internal identifier or a combination of public content id and type";

   public final static String vra_package_list =
                "vra package list";

   public static final String vra_package_list_help =
                "List all package";

   /**
    * The package content phrases name the package before the content. vra package content list is
    * therefore separate from vra content list and vra package list.
    */
   public final static String vra_package_content_list =
                "vra package content list";

   public static final String vra_package_content_list_help =
                "List content for a given package";

   public final static String vra_package_detail =
                "vra package detail";

   public static final String vra_package_detail_help =
                "Package details";

   public final static String vra_package_create =
                "vra package create";

   public static final String vra_package_create_help =
                "Create a new package";

   public final static String vra_package_update =
                "vra package update";

   public static final String vra_package_update_help =
                "Update an existing package";

   /**
    * The constant reads add_content while the phrase reads content add; the remove pair below is
    * reversed in the same way.
    */
   public final static String vra_package_add_content =
                "vra package content add";

   public static final String vra_package_add_content_help =
                "Add content to package";

   public final static String vra_package_remove_content =
                "vra package content remove";

   public static final String vra_package_remove_content_help =
                "Remove content from a package";

   public final static String vra_package_delete =
                "vra package delete";

   public static final String vra_package_delete_help =
                "Delete existing package";

   public final static String vra_content_import =
                "vra content import";

   public static final String vra_content_import_help =
                "Import content(s) from a zip file";

   public final static String vra_package_export =
                "vra package export";

   public static final String vra_package_export_help =
                "Export an existing package of contents";

   public final static String vra_content_simple_export =
                "vra content simple export";

   public static final String vra_content_simple_export_help =
                "Export content without dependencies using an internal identifier or a combination of public content id and type";

   public final static String vra_content_simple_import =
                "vra content simple import";

   /**
    * The text limits simple import to single non-zip files such as yaml, while vra content import
    * above takes a zip. Nothing in this class checks the file kind.
    */
   public static final String vra_content_simple_import_help =
                "Import single content file. NOTE: This only supports non zip files like *.yaml";

   /**
    * The constant names say customersupportability, but the phrases start vra computeresource
    * inactive. The list and remove phrases differ only in their last word.
    */
   public static final String vra_customersupportability_inactive_hosts_list =
                "vra computeresource inactive list";

   public static final String vra_customersupportability_inactive_hosts_list_help =
                "Lists all compute resources (aka: hosts) that have no active reservations against them";

   public static final String vra_customersupportability_inactive_hosts_remove =
                "vra computeresource inactive remove";

   public static final String vra_customersupportability_inactive_hosts_remove_help =
                "Removes compute resources (aka: hosts) that have no active reservations against them";

   public final static String vra_icon_add =
                "vra icon add";

   /**
    * The icon text constants end in _desc and are declared final static, unlike the other _desc
    * fields, which use static final.
    */
   public final static String vra_icon_add_desc =
                "Add an icon";

   public final static String vra_icon_update =
                "vra icon update";

   public final static String vra_icon_update_desc =
                "Update an icon";

   public final static String vra_icon_remove =
                "vra icon remove";

   /**
    * The text names two outcomes, delete or revert, for the one remove phrase.
    */
   public final static String vra_icon_remove_desc =
                "Delete/Revert an icon";
}
