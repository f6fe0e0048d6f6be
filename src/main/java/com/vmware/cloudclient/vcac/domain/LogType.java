package com.vmware.cloudclient.vcac.domain;

/**
 * Defines log types
 */
public enum LogType {
	/**
	 * Has two levels only. AsdImportLogLevel is a separate enum that also has WARNING.
	 */
	INFO,

	ERROR;
}
