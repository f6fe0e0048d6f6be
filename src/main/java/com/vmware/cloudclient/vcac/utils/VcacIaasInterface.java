package com.vmware.cloudclient.vcac.utils;

import com.vmware.cloudclient.core.authentication.CafeSSOAuthentication;
import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.CafeEndpointHelper;
import com.vmware.cloudclient.plugins.utils.RestHelper;
import com.vmware.cloudclient.vcac.domain.Action;
import com.vmware.cloudclient.vcac.domain.ComputeResourceItem;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

/**
 * Client of the IaaS server's WAPI (https://IAAS_HOST/WAPI/api): JSON in PascalCase, lists paged
 * as {TotalCount, Limit, Items} with $top and $skip. Requests go through RestHelper with the IaaS
 * token of the automation server log-in. Reads raise the errors the WAPI answers with; creates,
 * updates and deletes return them as text, as their callers print the result.
 */
@Component
public class VcacIaasInterface {
   private static final Logger logger = LoggerFactory.getLogger(VcacIaasInterface.class);

   private final RestHelper restHelper = new RestHelper();

   private CafeEndpointHelper cafeHelper;

   public CafeEndpointHelper getCafeHelper() {
      return cafeHelper;
   }

   public void setCafeHelper(CafeEndpointHelper cafeHelper) {
      this.cafeHelper = cafeHelper;
   }

   public boolean isUserAuthenticated() {
      return SessionInfo.getIsAuthenticated(CafeSSOAuthentication.SessionName);
   }

   /**
    * One page (1-based) of a WAPI resource, e.g. "Credentials".
    */
   public String Get(String name, int page, int size) {
      return Get(name, null, page, size);
   }

   /**
    * One page (1-based) of the items of a WAPI resource that the OData filter (null: all) selects.
    */
   public String Get(String name, String filter, int page, int size) {
      long skip = (long) (page - 1) * size;
      String query = "?$top=" + size + "&$skip=" + Math.min(skip, Integer.MAX_VALUE);
      if (filter != null) {
         query += "&$filter=" + encode(filter);
      }
      return read(name + query);
   }

   /**
    * One item by id: its JSON, or "null" when there is none.
    */
   public String GetItem(String name, String id) {
      return read(name + "/" + encode(id));
   }

   public String Post(String name, String json) {
      return send("POST", name, json);
   }

   public String Put(String name, String id, String json) {
      return send("PUT", name + "/" + encode(id), json);
   }

   /**
    * Deletes one item; "" when done, else the WAPI's answer.
    */
   public String Delete(String name, String id) {
      return send("DELETE", name + "/" + encode(id), null);
   }

   public String GetMachineTemplatesJsonData() {
      return read("MachineTemplates");
   }

   public String GetProvisioningWorkflowJsonData() {
      return read("ProvisioningWorkflows");
   }

   public String GetEnterpriseGroupsJsonData(Pageable pageable) {
      return Get("EnterpriseGroups", pageable.getPageNumber(), pageable.getPageSize());
   }

   public String GetEnterpriseGroupJsonData(String id) {
      return GetItem("EnterpriseGroups", id);
   }

