/*
 * Holds the command strings and their help texts as string constants. They come in pairs: each
 * command constant is followed by one with the same name plus a _desc or _help suffix that holds
 * its description.
 */
package com.vmware.cloudclient.core.commands;

/**
 *
 * The bean has all the core command names
 *
 */
public class CoreCommandNames {
   public static final String vcac_sso_login = "vra login userpass";
   public static final String vcac_sso_login_desc = "Login to the vRA Server  with username and password";

   public static final String vra_logout = "vra logout";
   public static final String vra_logout_desc = "Logout and optionally delete the persistent session if being used currently.";
   
   public static final String vcac_sso_login_keyfile = "vra login keyfile";
   public static final String vcac_sso_login_keyfile_desc = "Login to the vRA Server with username and keyfile";
   
   /**
    * The three isauthenticated commands share the prefix "vra login isauthenticated" and differ
    * only in their last word: catalog, iaas or all.
    */
   public static final String vcac_cafe_isAuthenticated = "vra login isauthenticated catalog";
   public static final String vcac_cafe_isAuthenticated_help = "Check to see if vRA Catalog Services have been authenticated";
   
   public static final String vcac_iaas_isAuthenticated = "vra login isauthenticated iaas";
   public static final String vcac_iaas_isAuthenticated_help = "Check to see if vRA IaaS Services have been authenticated";
   
   public static final String vcac_all_isAuthenticated = "vra login isauthenticated all";
   public static final String vcac_all_isAuthenticated_help = "Displays detailed information about current login and persistent session (if being used).";
   
   /**
    * Unlike the other commands, these two command strings do not begin with "vra".
    */
   public static final String vcac_sso_createkey = "login keyfile";
   public static final String vcac_sso_createkey_desc = "Generate Key to secure credentials";
   
   /**
    * The description names CloudClient.properties as the file that this command generates.
    */
   public static final String vcac_sso_createautologin = "login autologinfile";
   public static final String vcac_sso_createautologin_desc = "Generate AutoLogin file - CloudClient.properties";
}
