/*
 * Carries a single public text field, Message, and has no behaviour.
 */
package com.vmware.cloudclient.domain;

public class Approval {
	public String Message;
}
