/*
 * Wraps one catalog item so unassigned and entitled items can be returned together in one
 * collection.
 */
package com.vmware.cloudclient.vcac.domain;

import com.vmware.vcac.catalog.rest.stubs.CatalogItem;

public class UniversalCatalogItem {
	
	 protected CatalogItem catalogItem;
	    

	public CatalogItem getCatalogItem() {
		return catalogItem;
	}

	public void setCatalogItem(CatalogItem value) {
		this.catalogItem = value;
	}

}
