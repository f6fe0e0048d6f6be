/*
 * Talks to the vCO REST API over HTTP with Basic authentication. login stores the base URL and
 * credentials that every later request reads, then proves them with a GET of the workflow list, so
 * it must run before any other call. Each request builds a new wrapped HTTP client and shuts its
 * connection manager down afterwards. For workflow runs it builds the payload: it reads the
 * presentation's drop-down choices, takes a request file or a generated template, substitutes
 * name=value inputs into @name placeholders, and checks restricted values before startWorkflow
 * posts it.
 */
package com.vmware.cloudclient.vco.utils;

import com.vmware.cloudclient.core.authentication.AuthHelper;
import com.vmware.cloudclient.core.utils.Headers;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.core.utils.ResponseFormatter;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.FileHelper;
import com.vmware.cloudclient.plugins.utils.SSLHTTPClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTP client for the vCO REST API used by CloudClient
 */
public class VCOClient
{
   /**
    * These three fields are read by every request and set only by login.
    */
   String baseUrl;
   String user;
   String pass;

   public Boolean login(String server, String user, String password) throws Exception{
      this.baseUrl = ( server.startsWith("http") ? server : String.format( "https://%s/vco/api",server ));
      this.user=user;
      this.pass=password;
      get( "/workflows" );
      return true;
   }

   public String getFullUrl( String urlBase ) {
      return ( urlBase.startsWith( "http" )) ? urlBase : String.format( "%s/%s", this.baseUrl, urlBase.startsWith( "/" ) ? urlBase.substring( 1 ) : urlBase );
   }

   public String get( String url ) throws Exception {
      String jsonString = null;
      String contentType = "application/json";
      // Credentials are encoded again on each call from the fields set by login. Each call also
      // creates and wraps a new client, so no connection is reused between requests.
      String credentials = AuthHelper.GetBaseEncodedCredentials(this.user, this.pass);
      HttpClient httpclient = new DefaultHttpClient();
      httpclient = SSLHTTPClient.wrapClient( httpclient );
      HttpGet httpGet = new HttpGet( getFullUrl( url ) );
      httpGet.setHeader( "Authorization", "Basic " + credentials );
      httpGet.setHeader( "Content-Type", contentType );
      httpGet.setHeader( "Accept", contentType );
      // The body is read in full before the status is checked. A non-200 reply therefore throws
      // with only the reason phrase, and its body is dropped.
      HttpResponse response = httpclient.execute( httpGet );
      HttpEntity entity = response.getEntity();
      InputStream content = entity.getContent();
      BufferedReader in = new BufferedReader( new InputStreamReader( content ) );
      // Stays null when the body is empty, so a 200 reply with no content returns null.
      String data = null;
      // The whole body is kept, with its lines joined by newlines.
      while ((jsonString = in.readLine()) != null) {
         data = (data == null) ? jsonString : data + "\n" + jsonString;
      }
      httpclient.getConnectionManager().shutdown();

      // Only 200 counts as success for a GET.
      if (response.getStatusLine().getStatusCode() != 200) {
         throw new CloudClientException( response.getStatusLine().getReasonPhrase(), new String[0] );
      }
      return data;
   }

   public String startWorkflow( String url, String data ) throws Exception {
      String contentType = "application/json";
      String credentials = AuthHelper.GetBaseEncodedCredentials( this.user, this.pass );
      HttpClient httpclient = new DefaultHttpClient();
      httpclient = SSLHTTPClient.wrapClient( httpclient );
      HttpPost httpPost = new HttpPost( getFullUrl( url ) );
      httpPost.setHeader( "Authorization", "Basic " + credentials );
      httpPost.setHeader( "Content-Type", contentType );
      httpPost.setHeader( "Accept", contentType );
      // A null or empty payload sends the POST with no body.
      if ( null != data && 0 != data.length( ) ) {
         StringEntity params = new StringEntity( data );
         httpPost.setEntity( params );
      }
      try {
      HttpResponse response = httpclient.execute( httpPost );
      String location ="";
      // Only 202 counts as a started run; any other status, including 200, throws with the reason
      // phrase.
      if ( ! (response.getStatusLine().getStatusCode() == 202) ) {
         throw new CloudClientException( response.getStatusLine().getReasonPhrase(), new String[0] );
      }
      // If several Location headers are present, the last one wins and gets "state" appended, e.g.
      // .../executions/42/ becomes .../executions/42/state. With no Location header the result is
      // an empty string.
      for (int x = 0; x < response.getAllHeaders().length; x++) {
         Header h = response.getAllHeaders()[x];
         if (h.getName().equalsIgnoreCase( "Location" )) {
            location = h.getValue() + "state";
         }
      }
      return location;
      } finally {
         // Runs on both the normal path and the throwing path, including the non-202 case.
         httpclient.getConnectionManager().shutdown();
      }
   }

