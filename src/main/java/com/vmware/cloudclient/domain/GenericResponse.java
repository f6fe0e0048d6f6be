/*
 * Outcome flag plus a text payload; Success is boxed, so it can be null.
 */
package com.vmware.cloudclient.domain;

public class GenericResponse {
	public Boolean Success;
	public String Data;
}
