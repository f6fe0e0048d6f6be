/*
 * Renders parsed JSON as bordered text tables through the text-table-formatter Table class, as the
 * table side of CustomColumnFormatter's render hooks. A collection becomes one table whose first
 * row holds the column names and whose later rows hold one element each. With no columns, each
 * element's raw JSON fills a single-column table. An object becomes a two-column Property/Value
 * table of its plain columns, followed by a 'Collection: name' section per nested collection, each
 * drawn by a new formatter of this class over that array. Output goes straight to the caller's
 * writer, and each formatter's tables use its own border style.
 */
package com.vmware.cloudclient.core.output;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.exception.CloudClientException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.Set;

import net.minidev.json.JSONArray;

import org.nocrala.tools.texttablefmt.BorderStyle;
import org.nocrala.tools.texttablefmt.ShownBorders;
import org.nocrala.tools.texttablefmt.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Relies on the superclass for the root node, the allowed-column settings, the column handlers and
 * the nested-column helper. Only layout and border style live here.
 */
public class JsonToTableFormatter extends CustomColumnFormatter {
	private static final Logger logger = LoggerFactory.getLogger(JsonToTableFormatter.class);

	/**
	 * This constructor takes a plain object. renderForObject uses it with a JSONArray to build
	 * each nested formatter, and the other two constructors accept a JSON string or an existing
	 * node instead.
	 */
	public JsonToTableFormatter(Object obj) throws JsonGenerationException, JsonMappingException, IOException {
		super(obj);
	}

	public JsonToTableFormatter(String jsonString) throws JsonProcessingException, IOException {
		super(jsonString);
	}

	public JsonToTableFormatter(JsonNode root) throws IOException {
		super(root);
	}

	/**
	 * Should we show horizontal and vertical borders.  By default, show all borders.
	 */
	private BorderStyle borderStyle = BorderStyle.CLASSIC_WIDE;

	/**
	 * Get the border style to use when rendering Tables.
	 */
	public BorderStyle getBorderStyle() {
		// Both table factories read the style through this getter each time they build a table. A
		// change therefore applies to every table created after it.
		return borderStyle;
	}

	/**
	 * Set the border style to use when rendering Tables.
	 */
	public void setBorderStyle(BorderStyle borderStyle) {
		// The value is handed unchanged to each new Table. It is not copied to the nested
		// formatters that renderForObject creates, so those keep CLASSIC_WIDE.
		this.borderStyle = borderStyle;
	}

