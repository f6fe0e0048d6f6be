/*
 * Groups a server URL with catalog request, Wapi and Approval objects, in public fields.
 */
package com.vmware.cloudclient.domain;

public class HttpData {
	public String CafeUrl;
	public CatalogRequest CatalogRequest;
	public Wapi Wapi;
    public Approval Approval;
}
