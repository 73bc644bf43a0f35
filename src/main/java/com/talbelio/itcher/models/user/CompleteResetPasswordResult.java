/*
 * Holds the reply to a request that completes a password reset, as errors and status text bound to
 * same-named JSON keys; isSuccess gives the outcome and errors any message.
 */
package com.talbelio.itcher.models.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Incoming keys other than errors and status are dropped, and a null field is not written out.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CompleteResetPasswordResult {

	@JsonProperty("errors")
	private String errors;
	@JsonProperty("status")
	private String status;

	@JsonProperty("errors")
	public String getErrors() {
		return errors;
	}

	@JsonProperty("status")
	public String getStatus() {
		return status;
	}
	
	
	/**
	 * A missing status or the exact value "NOK" marks failure. Any other status text counts as success.
	 */
	public boolean isSuccess() {
		return status != null && !"NOK".equals(status);
	}
	@JsonProperty("errors")
	public void setErrors(String errors) {
		this.errors = errors;
	}

	@JsonProperty("status")
	public void setStatus(String status) {
		this.status = status;
	}

}
