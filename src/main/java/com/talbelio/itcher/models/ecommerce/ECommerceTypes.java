/*
 * Groups providers into five categories, each a map from a string key to a provider, bound to JSON
 * by category label. getAllProviders flattens four of these maps into one list without duplicates.
 * Duplicates are judged by the providers' equals, so for plain providers a shared name and logo
 * URL count as one.
 */
package com.talbelio.itcher.models.ecommerce;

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

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ECommerceTypes {

    @JsonProperty(ECommerceProvider.ECOMMERCE_KEY_BUY)
    private Map<String, ECommerceProvider> buyOnProviders;

    @JsonProperty(ECommerceProvider.ECOMMERCE_KEY_LISTEN)
    private Map<String, ECommerceProvider> listenOnProviders;

    /**
     * Only the play and read labels are written literally here. The other three come from
     * ECommerceProvider's constants.
     */
    @JsonProperty("Play it on")
    private Map<String, ECommerceProvider> playOnProviders;

    @JsonProperty("Read it on")
    private Map<String, ECommerceProvider> readOnProviders;

    @JsonProperty(ECommerceProvider.ECOMMERCE_KEY_WATCH)
    private Map<String, ECommerceProvider> watchOnProviders;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * Appends each value of the map unless an equal provider is already in the list, so the first
     * occurrence wins. A null map adds nothing.
     */
    private void addToProviders(List<ECommerceProvider> providers, Map<String, ECommerceProvider> providersList){
        if (providersList != null) {
            for (ECommerceProvider provider : providersList.values()) {
                if (!providers.contains(provider)) {
                    providers.add(provider);
                }
            }
        }
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Merges buy, play, watch and listen, in that order. The read-on map is not included. Example:
     * buy has Amazon at logo URL U and watch has another Amazon at U. The result is a one-element
     * list holding the buy entry.
     */
    public List<ECommerceProvider> getAllProviders(){
        List<ECommerceProvider> providers = new ArrayList<>();
        addToProviders(providers, getBuyOnProviders());
        addToProviders(providers, getPlayOnProviders());
        addToProviders(providers, getWatchOnProviders());
        addToProviders(providers, getListenOnProviders());

        // With no providers in any of the four maps, the result is null rather than an empty list.
        return providers.size() > 0 ? providers : null;
    }

    @JsonProperty(ECommerceProvider.ECOMMERCE_KEY_BUY)
    public Map<String, ECommerceProvider> getBuyOnProviders() {
        return buyOnProviders;
    }

    @JsonProperty(ECommerceProvider.ECOMMERCE_KEY_LISTEN)
    public Map<String, ECommerceProvider> getListenOnProviders() {
        return listenOnProviders;
    }

    @JsonProperty("Play it on")
    public Map<String, ECommerceProvider> getPlayOnProviders() {
        return playOnProviders;
    }

    @JsonProperty("Read it on")
    public Map<String, ECommerceProvider> getReadOnProviders() {
        return readOnProviders;
    }

    @JsonProperty(ECommerceProvider.ECOMMERCE_KEY_WATCH)
    public Map<String, ECommerceProvider> getWatchOnProviders() {
        return watchOnProviders;
    }

    /**
     * Replaces the whole extras map with the one passed in.
     */
    @JsonAnySetter
    public void setAdditionalProperties(Map<String, Object> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    @JsonProperty(ECommerceProvider.ECOMMERCE_KEY_BUY)
    public void setBuyOnProviders(Map<String, ECommerceProvider> buyOn) {
        this.buyOnProviders = buyOn;
    }

    @JsonProperty(ECommerceProvider.ECOMMERCE_KEY_LISTEN)
    public void setListenOnProviders(Map<String, ECommerceProvider> listenOn) {
        this.listenOnProviders = listenOn;
    }

    @JsonProperty("Play it on")
    public void setPlayOnProviders(Map<String, ECommerceProvider> playOn) {
        this.playOnProviders = playOn;
    }

    @JsonProperty("Read it on")
    public void setReadOnProviders(Map<String, ECommerceProvider> readOn) {
        this.readOnProviders = readOn;
    }

    @JsonProperty(ECommerceProvider.ECOMMERCE_KEY_WATCH)
    public void setWatchOnProviders(Map<String, ECommerceProvider> watchOn) {
        this.watchOnProviders = watchOn;
    }
}
