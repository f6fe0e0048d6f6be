/*
 * Renders parsed JSON as CSV text through Super CSV, as the CSV side of CustomColumnFormatter's
 * two render hooks. A collection becomes one header row plus one data row per element. An object
 * becomes a header and a single row of its plain columns. That row is followed by a '#Collection:
 * name' section for each column whose value is a nested collection, and each section is drawn by a
 * fresh formatter of this class over that array. Each hook fills a StringWriter first and copies
 * it to the caller's writer only at the end, so a failure part way leaves the caller's output
 * untouched.
 */
package com.vmware.cloudclient.core.output;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.exception.CloudClientException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.minidev.json.JSONArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.supercsv.io.CsvListWriter;
import org.supercsv.prefs.CsvPreference;

public class JsonToCsvFormatter  extends CustomColumnFormatter {

	private static final Logger logger = LoggerFactory.getLogger(JsonToCsvFormatter.class);

	/**
	 * Super CSV's Excel preference: comma delimiter, double-quote quoting and LF ("\n") row ends. Every
	 * instance shares it.
	 */
	private static CsvPreference DEFAULT_PREFS = CsvPreference.EXCEL_PREFERENCE;

	/**
	 * Each constructor passes its input form (object, JSON string or node) straight to the
	 * superclass. renderForObject uses the Object form with a JSONArray and then reads the nested
	 * formatter's root field.
	 */
	public JsonToCsvFormatter(Object obj) throws JsonGenerationException, JsonMappingException, IOException {
		super(obj);
	}

	public JsonToCsvFormatter(String jsonString) throws JsonProcessingException, IOException {
		super(jsonString);
	}

	public JsonToCsvFormatter(JsonNode root) throws IOException {
		super(root);
	}

