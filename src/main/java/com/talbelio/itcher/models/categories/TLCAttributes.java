/*
 * Jackson model of a category's attributes: a class string, a question, two image URLs and the
 * e-commerce providers, each bound to its own JSON key. The class key is mapped to tlcClass
 * because class is a Java keyword. Any key with no mapped property lands in additionalProperties
 * and is written back out with the rest, and null fields are left out when serializing.
 */
package com.talbelio.itcher.models.categories;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.talbelio.itcher.models.ecommerce.ECommerceTypes;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonPropertyOrder({
    "class",
    "question",
    "image",
    "raw_image",
    "ecommerce_providers"
})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TLCAttributes {

    @JsonProperty("class")
    private String tlcClass;
    @JsonProperty("question")
    private String question;
    @JsonProperty("image")
    private String imageUrl;
    @JsonProperty("raw_image")
    private String rawImageUrl;
    // Deserialized as an ECommerceTypes object. It stays null when the key is absent and is then
    // omitted on output.
    @JsonProperty("ecommerce_providers")
    private ECommerceTypes eCommerceProviders;
    // Holds keys that have no mapped property. Unknown keys reach it through setAdditionalProperty
    // rather than being dropped, because the any-setter receives them before ignoreUnknown would
    // apply. The getter hands out this same map.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("ecommerce_providers")
    public ECommerceTypes getECommerceProviders() {
        return this.eCommerceProviders;
    }

    @JsonProperty("image")
    public String getImageUrl() {
        return this.imageUrl;
    }


    @JsonProperty("question")
    public String getQuestion() {
        return this.question;
    }


    @JsonProperty("raw_image")
    public String getRawImageUrl() {
        return this.rawImageUrl;
    }


    @JsonProperty("class")
    public String getTlcClass() {
        return this.tlcClass;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("ecommerce_providers")
    public void setECommerceProviders(ECommerceTypes eCommerceProviders) {
        this.eCommerceProviders = eCommerceProviders;
    }


    @JsonProperty("image")
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    @JsonProperty("question")
    public void setQuestion(String question) {
        this.question = question;
    }


    @JsonProperty("raw_image")
    public void setRawImageUrl(String rawImageUrl) {
        this.rawImageUrl = rawImageUrl;
    }


    @JsonProperty("class")
    public void setTlcClass(String tlcClass) {
        this.tlcClass = tlcClass;
    }


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
