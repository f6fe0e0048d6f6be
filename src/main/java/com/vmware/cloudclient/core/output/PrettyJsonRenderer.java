/*
 * Turns response objects into JSON text for the JSON format, serving both the normal and the
 * embedded render path. render pretty-prints with the shared mapper from CustomColumnFormatter,
 * while embeddedRender hands the input to JsonResponse.ToJson. Both return an empty string for
 * null input and only log any column list they are given.
 */
package com.vmware.cloudclient.core.output;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.vmware.cloudclient.plugins.utils.JsonResponse;
import com.vmware.vcac.platform.util.Assert;

import java.io.IOException;
import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PrettyJsonRenderer implements ResponseRenderer,
	EmbeddedJsonRenderer {

	private static final Logger logger = LoggerFactory
		.getLogger(PrettyJsonRenderer.class);

	public  static final PrettyJsonRenderer INSTANCE = new PrettyJsonRenderer();

	@Override
	public String embeddedRender(Object input, String allowedNodeNames) {
		if (input == null) {
			return "";
		}

		if (!StringUtils.isEmpty(allowedNodeNames)) {
			logger.info("You specified [allowedNodeNames={}] with a JSON Renderer (which is unsupported). Returning full JSON object...",
				allowedNodeNames);
		}

		return JsonResponse.ToJson(input);
	}

	@Override
	public String render(Object object, String allowedNodeNames) {
		if (object == null) {
			return "";
		}

		if (!StringUtils.isEmpty(allowedNodeNames)) {
			logger.info("You specified [allowedNodeNames={}] with a JSON Renderer (which is unsupported). Returning full JSON object...",
				allowedNodeNames);
		}

		return getPrettyJson(object);
	}

	private String getPrettyJson(Object object) {

		Assert.notNull(object, "Non null value is required to convert to json");
		try {
			Object json = null;
			ObjectWriter objectWriter = null;
			// A non-empty collection is typed by its first element's class. When
			// CustomColumnFormatter.specialClassRequired returns non-null for that class, the
			// writer is bound to Collection of that class and the original collection is
			// serialized as is.
			if (object instanceof Collection) {
				Collection<?> collection = (Collection<?>) object;

				if (!CollectionUtils.isEmpty(collection)) {

					Object obj = collection.iterator().next();
					Class<?> clz = obj.getClass();
					Class<?> specialWriterNeeded = CustomColumnFormatter.specialClassRequired(clz);

					if (specialWriterNeeded != null) {
						JavaType type = TypeFactory.defaultInstance().constructParametricType(
								Collection.class, new Class<?> [] { clz });
						objectWriter = CustomColumnFormatter.mapper.
								writerWithType(type).withDefaultPrettyPrinter();
						json = object;
					}
				}
			}
			// Otherwise the default pretty writer is used. A String is parsed as JSON first, so
			// {"a":1} prints as an indented object rather than a quoted string, and any other
			// object goes through valueToTree.
			if (objectWriter == null) {
				objectWriter = CustomColumnFormatter.mapper.writerWithDefaultPrettyPrinter();
				if (object instanceof String) {
					json = CustomColumnFormatter.mapper.readValue(object.toString(), Object.class);
				} else {
					json = CustomColumnFormatter.mapper.valueToTree(object);
				}
			}
			return objectWriter.writeValueAsString(json);
		} catch (IOException e) {
			logger.error("error getting json from object " + object, e);
			throw new RuntimeException("error getting json from object "
				+ object, e);
		}
	}
}
