/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.core.endpointconfiguration.rest.client.service;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.endpointconfiguration.rest.stubs.AssociationType;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

/** The kinds of link between endpoints, as the endpoint configuration service lists them. */
public class AssociationTypeService extends AbstractService {

    public AssociationTypeService(RestClient restClient) {
        super(restClient);
    }

    public PagedResources<AssociationType> getAllAssociationTypes(Pageable pageable) {
        return get("api/association-types", pageable, new ParameterizedTypeReference<PagedResources<AssociationType>>() {
        });
    }
}
