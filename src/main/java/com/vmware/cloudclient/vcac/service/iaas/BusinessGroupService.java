/*
 * Manages business groups (subtenants) of the tenant held in the session property Cafe.Tenant, and
 * every remote call goes through the Cafe interface inherited from AbstractCafeService. Creation
 * builds a Subtenant locally, puts the machine prefix id, AD container and manager email in its
 * extension data, adds one role per non-empty comma-separated user list, and sends it all in one
 * request. Updating edits a given Subtenant in place. It removes principals first and adds them
 * second, each through immediate per-role server calls, and finally sends the subtenant itself.
 * Users are given as name@domain strings, which getPrincipalId splits into a PrincipalId.
 */
package com.vmware.cloudclient.vcac.service.iaas;

import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.vcac.domain.MachinePrefixItem;
import com.vmware.cloudclient.vcac.service.cafe.AbstractCafeService;
import com.vmware.cloudclient.vcac.service.cafe.CatalogService;
import com.vmware.vcac.authentication.rest.stubs.Subtenant;
import com.vmware.vcac.authentication.rest.stubs.SubtenantRole;
import com.vmware.vcac.platform.content.literals.LiteralMap;
import com.vmware.vcac.platform.content.literals.LiteralUtil;
import com.vmware.vcac.platform.rest.data.PrincipalId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * Service for Subtenant data.
 * 
 */
@Service
public class BusinessGroupService extends AbstractCafeService {
	
	private static final Logger logger = LoggerFactory.getLogger(BusinessGroupService.class);
	/**
	 * Keys under which add and update store values in the subtenant's extension data; the machine
	 * prefix key holds the prefix item's id, not its prefix text.
	 */
	private final String MACHINE_PREFIX_KEY = "iaas-machine-prefix";
	private final String AD_CONTAINER_KEY = "iaas-ad-container";
	private final String MANAGER_EMAIL_KEY = "iaas-manager-emails";
	
	/**
	 * Display names given to the roles this class creates; each pairs with a scope role ref below,
	 * and only the ref is used to find an existing role.
	 */
	private final String MANAGER_ROLE_NAME = "Business Group Manager";
	private final String SUPPORT_ROLE_NAME = "Support User";
    private final String SHARED_ACCESS_USER_ROLE_NAME = "Shared Access User";
	private final String USER_ROLE_NAME = "Basic User";
	/**
	 * Scope role refs identify a role on the subtenant: removeUsers and
	 * addUsersIfRoleAlreadyPresent match existing roles by these, and the server role calls take
	 * them as the role key.
	 */
	private final String MANAGER_SCOPE_ROLE_REF = "CSP_SUBTENANT_MANAGER";
	private final String SUPPORT_SCOPE_ROLE_REF = "CSP_SUPPORT";
	private final String USER_SCOPE_ROLE_REF = "CSP_CONSUMER";
    private final String SHARED_ACCESS_USER_SCOPE_ROLE_REF = "CSP_CONSUMER_WITH_SHARED_ACCESS";


	/**
	 * Catalog service.
	 */
    @Autowired
	private CatalogService catalogService;
	
    /**
     * Method to get the list of all Subtenants.
     * 
     * @return
     */
	public Set<Subtenant> list(Pageable pageable) {

		// The tenant is read from the current session on each call, so every operation is scoped
		// to the logged-in tenant.
		String tenantId = SessionInfo.GetSessionProperty("Cafe.Tenant");
		logger.info("Tenant is {}", tenantId);
		return getCafeInterface().getBusinessGroups(tenantId, pageable);
	}
	
	 /**
     * Method to get a Subtenant by its id.
     * 
     * @return
     */
	public Subtenant get(String subtenantId) {

		String tenantId = SessionInfo.GetSessionProperty("Cafe.Tenant");
		logger.info("Tenant is {}", tenantId);
		logger.info("Subtenant Id is {}", subtenantId);
		return getCafeInterface().getBusinessGroup(tenantId, subtenantId);
	}
	
