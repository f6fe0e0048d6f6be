package com.vmware.cloudclient.core.utils;

/**
 * The --format option: how a command's result is shown.
 */
public enum OutputFormat {
    TABLE, JSON, CSV;
}
