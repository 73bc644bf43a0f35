/*
 * Maps a reply with a single "res" string; isSuccess is true only when that string is exactly
 * "OK".
 */
package com.talbelio.itcher.network.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"res"})
public class ResResult {

	@JsonProperty("res")
	private String response;

	@JsonProperty("res")
	public String getResponse() {
		return response;
	}

	public boolean isSuccess() {
		// The comparison is case-sensitive, so "ok" or "OK " fails; a missing "res" gives false
		// rather than an exception.
		return response != null && response.equals("OK") ? true : false;
	}

	@JsonProperty("res")
	public void setResponse(String response) {
		this.response = response;
	}
}
