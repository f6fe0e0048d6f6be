package com.vmware.cloudclient.plugins.utils.actions;

import com.vmware.vcac.catalog.rest.stubs.ConsumerResourceOperation;

/**
 * This interface is implemented by mappers that can introspect a custom action
 * and populate its data map for the respective action request.
 * 
 * The mapper must first check if the action provided in the populateActionDataMap
 * method is the one associated with the given mapper. Mappers registered with
 * the proxy take precedence over the default mapper.
 */
public interface ActionRequestMapper {

	/**
	 * Returns true if the mapper can map the action provided. Returns false
	 * otherwise.
	 */
	boolean canMapAction(ConsumerResourceOperation action);

	/**
	 * Used for copying parameters from a CloudMachineView instance to an action
	 * request's literal map, using custom logic.
	 */
	void populateActionDataMap(ActionRequestContext context);

}
