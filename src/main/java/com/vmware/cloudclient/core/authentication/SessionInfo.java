/*
 * Keeps process-wide session state in static fields: a string property set, a key file name, and a
 * table of named helper objects with a parallel authentication flag per helper. addHelper
 * registers a helper as unauthenticated, setIsAuthenticated later changes its flag, and
 * clearHelper removes both entries together. All callers share the same state.
 */
package com.vmware.cloudclient.core.authentication;

import java.util.Hashtable;
import java.util.Properties;

public class SessionInfo {
    private static Properties SessionProperties;
    private static String Keyfile;
    /**
     * Hashtable throws NullPointerException on a null key or value, so addHelper needs a non-null
     * name and object.
     */
    private static Hashtable<String,Object> helperTable = new Hashtable<String,Object>();
    private static Hashtable<String, Boolean> helperAuthTable = new Hashtable<String, Boolean>();

    public static Object getHelperByName( String helpername ) {
    if(true == helperTable.containsKey( helpername ))
    {
        return helperTable.get( helpername );
    }
    return null;
	}

    public static void addHelper( String helperName, Object obj ) {
    helperTable.put(helperName, obj);
    helperAuthTable.put(helperName, false);
	}
    
    public static void clearHelper( String helpername ) {
        if(true == helperTable.containsKey( helpername )) {
            helperTable.remove(helpername);
            helperAuthTable.remove(helpername);
        }
    }
        
    public static Properties getProperties() {
        // Created lazily on first access, so callers never see null.
        if (SessionInfo.SessionProperties == null) {
           SessionInfo.SessionProperties = new Properties();
        }
        return SessionInfo.SessionProperties;
    }

    public static void SetSessionProperty(String key, String value) {
        if( null == key )
            return;
        
        // A null value is stored as empty text, the same default GetSessionProperty returns for a
        // missing key; SessionPropertyExists tells the two apart.
        if( null ==value )
            value = "";
        
        getProperties().setProperty(key, value);
    }

    public static String GetSessionProperty(String key) {
      return getProperties().getProperty(key, "");
    }

    public static Boolean SessionPropertyExists( String key ) {
      return getProperties().containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public static <T> T GetSessionObject(String key) {
      // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
      // assignment, not here.
      return (T) helperTable.get(key);
    }
    
    public static Boolean getIsAuthenticated(String helperName) {
        // A name that was never added reads as unauthenticated instead of null.
        if (!helperAuthTable.containsKey(helperName)) {
            return false;
        }
        
        return helperAuthTable.get(helperName);
    }
    
    public static void setIsAuthenticated(String helperName, Boolean isAuthenticated) {
        helperAuthTable.put(helperName, isAuthenticated);
    }
    
    public static String getKeyfile() {
        return Keyfile;
    }
    
    public static void setKeyfile(String keyfile) {
        Keyfile = keyfile;
    }
}