	/**
	 *
	 * *** MAIN ROOT COLLECTION ***
	 *
	 * +-----------------+--------------------+-----------------+-------------------------------------------+------------+
	 * | crn             | name               | @id             | @type                                     | active     |
	 * +-----------------+--------------------+-----------------+-------------------------------------------+------------+
	 * | ocid1.user...:n | ...                | ocid1.user...:n | User                                      | true       |
	 * | ocid1.user...:m | ...                | ocid1.user...:m | User                                      | true       |
	 * | ocid1.user...:x | ...                | ocid1.user...:x | User                                      | true       |
	 * +-----------------+--------------------+-----------------+-------------------------------------------+------------+
	 *
	 ***********************
	 *
	 * *** One-at-a-Time Object ***
	 *
	 * +-----------------+--------------------+-----------------+-------------------------------------------+------------+
	 * | crn             | name               | @id             | @type                                     | active     |
	 * +-----------------+--------------------+-----------------+-------------------------------------------+------------+
	 * | ocid1.user...:n | ...                | ocid1.user...:n | User                                      | true       |
	 * +-----------------+--------------------+-----------------+-------------------------------------------+------------+
	 *
	 *****************************
	 *
	 * *** Foo: Collection->Collection ***
	 *
	 * +-----------------+--------------------+---------------------+------------+---------------+---------------------------------------------------+---------------------+-------------------+----------------------+--------------------+
	 * | crn             | name               | @id                 | @type      | active        | CompositeInstances.crn                            | CompositeInstances. | CompositeInstances.     | CompositeInstances.  | CompositeInstances |
	 * |                 |                    |                     |            |               |                                                   | @id                 | @type             | definition           | .lifecycleState    |
	 * +-----------------+--------------------+---------------------+------------+---------------+---------------------------------------------------+---------------------+-------------------+----------------------+--------------------+
	 * | ocid1.user...:n | ...                | ocid1.user...:n     | User       | true          | ocid1.compositeinstance...:dorelease-all          | ocid1.              | systemCompositeIn | ocid1.compositede... | creating           |
	 * |                 |                    |                     |            |               |                                                   | compositein         | stance            |                      |                    |
	 * |                 |                    |                     |            |               |                                                   | stance...:          |                   |                      |                    |
	 * |                 |                    |                     |            |               |                                                   | dore                |                   |                      |                    |
	 * |                 |                    |                     |            |               |                                                   | lease               |                   |                      |                    |
	 * |                 |                    |                     |            |               |                                                   | -1468360371191      |                   |                      |                    |
	 * | ocid1.user...:m | ...                | ocid1.user...:m     | User       | true          | ocid1.compositeinstance...:dorelease-all          | ocid1.              | systemCompositeIn | ocid1.compositede... | active             |
	 * |                 |                    |                     |            |               |                                                   | compositein         | stance            |                      |                    |
	 * |                 |                    |                     |            |               |                                                   | stance...:          |                   |                      |                    |
	 * |                 |                    |                     |            |               |                                                   | dore                |                   |                      |                    |
	 * |                 |                    |                     |            |               |                                                   | lease               |                   |                      |                    |
	 * |                 |                    |                     |            |               |                                                   | -1468317905452      |                   |                      |                    |
	 * | ocid1.user...:x | ...                | ocid1.user...:x     | User       | true          | ocid1.compositeinstance...:nov27-tempapp          | ocid1.              | systemCompositeIn | ocid1.compositede... | shutdown           |
	 * |                 |                    |                     |            |               |                                                   | compositein         | stance            |                      |                    |
	 * |                 |                    |                     |            |               |                                                   | stance...:          |                   |                      |                    |
	 * |                 |                    |                     |            |               |                                                   | nov                 |                   |                      |                    |
	 * |                 |                    |                     |            |               |                                                   | 27-                 |                   |                      |                    |
	 * |                 |                    |                     |            |               |                                                   | tempapp             |                   |                      |                    |
	 * +-----------------+--------------------+---------------------+------------+---------------+---------------------------------------------------+---------------------+-------------------+----------------------+--------------------+
	 *
	 * #Collection: Devices
	 * +------------+------------+
	 * | id         | path       |
	 * +------------+------------+
	 * | laptop     | /tmp/boot/ |
	 * +------------+------------+
	 *
	 * #Collection: Memberships
	 * +-----------------------+---------------+-----------+
	 * | @type                 | groupName     | userCrn   |
	 * +-----------------------+---------------+-----------+
	 * | userGroupInfo         | 1             | 42        |
	 * | userGroupInfo         | 2             | 43        |
	 * +-----------------------+---------------+-----------+
	 *
	 * #Collection: Settings
	 * +------------+------------+
	 * | name       | value      |
	 * +------------+------------+
	 * | sleep      | true       |
	 * +------------+------------+
	 *
	 *************************************
	 */
	@Override
	protected void renderForCollection(PrintWriter pout, JsonNode collectionNode, Collection<ColumnHandler> colHandlers) {
		// Both branches below assign the table before render is called.
		Table table = null;

		// Only the branch with columns has a header row. The no-column branch draws rows only.
		if (colHandlers.size() > 0) {
			// Render Header Row if any.
			table = createTable(colHandlers.size());
			for (ColumnHandler columnHandler : colHandlers) {
				// Column names come from getColumnName in the same iteration order used for the
				// values below, keeping each value under its heading.
				table.addCell(columnHandler.getColumnName());
			}

			// Render table Collection rows.
			final Iterator<JsonNode> rows = collectionNode.elements();
			// An empty array adds no rows, which leaves a table holding only the header.
			while (rows.hasNext()) {
				JsonNode row = rows.next();

				for (ColumnHandler columnHandler : colHandlers) {
					// Each cell is the handler's string value for this element. Example: handlers
					// crn, active on {"crn":"x","active":true} add the cells x and true as one
					// row.
					table.addCell(columnHandler.getValue(row));
				}
			}
		} else {
			// No columns: render each row as raw JSON in a single column.
			table = createTableNoHeaders(1);
			final Iterator<JsonNode> rows = collectionNode.elements();
			while (rows.hasNext()) {
				JsonNode row = rows.next();

				table.addCell(row.toString());
			}
		}

		// render lays out the whole table as one text block, and println ends it with a line
		// separator.
		pout.println(table.render());
	}