	/**
	 * Method to add a subtenant
	 * @param name
	 * @param description
	 * @param email
	 * @param machinePrefixItem
	 * @param adContainer
	 * @param admins
	 * @param supportUsers
	 * @param sharedAccessUsers
	 * @param users
	 * @return
	 */
	public Subtenant add(String name, String description, String email, MachinePrefixItem machinePrefixItem, String adContainer, String admins, String supportUsers, String sharedAccessUsers, String users) {
		// machinePrefixItem must not be null here because its id is read unconditionally;
		// adContainer and email go into the extension data with no emptiness check, unlike in
		// update.
		String tenantId = SessionInfo.GetSessionProperty("Cafe.Tenant");
		Subtenant subtenant = new Subtenant();
		logger.info("Name: {}, Description: {}, Tenant: {}", name, description, tenantId);
		subtenant.setName(name);
		subtenant.setDescription(description);
		subtenant.setTenant(tenantId);
		LiteralMap extensionData = new LiteralMap();
		logger.info("Machine Prefix id: {}, AD Container: {}, Manager email: {}", machinePrefixItem.getId(), adContainer, email);
		extensionData.put(MACHINE_PREFIX_KEY, LiteralUtil.fromConstantValue(machinePrefixItem.getId()));
		extensionData.put(AD_CONTAINER_KEY, LiteralUtil.fromConstantValue(adContainer));
		extensionData.put(MANAGER_EMAIL_KEY, LiteralUtil.fromConstantValue(email));
		subtenant.setExtensionData(extensionData);
		// Roles are attached to the local object before the create request, so the users arrive
		// with the group in a single call; a malformed user string throws here and nothing is
		// sent.
		addRoles(admins, supportUsers, sharedAccessUsers, users, subtenant);
		return getCafeInterface().addBusinessGroup(tenantId, subtenant);
	}
	
	/**
	 * Method to update a subtenant
	 * @param subtenant
	 * @param description
	 * @param adContainer
	 * @param email
	 * @param machinePrefixItem
	 * @param addAdmins
	 * @param addSupport
	 * @param addSharedAccessUsers
	 * @param addUsers
	 * @param removeAdmins
	 * @param removesharedaccessusers
	 * @param removeSupport
	 * @param removeUsers
	 */
	public void update(Subtenant subtenant, String description, String adContainer, String email, MachinePrefixItem machinePrefixItem,
			String addAdmins, String addSupport,  String addSharedAccessUsers, String addUsers,
			String removeAdmins, String removesharedaccessusers, String removeSupport, String removeUsers) {
		
		// An empty or null description, email or adContainer, or a null machinePrefixItem, leaves
		// the current value unchanged, so this method cannot clear a field.
		String tenantId = SessionInfo.GetSessionProperty("Cafe.Tenant");
		if(!StringUtils.isEmpty(description)) {
			logger.info("Updated description: {}", description);
			subtenant.setDescription(description);
		}
		if(!StringUtils.isEmpty(email)) {
			logger.info("Updated manager email: {}", email);
			// The old entry is removed before the new literal is put, so the key ends up holding
			// only the new email.
			subtenant.getExtensionData().remove(MANAGER_EMAIL_KEY);
			subtenant.getExtensionData().put(MANAGER_EMAIL_KEY, LiteralUtil.fromConstantValue(email));
		}
		if(!StringUtils.isEmpty(adContainer)) {
			logger.info("Updated AD Container: {}", adContainer);
			subtenant.getExtensionData().remove(AD_CONTAINER_KEY);
			subtenant.getExtensionData().put(AD_CONTAINER_KEY, LiteralUtil.fromConstantValue(adContainer));
		}
		if(machinePrefixItem != null) {
			logger.info("Updated Machine prefix: {}", machinePrefixItem.getPrefix());
			subtenant.getExtensionData().remove(MACHINE_PREFIX_KEY);
			subtenant.getExtensionData().put(MACHINE_PREFIX_KEY, LiteralUtil.fromConstantValue(machinePrefixItem.getId()));
		}
		// Removal runs before addition. If a removal empties a role, the role is deleted and
		// dropped from the local list, so a later add for the same scope ref creates the role anew
		// through addSubtenantRole instead of adding principals to the deleted one.
		removePrincipals(removeAdmins, removesharedaccessusers, removeSupport, removeUsers, subtenant);
		addPrincipals(addAdmins, addSupport, addSharedAccessUsers, addUsers, subtenant);
		// Principal changes were already sent by the calls above. addPrincipals leaves the local
		// role list as it is, so this request carries the edited fields and the role list as the
		// removals left it.
		getCafeInterface().updateBusinessGroup(tenantId, subtenant);
	}
		
