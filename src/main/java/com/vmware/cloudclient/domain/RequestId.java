/*
 * Public-field record of a request's id, description, state, reasons and number.
 */
package com.vmware.cloudclient.domain;

public class RequestId {

	public String Id;
	public String Description;
	public String State;
	public String Reasons;
	public long RequestNumber;
}