   /**
    * Creates a fabric group (the new group's id is returned), or updates one: the administrators and
    * compute resources given are added to or removed from those it has. Null lists change nothing.
    */
   public String InsertUpdateEnterpriseGroup(Action action, String id, String name, String description,
         String addAdmins, String removeAdmins, ComputeResourceItem[] addComputeResources,
         ComputeResourceItem[] removeComputeResources) {
      JSONObject group = action == Action.UPDATE ? JSONObject.fromObject(GetEnterpriseGroupJsonData(id))
            : new JSONObject();
      group.put("Name", name);
      group.put("Description", description);

      List<String> admins = new ArrayList<>();
      if (group.containsKey("Administrators")) {
         admins.addAll(JSONArray.toCollection(group.getJSONArray("Administrators"), String.class));
      }
      for (String admin : split(addAdmins)) {
         if (!containsIgnoreCase(admins, admin)) {
            admins.add(admin);
         }
      }
      for (String admin : split(removeAdmins)) {
         for (int i = admins.size() - 1; i >= 0; i--) {
            if (admins.get(i).equalsIgnoreCase(admin)) {
               admins.remove(i);
            }
         }
      }
      group.put("Administrators", JSONArray.fromObject(admins));

      JSONArray resources = group.containsKey("ComputeResources") ? group.getJSONArray("ComputeResources")
            : new JSONArray();
      if (addComputeResources != null) {
         for (ComputeResourceItem item : addComputeResources) {
            if (indexOf(resources, item.getId()) < 0) {
               JSONObject resource = new JSONObject();
               resource.put("Id", item.getId());
               resource.put("Name", item.getName());
               resources.add(resource);
            }
         }
      }
      if (removeComputeResources != null) {
         for (ComputeResourceItem item : removeComputeResources) {
            int index = indexOf(resources, item.getId());
            if (index >= 0) {
               resources.remove(index);
            }
         }
      }
      group.put("ComputeResources", resources);

      if (action == Action.UPDATE) {
         return result(Put("EnterpriseGroups", id, group.toString()));
      }
      return createdId(Post("EnterpriseGroups", group.toString()));
   }

   public String DeleteEnterpriseGroup(String id) {
      return result(Delete("EnterpriseGroups", id));
   }

   /**
    * Creates a machine prefix (the new prefix's id is returned) or updates one.
    */
   public String InsertUpdateNamingPolicy(Action action, String id, String prefix, String numberOfDigits,
         String nextNumber) {
      JSONObject policy = new JSONObject();
      policy.put("Prefix", prefix);
      policy.put("NumberOfDigits", numberOfDigits);
      policy.put("NextNumber", nextNumber);
      if (action == Action.UPDATE) {
         policy.put("Id", id);
         return result(Put("NamingPolicies", id, policy.toString()));
      }
      return createdId(Post("NamingPolicies", policy.toString()));
   }

   public String DeleteNamingPolicy(String id) {
      return result(Delete("NamingPolicies", id));
   }

   public String getComputeResourceFromWapi(String id) {
      return GetItem("ComputeResources", id);
   }

   /**
    * A machine the IaaS server knows, managed or not, by id: its JSON, or "null".
    */
   public String getMachineItemFromWapi(String id) {
      return read("Machines?specificId=" + encode(id));
   }

   /**
    * Whether a credential of this name (in any case) exists.
    */
   public boolean doesCredentailExistAlready(String name) {
      return count("Credentials", "tolower(Name) eq " + literal(name.toLowerCase())) > 0;
   }

   /**
    * Creates the credential of the JSON; the answer is its id as a JSON string, or the error.
    */
   public String createCredential(String json) {
      String response = Post("Credentials", json);
      return errorMessages(response) == null ? response : GetErrorMessage(response);
   }

   public String deleteCredential(String id) {
      return Delete("Credentials", id);
   }

   /**
    * The messages of a WAPI error answer ({"Errors": [{"Message": ...}]}), or the answer itself when
    * it holds none.
    */
   public String GetErrorMessage(String response) {
      String messages = errorMessages(response);
      if (StringUtils.isEmpty(response)) {
         messages = Message.Instance.get("vra.login.invalid.iaas.response", URI.create(baseUrl()).getHost());
      }
      return Message.Instance.get("error") + (messages == null ? response : messages);
   }

   /**
    * The credential with this id, or else with this name (in any case).
    */
   public JSONObject getCredentialObjectFromNameOrID(String nameOrId) {
      String json = isUUID(nameOrId) ? GetItem("Credentials", nameOrId) : "null";
      if ("null".equals(json)) {
         JSONArray items = JSONObject.fromObject(Get("Credentials",
               "tolower(Name) eq " + literal(nameOrId.toLowerCase()), 1, 1)).getJSONArray("Items");
         json = items.isEmpty() ? "null" : items.getString(0);
      }
      if ("null".equals(json)) {
         throw new CloudClientException("vra.converter.object.not.found", "CredentialItem", nameOrId);
      }
      return JSONObject.fromObject(json);
   }

