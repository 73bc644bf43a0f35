/*
 * Jackson model for a server reply whose only field is "res". isSuccess treats the reply as
 * successful only when that field is exactly "OK".
 */
package com.talbelio.itcher.network.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "res" })
public class PixelResult
{
    @JsonProperty("res")
    private String response;

    public boolean isSuccess()
    {
        // The null check comes first, so a reply without "res" counts as a failure. The comparison
        // is case-sensitive, so "ok" also fails.
        return response != null && response.equals("OK");
    }

    @JsonProperty("res")
    public String getResponse() {
        return response;
    }

    @JsonProperty("res")
    public void setResponse(String response) {
        this.response = response;
    }
}
