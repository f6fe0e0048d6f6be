package com.vmware.cloudclient.vcac.service.cafe.admin;

import com.vmware.cloudclient.domain.CliBooleanOption;
import com.vmware.cloudclient.domain.EntityAction;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.StringInfo;
import com.vmware.cloudclient.vcac.service.cafe.AbstractCafeService;
import com.vmware.vcac.catalog.rest.stubs.EntitledCatalogItem;
import com.vmware.vcac.catalog.rest.stubs.EntitledResourceOperation;
import com.vmware.vcac.catalog.rest.stubs.EntitledService;
import com.vmware.vcac.catalog.rest.stubs.Entitlement;
import com.vmware.vcac.catalog.rest.stubs.EntitlementStatus;
import com.vmware.vcac.catalog.rest.stubs.ResourceOperation;
import com.vmware.vcac.platform.rest.data.LabelledReference;
import com.vmware.vcac.platform.rest.data.PrincipalType;

import java.net.URI;
import java.util.Collection;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;

/**
 * @description Service for managing entitlements
 **/
@Service
public class CatalogEntitlementService extends AbstractCafeService {
	private static final Logger logger = LoggerFactory
			.getLogger(CatalogEntitlementService.class);

	public Collection<Entitlement> list(Pageable pageable) {
		Collection<Entitlement> entitlements = getCafeInterface()
				.GetEntitlements(getTenant(), pageable);
		return entitlements;
	}

	public Entitlement get(String id) {
		Entitlement entitlement = getCafeInterface().GetEntitlementById(id);
		return entitlement;
	}

	/**
	 * Adds or removes users and groups to an entitlement.
	 * 
	 * @param id
	 *            Id of the entitlement
	 * @param users
	 *            Comma separated list of users or a single user to be added or
	 *            removed from an entitlement
	 * @param groups
	 *            Comma separated list of groups or a single group to be added
	 *            or removed from an entitlement
	 * @param action
	 *            Action ADD or REMOVE to add/remove the user(s) &amp; group(s)
	 *            from the entitlement.
	 * @param allUsers
	 *            Add all users into entitlement
	 * @return success message followed by additional information regarding
	 *         processing related to all users was performed or not
	 */
	public String assignPrincipal(String id, String users, String groups,
			EntityAction action, CliBooleanOption allUsers) {
		logger.debug("Assigning principals to the entitlement");
		// When the entitlement is missing, a not-found message is returned instead of an exception
		// being thrown. update and the assign methods throw in the same case.
		String methodOutput = StringUtils.EMPTY;

		Entitlement entitlement = getCafeInterface().GetEntitlementById(id);

		// If entitlement does not exist, return a message stating as much.
		if (entitlement == null) {
			logger.debug("Unable to find entitlement with id:{}", id);
			methodOutput = Message.Instance.get("vra.entitlement.not.found", new Object[] { id });
			return methodOutput;
		}

		// Runs before any change is made. Invalid combinations of users, groups, allUsers and
		// action throw here, so the branches below can assume a valid combination.
		validateEntitlementPrincipalsBeforeUpdate(users, groups, allUsers,
				action, entitlement);

		// Update request for all users
		if (allUsers != null) {
			// A value of 1 means all users. Any other value turns allUsers off.
			if (allUsers.getValue() == 1) {
				// Individual principals are cleared when switching to all users, so the
				// entitlement never holds explicit principals alongside allUsers.
				entitlement.getPrincipals().clear();
				entitlement.setAllUsers(Boolean.TRUE);
				methodOutput = Message.Instance.get("success") + "\n"
						+ Message.Instance.get("vra.entitlement.all.users.message");
			} else {
				// Turning allUsers off does not restore any principals. The entitlement keeps
				// whatever principals it already had.
				entitlement.setAllUsers(Boolean.FALSE);
				methodOutput = Message.Instance.get("success") + "\n"
						+ Message.Instance
								.get("vra.entitlement.not.all.users.message");
			}

			logger.debug(
					"Update request sent for allUsers field with: {} for entitlement: {}",
					entitlement.isAllUsers(), entitlement.getId());
			getCafeInterface().UpdateEntitlement(entitlement);
			logger.debug(
					"Updated allUsers field with: {} for entitlement: {}",
					entitlement.isAllUsers(), entitlement.getId());
		} // Update request for adding/removing users &amp; groups to or from
		  // entitlement
		else {
			// Users and groups are handled independently, so one call can add or remove both.
			// Validation guarantees a non-null action when either is given.
			if (action == EntityAction.ADD && users != null) {
				getCafeInterface().AddPrincipalsToEntitlement(entitlement,
						getTenant(), users, PrincipalType.USER);
			}

			if (action == EntityAction.ADD && groups != null) {
				getCafeInterface().AddPrincipalsToEntitlement(entitlement,
						getTenant(), groups, PrincipalType.GROUP);
			}

			if (action == EntityAction.REMOVE && users != null) {
				getCafeInterface().RemovePrincipalsFromEntitlement(entitlement,
						getTenant(), users, PrincipalType.USER);
			}

			if (action == EntityAction.REMOVE && groups != null) {
				getCafeInterface().RemovePrincipalsFromEntitlement(entitlement,
						getTenant(), groups, PrincipalType.GROUP);
			}
			methodOutput = Message.Instance.get("success");
		}

		logger.debug("Message returned for assign principal command: {}",
				methodOutput);
		return methodOutput;
	}

