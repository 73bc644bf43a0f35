/*
 * Carries one feedback record as plain text fields bound to JSON keys; no value is parsed or
 * checked, so ids, the processed flag and the type id stay strings exactly as received. Keys it
 * doesn't declare are dropped on reading, and null fields are left out on writing.
 */
package com.talbelio.itcher.models.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserFeedbackResult  {

	@JsonProperty("extra_data")
	private String extraData;
	@JsonProperty("feedback")
	private String feedback;
	/**
	 * The Java name drops the _id suffix of its JSON key feedback_type_id; code uses feedbackType
	 * while JSON uses the full key.
	 */
	@JsonProperty("feedback_type_id")
	private String feedbackType;
	@JsonProperty("id")
	private String id;
	/**
	 * Kept as text, so callers must interpret its value themselves; no boolean conversion is done
	 * here.
	 */
	@JsonProperty("processed")
	private String processed;
	@JsonProperty("screenshot")
	private String screenshot;
	@JsonProperty("user_id")
	private String userId;
	/**
	 * The underscore name carries into getUser_agent and setUser_agent; the explicit annotations
	 * pin the JSON key to user_agent whatever the accessor names.
	 */
	@JsonProperty("user_agent")
	private String user_agent;

	@JsonProperty("extra_data")
	public String getExtraData() {
		return extraData;
	}

	@JsonProperty("feedback")
	public String getFeedback() {
		return feedback;
	}

	@JsonProperty("feedback_type_id")
	public String getFeedbackType() {
		return feedbackType;
	}

	@JsonProperty("id")
	public String getId() {
		return id;
	}

	@JsonProperty("processed")
	public String getProcessed() {
		return processed;
	}

	@JsonProperty("screenshot")
	public String getScreenshot() {
		return screenshot;
	}

	@JsonProperty("user_id")
	public String getUserId() {
		return userId;
	}

	@JsonProperty("user_agent")
	public String getUser_agent() {
		return user_agent;
	}

	@JsonProperty("extra_data")
	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	@JsonProperty("feedback")
	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	@JsonProperty("feedback_type_id")
	public void setFeedbackType(String feedbackType) {
		this.feedbackType = feedbackType;
	}

	@JsonProperty("id")
	public void setId(String id) {
		this.id = id;
	}

	@JsonProperty("processed")
	public void setProcessed(String processed) {
		this.processed = processed;
	}

	@JsonProperty("screenshot")
	public void setScreenshot(String screenshot) {
		this.screenshot = screenshot;
	}

	@JsonProperty("user_id")
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@JsonProperty("user_agent")
	public void setUser_agent(String user_agent) {
		this.user_agent = user_agent;
	}

}
