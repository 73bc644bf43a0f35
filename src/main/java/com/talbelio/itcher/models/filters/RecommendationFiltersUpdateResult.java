/*
 * Reads the server's reply to a filter update: "res" carries the outcome and "err" an error text,
 * while any other key goes through the any-setter into additionalProperties, so extra keys do not
 * fail parsing. On output "res" is written first and the stored extra keys are emitted again at
 * top level.
 */
package com.talbelio.itcher.models.filters;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
	"res"
})
public class RecommendationFiltersUpdateResult {
	@JsonProperty("err")
	private String err;
	
	@JsonProperty("res")
	private String res;
	
	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();
	
	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	@JsonProperty("err")
	public String getError() {
		return err;
	}
	
	@JsonProperty("res")
	public String getRes() {
		return res;
	}
	
	// Null-safe: a missing res yields false rather than an exception, and the comparison is exact,
	// so "ok" or "OK " also count as failure.
	public boolean isSuccess() {
		return "OK".equals(res);
	}
	
	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	@JsonProperty("err")
	public void setError(String err) {
		this.err = err;
	}
	
	@JsonProperty("res")
	public void setRes(String res) {
		this.res = res;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
