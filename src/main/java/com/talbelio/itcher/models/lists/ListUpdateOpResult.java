/*
 * Holds a server reply to a list update: a "res" status string, an optional "err" message and any
 * other JSON keys. The any-setter collects those other keys into a map, and the any-getter writes
 * them back out as top-level properties. Callers read isSuccess instead of comparing res
 * themselves.
 */
package com.talbelio.itcher.models.lists;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"res"})
public class ListUpdateOpResult {

    // When err is null, NON_NULL leaves it out of the output. When it is present, it comes after
    // res, because res is the only key given an order.
    @JsonProperty("err")
    private String err;
    @JsonProperty("res")
    private String res;
    // Keys not mapped above land here instead of failing deserialization, and are written back out
    // next to res and err.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("err")
    public String getError() {
        return err;
    }

    @JsonProperty("res")
    public String getRes() {
        return res;
    }

    // Only an exact "OK" counts as success; an absent or null res is a failure.
    @JsonIgnore
    public boolean isSuccess() { return "OK".equals(res);}

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("err")
    public void setError(String err) {
        this.err = err;
    }

    @JsonProperty("res")
    public void setRes(String res) {
        this.res = res;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
