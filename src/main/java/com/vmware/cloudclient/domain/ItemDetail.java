/*
 * Pairs a catalog resource with a machine held as an untyped Object.
 */
package com.vmware.cloudclient.domain;

import com.vmware.vcac.catalog.rest.stubs.v7_0.CatalogResource;

public class ItemDetail {
	public CatalogResource CatalogResource;
	public Object Machine;
}