	/**
	 * Creates a new entitlement with given name active status and no
	 * entitlement items attached. Entitlement items must be added
	 * post-creation.
	 * 
	 * @param name
	 *            Name of the entitlement
	 * @param state
	 *            Active status flag for an entitlement
	 * @param description
	 *            Description for the entitlement
	 * @return Entitlement object created on server
	 */
	public Entitlement create(String name, String businessgroupid,
			String description, EntitlementStatus state) {
		Entitlement entitlement = new Entitlement();
		entitlement.setDescription(description);
		entitlement.setName(name);
		// The organization reference is built from the tenant and the given business group id.
		entitlement.setOrganization(getCafeInterface().GetOrgReference(
				getTenant(), businessgroupid));
		entitlement.setStatus(state);

		URI result = getCafeInterface().CreateEntitlement(
				entitlement);
		// The server returns only a URI. The new id is parsed out of it and set on the local
		// object that is returned.
		String id = StringInfo
				.GetIdFromCafeHttpResponse(result.toString());
		entitlement.setId(id);
		return entitlement;
	}

	/**
	 * Updates an existing entitlement
	 * 
	 * @param id
	 *            the id of the entitlement to update
	 * @param name
	 *            name of entitlement
	 * @param state
	 *            status flag of entitlement
	 * @param description
	 *            description of entitlement, if any
	 * @return success message
	 */
	public String update(String id, String name, String description, EntitlementStatus state) {
		Entitlement entitlement = getCafeInterface()
				.GetEntitlementById(id);
		if (entitlement == null) {
			throw new CloudClientException("vra.entitlement.not.found",
					new String[] { id });
		}
		// A null argument leaves that field at the server's current value. The whole fetched
		// entitlement is sent back.
		if (name != null) {
			entitlement.setName(name);
		}
		if (state != null) {
			entitlement.setStatus(state);
		}

		if (description != null) {
			entitlement.setDescription(description);
		}

		getCafeInterface().UpdateEntitlement(entitlement);
		return Message.Instance.get("success");
	}

	/**
	 * Deletes an existing entitlement by id
	 * 
	 * @param id
	 */
	public String delete(String id) {
		// TODO: validate entitlement id
		getCafeInterface().DeleteEntitlement(id);
		return Message.Instance.get("success");
	}