	/**
	 *
	 * *** MAIN ROOT COLLECTION ***
	 *
	 * crn,name,@id,@type,active
	 * "ocid1.user.oc1..44qtp6p6i6vptsw2ekyzhg7h6n5lehielcuq2txo4ipsgh3kejdp2afotz4q","...","ocid1.user.oc1..44qtp6p6i6vptsw2ekyzhg7h6n5lehielcuq2txo4ipsgh3kejdp2afotz4q","User",true
	 * "ocid1.user.oc1..22tovbup6hxcghgc7gcmwwexsgfhkxrmwaqrotrmcb6pxinme7okuwsmynnq","...","ocid1.user.oc1..22tovbup6hxcghgc7gcmwwexsgfhkxrmwaqrotrmcb6pxinme7okuwsmynnq","User",true
	 * "ocid1.user.oc1..3xhdfkztvjhbz27qpm221qdlo35zetmnb7nnuufwkhannhmq6sanm3s6j7bq","...","ocid1.user.oc1..3xhdfkztvjhbz27qpm221qdlo35zetmnb7nnuufwkhannhmq6sanm3s6j7bq","User",true
	 *
	 ***********************
	 *
	 * *** One-at-a-Time Object ***
	 *
	 * crn,name,@id,@type,active
	 * "ocid1.user.oc1..44qtp6p6i6vptsw2ekyzhg7h6n5lehielcuq2txo4ipsgh3kejdp2afotz4q","...","ocid1.user.oc1..44qtp6p6i6vptsw2ekyzhg7h6n5lehielcuq2txo4ipsgh3kejdp2afotz4q","User",true
	 *
	 *****************************
	 *
	 * *** Foo: Collection->Collection ***
	 *
	 * crn,name,@id,@type,active,CompositeInstances.crn,CompositeInstances.@id,CompositeInstances.@type,CompositeInstances.definition,CompositeInstances.lifecycleState,CompositeInstances.memberResources,CompositeInstances.timeCreated
	 * "ocid1.user.oc1..44qtp6p6i6vptsw2ekyzhg7h6n5lehielcuq2txo4ipsgh3kejdp2afotz4q","...","ocid1.user.oc1..44qtp6p6i6vptsw2ekyzhg7h6n5lehielcuq2txo4ipsgh3kejdp2afotz4q","User",true
	 * "ocid1.user.oc1..22tovbup6hxcghgc7gcmwwexsgfhkxrmwaqrotrmcb6pxinme7okuwsmynnq","...","ocid1.user.oc1..22tovbup6hxcghgc7gcmwwexsgfhkxrmwaqrotrmcb6pxinme7okuwsmynnq","User",true
	 * "ocid1.user.oc1..3xhdfkztvjhbz27qpm221qdlo35zetmnb7nnuufwkhannhmq6sanm3s6j7bq","...","ocid1.user.oc1..3xhdfkztvjhbz27qpm221qdlo35zetmnb7nnuufwkhannhmq6sanm3s6j7bq","User",true
	 *
	 * #Collection: Devices
	 * Devices.id,Devices.path
	 * "laptop","/tmp/boot/"
	 *
	 * #Collection: Memberships
	 * Memberships.@type,Memberships.groupName,Memberships.userCrn
	 * "userGroupInfo","1","42"
	 * "userGroupInfo","2","43"
	 *
	 * #Collection: Settings
	 * Settings.name,Settings.value
	 * "sleep","true"
	 *
	 *************************************
	 */
	@Override
	protected void renderForCollection(PrintWriter pout, JsonNode collectionNode, Collection<ColumnHandler> colHandlers) {
		// Rows collect in memory so pout receives nothing if writing fails part way. The
		// StringWriter can still be read after the try block because closing a StringWriter has no
		// effect.
		StringWriter sw = new StringWriter();

		// Resources close in reverse order. csvWriter closes first, which flushes its rows into
		// pw, and then pw closes. createCsvWriter has already written the header by the time the
		// loop starts.
		try (PrintWriter pw = new PrintWriter(sw);
				CsvListWriter csvWriter = createCsvWriter(pw, collectionNode, colHandlers)) {

			// For an array node elements() yields the members in order. On an empty array the loop
			// is skipped and only the header, if any, is emitted. Example: three user objects with
			// handlers crn,name give one header line and three data lines.
			final Iterator<JsonNode> rows = collectionNode.elements();
			while (rows.hasNext()) {
				JsonNode row = rows.next();
				outputRow(csvWriter, row, colHandlers);
			}
		} catch (IOException io) {
			// The node is logged and the IOException is wrapped with the responseFormat.error key.
			// pout is never written on this path.
			logger.error("Error writing CSV for collection node: {}", collectionNode);
			throw new CloudClientException("responseFormat.error", io);
		}

		pout.write(sw.toString());
	}

