/*
 * Holds the status of the latest group recommendations. Setting "res" is the single entry point:
 * setRes stores the string and immediately tries to parse it as a timestamp, deriving
 * lastRecommendationsDate and isValid, neither of which is read from or written to JSON. Other
 * input keys are kept in additionalProperties and written back out by the any-getter.
 */
package com.talbelio.itcher.models.groups;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Status of the latest group recommendations: "res" holds the date of the last
 * recommendations, or something else if an error has occurred.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GroupRecommendationsStatus {
	public static final String TAG = "GroupRecStatus";

	@JsonIgnore
	private Date lastRecommendationsDate;
	
	/**
	 * Primitive, so it reads false until a setRes call parses successfully.
	 */
	@JsonIgnore
	private boolean isValid;
	
	@JsonProperty("res")
	private String res;
	
	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();
	
	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}
	
	public Date getLastRecommendationsDate() {
		return lastRecommendationsDate;
	}
	
	@JsonProperty("res")
	public String getRes() {
		return res;
	}
	
	public boolean isValid() {
		return isValid;
	}
	
	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}
	
	@JsonProperty("res")
	public void setRes(String res) {
		this.res = res;
		
		// set lastRecommendationsDate
		try {
			// A fresh SimpleDateFormat is built on each call, using the default time zone and
			// lenient parsing; text that does not begin in the yyyy-MM-dd HH:mm:ss shape raises
			// ParseException, and a null res makes parse fail before isValid is touched.
			lastRecommendationsDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(this.res);
			// Set only after parse returns, so a failed parse never marks the status valid.
			isValid = true;
			
		} catch (ParseException e) {
			// we will assume there was an error in getting the latest recommendations status
			isValid = false;
			Log.d(TAG, "Unable to parse last recommendations date " + res);
			
		} catch (NumberFormatException e) {
			// This branch leaves isValid and lastRecommendationsDate with whatever values they
			// held before the call.
			Log.d(TAG, "Unable to parse recommendations category count in " + res);
		}
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
