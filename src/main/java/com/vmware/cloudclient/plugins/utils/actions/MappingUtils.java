package com.vmware.cloudclient.plugins.utils.actions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.vmware.cloudclient.domain.RequestCustomProperty;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.plugins.utils.CafeEndpointHelper;

import dynamicops.api.model.CustomPropertyInputModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversions between the --properties text of the action commands, the IaaS custom properties
 * of a machine and the values of an action request.
 */
public final class MappingUtils {

	private MappingUtils() {
	}

	/**
	 * Reads "key=value" pairs separated by commas, e.g. "Cpu=2,MemoryMb=2048", in their order.
	 * Keys and values are trimmed; a pair without "=" is skipped; null gives an empty map.
	 */
	public static Map<String, String> convertPropStringToMap(String properties) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (properties != null) {
			for (String pair : properties.split(",")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					map.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
				}
			}
		}
		return map;
	}

	/**
	 * The list as one line of JSON with the IaaS server's PascalCase names, as the IaaS request
	 * values that hold lists (storages, networks, property bags) are written.
	 */
	public static String getFlatJsonString(List<?> list) {
		try {
			return CafeEndpointHelper.WAPI_MAPPER.writeValueAsString(list);
		} catch (JsonProcessingException e) {
			throw new CloudClientException("generic.error", e);
		}
	}

	/**
	 * The machine's properties (null: none) with the values given in the properties text: a
	 * property of the same name takes the given value, other given keys are added as new
	 * properties.
	 */
	public static List<CustomPropertyInputModel> mergeProperties(List<CustomPropertyInputModel> properties,
			String propertiesString) {
		Map<String, String> given = convertPropStringToMap(propertiesString);
		List<CustomPropertyInputModel> merged = new ArrayList<CustomPropertyInputModel>();
		if (properties != null) {
			for (CustomPropertyInputModel property : properties) {
				String value = given.remove(property.getName());
				if (value != null) {
					property.setValue(value);
				}
				merged.add(property);
			}
		}
		for (Map.Entry<String, String> entry : given.entrySet()) {
			CustomPropertyInputModel property = new CustomPropertyInputModel();
			property.setName(entry.getKey());
			property.setValue(entry.getValue());
			merged.add(property);
		}
		return merged;
	}

	/**
	 * The properties in the form an IaaS request takes them. As in the reconfigure mapper, a
	 * property's IsRequired flag is sent as IsHidden.
	 */
	public static List<RequestCustomProperty> transform(List<CustomPropertyInputModel> properties) {
		List<RequestCustomProperty> transformed = new ArrayList<RequestCustomProperty>();
		for (CustomPropertyInputModel property : properties) {
			RequestCustomProperty requestProperty = new RequestCustomProperty();
			requestProperty.setPropertyName(property.getName());
			requestProperty.setPropertyValue(property.getValue());
			requestProperty.setIsRuntime(property.getIsRuntime());
			requestProperty.setIsHidden(property.getIsRequired());
			requestProperty.setIsEncrypted(property.getIsEncrypted());
			transformed.add(requestProperty);
		}
		return transformed;
	}
}
