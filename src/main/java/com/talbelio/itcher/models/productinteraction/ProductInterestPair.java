/*
 * Pairs a product id with the user's interest type in that product, read from JSON in which the
 * interest comes as integer text. The setter turns that text into an InterestManager.InterestType
 * and leaves the field unchanged when the text isn't a number. isValidPair then tells callers
 * whether both parts were filled. Unknown keys are kept in a side map.
 */
package com.talbelio.itcher.models.productinteraction;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.talbelio.itcher.managers.InterestManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
        "product_id",
        "interested"
})
public class ProductInterestPair {

    public static final String TAG = "ProductInterestPair";

    @JsonProperty("product_id")
    private String productId;
    // Bound to the JSON key interested. It stays null until setInterestType parses a number.
    @JsonProperty("interested")
    private InterestManager.InterestType interestType;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("product_id")
    public String getProductId() {
        return productId;
    }

    @JsonProperty("interested")
    public InterestManager.InterestType getInterestType() {
        return interestType;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("product_id")
    public void setProductId(String productId) {
        this.productId = productId;
    }

    // "1" is passed to InterestType.fromValue(1). Non-numeric text or null is only logged, and the
    // field keeps its previous value, normally null. Any exception from fromValue is not caught
    // here.
    @JsonProperty("interested")
    public void setInterestType(String interestType) {
        try {
            int interestTypeInt = Integer.parseInt(interestType);
            this.interestType = InterestManager.InterestType.fromValue(interestTypeInt);
        } catch (NumberFormatException e) {
            Log.d(TAG, "Cannot parse interest from " + interestType);
        }
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // False when either the product id or the interest type is null, for example after the
    // interest text failed to parse. It doesn't check what the id contains.
    public boolean isValidPair() {
        if (productId == null || interestType == null) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