	/**
	 * Adds or removes a service to or from an existing entitlement
	 * 
	 * @param id
	 *            id of existing entitlement
	 * @param serviceid
	 *            id of service to add or remove
	 * @param approvalpolicyid
	 *            id of approval policy to apply to entitled service
	 * @param action
	 *            Action ADD or REMOVE to add/remove the service
	 *            from the entitlement.
	 */
	public void assignService(String id, String serviceid,
			String approvalpolicyid, EntityAction action) {

		// First check that service and approval policy exist are valid
		try {
			// A malformed serviceid makes UUID.fromString throw IllegalArgumentException. That
			// exception is not caught here, so it propagates as is rather than becoming
			// vra.service.not.found.
			getCafeInterface().getService(UUID.fromString(serviceid));
		} catch (HttpClientErrorException e) {
			logger.error(e.getLocalizedMessage(), e);
			throw new CloudClientException("vra.service.not.found",
					new String[0]);
		}

		try {
			// A null policy id skips the check and leaves any existing policy on the service
			// untouched.
			if (approvalpolicyid != null) {
				getCafeInterface().GetApprovalPolicy(approvalpolicyid);
			}
		} catch (HttpClientErrorException e) {
			logger.error(e.getLocalizedMessage(), e);
			throw new CloudClientException("vra.approvalpolicy.not.found",
					new String[0]);
		}
		Entitlement entitlement = getCafeInterface()
				.GetEntitlementById(id);
		if (entitlement == null) {
			throw new CloudClientException("vra.entitlement.not.found",
					new String[] { id });
		}

		// Services are matched by case-insensitive id. Each branch returns right after its one
		// change, so the loop never continues after the collection has been modified.
		for (EntitledService es : entitlement.getEntitledServices()) {
			if (es.getServiceRef().getId().equalsIgnoreCase(serviceid)) {
				if (action == EntityAction.REMOVE) {
					entitlement.getEntitledServices().remove(es);
					getCafeInterface().UpdateEntitlement(entitlement);
				}
				if (action == EntityAction.ADD) {
					// Removing and re-adding the same service object lets its approval policy
					// change be sent. A null approvalpolicyid keeps the current policy.
					entitlement.getEntitledServices().remove(es);
					if (approvalpolicyid != null) {
						es.setApprovalPolicyId(approvalpolicyid);
					}
					entitlement.getEntitledServices().add(es);
					getCafeInterface().UpdateEntitlement(entitlement);
				}
				return;
			}
		}

		// Reached only when no entitled service matched serviceid. The new entry is created
		// active.
		EntitledService es = new EntitledService();
		es.setActive(true);
		es.setServiceRef(new LabelledReference(serviceid));
		if (approvalpolicyid != null) {
			es.setApprovalPolicyId(approvalpolicyid);
		}
		Boolean added = false;
		for (EntitledService entitledService : entitlement
				.getEntitledServices()) {
			if (entitledService.getServiceRef().getId()
					.equalsIgnoreCase(serviceid)) {
				if (approvalpolicyid != null) {
					entitledService.setApprovalPolicyId(approvalpolicyid);
				}
				added = true;
			}
		}
		if (!added) {
			entitlement.getEntitledServices().add(es);
		}
		getCafeInterface().UpdateEntitlement(entitlement);
	}

	/**
	 * Adds or removes a single entitled catalog item identified by id to or
	 * from an existing entitlement in order to service a request to entitle a
	 * catalog item.
	 * 
	 * @param id
	 *            Id of the entitlement.
	 * @param catalogitemid
	 *            Id of the catalog item to entitle.
	 * @param approvalpolicyid
	 *            Id of the approval policy, if any, associated with the
	 *            entitled catalog item.
	 * @param action
	 *            Action to take: ADD or REMOVE entitled catalog item.
	 */
	public void assignCatalogItem(String id, String catalogitemid,
			String approvalpolicyid, EntityAction action) {

		Entitlement entitlement = getCafeInterface().GetEntitlementById(id);

		if (entitlement == null) {
			throw new CloudClientException("vra.entitlement.not.found",
					new String[] { id });
		}

		// Check first to see if catalog item is entitled and remove action is
		// requested
		for (EntitledCatalogItem eci : entitlement.getEntitledCatalogItems()) {
			// Catalog items are matched by case-insensitive id. An item that is already entitled
			// is left unchanged for ADD, and its approval policy is not updated.
			if (eci.getCatalogItemRef().getId()
					.equalsIgnoreCase(catalogitemid)) {

				if (action == EntityAction.REMOVE) {
					entitlement.getEntitledCatalogItems().remove(eci);
					getCafeInterface().UpdateEntitlement(entitlement);
				}
				return;
			}
		}

		// If we reach this point, the requested entitled catalogitem is not in
		// the entitlement
		EntitledCatalogItem ci = new EntitledCatalogItem();
		// New catalog items are created active, with the approval policy only when one is given.
		ci.setActive(true);
		ci.setCatalogItemRef(new LabelledReference(catalogitemid));
		if (approvalpolicyid != null) {
			ci.setApprovalPolicyId(approvalpolicyid);
		}
		Boolean added = false;

		// Update entitled catalog item
		for (EntitledCatalogItem entitledCI : entitlement
				.getEntitledCatalogItems()) {
			if (entitledCI.getCatalogItemRef().getId()
					.equalsIgnoreCase(catalogitemid)) {
				if (approvalpolicyid != null) {
					entitledCI.setApprovalPolicyId(approvalpolicyid);
				}
				added = true;
			}
		}

		if (!added) {
			entitlement.getEntitledCatalogItems().add(ci);
		}

		getCafeInterface().UpdateEntitlement(entitlement);
	}

