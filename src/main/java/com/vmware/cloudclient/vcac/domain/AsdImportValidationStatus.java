/*
 * Two-valued status; VALID is declared first and has ordinal zero.
 */
package com.vmware.cloudclient.vcac.domain;

public enum AsdImportValidationStatus {

	VALID, INVALID;
}