   public boolean mmBlueprintExists(String name) {
      return count("MultiMachineBluePrints", "tolower(Name) eq " + literal(name.toLowerCase())) > 0;
   }

   /**
    * Whether a blueprint has this name (in any case) or, when an id is given, this id.
    */
   public boolean blueprintExists(String name, String id) {
      String filter = "tolower(Name) eq " + literal(name.toLowerCase());
      if (!StringUtils.isEmpty(id)) {
         filter += " or Id eq " + literal(id);
      }
      return count("Blueprints", filter) > 0;
   }

   private int count(String name, String filter) {
      return JSONObject.fromObject(Get(name, filter, 1, 1)).getInt("TotalCount");
   }

   /**
    * The WAPI address of the session's automation server log-in (or of the helper set here).
    */
   private String baseUrl() {
      CafeEndpointHelper helper = CafeEndpointHelper.GetCafeInterface();
      if (helper == null) {
         helper = cafeHelper;
      }
      if (helper == null) {
         throw new CloudClientException("not.authenticated");
      }
      return helper.GetWapiBaseUrl();
   }

   private String send(String method, String path, String json) {
      String url = baseUrl() + "/" + path;
      logger.debug("WAPI {} {}", method, url);
      return restHelper.SSOHttpClient(url, method, json);
   }

   /**
    * GETs the path; an error answer is raised with its messages.
    */
   private String read(String path) {
      String response = send("GET", path, null);
      String messages = errorMessages(response);
      if (messages != null) {
         throw new CloudClientException(messages);
      }
      return response;
   }

   /**
    * Success for an empty answer or one without errors, else the error text.
    */
   public String result(String response) {
      return errorMessages(response) == null ? Message.Instance.get("success") : GetErrorMessage(response);
   }

   /**
    * The id of the item a POST created, or the error text.
    */
   public String createdId(String response) {
      if (errorMessages(response) != null || StringUtils.isEmpty(response)) {
         return GetErrorMessage(response);
      }
      return JSONObject.fromObject(response).getString("Id");
   }

   /**
    * The messages of the "Errors" (or the automation server's "errors") of a JSON answer, one a
    * line; null when it has none.
    */
   private static String errorMessages(String response) {
      if (response == null || !response.trim().startsWith("{")) {
         return null;
      }
      JSONObject json;
      try {
         json = (JSONObject) JSONSerializer.toJSON(response);
      } catch (JSONException | ClassCastException e) {
         return null;
      }
      JSONArray errors = json.optJSONArray(json.containsKey("Errors") ? "Errors" : "errors");
      if (errors == null) {
         return null;
      }
      List<String> messages = new ArrayList<>();
      for (Object error : errors) {
         JSONObject detail = (JSONObject) error;
         messages.add(detail.optString(detail.containsKey("Message") ? "Message" : "message"));
      }
      return StringUtils.join(messages, "\n");
   }

   private static int indexOf(JSONArray resources, String id) {
      for (int i = 0; i < resources.size(); i++) {
         if (resources.getJSONObject(i).optString("Id").equalsIgnoreCase(id)) {
            return i;
         }
      }
      return -1;
   }

   private static boolean containsIgnoreCase(List<String> values, String value) {
      for (String each : values) {
         if (each.equalsIgnoreCase(value)) {
            return true;
         }
      }
      return false;
   }

   /**
    * The non-empty names of a comma separated list, trimmed.
    */
   private static List<String> split(String list) {
      List<String> names = new ArrayList<>();
      if (list != null) {
         for (String name : list.split(",")) {
            if (!name.trim().isEmpty()) {
               names.add(name.trim());
            }
         }
      }
      return names;
   }

   private static boolean isUUID(String value) {
      try {
         UUID.fromString(value);
         return true;
      } catch (IllegalArgumentException e) {
         return false;
      }
   }

   /**
    * An OData string literal.
    */
   private static String literal(String value) {
      return "'" + value.replace("'", "''") + "'";
   }

   private static String encode(String value) {
      try {
         return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
      } catch (UnsupportedEncodingException e) {
         throw new IllegalStateException(e);
      }
   }
}
