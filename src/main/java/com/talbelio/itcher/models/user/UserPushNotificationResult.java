/*
 * Holds the reply to a push-notification request, with the outcome in res rather than status and
 * any message in errors.
 */
package com.talbelio.itcher.models.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserPushNotificationResult {
		
	@JsonProperty("errors")
	private String errors;
	@JsonProperty("res")
	private String res;

	
	@JsonProperty("errors")
	public String getErrors() {
		return errors;
	}
	

	@JsonProperty("res")
	public String getRes() {
		return res;
	}
	
	/**
	 * Only the exact, case-sensitive res "OK" counts as success; null or any other text gives
	 * false.
	 */
	public boolean isSuccess () {
		return  (res != null && res.equals("OK"));
	}
	
	
	@JsonProperty("errors")
	public void setErrors(String errors) {
		this.errors = errors;
	}

	@JsonProperty("res")
	public void setRes(String res) {
		this.res = res;
	}

	
}
