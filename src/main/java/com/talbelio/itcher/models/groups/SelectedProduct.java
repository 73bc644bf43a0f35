/*
 * Pairs a product id with the list of user ids that selected it, as Jackson reads and writes it.
 * Unlike the other group models it carries no ignoreUnknown setting, but the any-setter still
 * captures keys other than product_id and selecting_users into the extra map, and the any-getter
 * writes them back as top-level keys.
 */
package com.talbelio.itcher.models.groups;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "product_id",
    "selecting_users"
})
public class SelectedProduct {

    // A boxed Integer, so a missing product_id stays null instead of defaulting to 0.
    @JsonProperty("product_id")
    private Integer productId;
    // Stays null when the key is absent, and NON_NULL then leaves it out of the output rather than
    // writing an empty array; callers must null-check before iterating.
    @JsonProperty("selecting_users")
    private List<String> selectingUsers = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public SelectedProduct() {
    }

    @JsonProperty("product_id")
    public Integer getProductId() {
        return productId;
    }

    @JsonProperty("product_id")
    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    @JsonProperty("selecting_users")
    public List<String> getSelectingUsers() {
        return selectingUsers;
    }

    @JsonProperty("selecting_users")
    public void setSelectingUsers(List<String> selectingUsers) {
        this.selectingUsers = selectingUsers;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this);
        builder.append("productId", productId);
        builder.append("selectingUsers", selectingUsers);
        builder.append("additionalProperties", additionalProperties);
        return builder.toString();
    }
}