	/**
	 * Method to delete a subtenant
	 * 
	 * @param subtenantId
	 */
	public void delete(String subtenantId) {

		String tenantId = SessionInfo.GetSessionProperty("Cafe.Tenant");
		logger.info("Tenant is {}", tenantId);
		logger.info("Subtenant Id is {}", subtenantId);
		getCafeInterface().deleteBusinessGroup(tenantId, subtenantId);
	}
	
	/**
	 * Method to get principal id
	 * @param user
	 * @return
	 */
	private PrincipalId getPrincipalId(String user) {
		PrincipalId principal = new PrincipalId();
		// Splitting on @ yields the name and the domain. For example, alice@corp gives name alice
		// and domain corp. Plain alice has no second element and lands in the catch, and so does
		// alice@, because split drops trailing empty strings. @corp gives an empty name. Every
		// invalid case ends in the same vra.invalid.principal.id exception, which carries the raw
		// input.
		String[] nameDomainPair = user.split("@");
		// only if we have name and domain, PrincipalId can be created
		try {
			if (StringUtils.isEmpty(nameDomainPair[0]) || StringUtils.isEmpty(nameDomainPair[1])) {
				throw new CloudClientException("vra.invalid.principal.id", new String[] {user});
			}
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			// thrown when the user has no domain part after splitting on '@'
			throw new CloudClientException("vra.invalid.principal.id", new String[] {user});
		}
		logger.info("User: {}, Name: {}, Domain: {}", user, nameDomainPair[0], nameDomainPair[1]);
		principal.setName(nameDomainPair[0]);
		principal.setDomain(nameDomainPair[1]);
		return principal;
	}
	
	/**
	 * Method to get a subtenant role
	 * @param name
	 * @param scopeRoleRef
	 * @param userList
	 * @return
	 */
	private SubtenantRole getRole(String name, String scopeRoleRef, List<String> userList) {
		// Builds one SubtenantRole with a principal for each user in the list; a single malformed
		// user aborts the whole role with an exception.
		logger.info("Role name: {}, Scope Role Ref: {}, User List: {}", name, scopeRoleRef, userList.toArray());
		SubtenantRole role = new SubtenantRole();
		role.setName(name);
		role.setScopeRoleRef(scopeRoleRef);
		for (String user: userList) {
			role.getPrincipalId().add(getPrincipalId(user));
		}
		return role;
	}
	
	/**
	 * Method to add roles to a subtenant
	 * @param admins
	 * @param support
	 * @param sharedAccessUsers
	 * @param users
	 * @param subtenant
	 */
	private void addRoles(String admins, String support, String sharedAccessUsers, String users, Subtenant subtenant) {
		
		// Roles are gathered first and attached together, so an exception from a later list leaves
		// the subtenant's role list untouched.
		Collection<SubtenantRole> roleList = new ArrayList<SubtenantRole>();
		if (!StringUtils.isEmpty(admins)) {
			// Splits on commas with optional surrounding whitespace, so "a@d , b@d" yields a@d and
			// b@d. A blank entry, as from a leading comma, becomes an empty string that
			// getPrincipalId rejects.
			List<String> adminList = Arrays.asList(admins.split("\\s*,\\s*"));
			logger.info("Admin list: {}", adminList.toArray());
			roleList.add(getRole(MANAGER_ROLE_NAME, MANAGER_SCOPE_ROLE_REF, adminList));
		}
		if (!StringUtils.isEmpty(support)) {
			List<String> supportList = Arrays.asList(support.split("\\s*,\\s*"));
			logger.info("Support list: {}", supportList.toArray());
			roleList.add(getRole(SUPPORT_ROLE_NAME, SUPPORT_SCOPE_ROLE_REF, supportList));
		}
        if (!StringUtils.isEmpty(sharedAccessUsers)) {
            List<String> sharedAccessUsersList = Arrays.asList(sharedAccessUsers.split("\\s*,\\s*"));
            logger.info("User list: {}", sharedAccessUsersList.toArray());
            roleList.add(getRole(SHARED_ACCESS_USER_ROLE_NAME, SHARED_ACCESS_USER_SCOPE_ROLE_REF, sharedAccessUsersList));
        }
		if (!StringUtils.isEmpty(users)) {
			List<String> usersList = Arrays.asList(users.split("\\s*,\\s*"));
			logger.info("User list: {}", usersList.toArray());
			roleList.add(getRole(USER_ROLE_NAME, USER_SCOPE_ROLE_REF, usersList));
		}
		subtenant.getSubtenantRoles().addAll(roleList);
	}
	
