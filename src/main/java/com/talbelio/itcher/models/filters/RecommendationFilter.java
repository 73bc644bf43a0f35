/*
 * Describes one recommendation filter: an id, an image, a match key and an enabled flag, each
 * bound to a snake_case JSON key through paired getters and setters. Unknown input keys are
 * ignored, null strings are omitted on output, and entries in additionalProperties are written out
 * as extra top-level keys. The nested FilterType enum maps human-readable filter names to
 * constants.
 */
package com.talbelio.itcher.models.filters;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RecommendationFilter {
	public static final String TAG = "RecommendationFilter";

    @JsonProperty("product_filter_id")
    private String productFilterId;
    @JsonProperty("product_filter_image")
    private String productFilterImage;
    @JsonProperty("product_filter_match_key")
    private String productFilterMatchKey;
    /**
     * Primitive, so a JSON document without "enabled" leaves it false, and the flag is always
     * written because NON_NULL never drops a primitive.
     */
    @JsonProperty("enabled")
    protected boolean enabled;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("product_filter_id")
    public String getProductFilterId() {
        return productFilterId;
    }

    @JsonProperty("product_filter_image")
    public String getProductFilterImage() {
        return productFilterImage;
    }

    @JsonProperty("product_filter_match_key")
    public String getProductFilterMatchKey() {
        return productFilterMatchKey;
    }
    
    @JsonProperty("enabled")
    public boolean isEnabled() {
    	return enabled;
    }

    @JsonAnyGetter
    public void setAdditionalProperties(Map<String, Object> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }
    
    @JsonProperty("enabled")
    public void setEnabled(boolean enabled) {
    	this.enabled = enabled;
    }

    @JsonProperty("product_filter_id")
    public void setProductFilterId(String productFilterId) {
        this.productFilterId = productFilterId;
    }

    @JsonProperty("product_filter_image")
    public void setProductFilterImage(String productFilterImage) {
        this.productFilterImage = productFilterImage;
    }

    @JsonProperty("product_filter_match_key")
    public void setProductFilterMatchKey(String productFilterMatchKey) {
        this.productFilterMatchKey = productFilterMatchKey;
    }
    
    /**
     * Each constant carries the display name used for lookup by fromName; the names are distinct,
     * so at most one constant can match.
     */
    public enum FilterType {
    	STREAMING_PROVIDER ("Streaming Provider"),
    	GENRE ("Genre"),
    	DECADE ("Decade"),
    	STYLE ("Style"),
    	PLATFORM ("Platform"),
    	RELEASE_YEAR ("Release Year"),
    	YEAR_PUBLISHED ("Year Published");
    	
    	public final String filterName;
    	
    	private FilterType (String filterName) {
    		this.filterName = filterName;
    	}
    	
    	/**
    	 * Linear, case-sensitive scan over the constants by display name. "Release Year" gives
    	 * RELEASE_YEAR, while "release year" or an unknown name gives null, and so does a null
    	 * argument, since equals(null) is false; callers must handle the null result.
    	 */
    	public static FilterType fromName (String filterName) {
    		for (FilterType filter : FilterType.values()) {
    			if (filter.getFilterName().equals(filterName)) {
    				return filter;
    			}
    		}
    		return null;
    	}
    	
    	public String getFilterName() {
    		return filterName;
    	}
    };
}
