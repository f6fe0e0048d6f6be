/*
 * Maps each output format to its renderer. render uses the embedded renderer when processJson is
 * true, and only JSON supplies one, because TABLE and CSV leave that field null.
 */
package com.vmware.cloudclient.core.output;

public enum ResponseFormat {

	// JSON option uses the same impl for normal rendering 
	// and also embedded rendering 
	JSON(PrettyJsonRenderer.INSTANCE, PrettyJsonRenderer.INSTANCE),

	TABLE(HumanReadableTextRenderer.Classic),
	
	CSV(new CsvRenderer());

	private ResponseRenderer renderer;

	private EmbeddedJsonRenderer embeddedJsonRenderer;

	ResponseFormat(ResponseRenderer renderer) {
		this.renderer = renderer;
	}

	ResponseFormat(ResponseRenderer renderer,
		EmbeddedJsonRenderer embeddedJsonRenderer) {
		this.renderer = renderer;
		this.embeddedJsonRenderer = embeddedJsonRenderer;
	}

	public final String render(Object response, String includeList,
		Boolean processJson) {
		// processJson is unboxed here, so a null value throws NullPointerException.
		if (processJson) {
			return embeddedJsonRenderer.embeddedRender(response, includeList);
		} else {
			return renderer.render(response, includeList);
		}
	}
}
