/*
 * Calls UserIO.prepareOutputString directly on JSON strings, a WapiPage and plain maps, and checks
 * the table, CSV and JSON layouts, column selection, nested collection sections, the paging
 * summary, export and error messages. It also covers PaginationHelper's defaults and limits and
 * ResponseFormatter's rows of text. failure runs the formatting expecting a CloudClientException
 * and returns its message.
 */
package com.vmware.cloudclient.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.core.output.CustomColumnFormatter;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.core.output.UserIO;
import com.vmware.cloudclient.core.utils.Headers;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.core.utils.ResponseFormatter;
import com.vmware.cloudclient.domain.WapiErrorHandlingSupport;
import com.vmware.cloudclient.domain.WapiPage;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.data.domain.PageRequest;

/**
 * The rules every list and show command prints by: UserIO.prepareOutputString with --format,
 * --columns and --export, the paging summary and the --page/--pageSize checks.
 */
public class OutputFormatsTest {

    /**
     * Table lines end with the platform separator while CSV rows use \n, so the expected strings
     * mix both.
     */
    private static final String NL = System.lineSeparator();
    /**
     * Two machines: the second name holds a comma to exercise CSV quoting, and its disks list is
     * empty.
     */
    private static final String MACHINES = "[{\"name\":\"web\",\"id\":\"1\",\"size\":{\"cpu\":2},\"disks\":[{\"id\":\"d1\",\"gb\":10}]},"
            + "{\"name\":\"db, main\",\"id\":\"2\",\"size\":{\"cpu\":4},\"disks\":[]}]";
    /**
     * A single object with a two-element nested collection.
     */
    private static final String MACHINE = "{\"name\":\"web\",\"id\":\"1\",\"disks\":[{\"id\":\"d1\",\"gb\":10},{\"id\":\"d2\",\"gb\":20}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh UserIO.
     */
    private final UserIO io = new UserIO();

    /** An item as read from the IaaS WAPI. */
    public static class Item extends WapiErrorHandlingSupport {
        public String Name;
    }

    private static WapiPage<Item> page(String json) throws Exception {
        // The anonymous TypeReference keeps the generic type, so Items are read as Item objects.
        return CustomColumnFormatter.mapper.readValue(json, new TypeReference<WapiPage<Item>>() {});
    }

    private static String failure(Object response, ResponseFormat format, String columns) {
        try {
            new UserIO().prepareOutputString(response, format, columns, null);
        } catch (CloudClientException e) {
            return e.getMessage();
        }
        // fail throws, so the null return is never reached; it only satisfies the compiler's
        // return rule.
        fail("no error for " + response);
        return null;
    }

    @Test
    public void tableListsTheGivenColumnsInOrderAndNestedCollectionsAsTablesOfTheirOwn() {
        // Columns appear in the order given, a dotted path reads a nested field, and each column
        // is as wide as its longest value ("db, main").
        assertEquals("+----------+----------+" + NL
                + "| name     | size.cpu |" + NL
                + "+----------+----------+" + NL
                + "| web      | 2        |" + NL
                + "| db, main | 4        |" + NL
                + "+----------+----------+" + NL,
                io.prepareOutputString(MACHINES, ResponseFormat.TABLE, "name,size.cpu", null));

        // A single object prints as a Property/Value table, then each requested collection as a
        // table of its own under "Collection: disks".
        assertEquals("+----------+-------+" + NL
                + "| Property | Value |" + NL
                + "+----------+-------+" + NL
                + "| name     | web   |" + NL
                + "+----------+-------+" + NL
                + NL
                + "Collection: disks" + NL
                + "+----+" + NL
                + "| id |" + NL
                + "+----+" + NL
                + "| d1 |" + NL
                + "| d2 |" + NL
                + "+----+" + NL,
                io.prepareOutputString(MACHINE, ResponseFormat.TABLE, "name,disks:id", null));
    }

    @Test
    public void csvHasAllColumnsByNameWhenNoneAreGivenAndCollectionColumnsAsSections() {
        // Without columns, CSV takes every column sorted by name; the nested disks list becomes
        // quoted JSON with doubled quotes, an empty list becomes an empty cell, and "db, main" is
        // quoted.
        assertEquals("disks,id,name,size.cpu\n"
                + "\"{\"\"id\"\":\"\"d1\"\",\"\"gb\"\":10}\",1,web,2\n"
                + ",2,\"db, main\",4\n",
                io.prepareOutputString(MACHINES, ResponseFormat.CSV, null, null));

        // With collection columns, the object's own fields come first, then a "#Collection: disks"
        // section whose columns follow the given order.
        assertEquals("name\nweb\n" + NL
                + "#Collection: disks" + NL
                + "gb,id\n10,d1\n20,d2\n",
                io.prepareOutputString(MACHINE, ResponseFormat.CSV, "name,disks:gb,disks:id", null));
    }

    @Test
    public void jsonIsTheWholeDocumentWithoutPagingSummary() throws Exception {
        WapiPage<Item> page = page("{\"TotalCount\":45,\"Limit\":20,\"Items\":[{\"Name\":\"a\"},{\"Name\":\"b\"}]}");

        // Page 2 of 20 is passed, but JSON prints the whole page as it is, ignoring the columns
        // and the paging summary.
        String shown = io.prepareOutputString(page, null, new PageRequest(2, 20), ResponseFormat.JSON, "Name", null);

        JsonNode json = CustomColumnFormatter.mapper.readTree(shown);
        assertEquals(45, json.get("TotalCount").asInt());
        assertEquals("b", json.get("Items").get(1).get("Name").asText());
        // An item without errors shows no Errors key.
        assertFalse(shown, json.get("Items").get(0).has("Errors"));
        assertFalse(shown, shown.contains("Showing results"));

        // The embedded form (JSON placed into other output) is made by JsonResponse with the REST
        // client's mapper; dates as ISO-8601 text.
        String embedded = io.prepareOutputString(Arrays.asList(Collections.singletonMap("at", new Date(0))),
                ResponseFormat.JSON, null, null, true);
        // new Date(0) is the epoch, printed as ISO-8601 text with a +0000 offset.
        assertEquals("1970-01-01T00:00:00.000+0000", CustomColumnFormatter.mapper.readTree(embedded).get(0).get("at").asText());
    }

