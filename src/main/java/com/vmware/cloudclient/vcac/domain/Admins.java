package com.vmware.cloudclient.vcac.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Each list starts empty, never null, so callers can add names without creating the list first.
 */
public class Admins {

	/** List of tenant admins names in the tenant**/
	public List<String> TenantAdmins = new ArrayList<String>();
	/** List of infrastructure admin names in the tenant**/
	public List<String> InfrastuctureAdmins = new ArrayList<String>();
	/** List of approval admin names in the tenant**/
	public List<String> approvalAdmins = new ArrayList<String>();
	/** List of service architect admin names in the tenant**/
	public List<String> serviceArchitects = new ArrayList<String>();

}
