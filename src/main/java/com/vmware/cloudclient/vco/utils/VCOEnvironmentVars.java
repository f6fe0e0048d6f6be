package com.vmware.cloudclient.vco.utils;

/**
 * Keys for vCO settings in SessionInfo; clearVcoSession blanks all four.
 */
public class VCOEnvironmentVars
{
   // Session property keys for vCO connection settings
   public static final String Server = "VCO.Server";
   public static final String User = "VCO.User";
   public static final String Pass = "VCO.Pass";
   public static final String Keyfile = "VCO.Keyfile";

}
