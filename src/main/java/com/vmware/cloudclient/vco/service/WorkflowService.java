/*
 * Offers vCO workflow operations on top of the session client from the base class. These are: a
 * paged list with a name filter, fetching one workflow with an optional request-file template, raw
 * GETs, and starting a run. Every public method logs any failure and rethrows it wrapped in a
 * CloudClientException. The template written by get holds @name placeholders, which the client's
 * payload builder replaces when that file is later passed to invokeWorkflow.
 */
package com.vmware.cloudclient.vco.service;

import com.vmware.cloudclient.core.utils.Helper;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.plugins.utils.JsonResponse;

import java.io.File;
import java.util.Collection;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class WorkflowService extends AbstractVcoService {
   private static final Logger logger = LoggerFactory.getLogger(WorkflowService.class);

   public Collection<Object> list(String name, Pageable pageable) {

      JSONArray returnLinks = new JSONArray();
      // Page numbers are one-based here: page 3 with size 20 gives startIndex 40 and maxResult 20.
      int startIndex = (pageable.getPageNumber() - 1) * pageable.getPageSize();
      int maxResult = pageable.getPageSize();
      try {
         JSONObject json = JSONObject.fromObject(getVCOInterface().get( String.format( "/workflows?startIndex=%s&maxResult=%s", startIndex, maxResult ) ));
         JSONArray linkData = JSONArray.fromObject(json.getJSONArray("link"));
         for ( Object obj: linkData ) {
            JSONObject jsonObj = JSONObject.fromObject(obj);
            String workflowName="";
            // The workflow name comes from the attribute named "name", matched case-insensitively.
            // A workflow that lacks this attribute keeps an empty name, so it is returned only
            // when no filter is given.
            for ( Object attributeData: jsonObj.getJSONArray("attributes")) {
               JSONObject jo = JSONObject.fromObject(attributeData);
               if( (jo.containsKey("name")) && (jo.containsKey("value")) ) {
                  String key = jo.getString("name");
                  String val = jo.getString("value");
                  if (key.equalsIgnoreCase("name")) {
                     workflowName = val;
                  }
               }
            }
            // The filter runs after the server has returned the page, so a page can hold fewer
            // entries than maxResult. The match is a case-insensitive substring test, so the
            // filter "deploy" matches "Deploy VM".
            if(!StringUtils.isEmpty(name)) {
               if(StringUtils.containsIgnoreCase(workflowName, name)) {
                  returnLinks.add( obj );
               }
            }
            else {
               returnLinks.add( obj );
            }
         }
      } catch (Exception e) {
         logger.error("Error getting workflows from vCO", e);
         throw new CloudClientException(e.getLocalizedMessage(), e);
      }
      return JsonResponse.ToCollection(returnLinks);
   }

   public String get(String id, File requestFile) {
      try {
          String wflow = getVCOInterface().get( String.format( "/workflows/%s", id ) );
          JSONObject json = JSONObject.fromObject(wflow);
          outputRequestFile(id, json, requestFile);
         return wflow;
      } catch (Exception e) {
         logger.error("Error getting workflow from vCO with id: " + id, e);
         throw new CloudClientException(e.getLocalizedMessage(), e);
      }
   }
   
   private void outputRequestFile(String id, JSONObject json, File requestFile) {
      if (requestFile != null) {
         if (!json.containsKey( "input-parameters" )) {
            throw new CloudClientException("vco.input.parameter.not.required", new String[]{id});
         }
         JSONArray inParams = JSONArray.fromObject(json.getJSONArray("input-parameters"));
         JSONObject requestData = new JSONObject();
         JSONArray paramsArray=new JSONArray();
         for ( Object obj: inParams ) {
            JSONObject jsonObj = JSONObject.fromObject(obj);
            String typeInfo = jsonObj.getString("type");
            JSONObject paramsValueData = new JSONObject();
            // SecureString only changes the key of the value to string; the entry's type field
            // keeps the declared type.
            if (typeInfo.equalsIgnoreCase("SecureString")) {
               typeInfo="string";
            }
            JSONObject valueData = new JSONObject();
            // A type that contains a colon is treated as an SDK object. Parameter vm of type
            // VC:VirtualMachine gives {"sdk-object":{"type":"VC:VirtualMachine","id":"@vm"}},
            // while count of type number gives {"number":{"value":"@count"}}.
            if (typeInfo.contains( ":" )) {
               JSONObject sdkObjectData = new JSONObject();
               sdkObjectData.put( "type", typeInfo );
               sdkObjectData.put( "id", String.format("@%s", jsonObj.getString("name")) );
               paramsValueData.put( "sdk-object", sdkObjectData );
            } else {
               valueData.put( "value", String.format("@%s", jsonObj.getString("name")));
               paramsValueData.put( typeInfo, valueData );
            }
            JSONObject paramsData = new JSONObject();
            paramsData.put( "scope", "local" );
            paramsData.put( "name", jsonObj.getString("name"));
            paramsData.put( "type", jsonObj.getString("type"));
            paramsData.put( "value", paramsValueData );
            paramsArray.add(paramsData);
            // The key is set only inside the loop, so an empty input-parameters array writes a
            // file containing just {}.
            requestData.put( "parameters", paramsArray );
         }
         Helper.WriteFile(requestFile.getAbsolutePath(), requestData.toString(2));
      }
   }
   
   public String httpGet(String url){
      try {
         String response = getVCOInterface().get( url );
         return response;
      } catch (Exception e) {
         logger.error("Error on HTTP GET with url: " + url, e);
         throw new CloudClientException(e.getLocalizedMessage(), e);
      }
   }

   public String invokeWorkflow( String id, String inputs, File requestFile ) {
      String executeUrl = String.format( "workflows/%s/executions/", id );
      try {
         // getVCOInterface is called twice, so the certificate check runs twice. The argument is
         // evaluated first, meaning the payload is built and checked against drop-down choices
         // before the POST is sent. The relative execute path is resolved against the client's
         // base URL, and the result is the execution's state URL.
         String response = getVCOInterface().startWorkflow( executeUrl, getVCOInterface().getAndValidateRequestJSONData( id, requestFile, inputs ) );
         return response;
      } catch (Exception e) {
         logger.error("Error invoking vCO workflow with id: " + id, e);
         throw new CloudClientException(e.getLocalizedMessage(), e);
      }
   }
}
