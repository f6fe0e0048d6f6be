package com.vmware.cloudclient.core.output;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.jayway.jsonpath.Predicate;
import com.vmware.cloudclient.domain.ErrorDetail;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.vcac.catalog.rest.stubs.Request;
import com.vmware.vcac.platform.content.facets.ElementState;
import com.vmware.vcac.platform.content.layout.LayoutField;
import com.vmware.vcac.platform.content.literals.ComplexLiteral;
import com.vmware.vcac.platform.content.literals.EntityReference;
import com.vmware.vcac.platform.content.literals.Money;
import com.vmware.vcac.platform.content.literals.MoneyRange;
import com.vmware.vcac.platform.content.literals.MoneyTimeRate;
import com.vmware.vcac.platform.content.literals.TimeSpan;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minidev.json.JSONArray;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * This is an abstract class for extension to any class that wants to display only certain node elements.
 *
 * Allowed columns are given as a comma separated list of JsonPath expressions. A column of the form
 * "collection:column" adds "collection" to the non-nested columns and "column" to the columns
 * shown for that nested collection. Without any allowed columns, all columns are shown.
 */
public abstract class CustomColumnFormatter
{

   private static final Logger logger = LoggerFactory.getLogger(CustomColumnFormatter.class);

   /**
    * Types listed here are matched by specialClassRequired, subclasses included; the first
    * assignable entry wins.
    */
   private static final Class<?>[] REQUIRES_SPECIAL_TYPE_WRITER = new Class<?>[] { Request.class };

   /**
    * Can be used to determine if a given class has an explicit ObjectWriter
    * This is useful when a class has a bad implementation of toString()
    * and the JSON or XML representation should be used instead for human
    * readers.
    * 
    * @param checkClass - The class to check
    * @return The type that this class is an instance of if matched, otherwise
    * null
    */
   public static Class<?> specialClassRequired(Class<?> checkClass)
   {
      Class<?> returnClass = null;

      for (Class<?> specialClass : REQUIRES_SPECIAL_TYPE_WRITER)
      {
         if (specialClass.isAssignableFrom(checkClass))
         {
            returnClass = specialClass;
            break;
         }
      }

      return returnClass;
   }

   public static final ObjectMapper mapper;

   /**
    * One shared mapper for all formatters. Dates are written as text rather than numbers, beans
    * without properties and self-references do not abort serialization, and unknown properties are
    * ignored when reading, such as extra fields in an error entry.
    */
   static
   {
      mapper = new ObjectMapper();

      mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
      mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
      mapper.configure(SerializationFeature.FAIL_ON_SELF_REFERENCES, false);
      mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

      // Mix-Ins adjust the serialized properties of the SDK classes
      mapper.addMixInAnnotations(ComplexLiteral.class, AutoDetectPublicProtectedSdkPropertiesMixIn.class);
      mapper.addMixInAnnotations(MoneyTimeRate.class, IgnoreSelfReferenceSdkPropertiesMixIn.class);
      mapper.addMixInAnnotations(TimeSpan.class, IgnoreSelfReferenceSdkPropertiesMixIn.class);
      mapper.addMixInAnnotations(EntityReference.class, IgnoreSelfReferenceSdkPropertiesMixIn.class);
      mapper.addMixInAnnotations(Money.class, IgnoreSelfReferenceSdkPropertiesMixIn.class);
      mapper.addMixInAnnotations(ElementState.class, IgnorableFormPropertiesMixin.class);
      mapper.addMixInAnnotations(LayoutField.class, IgnorableFormPropertiesMixin.class);
      mapper.addMixInAnnotations(Request.class, RequestMixin.class);
      mapper.addMixInAnnotations(MoneyRange.class, IgnoreSelfReferenceSdkPropertiesMixIn.class);
   }

   protected JsonNode root;
   protected Map<String, String> allowedColumnsMap = new HashMap<String, String>();
   /**
    * Sentinel for every column; only the exact string counts, so "name,$..*" is treated as a plain
    * column list.
    */
   public static final String ALLOW_ALL_COLUMNS = "$..*";
   /**
    * Map key for the top-level columns; every other key is a nested collection name.
    */
   protected static final String NON_NESTED_COLUMNS_KEY = "";
   /**
    * To avoid ambiguity for 'map' using JsonPath this list of chars will not
    * be included in handlers for a TableFormatter
    */
   private static final char[] ILLEGAL_CHARS_FOR_JSON_PATH = { '@' };

   protected CustomColumnFormatter(JsonNode root) throws IOException
   {
      initializeFromObject(root);
   }

   protected CustomColumnFormatter(String jsonString) throws IOException
   {
      initializeFromString(jsonString);
   }

