/*
 * Represents no authentication: type NONE, shared session mode, no raw properties, and
 * makeCredentials yields null.
 */
package com.vmware.cloudclient.core.authentication.odata.ntlm;

import org.odata4j.consumer.behaviors.OClientBehavior;

public final class NoneAuthentication extends Authentication
{
   public NoneAuthentication()
   {
      super(AUTH_TYPE, SESSION_SHARED);
   }

   public String[] getRawAuthProperties()
   {
      return new String[0];
   }

   public String toString()
   {
      return getType();
   }

   /**
    * Returns an empty string for every index, where the base class gives null when out of range.
    */
   public String getRawAuthProperty(int i)
   {
      return "";
   }

   public OClientBehavior makeCredentials()
   {
      return null;
   }

   private static final long serialVersionUID = 4327043730127850728L;
}
