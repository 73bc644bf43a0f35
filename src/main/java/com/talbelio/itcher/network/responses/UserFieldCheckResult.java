/*
 * Carries the status and error strings of a JSON check response read by Jackson and reduces them
 * to a pass/fail flag through isValid.
 */
package com.talbelio.itcher.network.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserFieldCheckResult
{
    @JsonProperty("error")
    private String error;
    @JsonProperty("status")
    private String status;

    @JsonProperty("error")
    public String getError()
    {
        return error;
    }

    @JsonProperty("status")
    public String getStatus()
    {
        return status;
    }

    public boolean isValid()
    {
        // Case-sensitive, so "ok" or a null status counts as invalid; the error field is not
        // consulted.
        return status != null && status.equals("OK");
    }

    @JsonProperty("error")
    public void setError(String error)
    {
        this.error = error;
    }

    @JsonProperty("status")
    public void setStatus(String status)
    {
        this.status = status;
    }
}
