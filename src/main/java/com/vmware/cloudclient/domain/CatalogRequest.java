/*
 * Request text plus property sets; each set keeps one CatalogProperty per key, since equality
 * compares keys only.
 */
package com.vmware.cloudclient.domain;

import java.util.List;
import java.util.Set;

public class CatalogRequest {
	public String Description;
	public String Reasons;
	public Set<CatalogProperty> ProviderProperties;
	public List<Set<CatalogProperty>> multiMachineProviderProperties;
}
