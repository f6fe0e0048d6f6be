package com.vmware.cloudclient.vcac.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vmware.cloudclient.domain.ErrorDetail;

import java.util.List;

/**
 * The no-arg constructor lets Jackson create an instance before filling Errors through the
 * annotated setter.
 */
public class Errors {

	private List<ErrorDetail> Errors;

	public Errors() {
	}

	/**
	 * This 'get' and 'set' methods of 'Errors' maps 'Errors' of JSON response
	 * as ErrorDetail objects
	 */

	@JsonProperty("Errors")
	public List<ErrorDetail> getErrors() {
		return Errors;
	}

	@JsonProperty("Errors")
	public void setErrors(List<ErrorDetail> Errors) {
		this.Errors = Errors;
	}
}
