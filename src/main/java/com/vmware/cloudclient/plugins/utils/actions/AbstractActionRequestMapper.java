package com.vmware.cloudclient.plugins.utils.actions;

import com.vmware.vcac.catalog.rest.stubs.ConsumerResourceOperation;

public abstract class AbstractActionRequestMapper implements
		ActionRequestMapper {

	/**
	 * Returns the action's bindingID to which this request mapper applies.
	 */
	abstract String getActionBindingId();


	/**
	 * This base implementation checks whether the action passed as argument
	 * matches the action this mapper is associated with.
	 */
	@Override
	public final boolean canMapAction(ConsumerResourceOperation action) {
		// Only the action's binding id is compared: a null id on the action gives false, and a
		// null action throws.
		return getActionBindingId().equals(action.getBindingId());
	}
}