   protected CustomColumnFormatter(Object obj) throws IOException
   {
      initializeFromObject(obj);
   }

   /**
    * Null input is rejected. A JsonNode is kept as is, a String is parsed, and any other object is
    * serialized with the shared mapper and parsed back, so the mixins decide which columns exist.
    */
   private void initializeFromObject(Object obj) throws IOException
   {
      if (obj == null)
         throw new CloudClientException("responseFormat.emptyresponse");

      if (obj instanceof JsonNode)
      {
         root = (JsonNode) obj;
      }
      else if (obj instanceof String)
      {
         initializeFromString(obj.toString());
      }
      else
      {
         StringWriter out = new StringWriter();
         mapper.writer().writeValue(out, obj);

         initializeFromString(out.toString());
      }
   }

   private void initializeFromString(String jsonString) throws IOException,
         JsonProcessingException
   {
      if (StringUtils.isEmpty(jsonString))
         throw new CloudClientException("responseFormat.emptyresponse");

      ObjectReader reader = mapper.reader();

      root = reader.readTree(new StringReader(jsonString));
   }

   /**
    * Adds to allowedColumnsMap without clearing it, so a second call keeps the columns of the
    * first. An empty string allows all columns. For example "name,items:id,items:cost" gives
    * top-level "name,items" and "items" mapped to "id,cost". A column with more than one ':' or
    * nothing after it is rejected.
    */
   public void setAllowedColumns(String allowedColumnString)
   {
      String[] columns = ArrayUtils.EMPTY_STRING_ARRAY;
      if (!StringUtils.isEmpty(allowedColumnString))
         columns = allowedColumnString.split(",");
      else
         columns = new String[] { ALLOW_ALL_COLUMNS };

      for (String column : columns)
      {
         String allowedColumnKey = NON_NESTED_COLUMNS_KEY;
         String allowedColumnNewValue = column;
         // check if nested collection
         if (column.contains(":"))
         {
            String[] keyAndValue = column.split(":");
            if (keyAndValue.length != 2)
               throw new CloudClientException("responseFormat.badNestedCollection", column);

            allowedColumnKey = keyAndValue[0];
            allowedColumnNewValue = keyAndValue[1];
            // The collection name joins the top-level columns only once, on its first nested
            // column.
            if (!allowedColumnsMap.containsKey(allowedColumnKey))
               addAllowedColumnToMap(NON_NESTED_COLUMNS_KEY, allowedColumnKey);
         }
         addAllowedColumnToMap(allowedColumnKey, allowedColumnNewValue);
      }
   }

   /**
    * A collection with no listed columns shows all of its own.
    */
   protected String getNestedColumnsForCollection(String collectionName)
   {
      String columns = ALLOW_ALL_COLUMNS;
      if (allowedColumnsMap.containsKey(collectionName))
      {
         columns = allowedColumnsMap.get(collectionName);
      }
      return columns;
   }

   /**
    * Adds the allowed column to the allowed column map
    * @param key - the key to add the column to
    * @param columnToAdd - The column whose value is to be added as 
    *                       String "value1,value2" to the key
    */
   protected void addAllowedColumnToMap(String key, String columnToAdd)
   {
      String allowedColumnMapValue = allowedColumnsMap.get(key);
      if (StringUtils.isEmpty(allowedColumnMapValue))
         allowedColumnMapValue = columnToAdd;
      else
         allowedColumnMapValue = allowedColumnMapValue + "," + columnToAdd;
      allowedColumnsMap.put(key, allowedColumnMapValue);
   }

   /**
    * When nothing top-level was set, the all-columns sentinel is stored in the map, so later calls
    * see it too.
    */
   protected String getNonNestedColumns()
   {
      String columns = allowedColumnsMap.get(NON_NESTED_COLUMNS_KEY);
      if (StringUtils.isEmpty(columns))
      {
         columns = ALLOW_ALL_COLUMNS;
         allowedColumnsMap.put(NON_NESTED_COLUMNS_KEY, ALLOW_ALL_COLUMNS);
      }

      return columns;
   }

   public String render(String allowedColumnString)
   {
      setAllowedColumns(allowedColumnString);
      return render();
   }

