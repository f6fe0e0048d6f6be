/*
 * Builds the property bags of a reprovision request. The machine's custom properties are merged
 * with those from the properties string, converted to request properties and stored as flat JSON.
 * The runtime bag is always set to the JSON of an empty list. The mapper registers with the proxy
 * after injection and is chosen for actions whose binding id equals ACTION_BINDING_ID.
 */
package com.vmware.cloudclient.plugins.utils.actions;

import com.vmware.cloudclient.domain.RequestCustomProperty;
import com.vmware.vcac.platform.content.literals.StringLiteral;

import dynamicops.api.model.CustomPropertyInputModel;

import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReprovisionActionRequestMapper extends AbstractActionRequestMapper {

	static final String ACTION_BINDING_ID = "Infrastructure.Machine.Action.Reprovision";

	private static final Logger logger = LoggerFactory.getLogger(ReprovisionActionRequestMapper.class);

	static String PROPERTIES_KEY = "provider-Cafe.Shim.VirtualMachine.Reprovision.ProperyBag";
	static String RUNTIME_PROPERTIES_KEY = "provider-Cafe.Shim.VirtualMachine.Reprovision.RuntimePropertyBag";

	@Autowired
	private ActionRequestMapperProxy actionRequestMapperProxy;

	@PostConstruct
	private void register() {
		actionRequestMapperProxy.registerMapper(this);
	}

    /**
     * Unlike the reconfigure mapper, this makes no binding id check, so a direct call writes both
     * bags whatever the action is.
     */
    @Override
    public void populateActionDataMap(ActionRequestContext context) {
        List<CustomPropertyInputModel> vmProps = context.getVm().getProperties();

        // Requires a non-null machine view in the context; how clashing names are resolved is left
        // to MappingUtils.mergeProperties.
        List<CustomPropertyInputModel> mergedProps = MappingUtils.mergeProperties(vmProps, context.getPropertiesString());
        List<RequestCustomProperty> merged = MappingUtils.transform(mergedProps);

		context.getActionForm().getLiteralMap().put(PROPERTIES_KEY, new StringLiteral(
				MappingUtils.getFlatJsonString(merged)));
		// The runtime bag is written even though it is always empty, so the key is present in
		// every reprovision request this mapper fills.
		context.getActionForm().getLiteralMap().put(RUNTIME_PROPERTIES_KEY, new StringLiteral(
				MappingUtils.getFlatJsonString(Collections.<RequestCustomProperty>emptyList())));
	}

	@Override
	String getActionBindingId() {
		return ACTION_BINDING_ID;
	}

}