	/**
	 *
	 * *** MAIN ROOT OBJECT ***
	 *
	 * +-----------------+--------------------+-----------------+-------------------------------------------+------------+
	 * | crn             | name               | @id             | @type                                     | active     |
	 * +-----------------+--------------------+-----------------+-------------------------------------------+------------+
	 * | ocid1.user...:n | ...                | ocid1.user...:n | User                                      | true       |
	 * +-----------------+--------------------+-----------------+-------------------------------------------+------------+
	 * 
	 ***********************
	 *
	 * *** Foo: Object->Collection ***
	 *
	 * +-----------------+--------------------+------------------+-------------------+------------------------------------------+------------------------------------------+
	 * | crn             | name               | @id              | @type             | active        | controlOptions                           |
	 * +-----------------+--------------------+------------------+-------------------+---------------+------------------------------------------+
	 * | ocid1.f4e...:2  | 2536544395         | ocid1.f4e...:2   | APP               | true          | [ "access", "reset", "refresh",          |
	 * |                 |                    |                  |                   |               | "reconfigure", "start", "stop",          |
	 * |                 |                    |                  |                   |               | "details" ]                              |
	 * | ocid1.a1b...:a  | Win-2k8r2          | ocid1.a1b...:a   | APP               | true          | [ "access", "reset", "refresh",          |
	 * |                 |                    |                  |                   |               | "reconfigure", "start", "stop",          |
	 * |                 |                    |                  |                   |               | "details" ]                              |
	 * | ocid1.5d7...:t  | Top                | ocid1.5d7...:t   | APP               | true          | [ "details" ]                            |
	 * +-----------------+--------------------+------------------+-------------------+---------------+------------------------------------------+
	 *
	 ***********************
	 *
	 * *** Foo: Object->Object ***
	 *
	 * +------------------+--------------------+---------------------------------------------------------------------------------------------+
	 * | deploymentCRN    | deploymentName     | deploymentStatus                                                                            |
	 * +------------------+--------------------+---------------------------------------------------------------------------------------------+
	 * | ocid1.systemdep  | deploy-Chef        | COMPLETED                                                                                   |
	 * | oyment...:6      |                    |                                                                                             |
	 * +------------------+--------------------+---------------------------------------------------------------------------------------------+
	 * +--------------------------------------------------------------------------------------+-------------------------------------------+
	 * | deploymentStatusMessage | environmentId                                              | errors                                    |
	 * +--------------------------------------------------------------------------------------+-------------------------------------------+
	 * | null                    | ocid1.environment...:s                                     | []                                        |
	 * +--------------------------------------------------------------------------------------+-------------------------------------------+
	 * +-----------------------------------------------------+--------------------------------+------------------------------------------+
	 * | outputResources                                     |                                |                                          |
	 * +-----------------------------------------------------+--------------------------------+------------------------------------------+
	 * | outputResources.crn     | outputResources.id       | outputResources.type           | outputResources.verbTypes                |
	 * +-----------------------------------------------------+--------------------------------+------------------------------------------+
	 * | ocid1.systemcomposite   | ocid1.systemcomposite    | COMPONENT                      | [ "stop", "reconfigure", "resume",       |
	 * | instance...:6           | instance...:6            |                                | "place", "destroySnapshots", "refresh",  |
     * |                         |                          |                                | "suspend", "start", "removeFromEnvironme |
     * |                         |                          |                                | nt", "destroy", "removeFromDesignTime",  |
     * |                         |                          |                                | "reset" ]                                |
	 * | ocid1.instance...:6     | ocid1.instance...:6      | APP                            | [ "access", "reset", "refresh",          |
	 * |                         |                          |                                | "reconfigure", "start", "stop",          |
	 * |                         |                          |                                | "details" ]                              |
	 * +-----------------------------------------------------+--------------------------------+------------------------------------------+
	 *
	 *************************************
	 *
	 */
	@Override
	protected void renderForObject(PrintWriter pout, JsonNode node, Collection<ColumnHandler> colHandlers) {

		// Render columns (for all column types) that aren't nested collections.
		//
		Table table = createTable(2);
		// These two cells form the header row. Each plain handler then adds a name cell and a
		// value cell, so the table grows by one row per handler.
		table.addCell("Property");
		table.addCell("Value");

		// Nested sections print in colHandlers order, and handlers equal to
		// each other collapse into one.
		Set<ColumnHandler> nestedCollections = new LinkedHashSet<>();
		for (ColumnHandler column : colHandlers) {
			// A handler becomes a nested section only when isColumnValueNestedCollection reports
			// true for this node. All other handlers become a Property/Value row.
			if (column.isColumnValueNestedCollection(node)) {
				nestedCollections.add(column);
				continue;
			}

			// Render property.
			table.addCell(column.getColumnName());
			// Example: handlers name and active on {"name":"Top","active":true} add the rows
			// (name, Top) and (active, true).
			table.addCell(column.getValue(node));
		}
		// This compares the full handler count with the number of distinct nested handlers.
		// Example: 5 handlers with 2 nested give 5 > 2, so the table prints. With 2 handlers that
		// are both nested, 2 > 2 is false, so only the nested sections appear and no header-only
		// Property/Value table is printed.
		if (colHandlers.size() > nestedCollections.size()) {
			pout.println(table.render());
		}

		// Render any nested collections.
		//
		for (ColumnHandler nestedCollection : nestedCollections) {
			// A blank line separates each section from the output above. The label has no leading
			// '#', unlike the CSV formatter's section label.
			pout.println();
			pout.println("Collection: " + nestedCollection.columnName);

			// getValueObject must return a JSONArray here, because any other non-null type makes
			// this cast throw ClassCastException.
			JSONArray nestedCollectionObj = (JSONArray) nestedCollection.getValueObject(node);
			// Null and empty arrays both print the placeholder line instead of an empty table.
			if (nestedCollectionObj != null && !nestedCollectionObj.isEmpty()) {
				// Render nested collection.
				//
				try {
					// Each nested array gets a fresh formatter with the default CLASSIC_WIDE
					// border, whatever style this instance holds.
					JsonToTableFormatter nestedFormatter = new JsonToTableFormatter(nestedCollectionObj);

					// Set properly formatted allowedColumns
					String nestedColumns = getNestedColumnsForCollection(nestedCollection.columnName);
					// The nested formatter's allowed columns come from this instance's settings
					// for the named collection. They are set before its handlers are built.
					nestedFormatter.setAllowedColumns(nestedColumns);

					Collection<ColumnHandler> nestedHandlers =
							nestedFormatter.getColumnHandlers(nestedFormatter.root, "");

					// The nested table goes straight to pout. If a later section fails, the main
					// table and earlier sections are already printed.
					nestedFormatter.renderForCollection(pout, nestedFormatter.root, nestedHandlers);
				} catch (IOException e) {
					logger.error("Error rendering nested collection: {}", nestedCollectionObj);
					// The IOException is wrapped with the responseFormat.error key after the array
					// is logged.
					throw new CloudClientException("responseFormat.error", e);
				}
			} else {
				// This placeholder takes the place of the table for a null or empty array.
				pout.println("[[No data found in nested collection.]]");
			}
		}
	}

	/**
	 * Builds a table with the current border style and the library's default shown borders. It is
	 * used for the headed tables and the Property/Value table.
	 */
	private Table createTable(int columns) {
		return new Table(columns, getBorderStyle());
	}

	/**
	 * Uses the same border style but shows only the surrounding frame. It is used for collections
	 * that have no columns and so no header row.
	 */
	private Table createTableNoHeaders(int columns) {
		return new Table(columns, getBorderStyle(), ShownBorders.SURROUND);
	}
}
