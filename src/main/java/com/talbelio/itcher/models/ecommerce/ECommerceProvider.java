/*
 * Describes a store or service where an item can be bought, watched or listened to, as read from
 * JSON. Identity rests on the provider name and logo URL only, and equals and hashCode agree on
 * that pair. ProductECommerceProvider extends it with per-product details. The three string
 * constants serve as category keys in ECommerceTypes.
 */
package com.talbelio.itcher.models.ecommerce;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ECommerceProvider implements Serializable {

    /**
     * These labels are the JSON keys that ECommerceTypes binds its buy, listen and watch maps to.
     * Changing one changes which JSON key is read.
     */
    public static final String ECOMMERCE_KEY_BUY = "Buy it on";
    public static final String ECOMMERCE_KEY_LISTEN = "Listen to it on";
    public static final String ECOMMERCE_KEY_WATCH = "Watch it on";

    @JsonProperty("ecommerce_product_provider_android_app")
    protected String providerAppName;

    @JsonProperty("ecommerce_product_provider_logo_url")
    protected URL providerLogoUrl;

    @JsonProperty("ecommerce_product_provider_name")
    protected String providerName;

    /**
     * Extra JSON keys land here through the private any-setter. Jackson can call it even though it
     * is private.
     */
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * Two providers named "Netflix" with the same logo URL are equal even if their Android app
     * names or extra properties differ. A null name matches only another null name.
     */
    @Override
    public boolean equals(Object with){
        boolean equal = false;
        if (with != null && with instanceof ECommerceProvider){
            ECommerceProvider provider = (ECommerceProvider) with;
            equal = (Objects.equals(provider.providerName, this.providerName) && Objects.equals(provider.providerLogoUrl, this.providerLogoUrl));
        }

        return equal;
    }

    /**
     * Hashes the same two fields that equals compares, so equal providers always land in the same
     * bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(providerName, providerLogoUrl);
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("ecommerce_product_provider_android_app")
    public String getProviderAppName() {
        return providerAppName;
    }

    @JsonProperty("ecommerce_product_provider_logo_url")
    public URL getProviderLogoUrl() {
        return providerLogoUrl;
    }

    @JsonProperty("ecommerce_product_provider_name")
    public String getProviderName() {
        return providerName;
    }

    /**
     * Replaces the map object itself. Later any-setter calls then write into the map passed in
     * here.
     */
    public void setAdditionalProperties(Map<String, Object> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    @JsonAnySetter
    private void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("ecommerce_product_provider_android_app")
    public void setProviderAppName(String providerAppName) {
        this.providerAppName = providerAppName;
    }

    @JsonProperty("ecommerce_product_provider_logo_url")
    public void setProviderLogoUrl(URL providerLogoUrl) {
        this.providerLogoUrl = providerLogoUrl;
    }

    @JsonProperty("ecommerce_product_provider_name")
    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    /**
     * Fixed display names for known providers. providerName holds the label each constant was
     * created with, such as "Amazon Prime Video" for AMAZON_PRIME.
     */
    public enum PROVIDER {
        ITUNES("iTunes"),
        AMAZON("Amazon"),
        AMAZON_INSTANT_VIDEO("Amazon Instant Video"),
        AMAZON_PRIME("Amazon Prime Video"),
        NETFLIX("Netflix"),
        SPOTIFY("Spotify"),
        GOOGLE_PLAY("Google Play");

        public final String providerName;

        PROVIDER(String name){
            this.providerName = name;
        }
    }
}
