package com.vmware.cloudclient.core.utils;

import com.vmware.cloudclient.exception.CloudClientException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;

public class Helper {

    /**
     * Writes the text to the file at the given path, replacing what it held.
     */
    public static void WriteFile(String path, String text) {
        try {
            FileUtils.writeStringToFile(new File(path), text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new CloudClientException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Whether the auto-login file CloudClient.properties is in the app.home directory.
     */
    public boolean CloudClientPropertiesExists() {
        return new File(System.getProperty("app.home") + SystemUtils.FILE_SEPARATOR + "CloudClient.properties").exists();
    }
}
