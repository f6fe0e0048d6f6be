package com.vmware.cloudclient.core.utils;

/**
 * The --export option: the path of the file that a command's result is written to.
 */
public class ExportFile {

    private String value;

    public ExportFile() {
    }

    public ExportFile(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
