/*
 * Builds OData consumers whose HTTP work goes through a CustomODataClient created with a chosen
 * format and list of client behaviors. Callers get a Builder from newBuilder, may set the format
 * and behaviors, then call build. The consumer then hands its client to the AbstractODataConsumer
 * machinery through getClient.
 */
package com.vmware.cloudclient.core.authentication.odata.ntlm;

import org.odata4j.consumer.AbstractODataConsumer;
import org.odata4j.consumer.ODataClient;
import org.odata4j.consumer.ODataConsumer;
import org.odata4j.consumer.behaviors.OClientBehavior;
import org.odata4j.cxf.consumer.ODataCxfConsumer;
import org.odata4j.format.FormatType;

/**
 * OData consumer backed by a CustomODataClient, which receives the configured client behaviors.
 */
public class CustomODataConsumer extends AbstractODataConsumer {

	private CustomODataClient client;

	private CustomODataConsumer(FormatType formatType, String serviceRootUri, OClientBehavior... clientBehaviors) {
		super(serviceRootUri);
		client = new CustomODataClient(formatType, clientBehaviors);
	}

	@Override
	protected ODataClient getClient() {
		return client;
	}

	public static class Builder implements ODataConsumer.Builder {
		private FormatType formatType;
		private String serviceRootUri;
		private OClientBehavior[] clientBehaviors;

		private Builder(String serviceRootUri) {
			this.serviceRootUri = serviceRootUri;
			// ATOM is the default when setFormatType is never called.
			formatType = FormatType.ATOM;
		}

		public Builder setFormatType(FormatType ft) {
			formatType = ft;
			return this;
		}

		public Builder setClientBehaviors(OClientBehavior... cbs) {
			clientBehaviors = cbs;
			return this;
		}

		public CustomODataConsumer build() {

			CustomODataConsumer odata4jConsumer;

			// Unset behaviors are replaced by an empty array, so the client never receives a null
			// array.
			if (clientBehaviors != null) {
				odata4jConsumer = new CustomODataConsumer(formatType, serviceRootUri, clientBehaviors);
			} else {
				odata4jConsumer = new CustomODataConsumer(formatType, serviceRootUri, new OClientBehavior[0]);
			}

			return odata4jConsumer;
		}
	}

	public static Builder newBuilder(String serviceRootUri) {
		return new Builder(serviceRootUri);
	}

	/**
	 * Unlike newBuilder, this gives a plain ODataCxfConsumer built with that library's defaults,
	 * not a CustomODataConsumer.
	 */
	public static ODataCxfConsumer create(String serviceRootUri) {
		return ODataCxfConsumer.newBuilder(serviceRootUri).build();
	}
}
