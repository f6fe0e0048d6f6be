/*
 * Holds the shell command strings and help texts of the vco plugin, each command paired with a
 * _desc constant; WorkflowCommands and VcoLoginCommands use them in @CliCommand annotations.
 */
package com.vmware.cloudclient.vco.commands;

public class VcoCommandNames {
	
        public static final String vco_login_isauth = "vco login isauthenticated";
        public static final String vco_login_isauth_desc = "Check VCO authentication";

        /**
         * The userpass and keyfile login commands in VcoLoginCommands spell their names and help
         * as literals, so editing these two pairs does not change those commands.
         */
        public static final String vco_login_userpass = "vco login userpass";
        public static final String vco_login_userpass_desc = "Login to VCO with Username and Password";

        public static final String vco_login_keyfile = "vco login keyfile";	
	public static final String vco_login_keyfile_desc = "Login to VCO with Username and Keyfile";
        
        public static final String vco_logout = "vco logout";
        public static final String vco_logout_desc = "Logout from vCO and optionally delete the persistent session if being used currently.";
	
        public static final String vco_workflows_list = "vco workflow list";
        public static final String vco_workflows_list_desc = "List all workflows";

        public static final String vco_workflows_detail = "vco workflow detail";
        public static final String vco_workflows_detail_desc = "Get details about a workflow";

        /**
         * Command name for the raw GET that WorkflowCommands sends to a caller-given URL.
         */
        public static final String vco_workflows_http_get = "vco workflow http get";
        public static final String vco_workflows_http_get_desc = "VCO Http GET Request";

        public static final String vco_workflows_request = "vco workflow request";
        public static final String vco_workflows_request_desc = "Start a Workflow";
	
  
  
}
