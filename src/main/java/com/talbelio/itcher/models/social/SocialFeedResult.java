/*
 * Maps one feed response of the shape shown above: a SocialUser under "user" and a list of
 * FeedProduct under "products". Jackson hands each nested object to SocialUser and FeedProduct, so
 * their own annotations decide how those parts bind. Top-level keys other than these two are kept
 * in the side map. Output writes user before products and leaves out a null user.
 */
package com.talbelio.itcher.models.social;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.talbelio.itcher.models.products.FeedProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

// {
//     "user": {
//           "user_id":"3d69eca9lymj",
//           "name":"UserTest",
//           "user_profile_picture": ""
//      },
//      "products":
//      [
//          {
//             "name":"Some Product Name",
//             "slug":"someproductname:3mwxerv7c18",
//             "product_image": "",
//             "product_price": "N/A",
//             "product_review": "",
//             "product_rating": 4,
//             "product_list_name":""
//          }
//      ]
// }

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "user", "products" })
@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialFeedResult {

    @JsonProperty("user") private SocialUser user;
    // Empty by default, so a response with no "products" key yields an empty list rather than
    // null. A JSON null value, or a call to setProducts with null, replaces the list with null.
    @JsonProperty("products") private List<FeedProduct> products = new ArrayList<>();

    // Returns the live map, so entries a caller adds are written out as extra top-level keys.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("products")
    public List<FeedProduct> getProducts() {
        return this.products;
    }

    @JsonProperty("user")
    public SocialUser getUser() { return this.user; }




    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("products")
    public void setProducts(List<FeedProduct> products) { this.products = products; }

    @JsonProperty("user")
    public void setUser(SocialUser user) { this.user = user; }


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @JsonIgnore private Map<String, Object> additionalProperties = new HashMap<>();
}
