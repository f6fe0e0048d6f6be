package com.vmware.cloudclient.messages;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class responsible for easy access of messages from messages_*.properties file
 */
public enum Message
{
    Instance;

    private final static String BUNDLE_NAME = "messages";
    private static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, new Locale("en","US"));

    /**
     * Loads the resource bundle for the given language and country settings
     * @param language
     * @param country
     */
    public void setBundle(String language, String country)
    {
        Locale currentLocale = new Locale(language, country);
        
        RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, currentLocale);
    }

    /**
     * Show simple string from the resource bundle
     * @param key
     */
    public void show(String key)
    {
        try
        {
            System.out.println(RESOURCE_BUNDLE.getObject(key));
        }
        catch (final MissingResourceException e)
        {
            System.out.println(key);
        }
    }

    /**
     * Show formatted string from the resource bundle
     * @param key
     * @param params
     */
    public void show(String key, Object... params)
    {
        try
        {

            System.out.println(MessageFormat.format((RESOURCE_BUNDLE
                    .getString(key)), params));
        }
        catch (final MissingResourceException e)
        {
            System.out.println(key);
        }
    }
    
    /**
     * Get the string from the resource bundle
     * @param key
     * @return the message, or the key itself if it is missing
     */
    public String get(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (final MissingResourceException e)
        {
            return key;
        }
    }

    /**
     * Get the formatted string from the resource bundle
     * @param key
     * @param params
     * @return the formatted message, or the key itself if it is missing
     */
    public String get(String key, Object... params)
    {
        try
        {
            
            return MessageFormat.format((RESOURCE_BUNDLE.getString(key)), params);
        }
        catch (final MissingResourceException e)
        {
            return key;
        }
    }

}
