/*
 * Abstract base for the authentication settings of an OData connection. Each subclass fixes a type
 * name and a session mode, lists its raw properties in a fixed order, and turns itself into an
 * OClientBehavior for the OData client. NONE is a shared instance that carries no credentials.
 */
package com.vmware.cloudclient.core.authentication.odata.ntlm;

import java.io.Serializable;

import org.apache.commons.lang.Validate;
import org.odata4j.consumer.behaviors.OClientBehavior;

public abstract class Authentication implements Serializable, Cloneable
{
   public static final String AUTH_TYPE = "NONE";

   public static final String SESSION_SHARED = "Shared Session";
   public static final String SESSION_PER_USER = "Per User Session";

   public static final Authentication NONE = new NoneAuthentication();

   private final String type;
   private final String sessionMode;

   /**
    * Validate.notEmpty throws IllegalArgumentException when either value is null or empty, so
    * every instance has both.
    */
   public Authentication(String type, String sessionMode)
   {
      Validate.notEmpty(type);
      Validate.notEmpty(sessionMode);
      this.sessionMode = sessionMode;
      this.type = type;
   }

   public abstract String[] getRawAuthProperties();

   /**
    * An out-of-range index gives null rather than throwing; with the three basic properties, index
    * 3 or -1 returns null.
    */
   public String getRawAuthProperty(int i)
   {
      String[] array = getRawAuthProperties();
      return (i < array.length && i >= 0) ? array[i] : null;
   }

   public Authentication clone()
   {
      Authentication dup = null;
      try
      {
         dup = (Authentication)super.clone();
      }
      catch(CloneNotSupportedException e)
      {
         throw new RuntimeException("clone not supported",e);
      }            
      return dup;
   }

   public String getType()
   {
      return type;
   }

   public String getSessionMode()
   {
      return sessionMode;
   }

   public abstract OClientBehavior makeCredentials();

   public String getFullUsername()
   {
      return "";
   }

   private static final long serialVersionUID = -7255973898123931297L;
}
