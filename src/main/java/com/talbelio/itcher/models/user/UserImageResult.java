/*
 * Reads a reply whose res key holds an image address with escaped slashes and derives imageUrl
 * from it whenever res is set; other keys are kept in additionalProperties.
 */
package com.talbelio.itcher.models.user;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserImageResult {

	@JsonProperty("res")
	private String res;
	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();
	/**
	 * Never read from or written to JSON; only setRes keeps it in step with res, and setting it
	 * directly leaves res unchanged.
	 */
	@JsonIgnore
	private String imageUrl;

	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	@JsonProperty("res")
	public String getRes() {
		return res;
	}

	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@JsonProperty("res")
	public void setRes(String res) {
		this.res = res;
		// The regex matches a backslash followed by a slash, so a\/b.png becomes a/b.png; a null
		// res gives a null imageUrl.
		setImageUrl(res == null ? null : res.replaceAll("\\\\/", "/"));
	}

}