   public String post(String url, String data) throws Exception {
      String contentType = "application/json";
      String jsonString = null;
      // Starts empty rather than null, so an empty body yields an empty string, unlike get.
      String outputStr = "";
      String credentials = AuthHelper.GetBaseEncodedCredentials(this.user, this.pass);
      HttpClient httpclient = new DefaultHttpClient();
      httpclient = SSLHTTPClient.wrapClient( httpclient );
      HttpPost httpPost = new HttpPost( getFullUrl( url ) );
      httpPost.setHeader("Authorization", "Basic " + credentials);
      httpPost.setHeader("Content-Type", contentType);
      httpPost.setHeader("Accept", contentType);
      if ((null != data) && (0 != data.length())) {
         StringEntity params = new StringEntity(data);
         httpPost.setEntity(params);
      }
      HttpResponse response = httpclient.execute(httpPost);
      HttpEntity entity = response.getEntity();
      InputStream content = entity.getContent();
      BufferedReader in = new BufferedReader(new InputStreamReader(content));
      // Like get, the whole body is returned, but no status check is made.
      while ((jsonString = in.readLine()) != null) {
         outputStr = outputStr.isEmpty() ? jsonString : outputStr + "\n" + jsonString;
      }
      httpclient.getConnectionManager().shutdown();
      return outputStr;
   }

