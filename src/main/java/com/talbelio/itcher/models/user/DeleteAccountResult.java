/*
 * Holds the reply to an account-deletion request as errors and status text bound to JSON keys of
 * the same names, with isSuccess reducing status to a yes or no.
 */
package com.talbelio.itcher.models.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeleteAccountResult {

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
	 * Only the exact, case-sensitive status "OK" counts as success; null, "ok" or "NOK" all give
	 * false.
	 */
	public boolean isSuccess () {
		return  ( (status != null) && (status.equals("OK")) );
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