	/**
	 * Adds or removes a single entitled operation identified by id or name and
	 * resourcetype to or from an existing entitlement
	 * 
	 * @param id
	 *            Id of the entitlement
	 * @param operationid
	 *            Id of the operation to entitle
	 * @param operationname
	 *            Name of the operation to entitle
	 * @param type
	 *            Type of catalog resource to determine target
	 * @param action
	 *            Action to take
	 */
	public void assignOperation(String id, String operationid,
			String operationname, String type, EntityAction action) {

		// Either an id or a name is required. When a name is given it takes precedence over the id
		// and needs a type to resolve.
		if (operationid == null && operationname == null) {
			throw new CloudClientException(
					"vra.entitlement.operation.requires.name.and.id",
					new String[0]);
		}

		if (type == null && operationname != null) {
			throw new CloudClientException(
					"vra.entitlement.operation.requires.type",
					new String[] { operationname });
		}

		String opId = null;

		if (operationname != null) {
			// Need to find the operation based on name and target catalog type
			ResourceOperation operation = null;
			Collection<ResourceOperation> resourceOperations = getCafeInterface()
					.GetResourceOperations();
			// The first operation whose name and target resource type label both match, ignoring
			// case, is used.
			for (ResourceOperation ro : resourceOperations) {
				if (ro.getName().equalsIgnoreCase(operationname)) {
					if (ro.getTargetResourceTypeRef().getLabel()
							.equalsIgnoreCase(type)) {
						operation = ro;
						break;
					}
				}
			}

			if (operation == null) {
				throw new CloudClientException(
						"vra.entitlement.operation.invalid",
						new String[] { operationname });
			}
			opId = operation.getId();
		} else {
			opId = operationid;
		}

		Entitlement entitlement = getCafeInterface()
				.GetEntitlementById(id);

		if (entitlement == null) {
			throw new CloudClientException("vra.entitlement.not.found",
					new String[] { id });
		}

		// Check first to see if operation exists and remove action is requested
		for (EntitledResourceOperation ero : entitlement
				.getEntitledResourceOperations()) {
			// Returns right after any remove, so the collection is never iterated again after it
			// has been modified.
			if (ero.getResourceOperationRef().getId().equalsIgnoreCase(opId)) {
				if (action == EntityAction.REMOVE) {
					entitlement.getEntitledResourceOperations().remove(ero);
					getCafeInterface().UpdateEntitlement(entitlement);
				}
				return;
			}
		}

		// Reached only when the operation is not yet entitled. Its id is not checked against the
		// server's operations.
		EntitledResourceOperation ro = new EntitledResourceOperation();
		ro.setResourceOperationRef(new LabelledReference(opId));
		entitlement.getEntitledResourceOperations().add(ro);
		getCafeInterface().UpdateEntitlement(entitlement);

		return;
	}