   /**
    * A paged response is unwrapped to its Items before error checking, so the page's own fields
    * never become columns. A plain object is rendered whole; arrays and pages go to the collection
    * renderer.
    */
   public String render()
   {
      String allowedColumns = getNonNestedColumns();

      StringWriter out = new StringWriter();
      PrintWriter pout = new PrintWriter(out);

      // Render root and return string
      JsonNode nodeToRender = root;
      if (isCloudClientPageNode(root))
         nodeToRender = root.get("Items");
      // Throws on empty content or on a non-null Errors node, before any column work.
      checkErrors(nodeToRender);

      Collection<ColumnHandler> handlers = getColumnHandlers(nodeToRender, NON_NESTED_COLUMNS_KEY);
      // No allowed column matched the first row; the message carries the requested columns.
      if (CollectionUtils.isEmpty(handlers))
         throw new CloudClientException("responseFormat.nocolumns", allowedColumns);

      if (root == null)
      {
         logger.warn("root is null. Rendering nothing...");
      }

      else if (!root.isArray() && !isCloudClientPageNode(root))
      {
         renderForObject(pout, root, handlers);
      }
      else
      {
         renderForCollection(pout, nodeToRender, handlers);
      }

      pout.close();

      return out.toString();
   }

   protected abstract void renderForCollection(PrintWriter pout,
         JsonNode nodeToRender, Collection<ColumnHandler> handlers);

   protected abstract void renderForObject(PrintWriter pout, JsonNode nodeToRender,
         Collection<ColumnHandler> handlers);

   protected boolean isColumnAllowed(String column)
   {
      String allowedColumns = getNonNestedColumns();
      String[] allowedColumnsArray = allowedColumns.split(",");

      boolean isAllowed = isAllColumnsAllowed() || ArrayUtils.contains(allowedColumnsArray, column);
      return isAllowed;
   }

   protected boolean isAllColumnsAllowed()
   {
      String allowedColumns = getNonNestedColumns();
      return ALLOW_ALL_COLUMNS.equals(allowedColumns);
   }

   /**
    * Reads one column's value out of a row by JsonPath. Equality and hash use only the column
    * name.
    */
   protected static class ColumnHandler
   {
      protected String columnName;
      protected int columnNdx = 0;
      /**
       * Shared by all handlers and never reset; it only records creation order, so
       * COMPARE_BY_INDEX keeps columns in the order they were listed.
       */
      private static int CURRENT_COLUMN_NDX = 0;

      /**
       * Constructs a new ColumnHandler object to process values from within a JSON tree structure
       * corresponding to column names as provided by the columnName argument. Column names can utilize
       * JsonPath hybrid notation for cases in which elements within the JSON tree are the select targets.
       * However, if a column name cannot be found in a sub tree, a null column value is rendered.
       * 
       * @param columnName A column name representation using JsonPath hybrid notation (e.g. 'family.properties.Max Memory')
       * @see [JSONPath implementation in Java] - https://github.com/json-path/JsonPath
       */
      ColumnHandler(String columnName)
      {
         this.columnName = columnName;
         this.columnNdx = CURRENT_COLUMN_NDX++;
      }

      String getColumnName()
      {
         return columnName;
      }

      /**
       * Serializes the row and evaluates the path on every call. A missing path yields null after
       * a warning rather than an exception.
       */
      Object getValueObject(JsonNode node)
      {
         String nodeString = node.toString();
         Object columnValue = null;
         try
         {
            columnValue = JsonPath.read(nodeString, columnName, new Predicate[0]);
         }
         catch (PathNotFoundException pnfe)
         {
            // if value cannot be found in the path sub-tree, return null rep
            logger.warn("Could not find column value. [node={}] , [columnName={}",
                  nodeString, columnName);
         }
         return columnValue;
      }

      /**
       * Arrays lose every square bracket, so ["a","b"] becomes "a","b" with the quotes kept. A
       * missing value renders as the text null.
       */
      String getValue(JsonNode node)
      {
         Object columnValue = getValueObject(node);

         // fix for multi-value property sets; remove square braces
         if (columnValue instanceof JSONArray)
            columnValue = columnValue.toString().replaceAll("\\[|\\]", "");

         return columnValue != null ? columnValue.toString() : "null";
      }

      boolean isColumnValueNestedCollection(JsonNode node)
      {
         Object columnValue = getValueObject(node);
         return columnValue instanceof JSONArray;
      }

      @Override
      public boolean equals(Object other)
      {
         if (this == other)
            return true;
         if (other == null)
            return false;
         if (!(other instanceof ColumnHandler))
            return false;
         ColumnHandler that = (ColumnHandler) other;

         return StringUtils.equals(this.columnName, that.columnName);
      }

      @Override
      public int hashCode()
      {
         return columnName.hashCode();
      }

      @Override
      public String toString()
      {
         return columnName;
      }

      /**
       * In both comparators a null on either side compares as equal.
       */
      public static Comparator<ColumnHandler> COMPARE_BY_NAME = new Comparator<ColumnHandler>()
      {

         @Override
         public int compare(ColumnHandler o1, ColumnHandler o2)
         {
            int result = 0;
            if (!(o1 == null || o2 == null))
               result = o1.columnName.compareTo(o2.columnName);

            return result;
         }
      };

