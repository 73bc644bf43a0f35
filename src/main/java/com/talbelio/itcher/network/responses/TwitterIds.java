/*
 * Holds one page of a cursor-based list of numeric ids read from JSON by Jackson, mapping the
 * snake_case keys ids, next_cursor and previous_cursor onto fields.
 */
package com.talbelio.itcher.network.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Unknown JSON keys are skipped instead of failing deserialization; on output, null fields are
 * omitted and the keys appear in the listed order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"previous_cursor", "ids", "next_cursor"})
public class TwitterIds
{
    @JsonProperty("ids")
    private Long[]ids;
    // Boxed Long, so an absent cursor key stays null rather than defaulting to zero.
    @JsonProperty("next_cursor")
    private Long nextCursor;
    @JsonProperty("previous_cursor")
    private Long previousCursor;

    @JsonProperty("ids")
    public Long[] getIds()
    {
        return ids;
    }

    @JsonProperty("next_cursor")
    public Long getNextCursor()
    {
        return nextCursor;
    }

    @JsonProperty("previous_cursor")
    public Long getPreviousCursor()
    {
        return previousCursor;
    }

    @JsonProperty("ids")
    public void setIds(Long[] ids)
    {
        this.ids = ids;
    }

    @JsonProperty("next_cursor")
    public void setNextCursor(Long nextCursor)
    {
        this.nextCursor = nextCursor;
    }

    @JsonProperty("previous_cursor")
    public void setPreviousCursor(Long previousCursor)
    {
        this.previousCursor = previousCursor;
    }
}
