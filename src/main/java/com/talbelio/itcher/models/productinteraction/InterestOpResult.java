/*
 * Holds the server's reply to an interest operation. Only a result string is mapped; any other key
 * goes into the side map and is written back when the object is serialized.
 */
package com.talbelio.itcher.models.productinteraction;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class InterestOpResult {

    /**
     * Kept as the raw string; no value is checked here.
     */
    @JsonProperty("res")
    private String res;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("res")
    public String getRes() {
        return res;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("res")
    public void setRes(String res) {
        this.res = res;
    }

    /**
     * Takes every input key other than res, since ignoreUnknown comes into play only when there is
     * no any-setter.
     */
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
