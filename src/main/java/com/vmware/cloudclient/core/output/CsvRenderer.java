/*
 * Renders a response object as comma separated text by handing it to a JsonToCsvFormatter along
 * with the allowed node names. Any IOException from that step becomes a CloudClientException with
 * the key responseFormat.error.
 */
package com.vmware.cloudclient.core.output;

import com.vmware.cloudclient.exception.CloudClientException;

import java.io.IOException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This is the comma separated renderer for creating a comma separated list of the json object.
 *
 */
public class CsvRenderer implements ResponseRenderer {

   private static final Logger logger = LoggerFactory.getLogger(CsvRenderer.class);
   
   @Override
   public String render(Object input, String allowedNodeNames)
   {
      String csv = null;
      try {
         JsonToCsvFormatter csvFormatter = new JsonToCsvFormatter(input);
         csv = csvFormatter.render(allowedNodeNames);
      } catch (IOException e) {
         // Logs the input's fields, read by reflection, because the thrown exception carries only
         // a message key and neither the input nor the cause.
         logger.error("Error creating CSV formatter with [input={}]", ToStringBuilder.reflectionToString(input));
         throw new CloudClientException("responseFormat.error");
      }
      return csv;
   }
}