	/**
	 * Method to remove users from a role
	 * @param userList
	 * @param subtenant
	 * @param scopeRoleRef
	 */
	private void removeUsers(List<String> userList, Subtenant subtenant, String scopeRoleRef) {
		
		for (SubtenantRole subtenantRole: subtenant.getSubtenantRoles()) {
			if (subtenantRole.getScopeRoleRef().equals(scopeRoleRef)) {
		        Iterator<PrincipalId> principalIterator = subtenantRole.getPrincipalId().iterator();
		        while(principalIterator.hasNext()) {
		        	PrincipalId user = principalIterator.next();
					String userToRemove = user.getName() + "@" + user.getDomain();
					logger.debug("Current {} List: {}, To remove: {}", scopeRoleRef, userList, userToRemove);
					if(userList.contains(userToRemove)) {
						logger.debug("Removing user: {}", userToRemove);
						// Each user is deleted on the server one at a time before its local
						// principal is removed, keeping the local role in step with the server.
						getCafeInterface().deleteSubtenantRolePrincipal(subtenant.getTenant(), subtenant.getId(), scopeRoleRef, userToRemove);
						principalIterator.remove();
					} 
				}
				// An empty role is deleted on the server, even one that was already empty before
				// this call. The role object is then also dropped from the subtenant's local role list.
				if (subtenantRole.getPrincipalId().isEmpty()) {
					getCafeInterface().deleteSubtenantRole(subtenant.getTenant(), subtenant.getId(), scopeRoleRef);
					subtenant.getSubtenantRoles().remove(subtenantRole);
				}
				// Leaving the loop right after the possible removal means the role list is not
				// iterated again once it has changed.
				break;
			}
		}		
	}
	
	/**
	 * Method to remove principal ids from the subtenant.
	 * @param removeAdmins
	 * @param removeSharedAccessUsers
	 * @param removeSupport
	 * @param removeUsers
	 * @param subtenant
	 */
	private void removePrincipals(String removeAdmins, String removeSharedAccessUsers, String removeSupport, String removeUsers, Subtenant subtenant) {
		
		// Each non-empty list is split as in addRoles and handled on its own; if the subtenant has
		// no role with that scope ref, the list has no effect.
		if (!StringUtils.isEmpty(removeAdmins)) {
			List<String> adminList = Arrays.asList(removeAdmins.split("\\s*,\\s*"));
			logger.info("Remove Admin List: {}", adminList.toArray());
			removeUsers(adminList, subtenant, MANAGER_SCOPE_ROLE_REF);
		}
		if (!StringUtils.isEmpty(removeSupport)) {
			List<String> supportList = Arrays.asList(removeSupport.split("\\s*,\\s*"));
			logger.info("Remove Support List: {}", supportList.toArray());
			removeUsers(supportList, subtenant, SUPPORT_SCOPE_ROLE_REF);
		}
		if (!StringUtils.isEmpty(removeUsers)) {
			List<String> userList = Arrays.asList(removeUsers.split("\\s*,\\s*"));
			logger.info("Remove User List: {}", userList.toArray());
			removeUsers(userList, subtenant, USER_SCOPE_ROLE_REF);
		}
        if (!StringUtils.isEmpty(removeSharedAccessUsers)) {
            List<String> userSAList = Arrays.asList(removeSharedAccessUsers.split("\\s*,\\s*"));
            logger.info("Remove SharedAccess User List: {}", userSAList.toArray());
            removeUsers(userSAList, subtenant, SHARED_ACCESS_USER_SCOPE_ROLE_REF);
        }
	}
	
