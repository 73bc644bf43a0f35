/*
 * Extends ListingProduct with a list of selecting user IDs read from selecting_users and a member
 * count set separately. The constructor starts with an empty ID list and its own extra-properties
 * map, which shadows the one in ListingProduct and is the only one the overridden any-getter and
 * any-setter touch.
 */
package com.talbelio.itcher.models.products;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GroupRecommendedProduct extends ListingProduct {

    @JsonProperty("selecting_users")
    protected List<String> selectingUserIds;
    /**
     * Has no JsonProperty annotation; with default Jackson settings its public getter and setter
     * map it under the Java name membersCount.
     */
    private int membersCount;

    @JsonIgnore
    protected Map<String, Object> additionalProperties;

    public GroupRecommendedProduct() {
        this.selectingUserIds = new ArrayList<String>();
        this.additionalProperties = new HashMap<String, Object>();
    }

    @JsonAnyGetter
    @Override
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public int getMembersCount() {
        return membersCount;
    }

    @JsonProperty("selecting_users")
    public List<String> getSelectingUserIds() {
        return selectingUserIds;
    }

    @JsonAnySetter
    @Override
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setMembersCount(int membersCount) {
        this.membersCount = membersCount;
    }

    /**
     * Keeps the list as given, so a JSON null leaves the field null and, under NON_NULL, omitted
     * when written.
     */
    @JsonProperty("selecting_users")
    public void setSelectingUserIds(List<String> selectingUserIds) {
        this.selectingUserIds = selectingUserIds;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
