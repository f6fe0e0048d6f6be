/*
 * Holds the shell command strings and their help texts for the IaaS commands as pairs of
 * constants: one is the words a user types, the other the one-line description shown in help.
 * Command classes such as NetworkProfileCommands and SaaSBlueprintsCommands pass them to the
 * @CliCommand value and help attributes. Renaming a string changes the command users must type,
 * while renaming a constant only affects code that refers to it.
 */
package com.vmware.cloudclient.vcac.commands.iaas;

/**
 * The fields are static final with literal values, so they are compile-time constants, which Java
 * requires for annotation attributes; a non-constant initializer would stop the annotated commands
 * from compiling.
 */
public class VcacIaasCommandNames {
    /*
     * Business Group Commands
     */
    public final static String  vra_iaas_businessgroup_list         = "vra businessgroup list";
    /**
     * Each _desc field pairs with the command constant declared just before it and supplies that
     * command's help text.
     */
    public final static String  vra_iaas_businessgroup_list_desc    = "List Business Groups";

    public final static String  vra_iaas_businessgroup_detail       = "vra businessgroup detail";
    public final static String  vra_iaas_businessgroup_detail_desc  = "Get Business Group Detail";

    public final static String  vra_iaas_businessgroup_add          = "vra businessgroup add";
    public final static String  vra_iaas_businessgroup_add_desc     = "Add Business Groups";

    public final static String  vra_iaas_businessgroup_remove       = "vra businessgroup remove";
    public final static String  vra_iaas_businessgroup_remove_desc  = "Remove Business Group";

    public final static String  vra_iaas_businessgroup_update       = "vra businessgroup update";
    public final static String  vra_iaas_businessgroup_update_desc  = "Update Business Group";


    /*
     * Fabric Group Commands
     */
    public final static String  vra_iaas_fabricgroup_list           = "vra fabricgroup list";
    /**
     * Fabric group commands follow the same list, detail, add, remove and update set as business
     * groups, under the vra fabricgroup prefix.
     */
    public final static String  vra_iaas_fabricgroup_list_desc      = "List Fabric Groups";

    public final static String  vra_iaas_fabricgroup_detail         = "vra fabricgroup detail";
    public final static String  vra_iaas_fabricgroup_detail_desc    = "Get Fabric Group Detail";

    public final static String  vra_iaas_fabricgroup_add            = "vra fabricgroup add";
    public final static String  vra_iaas_fabricgroup_add_desc       = "Add Fabric Groups";

    public final static String  vra_iaas_fabricgroup_remove         = "vra fabricgroup remove";
    public final static String  vra_iaas_fabricgroup_remove_desc    = "Remove Fabric Group";

    public final static String  vra_iaas_fabricgroup_update         = "vra fabricgroup update";
    public final static String  vra_iaas_fabricgroup_update_desc    = "Update Fabric Group";

    /*
     * Compute Resource Commands
     */
    public final static String vra_iaas_computeresource_list        = "vra computeresource list";
    /**
     * Compute resources have only a list command.
     */
    public final static String vra_iaas_computeresource_list_desc   = "List Compute Resources";

    /*
     * Blueprint Commands
     */
    public final static String vra_iaas_machinetemplate_list        = "vra iaas machinetemplate list";
    /**
     * Unlike the other commands in this section, machinetemplate list keeps iaas in its typed
     * words, so the constant name does not show which commands carry that word.
     */
    public final static String vra_iaas_machinetemplate_list_desc   = "List Machine Templates";

    public final static String vra_iaas_machineprefix_list          = "vra machineprefix list";
    /**
     * Machine prefixes have list, add, update and remove but no detail command.
     */
    public final static String vra_iaas_machineprefix_list_desc     = "List Machine Prefixes";

    public final static String vra_iaas_machineprefix_add           = "vra machineprefix add";
    public final static String vra_iaas_machineprefix_add_desc      = "Create Machine Prefix";

    public final static String vra_iaas_machineprefix_update        = "vra machineprefix update";
    public final static String vra_iaas_machineprefix_update_desc   = "Update Machine Prefix";

    public final static String vra_iaas_machineprefix_remove        = "vra machineprefix remove";
    public final static String vra_iaas_machineprefix_remove_desc   = "Remove Machine Prefix";

    public final static String vra_blueprint_list                   = "vra blueprint list";
    public final static String vra_blueprint_list_desc              = "List Blueprints";
     
    public final static String vra_blueprint_add_vsphere             = "vra blueprint add vsphere";
    /**
     * The vSphere blueprint commands all start with vra blueprint, while their constant prefixes
     * vary between vra_blueprint and vra_blueprints.
     */
    public final static String vra_blueprint_add_vsphere_desc        = "Add VSphere Infrastucture Blueprint & Catalog Item";

    public final static String vra_blueprints_detail                = "vra blueprint detail";
    public final static String vra_blueprints_detail_desc           = "Get vSphere Blueprint";
    
    public final static String vra_blueprint_remove             	= "vra blueprint remove";
    public final static String vra_blueprint_remove_desc        	= "Delete vSphere Blueprint";

    /**
     * Used by SaaSBlueprintsCommands for the bulk import of every vSphere template.
     */
    public final static String vra_blueprints_import_vsphere        = "vra blueprint vsphere importalltemplates";
    public final static String vra_blueprints_import_vsphere_desc   = "Import All vSphere templates into Blueprints";


    /*
     * Provisioning Workflow Commands
     */
    public final static String vra_provisioningwflows_list          = "vra provisioningworkflows list";
    public final static String vra_provisioningwflows_list_desc     = "List Blueprint Provisioning Workflows";

    /*
     * Model Events Command
     */
    public final static String vra_logs_recentevents                = "vra logs recentevents";
    /**
     * Command for the IaaS user log of recent events.
     */
    public final static String vra_logs_recentevents_desc           = "List IaaS User Logs";

    /**
     * Credential Commands
     */
    public final static String vra_iaas_credential_list = "vra credential list";
    /**
     * Credential constants use a _help suffix for their descriptions instead of _desc, and the
     * delete constant is named with credentials while its command says credential.
     */
    public final static String vra_iaas_credential_list_help = "List credentials";

    public final static String vra_iaas_credential_add = "vra credential add";
    public final static String vra_iaas_credential_add_help = "Create a new set of credentials";

    public final static String vra_iaas_credential_update = "vra credential update";
    public final static String vra_iaas_credential_update_help = "Update IaaS credentials";

    public final static String vra_iaas_credentials_delete = "vra credential delete";
    public final static String vra_iaas_credentials_delete_help = "Delete IaaS credentials";
    
    /*
     * Network Profile commands
     */
    public final static String vra_iaas_network_profile_list        = "vra iaas networkprofile list";
    /**
     * Used by NetworkProfileCommands for its paged list; the text says all profiles, though the
     * command returns one page at a time.
     */
    public final static String vra_iaas_network_profile_list_desc   = "Lists all the Network Profiles";
    
    public final static String vra_iaas_network_profile_detail        = "vra iaas networkprofile detail";
    /**
     * Used by NetworkProfileCommands for the single-profile view, looked up by id or name.
     */
    public final static String vra_iaas_network_profile_detail_desc   = "Gets the Network Profile detail.";

}