	/**
	 * Method to add users to a role the subtenant already has
	 * @param userList
	 * @param subtenant
	 * @param scopeRoleRef
	 * @return true if the role exists and the users were added to it
	 */
	private boolean addUsersIfRoleAlreadyPresent(List<String> userList, Subtenant subtenant, String scopeRoleRef) {
		// Returns true when a role with this scope role ref exists locally, after sending all
		// listed users to it in one server call; false tells the caller to create the role
		// instead. All principals are built before the call, so a bad user string sends nothing
		// for this role.
		boolean roleExists = false;
		for (SubtenantRole subtenantRole: subtenant.getSubtenantRoles()) {
			if (subtenantRole.getScopeRoleRef().equals(scopeRoleRef)) {
				List<PrincipalId> principals = new ArrayList<PrincipalId>();
				for (String user: userList) {
					principals.add(getPrincipalId(user));
				}
				getCafeInterface().addSubtenantRolePrincipal(subtenant.getTenant(), subtenant.getId(), scopeRoleRef, principals);
				roleExists = true;
				break;
			}
		}
		return roleExists;
	}
	
	/**
	 * Method to add principals to the subtenant
	 * @param addAdmins
	 * @param addSupport
	 * @param addSharedAccessUsers
	 * @param addUsers
	 * @param subtenant
	 */
	private void addPrincipals(String addAdmins, String addSupport, String addSharedAccessUsers, String addUsers, Subtenant subtenant) {
		// Roles the subtenant lacks are collected here and created together in one
		// addSubtenantRole call, while existing roles get their users at once inside
		// addUsersIfRoleAlreadyPresent.
		List<SubtenantRole> subtenantRoles = new ArrayList<SubtenantRole>();
		if (!StringUtils.isEmpty(addAdmins)) {
			List<String> adminList = Arrays.asList(addAdmins.split("\\s*,\\s*"));
			logger.info("Add Admin List: {}", adminList.toArray());
			if (!addUsersIfRoleAlreadyPresent(adminList, subtenant, MANAGER_SCOPE_ROLE_REF)) {
				subtenantRoles.add(getRole(MANAGER_ROLE_NAME, MANAGER_SCOPE_ROLE_REF, adminList));
			}
		}
		if (!StringUtils.isEmpty(addSupport)) {
			List<String> supportList = Arrays.asList(addSupport.split("\\s*,\\s*"));
			logger.info("Add Support List: {}", supportList.toArray());
			if (!addUsersIfRoleAlreadyPresent(supportList, subtenant, SUPPORT_SCOPE_ROLE_REF)) {
				subtenantRoles.add(getRole(SUPPORT_ROLE_NAME, SUPPORT_SCOPE_ROLE_REF, supportList));
			}
		}
		if (!StringUtils.isEmpty(addUsers)) {
			List<String> userList = Arrays.asList(addUsers.split("\\s*,\\s*"));
			logger.info("Add User List: {}", userList.toArray());
			if (!addUsersIfRoleAlreadyPresent(userList, subtenant, USER_SCOPE_ROLE_REF)) {
				subtenantRoles.add(getRole(USER_ROLE_NAME, USER_SCOPE_ROLE_REF, userList));
			}
		}
        if (!StringUtils.isEmpty(addSharedAccessUsers)) {
            List<String> userSAList = Arrays.asList(addSharedAccessUsers.split("\\s*,\\s*"));
            logger.info("Add SharedAccess User List: {}", userSAList.toArray());
            if (!addUsersIfRoleAlreadyPresent(userSAList, subtenant, SHARED_ACCESS_USER_SCOPE_ROLE_REF)) {
                subtenantRoles.add(getRole(SHARED_ACCESS_USER_ROLE_NAME, SHARED_ACCESS_USER_SCOPE_ROLE_REF, userSAList));
            }
        }
		// Skipped when every requested role already existed or all four lists were empty.
		if (!subtenantRoles.isEmpty()) {
			getCafeInterface().addSubtenantRole(subtenant.getTenant(), subtenant.getId(), subtenantRoles);
		}
	}
}
