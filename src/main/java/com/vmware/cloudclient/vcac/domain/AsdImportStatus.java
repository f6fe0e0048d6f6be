package com.vmware.cloudclient.vcac.domain;

/**
 * Represents possible statuses of import request.
 */
public enum AsdImportStatus {

	SUCCESSFUL,

	PARTIAL,

	/**
	 * The trailing comma after the last constant is legal Java and has no effect.
	 */
	FAILED,
}