   /**
    * Builds the JSON body for a workflow run. workflowInputs is a semicolon-separated list of
    * name=value pairs. The template comes from the request file if one is given, and otherwise is
    * generated from the workflow's input parameters.
    */
   public String getAndValidateRequestJSONData(String workflowId, File requestFile, String workflowInputs) throws Exception{
      // Fallback template with no parameters, used when the generated detail does not start with a
      // brace.
      String jsonPayload = "{\"parameters\": []}";
      String presentationUrl = String.format( "workflows/%s/presentation/", workflowId );
      Map<String, List<VCOValue>> presentationMap = new HashMap<String, List<VCOValue>>();
      try {
         // Walks steps, elements, group fields and their decorators to map each field id to the
         // values of its drop-down array. For example, the element {"string":{"value":"small"}}
         // records type string and value small.
         JSONObject validation = JSONObject.fromObject( get( presentationUrl ));
         JSONArray steps = validation.getJSONArray("steps");
         for( Object step : steps ) {
            JSONObject jsonStep = JSONObject.fromObject( step );
            jsonStep = jsonStep.getJSONObject( "step" );
            JSONArray jsonElements = jsonStep.getJSONArray( "elements" );
            for( Object element : jsonElements ) {
               JSONObject jsonElement = JSONObject.fromObject( element );
               JSONObject group = jsonElement.getJSONObject( "group" );
               JSONArray fields = group.getJSONArray( "fields" );
               for( Object field : fields ) {
                  JSONObject jsonField = JSONObject.fromObject( field );
                  jsonField = jsonField.getJSONObject( "field" );
                  String vcoId = jsonField.getString( "id" );
                  if ( jsonField.containsKey( "decorators" ) ) {
                     JSONArray decorators = jsonField.getJSONArray( "decorators" );
                     if( decorators.size() > 0 ) {
                        for( Object decorator : decorators ) {
                           JSONObject decoratorJson = JSONObject.fromObject( decorator );
                           if( decoratorJson.containsKey( "drop-down" ) ) {
                              JSONObject dropDownJson = decoratorJson.getJSONObject( "drop-down" );
                              if( dropDownJson.containsKey( "array" ) ) {
                                 JSONObject dropDownArrayJson = dropDownJson.getJSONObject( "array" );
                                 if( dropDownArrayJson.containsKey( "elements" ) ) {
                                    JSONArray valueElements = dropDownArrayJson.getJSONArray( "elements" );
                                    List<VCOValue> vcoValues = new ArrayList<VCOValue>();
                                    for( Object valueElement : valueElements ) {
                                       JSONObject valueElementJson = JSONObject.fromObject( valueElement );
                                       // Only the first key of each element is read, and it is
                                       // taken as the value's type.
                                       String vcoType = (String)valueElementJson.keys().next();
                                       JSONObject jsonValueData = valueElementJson.getJSONObject( vcoType );
                                       String value = jsonValueData.getString( "value" );
                                       VCOValue vcoValue = new VCOValue();
                                       vcoValue.setValue(value);
                                       vcoValue.setType(vcoType);
                                       vcoValues.add(vcoValue);
                                    }
                                    // Fields whose drop-down array is empty get no entry, so their
                                    // values are not restricted later.
                                    if (vcoValues.size() > 0) {
                                       presentationMap.put( vcoId, vcoValues );
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
      }
      // If reading the presentation failed, the exception was ignored. The map then holds only the
      // fields read before the failure, and only those fields are checked below.
      Map<String, String> inputArgs = new HashMap<String, String> ();
      if (workflowInputs != null) {
         // Input a=1;b=x=y gives a to 1 and b to x=y, because only the first equals sign splits a
         // pair. Keys and values are trimmed, and a repeated key keeps its last value. A pair
         // without an equals sign throws, and so do an empty segment and an empty input string; a
         // trailing semicolon is dropped by split.
         String[] overrideArgs = workflowInputs.split( ";" );
         for (String overrideArg : overrideArgs) {
            String[] overrideArgVal = overrideArg.split( "=", 2 );
            if (overrideArgVal.length <=1 ) {
               throw new CloudClientException( "vco.invalid.format", new String[]{overrideArg} );
            }
            String key = overrideArgVal[0].trim();
            String value = overrideArgVal[1].trim();
            inputArgs.put( key, value );
         }
      }
      JSONObject requestData = null;
      // A request file is parsed as is. Otherwise the template is regenerated from the workflow,
      // falling back to an empty parameter list when that text is not JSON.
      if (requestFile != null) {
         requestData = JSONObject.fromObject( FileHelper.readAllLines( requestFile )); 
      } else {
         String wflowParams = getWorkflowDetail(workflowId, OutputFormat.JSON, true);
         if (wflowParams.startsWith( "{" )) {
            requestData = JSONObject.fromObject( wflowParams );
         } else {
            requestData = JSONObject.fromObject( jsonPayload );
         }
      }
      // From here, substitution is plain text replacement on the serialized JSON; supplied
      // values for value parameters are JSON-escaped before insertion.
      jsonPayload = requestData.toString();
      JSONArray parametersJSON = requestData.getJSONArray( "parameters" );
      for( Object parameter : parametersJSON ) {
         JSONObject parameterJson = JSONObject.fromObject( parameter );
         String inName = parameterJson.getString( "name" );
         JSONObject inValue = parameterJson.getJSONObject( "value" );
         // The first key of the value object is the type key. A value-style entry holds a value
         // field, and an sdk-object entry holds an id.
         String vcoType = (String)inValue.keys().next();
         JSONObject actualValueData = inValue.getJSONObject( vcoType );
         if (actualValueData.containsKey( "value" ) ) {
            String actualValue = actualValueData.getString( "value" );
            if (inputArgs.containsKey( inName )) {
               actualValue = inputArgs.get( inName );
               // placeholderPattern stops @vm from matching inside @vmName. quoteReplacement stops
               // a $ or backslash in the input from being read as a group reference. Value
               // placeholders for names that were not supplied are blanked instead.
               jsonPayload = jsonPayload.replaceAll( placeholderPattern( inName ), Matcher.quoteReplacement( escapeJson( actualValue ) ) );
            } else {
               jsonPayload = jsonPayload.replaceAll( placeholderPattern( inName ), "" );
            }
            // For a field with drop-down choices, each choice's type must equal the entry's type
            // key. The value must then equal one choice exactly, including case. That value is the
            // supplied one, or otherwise the template's own value, which can still be an untouched
            // @name placeholder.
            Boolean validValue = false;
            StringBuilder sb = new StringBuilder();
            if( presentationMap.containsKey( inName ) ) {
               List<VCOValue> vcoValues = presentationMap.get( inName );
               for (VCOValue vcoVal : vcoValues) {
                  sb.append( String.format("%s,", vcoVal.getValue() ));
                  if (! vcoVal.getType().equals( vcoType ) ) {
                     throw new CloudClientException("vco.input.paramater.requires.type", new String[]{inName, vcoVal.getType()});
                  }
                  if (vcoVal.getValue().equals( actualValue ) ) {
                     validValue = true;
                  }
               }
               if (!validValue) {
                  // Drops the trailing comma, so the choices small and large are reported as
                  // small,large.
                  String validValues = sb.toString().substring(0, sb.toString().length()-1);
                  throw new CloudClientException("vco.input.valid.values", new String[]{inName, validValues});
               }
            }
         } else if (inValue.containsKey( "sdk-object" )) {
            JSONObject sdkObject = inValue.getJSONObject( "sdk-object" );
            // SDK-object placeholders are replaced only when a value is supplied; otherwise @name
            // stays in the payload.
            if (sdkObject.containsKey( "id" )) {
               if (inputArgs.containsKey( inName )) {
                  jsonPayload = jsonPayload.replaceAll( placeholderPattern( inName ), Matcher.quoteReplacement( escapeJson( inputArgs.get( inName ) ) ) );
               }
            }
         }
      }
      return jsonPayload;
   }
   
   /**
    * JSONUtils.quote wraps the text in double quotes and applies JSON escapes. Stripping the outer
    * quotes leaves text that fits inside an existing JSON string, so an embedded quote becomes
    * backslash-quote.
    */
   private static String escapeJson( String value ) {
      String quoted = JSONUtils.quote( value );
      return quoted.substring( 1, quoted.length() - 1 );
   }

   private static String placeholderPattern( String name ) {
      // Quotes the literal @name and adds a lookahead, so a match cannot be followed by a letter,
      // digit or underscore.
      return Pattern.quote( String.format( "@%s", name ) ) + "(?!\\w)";
   }

   public String getWorkflowDetail(String workflowId, OutputFormat format, Boolean requestFileFormat) throws Exception{
      String wflow = get( String.format( "/workflows/%s", workflowId ) );
      JSONObject json = JSONObject.fromObject(wflow);
      if ((format == OutputFormat.JSON) && (requestFileFormat == false)) {
         return json.toString(2);
      }
      String methodOutput = "";
      List<String[]> lines = new ArrayList<String[]>();
      if (!json.containsKey( "input-parameters" )) {
         return Message.Instance.get("vco.input.parameter.not.required", new Object[] {workflowId});
      }
      JSONArray inParams = JSONArray.fromObject(json.getJSONArray("input-parameters"));
      JSONObject requestData = new JSONObject();
      JSONArray paramsArray=new JSONArray();
      requestData.put( "parameters", paramsArray );
      for ( Object obj: inParams ) {
         JSONObject jsonObj = JSONObject.fromObject(obj);
         List<String> myLine = new ArrayList<String>();
         myLine.add( jsonObj.getString( "name" ) );
         myLine.add( jsonObj.getString( "type" ) );
         if ( jsonObj.containsKey( "description" ) ) {
            myLine.add( jsonObj.getString( "description" ) );
         }
         String typeInfo = jsonObj.getString("type");
         JSONObject paramsValueData = new JSONObject();
         if (typeInfo.equalsIgnoreCase("SecureString")) {
            typeInfo="string";
         }
         JSONObject valueData = new JSONObject();
         if (typeInfo.contains( ":" )) {
            JSONObject sdkObjectData = new JSONObject();
            sdkObjectData.put( "type", typeInfo );
            sdkObjectData.put( "id", String.format("@%s", jsonObj.getString("name")) );
            paramsValueData.put( "sdk-object", sdkObjectData );
         } else {
            valueData.put( "value", String.format("@%s", jsonObj.getString( "name" )));
            paramsValueData.put( typeInfo, valueData );
         }
         JSONObject paramsData = new JSONObject();
         paramsData.put( "scope", "local" );
         paramsData.put( "name", jsonObj.getString( "name" ));
         paramsData.put( "type", jsonObj.getString( "type" ));
         paramsData.put( "value", paramsValueData );
         paramsArray.add(paramsData);
         requestData.put( "parameters", paramsArray );
         lines.add( myLine.toArray( new String[myLine.size()] ));
     }
     // The table is built even in request-file mode, then replaced by the template.
     methodOutput = ResponseFormatter.generateFormattedOutput(format, Headers.H21, lines);
     if (requestFileFormat) {
        methodOutput = requestData.toString(2);
     }
     return methodOutput;
   }
}
