/*
 * Jackson model for a password-change response: a status string, plus the list of password error
 * messages under the "password" key.
 */
package com.talbelio.itcher.models.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Result from attempt to set password
 */

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpdatePasswordResult {
    /**
     * Starts as an empty list, so getErrors returns a list even when the response has no
     * "password" key.
     */
    @JsonProperty("password")
    private List<String> errors = new ArrayList<String>();

    @JsonProperty("status")
    private String status;

    @JsonProperty("password")
    public List<String> getErrors() {
        return errors;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    public boolean isSuccess() {
        // Only the exact, case-sensitive status "OK" counts as success. A missing status gives
        // false.
        return status != null && status.equals("OK");
    }

    @JsonProperty("password")
    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }
}
