/*
 * Two-constant choice between Approved and Rejected, spelled in mixed case.
 */
package com.vmware.cloudclient.domain;

public enum ApproveReject {
	Approved, Rejected;
}
