/*
 * Maps a login reply: a "tkn" token on success, or a "password" list of error messages otherwise.
 * isSuccess is true exactly when the token was set.
 */
package com.talbelio.itcher.network.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"tkn", "password"})
public class LoginResponse {

	@JsonProperty("tkn")
	private String token;

	// Starts as an empty list, so getErrors returns non-null unless setErrors was given null.
	@JsonProperty("password")
	private List<String> errors = new ArrayList<>();

	@JsonProperty("password")
	public List<String> getErrors() {
		return errors;
	}

	@JsonProperty("tkn")
	public String getToken() {
		return token;
	}

	public boolean isSuccess() {
		return token != null ? true : false;
	}

	@JsonProperty("password")
	public void setErrors(List<String> errors) {
		this.errors = errors;
	}

	@JsonProperty("tkn")
	public void setToken(String token) {
		this.token = token;
	}

}
