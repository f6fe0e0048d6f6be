/*
 * Reads a whole file into one string, decoding it as UTF-8, and leaves any IOException to the
 * caller.
 */
package com.vmware.cloudclient.plugins.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

public class FileHelper {

    /**
     * The whole text of the file.
     */
    public static String readAllLines(File file) throws IOException {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }
}
