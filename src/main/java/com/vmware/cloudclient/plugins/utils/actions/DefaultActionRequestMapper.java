package com.vmware.cloudclient.plugins.utils.actions;

import com.vmware.cloudclient.domain.CafeFormFieldView;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.plugins.utils.forms.CafeFormProcessor;
import com.vmware.vcac.catalog.rest.stubs.ConsumerResourceOperation;
import com.vmware.vcac.platform.content.literals.BooleanLiteral;
import com.vmware.vcac.platform.content.literals.ComplexLiteral;
import com.vmware.vcac.platform.content.literals.DateTimeLiteral;
import com.vmware.vcac.platform.content.literals.DecimalLiteral;
import com.vmware.vcac.platform.content.literals.EntityReference;
import com.vmware.vcac.platform.content.literals.IntegerLiteral;
import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.content.literals.LiteralMap;
import com.vmware.vcac.platform.content.literals.SecureStringLiteral;
import com.vmware.vcac.platform.content.schema.DataTypeId;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The mapper for every action that no other mapper takes: each key=value of the properties text
 * is written into the action form's values. A key of the form "outer~inner" names a value inside
 * the form's set of values "outer" (e.g. a component of a nested blueprint). The value is read as
 * the form field's data type, or else as the type of the value it replaces, or else as a string.
 */
@Component
public class DefaultActionRequestMapper implements ActionRequestMapper {

	static final String NESTED_KEY_SEPARATOR = "~";

	@Autowired
	private CafeFormProcessor cafeFormProcessor;

	@Override
	public boolean canMapAction(ConsumerResourceOperation action) {
		return true;
	}

	@Override
	public void populateActionDataMap(ActionRequestContext context) {
		Map<String, String> properties = MappingUtils.convertPropStringToMap(context.getPropertiesString());
		for (Map.Entry<String, String> property : properties.entrySet()) {
			String[] path = property.getKey().split(NESTED_KEY_SEPARATOR);
			LiteralMap values = context.getActionForm().getLiteralMap();
			for (int i = 0; i < path.length - 1; i++) {
				Literal outer = values.get(path[i]);
				if (!(outer instanceof ComplexLiteral)) {
					throw new CloudClientException("vra.action.property.not.nested", property.getKey(), path[i]);
				}
				values = ((ComplexLiteral) outer).getValue();
			}
			String key = path[path.length - 1];
			CafeFormFieldView field = path.length == 1 ? context.getActionForm().getField(key) : null;
			DataTypeId dataType = field != null ? field.getDataType() : getDataType(values.get(key));
			values.put(key, cafeFormProcessor.parse(key, property.getValue(), context, dataType));
		}
	}

	/** The data type of a value already in the form; none or another kind is a string. */
	private static DataTypeId getDataType(Literal literal) {
		if (literal instanceof BooleanLiteral) {
			return DataTypeId.BOOLEAN;
		} else if (literal instanceof IntegerLiteral) {
			return DataTypeId.INTEGER;
		} else if (literal instanceof DecimalLiteral) {
			return DataTypeId.DECIMAL;
		} else if (literal instanceof DateTimeLiteral) {
			return DataTypeId.DATE_TIME;
		} else if (literal instanceof SecureStringLiteral) {
			return DataTypeId.SECURE_STRING;
		} else if (literal instanceof EntityReference) {
			return DataTypeId.ENTITY_REFERENCE;
		}
		return DataTypeId.STRING;
	}
}
