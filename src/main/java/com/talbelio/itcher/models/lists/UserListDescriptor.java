/*
 * Represents one user product list read from JSON: its id, name, item count, privacy id, products
 * and several flags. The setters for numbers and flags take text and parse it, so a bad value
 * falls back to a default and is logged rather than failing the whole object. Keys it does not map
 * go into additionalProperties and are written back out. Equality and hash code use only the name,
 * id and privacy id, so two lists match regardless of their contents.
 */
package com.talbelio.itcher.models.lists;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.talbelio.itcher.models.products.Product;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "user_product_list_id",
        "user_product_list_item_count",
        "user_product_list_type_name",
        "privacy_setting_id",
        "userProductListSystem",
        "products",
        "user_product_list_display_in_lists",
        "user_product_list_itchlist",
        "user_product_list_scraplist"
})
public class UserListDescriptor{

    public static final String TAG = "UserListDescriptor";

    @JsonProperty("user_product_list_id")
    protected String userListId;

    @JsonProperty("user_product_list_item_count")
    protected int listCount;

    @JsonProperty("user_product_list_type_name")
    protected String userListName;

    @JsonProperty("privacy_setting_id")
    protected int privacySettingId;

    @JsonProperty("userProductListSystem")
    protected boolean isSystemList;

    // The setter stores the given list reference as it is. This field is null when the key was
    // absent.
    @JsonProperty("products")
    protected List<Product> products;

    @JsonProperty("user_product_list_display_in_lists")
    protected boolean shouldBeDisplayed;

    @JsonProperty("user_product_list_itchlist")
    protected boolean isItchlist;

    @JsonProperty("user_product_list_scraplist")
    protected boolean isScraplist;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Two descriptors are equal when their name, id and privacy id match; count, products and
    // flags are ignored. So the same list read before and after an item was added still compares
    // equal. A null argument, or one of another type, fails the instanceof check and returns
    // false.
    @Override
    public boolean equals(final Object other) {

        if (!(other instanceof UserListDescriptor)) {
            return false;
        }

        return this.userListName.equals(((UserListDescriptor) other).userListName) &&
                this.userListId.equals(((UserListDescriptor) other).userListId) &&
                this.privacySettingId == ((UserListDescriptor) other).privacySettingId
        ;
    }

    // Built from the same fields as equals, so equal lists share a hash code.
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(userListName)
                .append(userListId)
                .append(privacySettingId)
                .toHashCode();
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("user_product_list_item_count")
    public int getListCount() {
        return listCount;
    }

    @JsonProperty("privacy_setting_id")
    public int getPrivacySettingId() {
        return privacySettingId;
    }

    @JsonProperty("products")
    public List<Product> getProducts() { return products; }

    @JsonProperty("user_product_list_id")
    public String getUserListId() {
        return userListId;
    }

    @JsonProperty("user_product_list_type_name")
    public String getUserListName() {
        return userListName;
    }

    @JsonProperty("user_product_list_itchlist")
    public boolean isItchlist() {
        return isItchlist;
    }

    @JsonProperty("user_product_list_scraplist")
    public boolean isScraplist() { return isScraplist; }

    @JsonProperty("user_product_list_system")
    public boolean isSystemList() {
        return isSystemList;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Only text that parses to 1 counts as true: "1" gives true, while "0" or "2" give false. Text
    // such as "true", or null, is caught, sets false and is logged.
    @JsonProperty("user_product_list_itchlist")
    public void setIsItchlist(String isItchlist) {
        try {
            this.isItchlist = Integer.parseInt(isItchlist) == 1;
        } catch(NumberFormatException numberFormatException) {
            this.isItchlist = false;
            Log.d(TAG, "Cannot parse is itchlist from " + isItchlist);
        }
    }

    // Follows the same rule as the itchlist flag: a parsed value of 1 means true, and anything
    // else, readable or not, means false.
    @JsonProperty("user_product_list_scraplist")
    public void setIsScraplist(String isScraplist) {
        try {
            this.isScraplist = Integer.parseInt(isScraplist) == 1;
        } catch(NumberFormatException numberFormatException) {
            this.isScraplist = false;
            Log.d(TAG, "Cannot parse is scraplist from " + isScraplist);
        }
    }

    // A parsed value of 1 also means true here. A missing or unreadable value leaves the list
    // treated as not a system list.
    @JsonProperty("user_product_list_system")
    public void setIsSystemList(String isSystemList) {
        try {
            this.isSystemList = Integer.parseInt(isSystemList) == 1;
        } catch(NumberFormatException numberFormatException) {
            this.isSystemList = false;
            Log.d(TAG, "Cannot parse is system list from " + isSystemList);
        }
    }

    // A count of "12" becomes 12. Unreadable text sets the count to 0, so callers get a zero count
    // instead of an exception.
    @JsonProperty("user_product_list_item_count")
    public void setListCount(String listCount) {
        try {
            this.listCount = Integer.parseInt(listCount);
        } catch(NumberFormatException numberFormatException) {
            this.listCount = 0;
            Log.d(TAG, "Cannot parse list product item count from " + listCount);
        }
    }

    // Unreadable text falls back to privacy id 1, the same default that PrivacySettingDescriptor
    // uses.
    @JsonProperty("privacy_setting_id")
    public void setPrivacySettingId(String privacySettingId) {
        try {
            this.privacySettingId = Integer.parseInt(privacySettingId);
        } catch(NumberFormatException numberFormatException) {
            this.privacySettingId = 1;
            Log.d(TAG, "Cannot parse privacy setting id from " + privacySettingId);
        }
    }

    @JsonProperty("products")
    public void setProducts(List<Product> products) {
        this.products = products;
    }

    // Unlike the other flags, an unreadable value defaults to true, so a list with a bad display
    // flag is still shown. A value of "0" still hides it.
    @JsonProperty("user_product_list_display_in_lists")
    public void setShouldBeDisplayed(String shouldBeDisplayed) {
        try {
            this.shouldBeDisplayed = Integer.parseInt(shouldBeDisplayed) == 1;
        } catch(NumberFormatException numberFormatException) {
            this.shouldBeDisplayed = true;
            Log.d(TAG, "Cannot parse should be displayed from " + shouldBeDisplayed);
        }
    }

    @JsonProperty("user_product_list_id")
    public void setUserListId(String userListId) {
        this.userListId = userListId;
    }

    @JsonProperty("user_product_list_type_name")
    public void setUserListName(String userListName) {
        this.userListName = userListName;
    }

    @JsonProperty("user_product_list_display_in_lists")
    public boolean shouldBeDisplayed() {
        return shouldBeDisplayed;
    }

    // Reflection prints every field, including the products and the extra-key map.
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
