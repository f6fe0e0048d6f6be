package com.vmware.cloudclient.plugins.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.cloudclient.domain.BlueprintView;
import com.vmware.cloudclient.domain.CatalogProperty;
import com.vmware.cloudclient.domain.CloudMachineView;
import com.vmware.cloudclient.domain.GenericResponse;
import com.vmware.cloudclient.domain.VcacCustomProperty;
import com.vmware.cloudclient.exception.CloudClientException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonResponse {

  private static final Logger logger = LoggerFactory.getLogger(JsonResponse.class);

  public static String ToJson(Object obj, Boolean success) {
    String result = JsonResponse.ToJson(obj);
    JSONObject jo = JSONObject.fromObject(result);
    if (jo.containsKey("Success")) {
      jo.put("Success", success);
      return jo.toString(2);
    }

    return result;
  }

  /**
   * Converts the given object into a JSON string. Plain strings that are not JSON are wrapped
   * into a GenericResponse.
   *
   * @param obj - Object to marshal
   * @return Json String
   */
  public static String ToJson(Object obj) {
    if (obj == null) return null;

    if (obj.getClass() == String.class) {
      if (obj.toString().startsWith("[") && obj.toString().endsWith("]")) {
        return JSONArray.fromObject(obj).toString(2);
      } else if (obj.toString().startsWith("{") && obj.toString().endsWith("}")) {
        return JSONObject.fromObject(obj).toString(2);
      } else {
        GenericResponse response = new GenericResponse();
        response.Success = true;
        response.Data = obj.toString();
        return JsonResponse.ToJson(response);
      }
    } else {
      try {
        String jsonResult = MappingJackson2HttpMessageConverterFactory.initJacksonConverter()
            .getObjectMapper()
            .writeValueAsString(obj);
        if (jsonResult.startsWith("[")) return JSONArray.fromObject(jsonResult).toString(2);

        return JSONObject.fromObject(jsonResult).toString(2);
      } catch (JSONException je) {
        if (obj.toString().startsWith("[")) return JSONArray.fromObject(obj).toString(2);
        else return JSONObject.fromObject(obj).toString(2);
      } catch (IOException e) {
        logger.error(e.getLocalizedMessage(), e);
        return null;
      }
    }
  }

  /**
   * Converts JSON string into object of a given type
   *
   * @param jsonString
   * @param classType
   * @return the deserialized object
   */
  public static <T> T ToObject(String jsonString, Class<T> classType) {

    try {
      ObjectMapper mapper = MappingJackson2HttpMessageConverterFactory.initJacksonConverter()
          .getObjectMapper();
      // allow unknown fields in JSON
      mapper.configure(
          DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
          false
      );

      return mapper.readValue(jsonString, classType);
    } catch (IOException e) {
      logger.error(e.getLocalizedMessage(), e);
      throw new CloudClientException("generic.error", e);
    }
  }

  /**
   * Converts a JSON array into a collection with one element a JSON element, as plain maps, lists
   * and values, so that the output layer renders it like any other result.
   *
   * @param jsonArray - JSON array to convert
   * @return the elements
   */
  public static Collection<Object> ToCollection(JSONArray jsonArray) {
    try {
      return new ObjectMapper().readValue(jsonArray.toString(), new TypeReference<List<Object>>() {});
    } catch (IOException e) {
      logger.error(e.getLocalizedMessage(), e);
      throw new CloudClientException("generic.error", e);
    }
  }

  public void GetBusinessGroups(String jsonResult) {

  }

  /**
   * Gets the String value from the JSONObject for the given key. Returns the default value if the
   * key is missing.
   *
   * @param json - JSONObject to read from
   * @param key
   * @param defaultValue
   * @return result if it exists else defaultValue
   */
  String getJsonStringValue(JSONObject json, String key, String defaultValue) {
    return json.containsKey(key) ? json.getString(key) : defaultValue;
  }

  /**
   * Gets the Integer value from the JSONObject for the given key. Returns the default value if the
   * value is missing or null.
   *
   * @param json - JSONObject to read from
   * @param key
   * @param defaultValue
   * @return result if it exists else defaultValue
   */
  Integer getJsonIntegerValue(JSONObject json, String key, Integer defaultValue) {
    Object value = json.get(key);
    boolean isNull = value == null || value instanceof JSONNull;
    Integer returnInt = defaultValue;
    if (!isNull) returnInt = json.getInt(key);
    return returnInt;
  }

  public CloudMachineView getVM(String jsonResult) {
    CloudMachineView vm = new CloudMachineView();

    try {
      JSONObject jsonObject = JSONObject.fromObject(jsonResult);

      vm.setName(getJsonStringValue(jsonObject, "Name", "unknown"));
      vm.setMachineType(getJsonStringValue(jsonObject, "MachineType", "unknown"));
      vm.setInterfaceType(getJsonStringValue(jsonObject, "InterfaceType", "unknown"));
      vm.setCpuCount(getJsonIntegerValue(jsonObject, "CpuCount", -1));
      vm.setMemoryMB(getJsonIntegerValue(jsonObject, "MemoryMB", -1));
      vm.setTotalStorageGB(getJsonIntegerValue(jsonObject, "TotalStorageGB", -1));
      vm.setStatus(getJsonStringValue(jsonObject, "Status", "unknown"));
      vm.setReservation(getJsonStringValue(jsonObject, "Reservation", "unknown"));
      vm.setBlueprint(getJsonStringValue(jsonObject, "Blueprint", "unknown"));
      vm.setExpirationDate(getJsonStringValue(jsonObject, "ExpirationDate", "unknown"));
      vm.setDestructionDate(getJsonStringValue(jsonObject, "DestructionDate", "unknown"));
      vm.setDailyCost(getJsonIntegerValue(jsonObject, "DailyCost", -1));
      vm.setOwner(getJsonStringValue(jsonObject, "Owner", "unknown"));
    } catch (Exception ex) {
      logger.error(ex.getLocalizedMessage(), ex);
      return null;
    }

    return vm;
  }

  public BlueprintView GetBlueprint(String jsonResult) {
    BlueprintView blueprint = new BlueprintView();

    if (!jsonResult.contains("{"))
      throw new CloudClientException("vra.iaas.server.unavaiable");
    JSONObject jsonObject = JSONObject.fromObject(jsonResult);

    if (jsonObject.containsKey("Errors"))
      throw new CloudClientException("vra.iaas.server.unavaiable");

    blueprint.setDescription(getJsonStringValue(jsonObject, "Description", "unknown"));
    blueprint.setId(getJsonStringValue(jsonObject, "Id", "unknown"));
    blueprint.setMinCpu(getJsonIntegerValue(jsonObject, "MinCpu", null));
    blueprint.setMaxCpu(getJsonIntegerValue(jsonObject, "MaxCpu", null));
    blueprint.setMinMemory(getJsonIntegerValue(jsonObject, "MinMemory", null));
    blueprint.setMaxMemory(getJsonIntegerValue(jsonObject, "MaxMemory", null));
    blueprint.setMinStorage(getJsonIntegerValue(jsonObject, "MinStorage", null));
    blueprint.setMinLeaseDays(getJsonIntegerValue(jsonObject, "MinLeaseDays", null));
    blueprint.setMaxLeaseDays(getJsonIntegerValue(jsonObject, "MaxLeaseDays", null));
    blueprint.setName(getJsonStringValue(jsonObject, "Name", "unknown"));
    blueprint.setOperatingCost(getJsonStringValue(jsonObject, "OperatingCost", null));

    JSONArray jsonArray = jsonObject.optJSONArray("Properties");

    Collection<CatalogProperty> catalogProperties = new ArrayList<CatalogProperty>();

    if (jsonArray != null) {
      for (int i = 0; i < jsonArray.size(); i++) {
        JSONObject jo = jsonArray.getJSONObject(i);
        VcacCustomProperty prop = new VcacCustomProperty();
        prop.key = jo.getString("Name");
        prop.value = jo.getString("Value");
        prop.IsPrompt = Boolean.valueOf(jo.getString("IsRuntime"));
        catalogProperties.add(prop);
      }
      blueprint.setCatalogProperties(catalogProperties);
    }

    return blueprint;
  }

  public static <T> Object GetJSONValue(JSONObject obj, String key) {
    try {
      return obj.get(key);
    } catch (JSONException je) {
      return null;
    }
  }

}
