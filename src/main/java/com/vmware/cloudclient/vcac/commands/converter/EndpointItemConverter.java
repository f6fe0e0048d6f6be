/*
 * Supplies the endpoint type, ID and name getters, default columns and the service lookups that
 * BaseCliConverter uses when a CLI option gives an endpoint by ID or name.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.EndpointItem;
import com.vmware.cloudclient.vcac.service.iaas.EndpointService;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EndpointItemConverter extends BaseCliConverter<EndpointItem> {

	@Autowired
	private EndpointService endpointService;

	/**
	 * Same column set as the EndpointCommands default, so both show Id and Name.
	 */
	protected static final String OPT_COLUMNS_DEFAULT = "Id,Name";

	@Override
	public Class<EndpointItem> getMyType() {
		return EndpointItem.class;
	}

	@Override
	public String getObjectName(EndpointItem endpointItem) {
		return endpointItem.getName();
	}

	@Override
	public String getObjectId(EndpointItem endpointItem) {
		return endpointItem.getId();
	}

	@Override
	public Collection<EndpointItem> getConverterObjects() {
		// A null type filter lists every endpoint type, and the maximum pageable fetches as many
		// as possible in one call.
		return wapiPageToCollection(endpointService.list(null, PaginationHelper.getMaxPageable()));
	}

	@Override
	public String getColumns() {
		return OPT_COLUMNS_DEFAULT;
	}

	@Override
	public EndpointItem getVraObjectById(String id) {
		return endpointService.get(id);
	}

}