    @Test
    public void pagingSummarySaysWhetherMorePagesFollow() throws Exception {
        WapiPage<Item> page = page("{\"TotalCount\":45,\"Limit\":20,\"Items\":[{\"Name\":\"a\"}]}");

        // TotalCount 45 with Limit 20 gives 3 pages (45 / 20 rounded up), so page 2 has more to
        // follow and page 3 is the last.
        String middle = io.prepareOutputString(page, null, new PageRequest(2, 20), ResponseFormat.CSV, null, null);
        String last = io.prepareOutputString(page, null, new PageRequest(3, 20), ResponseFormat.TABLE, null, null);

        // The CSV summary follows a blank line built with \n.
        assertEquals("Name\na\n" + "\nShowing results for [page=2 (more pages available)] [pageSize=20].", middle);
        assertTrue(last, last.startsWith("+------+" + NL + "| Name |"));
        assertTrue(last, last.endsWith(NL + "Showing results for [page=3 of 3] [pageSize=20]."));
    }

    @Test
    public void pageAndPageSizeMustBeOneOrMore() {
        // No page and no size give page 1 with 25 items.
        PageRequest defaults = PaginationHelper.getPageable(null, null);
        assertEquals(1, defaults.getPageNumber());
        assertEquals(25, defaults.getPageSize());
        List<String> refused = Arrays.asList(
                "Page number 0 and page size 0 are not valid. Both must be 1 or more.",
                "Page number -1 is not valid. It must be 1 or more.",
                "Page size 0 is not valid. It must be 1 or more.");
        // Each pair is matched by index to its refusal; when both values are 0, one message names
        // both.
        Integer[][] asked = { { 0, 0 }, { -1, 10 }, { 1, 0 } };
        for (int i = 0; i < asked.length; i++) {
            try {
                PaginationHelper.getPageable(asked[i][0], asked[i][1]);
                fail("accepted " + Arrays.toString(asked[i]));
            } catch (CloudClientException e) {
                assertEquals(refused.get(i), e.getMessage());
            }
        }
    }

    @Test
    public void exportWritesTheResultToTheFileAndShowsOnlyWhere() throws Exception {
        File file = new File(folder.getRoot(), "machines.csv");

        // With an export file, only the destination is returned.
        String shown = io.prepareOutputString(MACHINES, ResponseFormat.CSV, "id,name", file);

        assertEquals("Output written to: " + file.getAbsolutePath(), shown);
        // The file holds the CSV followed by a line separator.
        assertEquals("id,name\n1,web\n2,\"db, main\"\n" + NL,
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // "-" stands for the screen: the text itself is returned and no file is made.
        assertEquals("id\n1\n2\n", io.prepareOutputString(MACHINES, ResponseFormat.CSV, "id", new File("-")));
        // No file named "-" is created in the working folder.
        assertFalse(new File("-").exists());
    }

    @Test
    public void wapiErrorsMissingColumnsAndEmptyAnswersAreReported() throws Exception {
        // An item carrying WAPI errors is reported with its message as "Error: Machine not found".
        WapiPage<Item> errors = page("{\"TotalCount\":1,\"Limit\":1,\"Items\":[{\"Errors\":[{\"Code\":404,\"Message\":\"Machine not found\"}]}]}");
        assertEquals("Error: Machine not found", failure(errors.getItems().get(0), ResponseFormat.TABLE, null));

        // When none of the columns match, the message lists the requested ones.
        assertEquals("None of the requested columns were found in the response: owner,cost",
                failure(MACHINES, ResponseFormat.TABLE, "owner,cost"));
        // A column with two colons is refused; only collection:column is allowed.
        assertEquals("The column disks:id:gb is not valid. Write a nested column as collection:column.",
                failure(MACHINE, ResponseFormat.CSV, "disks:id:gb"));
        // An empty JSON array counts as an empty response.
        assertEquals("The server returned an empty response.", failure("[]", ResponseFormat.CSV, null));
    }

    @Test
    public void rowsOfTextFollowTheirHeadersAndShortRowsLeaveCellsEmpty() {
        // The second row is one value short of the three headers.
        List<String[]> rows = Arrays.asList(new String[] { "vm", "VC:VirtualMachine", "the machine" },
                new String[] { "count", "number" });

        // H21's headers are Name, Type and Description; the missing description becomes an empty
        // last cell.
        assertEquals("Name,Type,Description\nvm,VC:VirtualMachine,the machine\ncount,number,\n",
                ResponseFormatter.generateFormattedOutput(OutputFormat.CSV, Headers.H21, rows));
        // Unlike prepareOutputString's tables, this one has no separator after the closing border.
        assertEquals("+-------+-------------------+-------------+" + NL
                + "| Name  | Type              | Description |" + NL
                + "+-------+-------------------+-------------+" + NL
                + "| vm    | VC:VirtualMachine | the machine |" + NL
                + "| count | number            |             |" + NL
                + "+-------+-------------------+-------------+",
                ResponseFormatter.generateFormattedOutput(OutputFormat.TABLE, Headers.H21, rows));
    }
}
