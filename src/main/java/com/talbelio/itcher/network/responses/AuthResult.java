/*
 * Holds an auth reply whose body carries an "OK" string, a "NOK" string, or both. Jackson fills
 * the fields through the annotated setters, and isSuccess reports whether "OK" was present.
 */
package com.talbelio.itcher.network.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"OK", "NOK"})
public class AuthResult {

	@JsonProperty("OK")
	private String okResponse;

	@JsonProperty("NOK")
	private String nokResponse;

	@JsonProperty("NOK")
	public String getError() {
		return nokResponse;
	}

	@JsonProperty("OK")
	public String getOkResponse() {
		return okResponse;
	}

	// Success depends only on "OK" being present, so any value, even an empty one, counts as
	// success, as does a reply that also carries "NOK".
	public boolean isSuccess() {
		return okResponse != null ? true : false;
	}

	@JsonProperty("NOK")
	public void setError(String error) {
		this.nokResponse = error;
	}

	@JsonProperty("OK")
	public void setSuccess(String success) {
		this.okResponse = success;
	}

}
