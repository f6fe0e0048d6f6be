/*
 * Holds one field-and-value pair for an OData search, flagging whether the value is a GUID.
 */
package com.vmware.cloudclient.plugins.utils;

public class ODataSearchCriteria {
	
	public boolean isGuidValue = false;
	public String searchField = "";
	public String searchValue = "";

	public ODataSearchCriteria(String searchField, String searchValue, boolean isGuid) {
		this.isGuidValue = isGuid;
		this.searchField = searchField;
		this.searchValue = searchValue;
	}
}
