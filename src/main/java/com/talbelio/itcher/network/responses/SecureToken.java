/*
 * Holds the "stkn" string from a reply, which Jackson reads and writes through the annotated
 * accessors. Unknown properties are ignored, and a null token is left out when the object is
 * serialized.
 */
package com.talbelio.itcher.network.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SecureToken {
	@JsonProperty("stkn")
	private String token;

	@JsonProperty("stkn")
	public String getToken() {
		return token;
	}

	@JsonProperty("stkn")
	public void setToken(String token) {
		this.token = token;
	}
}
