/*
 * Wraps the JSON object under "ecommerce_providers". Each string key maps to an ECommerceTypes
 * that groups providers by category. Other keys go to a side map.
 */
package com.talbelio.itcher.models.ecommerce;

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
public class ECommerceProvidersMap {

    @JsonProperty("ecommerce_providers")
    private Map<String, ECommerceTypes> providersMap;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("ecommerce_providers")
    public Map<String, ECommerceTypes> getProviders() {
        return providersMap;
    }

    /**
     * Swaps in the whole map passed in rather than adding one entry. Later extras are then read
     * from that object.
     */
    @JsonAnySetter
    public void setAdditionalProperties(Map<String, Object> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    @JsonProperty("ecommerce_providers")
    public void setProviders(Map<String, ECommerceTypes> providers) {
        this.providersMap = providers;
    }

}
