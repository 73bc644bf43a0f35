/*
 * Carries the result of a group selection: the group's details, the selected products and a
 * separate total count, each bound to its snake_case key. Any other input key goes through the
 * any-setter into additionalProperties, and the any-getter writes those entries back out beside
 * the named ones. The property order fixes how the three named keys appear in written JSON.
 */
package com.talbelio.itcher.models.groups;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.talbelio.itcher.models.products.GroupRecommendedProduct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
	"group_details",
	"selected_products",
	"selected_products_total_count"
})
public class GroupSelectionResults {
	@JsonProperty("group_details")
	private UserGroupDetails groupDetails;
	
	// Stays null, not empty, when "selected_products" is absent, so callers must check for null
	// before iterating.
	@JsonProperty("selected_products")
	private List<GroupRecommendedProduct> selectedProducts = null;
	
	// Boxed Integer so a missing count stays null and is distinguishable from an explicit zero;
	// NON_NULL then omits it on output.
	@JsonProperty("selected_products_total_count")
	private Integer selectedProductsTotalCount;

    // Starts as an empty mutable map so the any-setter can add to it without a null check.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }
    
    @JsonProperty("group_details")
    public UserGroupDetails getGroupDetails() {
    	return groupDetails;
    }
    
    @JsonProperty("selected_products")
    public List<GroupRecommendedProduct> getSelectedProducts() {
        return selectedProducts;
    }
    
    @JsonProperty("selected_products_total_count")
    public Integer getSelectedProductsTotalCount() {
    	return selectedProductsTotalCount;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
    
    @JsonProperty("group_details")
    public void setGroupDetails(UserGroupDetails groupDetails) {
    	this.groupDetails = groupDetails;
    }

    @JsonProperty("selected_products")
    public void setSelectedProducts(List<GroupRecommendedProduct> selectedProducts) {
        this.selectedProducts = selectedProducts;
    }
    
    @JsonProperty("selected_products_total_count")
    public void setSelectedProductsTotalCount(Integer selectedProductsTotalCount) {
    	this.selectedProductsTotalCount = selectedProductsTotalCount;
    }
    
    // Builds the string from the named fields and the extra properties explicitly rather than by
    // reflection; nested values such as groupDetails and each product appear through their own
    // toString.
    @Override
    public String toString() {
        ToStringBuilder toStringBuilder = new ToStringBuilder(this);
        toStringBuilder.append("groupDetails", groupDetails);
        toStringBuilder.append("selectedProducts", selectedProducts);
        toStringBuilder.append("selectedProductsTotalCount", selectedProductsTotalCount);
        toStringBuilder.append("additionalProperties", additionalProperties);
        return toStringBuilder.toString();
    }
}
