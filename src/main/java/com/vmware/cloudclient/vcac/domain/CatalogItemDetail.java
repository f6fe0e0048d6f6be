/*
 * Pairs a blueprint id with an entitled catalog item. Both are plain settable fields, and nothing
 * checks that they refer to the same item.
 */
package com.vmware.cloudclient.vcac.domain;

import com.vmware.vcac.catalog.rest.stubs.ConsumerEntitledCatalogItem;

public class CatalogItemDetail {
	private String blueprintId;
	private ConsumerEntitledCatalogItem consumerEntitledCatalogItem;

	public ConsumerEntitledCatalogItem getConsumerEntitledCatalogItem() {
		return consumerEntitledCatalogItem;
	}

	public void setConsumerEntitledCatalogItem(
			ConsumerEntitledCatalogItem consumerEntitledCatalogItem) {
		this.consumerEntitledCatalogItem = consumerEntitledCatalogItem;
	}

	public String getBlueprintId() {
		return blueprintId;
	}

	public void setBlueprintId(String blueprintId) {
		this.blueprintId = blueprintId;
	}

}
