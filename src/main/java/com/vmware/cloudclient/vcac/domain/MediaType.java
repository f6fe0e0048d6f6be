/*
 * Image formats accepted when assigning an icon to a catalog item.
 */
package com.vmware.cloudclient.vcac.domain;

public enum MediaType {
	jpeg, png, gif;
}
