package com.vmware.cloudclient.core.output;

/**
 * 
 * This interface is custom defined to convert object to JSON string for use in rendering
 * Currently when rendering a table once of the column values may be another JSON object
 * In this case we need to be able to convert that object to a String.
 *
 */
public interface EmbeddedJsonRenderer {
   
   /**
    * Returns the input as a string that fits in a single table cell.
    */
   String embeddedRender(Object input, String allowedNodeNames);
   
}
