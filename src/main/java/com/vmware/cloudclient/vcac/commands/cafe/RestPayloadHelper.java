/*
 * Static helpers that turn a command's data option into a JSON request body and wrap a body in a
 * Spring HttpEntity. A value that starts with @ after trimming names a file to read; any other
 * value is used as inline JSON. validatePayloadOptions checks the option, and
 * getValidatedPayloadFromOptions then produces the body, parsing file content but not inline text.
 */
package com.vmware.cloudclient.vcac.commands.cafe;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.vcac.platform.util.Assert;
import com.vmware.vcac.platform.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public final class RestPayloadHelper {

    private static final Logger LOG = LoggerFactory.getLogger(RestPayloadHelper.class.getName());

    /**
     * Builds the entity with Content-Type and Accept both set to application/json. The payload
     * string is sent as given and is not parsed here.
     */
    public static HttpEntity<String> preparePayloadForRequest(final String payload) {
        Assert.hasText(payload, "A non-empty value for payload is required");

        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
        final HttpEntity<String> requestEntity = new HttpEntity<>(payload, headers);
        return requestEntity;
    }

    public static void validatePayloadOptions(final String data) {
        Assert.hasText(data, "A valid non-empty data needs to be specified");
        final String trimmedData = data.trim();
        // For example, " @ ./body.json " trims to "@ ./body.json", which leaves " ./body.json" as
        // the name. That name is trimmed again before Paths.get, so spaces after the @ are
        // allowed.
        if (trimmedData.startsWith("@")) {
            final String fileName = trimmedData.substring(1);
            if (StringUtil.isBlank(fileName)) {
                throw new IllegalArgumentException("File name cannot be empty. A valid file name " +
                        "is required");
            }
            try {
                final Path path = Paths.get(fileName.trim());
                if (!Files.exists(path)) {
                    LOG.error("Non-existent file : " + fileName);
                    throw new IllegalArgumentException("Non-existent file : " + fileName);
                }
            } catch (InvalidPathException e) {
                LOG.error("Invalid file path: " + fileName);
                throw new IllegalArgumentException("Invalid file path: " + fileName);
            }
        } else {
            assertJsonString(trimmedData);
        }
    }

    public static String getValidatedPayloadFromOptions(final String data) {
        Assert.hasText(data, "A non-empty value for data is required");
        final String trimmedData = data.trim();
        if (trimmedData.startsWith("@")) {
            // The file name is trimmed the same way as in validatePayloadOptions, so both methods
            // resolve the same file.
            final String fileName = trimmedData.substring(1).trim();
            final String content = readTextDataFromFile(fileName);
            assertJsonString(content);
            return content;
        }
        return trimmedData;
    }

    public static void assertJsonString(final String json) {
        Assert.hasText(json, "Non empty JSON string is required");
        final ObjectMapper mapper = new ObjectMapper();
        try {
            // The parse result is discarded because only success matters. Jackson's parse errors
            // are IOExceptions, so this one catch covers malformed text.
            mapper.readTree(json);
        } catch (IOException e) {
            LOG.error("Could not parse string as a valid JSON string", e);
            throw new IllegalArgumentException("Could not parse string as a valid JSON string", e);
        }
    }

    public static String readTextDataFromFile(final String fileName) {
        Assert.hasText(fileName, "Non empty filename is required");
        final Path path = Paths.get(fileName);
        // The file is decoded as UTF-8, and try-with-resources closes the reader. A missing file
        // or bytes that are not valid UTF-8 both raise IOException, which is wrapped here in an
        // unchecked RuntimeException.
        try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            String content = IOUtils.toString(reader);
            return content;
        } catch (IOException e) {
            LOG.error("Error reading data from the file " + fileName, e);
            throw new RuntimeException("Error reading data from the file " + fileName, e);
        }
    }
}
