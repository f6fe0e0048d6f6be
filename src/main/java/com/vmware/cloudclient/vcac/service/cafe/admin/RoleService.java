/*
 * Reports which principals hold admin roles in a tenant and changes role membership. getAdmins
 * fetches principals for the tenant and requested role and checks each one for three system roles
 * and one tenant role. Each role's id is compared with the Roles value's string form, and matching
 * principal ids go into the corresponding Admins list. Updates turn the users string into a list
 * with CSVHelper and forward it with the role and action.
 */
package com.vmware.cloudclient.vcac.service.cafe.admin;

import com.vmware.cloudclient.domain.Action;
import com.vmware.cloudclient.domain.Roles;
import com.vmware.cloudclient.plugins.utils.CSVHelper;
import com.vmware.cloudclient.vcac.domain.Admins;
import com.vmware.cloudclient.vcac.service.cafe.AbstractCafeService;
import com.vmware.vcac.authentication.rest.stubs.Tenant;
import com.vmware.vcac.authorization.rest.stubs.PrincipalExtension;
import com.vmware.vcac.authorization.rest.stubs.SystemRole;
import com.vmware.vcac.authorization.rest.stubs.TenantRole;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class RoleService extends AbstractCafeService{

	public Admins list(Tenant tenant, Roles role){
		Admins admins = getAdmins(tenant, role);
		return admins;
	}

	/**
	 * Linear scan comparing each role id to roleId with equals, so the match is exact and
	 * case-sensitive.
	 */
	private boolean isSystemRolePresent(List<SystemRole> sysRoles, String roleId){
		Iterator<SystemRole> iterator = sysRoles.iterator();
		while(iterator.hasNext()){
			SystemRole role = iterator.next();
			if(role.getId().equals(roleId)){
				return true;
			}
		}
		return false;
	}

	/**
	 * The principal's id is added only if all three hold: the principal has enumval, the requested
	 * role is enumval or ALL, and the id is not already in the list. So no list gets duplicates.
	 * With ALL, a principal holding TENANT_ADMIN and IAAS_ADMIN lands in both lists. With
	 * IAAS_ADMIN, the same principal lands only in InfrastuctureAdmins.
	 */
	private void addSystemRole(List<String> admins, PrincipalExtension principal, Roles role, Roles enumval){
		if(isSystemRolePresent(principal.getSystemRoles(), enumval.toString())) {
			if((role.equals(enumval) || role.equals(Roles.ALL)) && (!admins.contains(principal.getId()))){
				admins.add(principal.getId());
			}
		}
	}

	private boolean isTenantRolePresent(List<TenantRole>  tenantRoles, String roleId){
		Iterator<TenantRole> iterator = tenantRoles.iterator();
		while(iterator.hasNext()){
			TenantRole role = iterator.next();
			if(role.getId().equals(roleId)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Same rule as addSystemRole, applied to the principal's tenant roles.
	 */
	private void addTenantRole(List<String> admins, PrincipalExtension principal, Roles role, Roles enumval){
		if(isTenantRolePresent(principal.getTenantRoles(), enumval.toString())) {
			if((role.equals(enumval) || role.equals(Roles.ALL)) && (!admins.contains(principal.getId()))){
				admins.add(principal.getId());
			}
		}
	}


	/**
	 * Each principal is checked against all four roles, so one id can appear in several Admins
	 * lists when ALL is requested.
	 */
	private Admins getAdmins(Tenant tenant, Roles role){
		Admins admins = new Admins();
		Collection<PrincipalExtension> result = getCafeInterface().getTenantRoles(tenant, role);
		Iterator<PrincipalExtension> iter = result.iterator();
		while(iter.hasNext()){
			PrincipalExtension principal = iter.next();
			addSystemRole(admins.TenantAdmins, principal, role, Roles.TENANT_ADMIN);
			addSystemRole(admins.InfrastuctureAdmins, principal, role, Roles.IAAS_ADMIN);
			addSystemRole(admins.approvalAdmins, principal, role, Roles.APPROVAL_ADMIN);
			addTenantRole(admins.serviceArchitects, principal, role, Roles.SERVICE_ARCHITECT);
		}

		return admins;
	}

	/**
	 * Returns whatever text the cafe interface's updateTenantRoles gives back.
	 */
	public String update(Tenant tenant, Roles role, Action action, String users) {
		Collection<String> usersCollection = CSVHelper.ToList(users);
		return getCafeInterface().updateTenantRoles(tenant, role, action, usersCollection);
	}
}
