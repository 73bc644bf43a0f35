/*
 * Maps a registration reply: a "tkn" token on success, or separate lists of validation messages
 * under "user_email", "username" and "password". isSuccess depends only on the token. Unlike in
 * LoginResponse, these lists start as null, so each one the reply omits must be null-checked
 * before use.
 */
package com.talbelio.itcher.network.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"tkn", "user_email", "username", "password"})
public class RegistrationResponse {

	@JsonProperty("tkn")
	private String token;

	@JsonProperty("user_email")
	private List<String> emailErrors;

	@JsonProperty("username")
	private List<String> usernameErrors;

	@JsonProperty("password")
	private List<String> passwordErrors;

	@JsonProperty("user_email")
	public List<String> getEmailErrors() {
		return emailErrors;
	}

	@JsonProperty("password")
	public List<String> getPasswordErrors() {
		return passwordErrors;
	}

	@JsonProperty("tkn")
	public String getToken() {
		return token;
	}

	@JsonProperty("username")
	public List<String> getUsernameErrors() {
		return usernameErrors;
	}

	// The error lists are not consulted, so a reply carrying both a token and errors counts as
	// success.
	public boolean isSuccess() {
		return token != null ? true : false;
	}

	@JsonProperty("user_email")
	public void setEmailErrors(List<String> emailErrors) {
		this.emailErrors = emailErrors;
	}

	@JsonProperty("password")
	public void setPasswordErrors(List<String> passwordErrors) {
		this.passwordErrors = passwordErrors;
	}

	@JsonProperty("tkn")
	public void setToken(String token) {
		this.token = token;
	}

	// Jackson binds this setter to "username" through its annotation, not through the method name.
	@JsonProperty("username")
	public void setUsernameError(List<String> usernameErrors) {
		this.usernameErrors = usernameErrors;
	}

}
