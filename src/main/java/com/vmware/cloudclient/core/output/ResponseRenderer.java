package com.vmware.cloudclient.core.output;

/**
 * One implementation per ResponseFormat; it turns a response into the text that is shown or
 * written.
 */
public interface ResponseRenderer {
	/**
	 * Renders JSON according to a 'format'.
	 * @param object The object to render.
	 * @param allowedNodeNames A comma-separated list of node names to render.
	 * @return The rendered JSON.
	 */
	String render(Object object, String allowedNodeNames);
}