	/**
	 *
	 * *** MAIN ROOT OBJECT ***
	 *
	 * crn,name,@id,@type,active
	 * "ocid1.user.oc1..44qtp6p6i6vptsw2ekyzhg7h6n5lehielcuq2txo4ipsgh3kejdp2afotz4q","...","ocid1.user.oc1..44qtp6p6i6vptsw2ekyzhg7h6n5lehielcuq2txo4ipsgh3kejdp2afotz4q","User",true
	 *
	 ***********************
	 *
	 * *** Foo: Object->Collection ***
	 *
	 * crn,name,@id,@type,active,controlOptions[0],controlOptions[1],controlOptions[2],controlOptions[3],controlOptions[4],controlOptions[5],controlOptions[6]
	 * "ocid1.f4ed4bde-b39c-499b-a14d-045b08d4b523","2536544395","ocid1.f4ed4bde-b39c-499b-a14d-045b08d4b523","APP","true",[ "access", "reset", "refresh", "reconfigure", "start", "stop", "details" ]
	 * "ocid1.a1b3542f-1418-4dd3-904d-9783572e926b","Win-2k8r2","ocid1.a1b3542f-1418-4dd3-904d-9783572e926b","APP","true",[ "access", "reset", "refresh", "reconfigure", "start", "stop", "details" ]
	 * "ocid1.5d71a612-44c6-4ad9-9251-7b400a073e92","Top","ocid1.5d71a612-44c6-4ad9-9251-7b400a073e92","APP","true",[ "details" ]
	 *
	 ***********************
	 *
	 * *** Foo: Object->Object ***
	 *
	 * deploymentCRN,deploymentName,deploymentStatus,deploymentStatusMessage,environmentId,errors,
	 * 		outputResources[0].crn,outputResources[0].id,outputResources[0].type,outputResources[0].verbTypes,
	 * 		outputResources[1].crn,outputResources[1].id,outputResources[1].type,outputResources[1].verbTypes
	 * "ocid1.systemdeployment.oc1..601c6abe-456b-492f-a349-502940fd7595","deploy-Chef","COMPLETED",null,"ocid1.environment.oc1..0bb96jdi91i05oaqtqmai239s0igjh7nq2fsd361ea7bt5sbquuatfef911","[]","ocid1.systemcompositeinstance.oc1..601c6abe-456b-492f-a349-502940fd7595",
	 * 	"ocid1.systemcompositeinstance.oc1..601c6abe-456b-492f-a349-502940fd7595","COMPONENT",
	 * 		"[ "stop", "reconfigure", "resume", "place", "destroySnapshots", "refresh", "suspend", "start", "removeFromEnvironment", "destroy", "removeFromDesignTime", "reset" ]",
	 *  "ocid1.instance.oc1..601c6abe-456b-492f-a349-502940fd7595","APP",
	 * 		"[ "stop", "reconfigure", "resume", "place", "destroySnapshots", "refresh", "suspend", "start", "removeFromEnvironment", "destroy", "removeFromDesignTime", "reset" ]"
	 *
	 * #Collection: outputResources
	 * outputResources.crn,outputResources.id,outputResources.type,outputResources.verbTypes
	 * "ocid1.601c6abe-456b-492f-a349-502940fd7595","ocid1.601c6abe-456b-492f-a349-502940fd7595","COMPONENT","[ "stop", "reconfigure", "resume", "place", "destroySnapshots", "refresh", "suspend", "start", "removeFromEnvironment", "destroy", "removeFromDesignTime", "reset" ]"
	 * "ocid1.instance.oc1..601c6abe-456b-492f-a349-502940fd7595","ocid1.instance.oc1..601c6abe-456b-492f-a349-502940fd7595","APP","[ "access", "reset", "refresh", "reconfigure", "start", "stop", "details" ]"
	 *
	 *************************************
	 */
	@Override
	protected void renderForObject(PrintWriter pout, JsonNode node, Collection<ColumnHandler> colHandlers) {
		// Normal columns and nested collections columns.
		List<ColumnHandler> nonNestedCollections = new ArrayList<>();
		// Handlers are split per call because the test depends on this node's values. The same
		// handler can be a plain column for one object and a nested section for another.
		List<ColumnHandler> nestedCollections = new ArrayList<>();

		for (ColumnHandler column : colHandlers) {
			// A column whose value here is a nested collection is dropped from the main header and
			// row. Example: handlers a, b, items with only items nested give the header 'a,b', one
			// data row, then one '#Collection: items' section.
			if (column.isColumnValueNestedCollection(node)) {
				nestedCollections.add(column);
				continue;
			}
			nonNestedCollections.add(column);
		}

		// One buffer holds the main CSV block and every nested section, and pout gets it in a
		// single write at the end.
		StringWriter sw = new StringWriter();

		// Render columns (for all column types) that aren't nested collections.
		//
		try (PrintWriter pw = new PrintWriter(sw);
				CsvListWriter csvWriter = createCsvWriter(pw, node, nonNestedCollections)) {

			// Exactly one data row is written for the object. If no plain columns remain and all
			// columns are allowed, outputRow writes the whole node's JSON, nested values included,
			// as one cell.
			outputRow(csvWriter, node, nonNestedCollections);
		} catch (IOException io) {
			logger.error("Error writing CSV for object node: {}", node);
			throw new CloudClientException("responseFormat.error", io);
		}

		// Render any nested collections.
		//
		for (ColumnHandler nestedCollection : nestedCollections) {
			// Render nested collection header.
			sw.append(System.lineSeparator());
			// Closing pw in the try above also closed sw, but StringWriter ignores close, so these
			// appends still land after the main row. A blank line precedes each section label.
			sw.append("#Collection: " + nestedCollection.columnName + System.lineSeparator());

			// getValueObject must return a JSONArray here, because any other non-null type makes
			// this cast throw ClassCastException.
			JSONArray nestedCollectionObj = (JSONArray) nestedCollection.getValueObject(node);
			// Null and empty arrays both fall through to the placeholder line, so no empty CSV
			// block or header is written for them.
			if (nestedCollectionObj != null && !nestedCollectionObj.isEmpty()) {
				// Render nested collection.
				//
				try (PrintWriter pw = new PrintWriter(sw)) {
					// The nested formatter is built from the array itself and rendered as a
					// collection, so each array element becomes one row under that formatter's own
					// header.
					JsonToCsvFormatter nestedFormatter = new JsonToCsvFormatter(nestedCollectionObj);

					// Set properly formatted allowedColumns
					String nestedColumns = getNestedColumnsForCollection(nestedCollection.columnName);
					// The nested formatter's allowed columns come from this instance's settings
					// for the named collection. They are set before its handlers are built from
					// the nested root.
					nestedFormatter.setAllowedColumns(nestedColumns);

					Collection<ColumnHandler> nestedHandlers =
							nestedFormatter.getColumnHandlers(nestedFormatter.root, "");

					nestedFormatter.renderForCollection(pw, nestedFormatter.root, nestedHandlers);

				} catch (IOException io) {
					// The IOException is wrapped with the same responseFormat.error key.
					// Everything already gathered in sw is discarded because pout is never
					// written.
					logger.error("Error writing CSV for [nestedCollection={}] [nestedCollectioObj={}",
							nestedCollection.getColumnName(), nestedCollectionObj);
					throw new CloudClientException("responseFormat.error", io);
				}
			} else {
				sw.append("[[No data found in nested collection.]]");
				sw.append(System.lineSeparator());
			}
		}

		// A single write carries the main row and all nested sections, in handler order.
		pout.write(sw.toString());
	}

