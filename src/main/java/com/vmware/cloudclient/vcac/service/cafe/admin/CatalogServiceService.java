package com.vmware.cloudclient.vcac.service.cafe.admin;

import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.plugins.utils.StringInfo;
import com.vmware.cloudclient.vcac.service.cafe.AbstractCafeService;
import com.vmware.vcac.catalog.provider.rest.client.service.impl.ServiceService;
import com.vmware.vcac.catalog.rest.stubs.CatalogPrincipal;
import com.vmware.vcac.catalog.rest.stubs.Status;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.data.PrincipalType;

import java.net.URI;
import java.util.Collection;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * Provides a service wrapper for requests to the catalog service API under the
 * admin profile
 *
 */
@Service
public class CatalogServiceService extends AbstractCafeService {
	private final static Logger logger = LoggerFactory
			.getLogger(CatalogServiceService.class);

	/**
	 * A ServiceService client is obtained from the catalog service registry on every call.
	 */
	private ServiceService getCafeServiceService() {
		ServiceService service = cafeAuthentication
				.getService(RegistryCatalog.CATALOG_SERVICE,
						ServiceService.class);
		return service;
	}

	/**
	 * Gets list of all services
	 * 
	 * @return services
	 */
	public Collection<com.vmware.vcac.catalog.rest.stubs.Service> list(Pageable pageable) {
		ServiceService service = getCafeServiceService();
		return service.getServices(pageable);
	}

	/**
	 * Creates new service with a given name, status and
	 * description
	 * 
	 * @param name
	 *            name of service
	 * @param state
	 *            active status of service or null
	 * @param description
	 *            descriptive string for service or null
	 * @return instance of newly created service object
	 */
	public com.vmware.vcac.catalog.rest.stubs.Service create(String name, String description, Status state,
			String owner) {
		com.vmware.vcac.catalog.rest.stubs.Service newService = new com.vmware.vcac.catalog.rest.stubs.Service();
		newService.setName(name);
		// Empty descriptions and owners are left unset instead of being sent as empty strings.
		if (!StringUtils.isEmpty(description)) {
			newService.setDescription(description);
		}
		// The organization is built from the tenant alone, with no business group.
		newService.setOrganization(getCafeInterface().GetOrgReference(
				getTenant(), null));
		newService.setStatus(state);
		if (!StringUtils.isEmpty(owner)) {
			// The owner is always recorded as a user principal in the current tenant.
			CatalogPrincipal newOwner = new CatalogPrincipal();
			newOwner.setType(PrincipalType.USER);
			newOwner.setTenantName(getTenant());
			newOwner.setRef(owner);
			newService.setOwner(newOwner);
		}
		ServiceService service = getCafeServiceService();
		URI uri = service.createService(newService);
		String methodOutput = uri.toString();
		// The id is parsed from the location URI returned by the server and set on the returned
		// object.
		String id = StringInfo.GetIdFromCafeHttpResponse(methodOutput);
		newService.setId(id);
		return newService;
	}

	/**
	 * Deletes a service by name or id
	 * 
	 * @param name
	 *            name of service to delete
	 * @param id
	 *            id of service to delete
	 */
	public void delete(String name, String id) {
		com.vmware.vcac.catalog.rest.stubs.Service serviceToDelete = null;

		ServiceService service = getCafeServiceService();

		// Exactly one of name or id must be given. Both missing and both present are rejected with
		// the same error.
		if (StringUtils.isEmpty(name) && StringUtils.isEmpty(id)) {
			throw new CloudClientException("vra.service.remove.error",
					new String[0]);
		} else if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(id)) {
			throw new CloudClientException("vra.service.remove.error",
					new String[0]);
		} else {
			Collection<com.vmware.vcac.catalog.rest.stubs.Service> allServices = service
					.getServices(RestClient.MAX_PAGE);
			int serviceCount = 0;
			for (com.vmware.vcac.catalog.rest.stubs.Service existingService : allServices) {
				// Names and ids are compared ignoring case. Two services whose names differ only
				// in case therefore both match.
				if (StringUtils.equalsIgnoreCase(name,
						existingService.getName())
						|| StringUtils.equalsIgnoreCase(id,
								existingService.getId())) {
					serviceToDelete = existingService;
					++serviceCount;
				}
			}

			// Ambiguous matches are rejected rather than deleting an arbitrary one of them.
			if (serviceCount > 1) {
				throw new CloudClientException("vra.multiple.service.found",
						new String[0]);
			}

			if (serviceToDelete == null) {
				throw new CloudClientException("vra.service.not.found",
						new String[0]);
			}
		}

		// Deletion is a status change to DELETED sent through createOrUpdateService. The service
		// is not removed by a delete call.
		serviceToDelete.setStatus(Status.DELETED);
		service.createOrUpdateService(serviceToDelete);
	}

	/**
	 * Updates service with new name, status, and description as required
	 * 
	 * @param service
	 *            Catalog service object
	 * @param name
	 *            Name of service to be added to an entitlement
	 * @param state
	 *            Status of service
	 * @param description
	 *            Describes the service
	 */
	public void update(com.vmware.vcac.catalog.rest.stubs.Service service, String name, Status state,
			String description, String owner) {
		ServiceService cafeService = getCafeServiceService();

		logger.debug(
				"Request to update service with ID {} to new values [name {}] [status {}] [description {}]",
				service.getId(), name, state, description);

		// The service is re-fetched by id, so only the supplied fields overwrite current server
		// state. The id must parse as a UUID.
		com.vmware.vcac.catalog.rest.stubs.Service updateService = cafeService.getService(UUID.fromString(service
				.getId()));

		logger.debug("Service {} is to be updated", updateService.getId());

		// Empty values are ignored, so name, description and owner cannot be cleared through this
		// method.
		if (!StringUtils.isEmpty(name)) {
			updateService.setName(name);
		}

		if (state != null) {
			updateService.setStatus(state);
		}

		if (!StringUtils.isEmpty(description)) {
			updateService.setDescription(description);
		}

		if (!StringUtils.isEmpty(owner)) {
			CatalogPrincipal newOwner = new CatalogPrincipal();
			newOwner.setType(PrincipalType.USER);
			newOwner.setTenantName(getTenant());
			newOwner.setRef(owner);
			updateService.setOwner(newOwner);
		}

		cafeService.createOrUpdateService(updateService);

		logger.debug("Service {} updated successfully.", service.getId());
	}

	/**
	 * Gets CatalogService instance by searching for ID
	 * 
	 * @param id
	 *            ID of the catalog service
	 * @return CatalogService instance
	 */
	public com.vmware.vcac.catalog.rest.stubs.Service getServiceById(String id) {
		// A non-UUID id throws IllegalArgumentException before any request is made.
		return getCafeServiceService().getService(UUID.fromString(id));
	}

}
