/*
 * Holds a username and password for HTTP basic authentication and turns them into an odata4j
 * BasicAuthenticationBehavior. Subclasses reuse the pair through the protected constructor, which
 * lets them pass their own type name.
 */
package com.vmware.cloudclient.core.authentication.odata.ntlm;

import org.odata4j.consumer.behaviors.BasicAuthenticationBehavior;
import org.odata4j.consumer.behaviors.OClientBehavior;

public class HTTPBasicAuthentication extends Authentication
{
    public static final String AUTH_TYPE = "Basic";

    private String username;
    private String password;

    protected HTTPBasicAuthentication(String type, String sessionMode, String username, String password)
    {
        super(type, sessionMode);
        this.username = username;
        this.password = password;
    }

    public HTTPBasicAuthentication(String sessionMode, String username, String password)
    {
        this(AUTH_TYPE, sessionMode, username, password);
    }

    public String getUsername()
    {
       return username;
    }

    public void setUsername(String username)
    {
       this.username = username;
    }

    public String getPassword()
    {
       return password;
    }

    public void setPassword(String password)
    {
       this.password = password;
    }

    /**
     * Reads the fields at call time, so a later setUsername or setPassword only affects behaviors
     * made afterwards.
     */
    public OClientBehavior makeCredentials()
    {
       return new BasicAuthenticationBehavior(username, password);
    }

    /**
     * The order is session mode, username, password; getRawAuthProperty indexes into it, so index
     * 1 is the username.
     */
    public String[] getRawAuthProperties()
    {
       return new String[] {getSessionMode(), username, password};
    }

    public String toString()
    {
       return getType() + ": username = " + username + ", password = ******";
    }

    public String getFullUsername()
    {
       return getUsername();
    }

    private static final long serialVersionUID = -5722342623997091596L;
}