      public static Comparator<ColumnHandler> COMPARE_BY_INDEX = new Comparator<ColumnHandler>()
      {
         @Override
         public int compare(ColumnHandler o1, ColumnHandler o2)
         {
            int result = 0;
            if (!(o1 == null || o2 == null))
               result = Integer.compare(o1.columnNdx, o2.columnNdx);

            return result;
         }
      };
   }

   /**
    * Builds the column handlers for the given node, prefixing field names with the given path.
    */
   protected Set<ColumnHandler> getColumnHandlers(JsonNode node, String path)
   {
      String fullPath = StringUtils.defaultString(path);
      Set<ColumnHandler> colHandlers;
      JsonNode row = node;

      // Read rows in collections, pick first node item
      if (node.isArray())
         row = node.get(0);

      // All-columns mode: fields are sorted by name, nested objects are flattened into dotted
      // paths such as "family.properties.Max Memory", and arrays and scalars each stay one column.
      if (isAllColumnsAllowed())
      {
         colHandlers = new TreeSet<ColumnHandler>(ColumnHandler.COMPARE_BY_NAME);
         Iterator<String> fieldsItr = row.fieldNames();
         while (fieldsItr.hasNext())
         {
            String fieldName = fieldsItr.next();
            JsonNode fieldNode = row.get(fieldName);

            // skip over any fields that contain illegal JSON Path chars, as these
            // do not work as expected
            if (StringUtils.containsAny(fieldName, ILLEGAL_CHARS_FOR_JSON_PATH))
               continue;

            if (fieldNode.isObject())
            {
               String parentPath = fullPath + fieldName + ".";
               Collection<ColumnHandler> fieldNodeFields = getColumnHandlers(fieldNode,
                     parentPath);
               colHandlers.addAll(fieldNodeFields);
            }
            else
            {
               colHandlers.add(new ColumnHandler(fullPath + fieldName));
            }
         }
         
      }
      else
      {
         // Listed mode: columns keep the order given, and a column is kept only if its path
         // resolves on the first row; the others are logged and dropped.
         colHandlers = new TreeSet<ColumnHandler>(ColumnHandler.COMPARE_BY_INDEX);
         String rowJson = row.toString();
         String columns = getNonNestedColumns();
         for (String column : columns.split(","))
         {
            // The path prefix is not used here; each listed column is already a full JsonPath.
            fullPath = column;
            try
            {
               Object obj = JsonPath.read(rowJson, fullPath, new Predicate[0]);
               logger.debug("Found [obj = {}] using [path = {}]",
                     obj,
                     fullPath);

               ColumnHandler handler = new ColumnHandler(column);
               if (!new ArrayList<ColumnHandler>(colHandlers).contains(handler))
                  colHandlers.add(handler);
            }
            catch (PathNotFoundException pnfe)
            {
               logger.warn("Could not find [path = {}] in [jsonRow = {}]", fullPath, rowJson);
            }
         }
      }
      return colHandlers;
   }

   /**
    * Rejects null or empty nodes. Any non-null Errors node ends in an exception: either its
    * entries' messages, each after the localized "error" text, or a generic format error when the
    * entries cannot be parsed.
    */
   protected void checkErrors(JsonNode node)
   {
      if (node == null || node.size() == 0)
         throw new CloudClientException("responseFormat.emptyresponse");

      // Check errors
      JsonNode errorsNode = node.get("Errors");
      if ((errorsNode != null) && !errorsNode.isNull())
      {
         JavaType type = TypeFactory.defaultInstance().constructCollectionType(List.class,
               ErrorDetail.class);
         String errorMessage = "";
         try
         {
            List<ErrorDetail> errors = mapper.readValue(errorsNode.toString(), type);
            for (ErrorDetail error : errors)
            {
               logger.error(error.toString());
               errorMessage += Message.Instance.get("error") + error.getMessage();
            }
         }
         catch (IOException e)
         {
            logger.error("Error trying to parse errors JSON: {}", errorsNode.toString());
            throw new CloudClientException("responseFormat.error");
         }
         throw new CloudClientException(errorMessage);
      }
   }

   /**
    * @param node - the JSon Node
    * @return True if the node is a Page i.e returned from with CloudClient pagination
    */
   protected boolean isCloudClientPageNode(JsonNode node)
   {
      boolean isPage = false;

      // All three must hold: integer TotalCount and Limit plus an Items array. Arrays never
      // qualify, since get by name returns null on them.
      JsonNode totalCount = node.get("TotalCount");
      JsonNode limit = node.get("Limit");
      JsonNode items = node.get("Items");

      isPage = totalCount != null && totalCount.isInt() && limit != null && limit.isInt() && items != null
            && items.isArray();

      return isPage;
   }
}
