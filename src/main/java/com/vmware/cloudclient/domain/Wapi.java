/*
 * Holds a request's URL, body data and HTTP method as plain strings.
 */
package com.vmware.cloudclient.domain;

public class Wapi {
    public String Url;
    public String Data;
    public String HttpMethod;
}
