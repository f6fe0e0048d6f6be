package com.vmware.cloudclient.vco.utils;

/**
 * One allowed value of a drop-down in a workflow's presentation, with its vCO type (e.g.
 * "string").
 */
public class VCOValue
{
   private String value;
   private String type;

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }
}