	/**
	 * Opens a CsvListWriter over pw and writes the header from each handler's column name in
	 * iteration order, so header cells line up with outputRow's values. With no handlers no header
	 * is written, which matches outputRow's raw-JSON fallback that has no column name. The caller
	 * owns the returned writer and must close it so the rows are flushed.
	 */
	private CsvListWriter createCsvWriter(PrintWriter pw, JsonNode node,
			Collection<ColumnHandler> colHandlers) throws IOException {
		CsvListWriter csvWriter = new CsvListWriter(pw, DEFAULT_PREFS);

		// Render Header row.
		List<String> columns = new ArrayList<>();
		for (ColumnHandler column : colHandlers) {
			columns.add(column.getColumnName());
		}
		String[] headers = new String[columns.size()];
		headers = columns.toArray(headers);

		if (headers.length > 0) {
			csvWriter.writeHeader(headers);
		}

		return csvWriter;
	}

	/**
	 * Collect and output the column values for a row that has the given column definitions.
	 */
	private void outputRow(CsvListWriter csvWriter, JsonNode node, Collection<ColumnHandler> colHandlers) throws IOException {
		// Output Row.
		List<String> rowContents = new ArrayList<>();
		// Values are read in the same handler order as the header. Example: handlers crn, active
		// on {"crn":"x","active":true} give the row x,true under the header crn,active.
		if (colHandlers.size() > 0) {
			for (ColumnHandler column : colHandlers) {
				rowContents.add(column.getValue(node));
			}
		} else {
			// With no handlers, the node's compact JSON becomes a single cell, but only when all
			// columns are allowed. Otherwise nothing is collected for this node.
			if (isAllColumnsAllowed()) {
				rowContents.add(node.toString());
			}
		}
		// An empty list is skipped so that no blank line is written.
		if (!rowContents.isEmpty()) {
			csvWriter.write(rowContents);
		}
	}
}
