/*
 * Plain record of an identifier, a name and a description, in public fields.
 */
package com.vmware.cloudclient.domain;

public class CatalogId {
	public String Id;
	public String Name;
	public String Description;
}
