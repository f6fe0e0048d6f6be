/*
 * Turns a command's rows into one string. JSON and CSV are chosen by identity checks on the enum,
 * and every other value, null included, falls through to the text table. Each branch walks the
 * rows by header index, so the header count fixes the width of every row.
 */
package com.vmware.cloudclient.core.utils;

import com.vmware.cloudclient.core.output.CustomColumnFormatter;
import com.vmware.cloudclient.exception.CloudClientException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.nocrala.tools.texttablefmt.BorderStyle;
import org.nocrala.tools.texttablefmt.Table;
import org.supercsv.io.CsvListWriter;
import org.supercsv.prefs.CsvPreference;

/**
 * Formats rows of text under the given headers as a table, CSV or JSON (an array of objects keyed
 * by the headers). A row shorter than the headers leaves the last columns empty.
 */
public class ResponseFormatter {

    public static String generateFormattedOutput(OutputFormat format, String[] headers, List<String[]> lines) {
        if (format == OutputFormat.JSON) {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (String[] line : lines) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                // The loop runs over the headers, not the row, so cells beyond the last header are
                // dropped and missing ones become JSON null.
                for (int i = 0; i < headers.length; i++) {
                    row.put(headers[i], i < line.length ? line[i] : null);
                }
                rows.add(row);
            }
            try {
                // The shared mapper of CustomColumnFormatter writes the list with indentation, and
                // an empty list of lines gives an empty JSON array.
                return CustomColumnFormatter.mapper.writerWithDefaultPrettyPrinter().writeValueAsString(rows);
            } catch (IOException e) {
                throw new CloudClientException("responseFormat.error", e);
            }
        }
        if (format == OutputFormat.CSV) {
            StringWriter out = new StringWriter();
            // Try-with-resources closes the CSV writer, which flushes its rows into the
            // StringWriter before out is read at the return.
            try (CsvListWriter csv = new CsvListWriter(out, CsvPreference.EXCEL_PREFERENCE)) {
                csv.writeHeader(headers);
                for (String[] line : lines) {
                    // Arrays.copyOf pads a short row with nulls and cuts a long one to the header
                    // count, e.g. row {a} under two headers gives [a, null].
                    csv.write(Arrays.asList(Arrays.copyOf(line, headers.length)));
                }
            } catch (IOException e) {
                throw new CloudClientException("responseFormat.error", e);
            }
            return out.toString();
        }
        // The table places cells left to right in rows of headers.length, so each row must add
        // exactly that many cells or the later rows shift.
        Table table = new Table(headers.length, BorderStyle.CLASSIC_WIDE);
        for (String header : headers) {
            table.addCell(header);
        }
        for (String[] line : lines) {
            for (int i = 0; i < headers.length; i++) {
                // Missing and null cells both become empty strings, which keeps every row at full
                // width.
                table.addCell(i < line.length && line[i] != null ? line[i] : "");
            }
        }
        return table.render();
    }
}