	/**
	 * Adds all resource operations to an entitlement
	 * 
	 * @param id
	 *            id of an existing entitlement
	 */
	public void assignAllOperations(String id) {
		Entitlement entitlement = getCafeInterface()
				.GetEntitlementById(id);
		if (entitlement == null) {
			throw new CloudClientException("vra.entitlement.not.found",
					new String[] { id });
		}

		// Every resource operation not yet entitled is appended in a single update of the entitlement.
		for (ResourceOperation ro : getCafeInterface()
				.GetResourceOperations()) {
			if (isOperationEntitled(entitlement, ro.getId())) {
				continue;
			}
			EntitledResourceOperation ero = new EntitledResourceOperation();
			ero.setResourceOperationRef(new LabelledReference(ro.getId()));
			entitlement.getEntitledResourceOperations().add(ero);
		}
		getCafeInterface().UpdateEntitlement(entitlement);
	}

	private boolean isOperationEntitled(Entitlement entitlement, String opId) {
		for (EntitledResourceOperation ero : entitlement
				.getEntitledResourceOperations()) {
			if (ero.getResourceOperationRef().getId().equalsIgnoreCase(opId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets list of all actions available in vRA Actions can be entitled along
	 * with catalog items for granular access control.
	 * 
	 * @return list of actions available in vRA
	 */
	public Collection<ResourceOperation> listActions(Pageable pageable) {
		Collection<ResourceOperation> resourceOperations = getCafeInterface()
				.GetResourceOperations(pageable);
		return resourceOperations;
	}

	/**
	 * Verifies that the request options related to user and group updates has
	 * been specified properly.
	 * 
	 * @param allUsers
	 *            If it is set (ON/OFF), users &amp; groups will be updated
	 *            accordingly
	 * @param users
	 *            Comma separated list of users OR a single user whose value
	 *            needs to be added/removed
	 * @param groups
	 *            Comma separated list of user groups OR a single user group
	 *            whose value needs to be added/removed
	 * @param action
	 *            Action ADD or REMOVE to add/remove the user(s) &amp; group(s)
	 *            from the entitlement.
	 * 
	 * @param entitlement
	 *            Existing entitlement object
	 */
	private void validateEntitlementPrincipalsBeforeUpdate(String users,
			String groups, CliBooleanOption allUsers, EntityAction action,
			Entitlement entitlement) {
		logger.debug("Validate the options users: {}, groups: {}, allUsers: {}, action: {} before updating entitlement: {}",
				users, groups, allUsers, action, entitlement.getId());
		// Validate allUsers field first
		if (allUsers != null) {
			// allUsers cannot be combined with users or groups. An action given with allUsers is
			// ignored, and the user is only shown a notice.
			if (!StringUtils.isEmpty(users) || !StringUtils.isEmpty(groups)) {
				logger.error(
						"Both allUsers: {} and users: {}/groups: {} cannot be true",
						allUsers, users, groups);
				throw new CloudClientException(
						"vra.entitlement.either.select.allUsers.or.individual.users.and.groups",
						new String[0]);
			}
			if (action != null) {
				logger.debug(
						"Action: {} is not required when allUsers: {} is set",
						action, allUsers);
				Message.Instance.show("vra.entitlement.action.not.required");
			}
		}
		// Validate users and groups
		else {
			// Validate action
			if (!StringUtils.isEmpty(users) || !StringUtils.isEmpty(groups)) {

				// Fail if allUsers is already set to true in entitlement
				if (action != null && entitlement.isAllUsers()) {
					logger.error(
							"Cannot perform action: {} for users: {} and groups: {} on an entitlement: {} with All Users: {}",
							action, users, groups, entitlement.getId(),
							allUsers);
					throw new CloudClientException(
							"vra.entitlement.cannot.add.or.remove.users.and.groups.from.allUsers.entitlement",
							new String[0]);
				}

				if (action == null) {
					logger.error("Action is required but found {}", action);
					throw new CloudClientException(
							"vra.entitlement.action.is.required",
							new String[0]);
				}
			}

			// Users or groups should be provided for add or remove action
			if (StringUtils.isEmpty(users) && StringUtils.isEmpty(groups)) {
				logger.error("Users: {} and groups: {} required", users, groups);
				throw new CloudClientException(
						"vra.entitlement.users.or.groups.required",
						new String[0]);
			}
		}
	}

}
