/*
 * Three log levels; ERROR is declared first, so it has ordinal zero.
 */
package com.vmware.cloudclient.vcac.domain;

public enum AsdImportLogLevel {

	ERROR, WARNING, INFO;
}
