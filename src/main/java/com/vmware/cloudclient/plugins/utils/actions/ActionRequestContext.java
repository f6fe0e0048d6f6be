/*
 * Bundles the inputs a mapper needs for one action request: the catalog action, the machine view,
 * a raw properties string, a reason, a power action selector and the form whose literal map
 * mappers write into. Every value is set once in the constructor and afterwards only read back
 * through the getters.
 */
package com.vmware.cloudclient.plugins.utils.actions;

import com.vmware.cloudclient.domain.CafeFormView;
import com.vmware.cloudclient.domain.CloudMachineView;
import com.vmware.cloudclient.domain.PowerActionSelector;
import com.vmware.vcac.catalog.rest.stubs.ConsumerResourceOperation;

public class ActionRequestContext {

	private ConsumerResourceOperation action;
	private CloudMachineView vm;
	private String propertiesString;
	private String reason;
	private PowerActionSelector powerActionSelector;
	private CafeFormView actionForm;

	public ActionRequestContext(ConsumerResourceOperation action,
			CloudMachineView vm, String propertiesString, String reason,
			PowerActionSelector powerActionSelector, CafeFormView actionForm) {
		this.action = action;
		this.vm = vm;
		this.propertiesString = propertiesString;
		this.reason = reason;
		this.powerActionSelector = powerActionSelector;
		this.actionForm = actionForm;
	}

	public ConsumerResourceOperation getAction() {
		return action;
	}

	public CloudMachineView getVm() {
		return vm;
	}

	public String getPropertiesString() {
		return propertiesString;
	}

	public String getReason() {
		return reason;
	}

	public PowerActionSelector getPowerActionSelector() {
		return powerActionSelector;
	}

	public CafeFormView getActionForm() {
		return actionForm;
	}

	/**
	 * The form is shown through its literal map, so this needs a non-null actionForm or it throws
	 * NullPointerException; the other fields may be null and print as "null".
	 */
	@Override
	public String toString() {
		return String
				.format("ActionRequestContext [action=%s, vm=%s, propertiesString=%s, reason=%s, powerActionSelector=%s, literalMap=%s]",
						action, vm, propertiesString, reason,
						powerActionSelector, actionForm.getLiteralMap());
	}

}
