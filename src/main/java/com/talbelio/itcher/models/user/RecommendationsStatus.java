/*
 * Parses the backend's last-recommendations status string into a date and per-category counts when
 * Jackson sets the "res" field. setRes is the only code that fills lastRecommendationsDate,
 * perCategoryRecommendationCounts and isValid, and the getters read what it left. Extra JSON
 * fields are kept in additionalProperties through the any-setter and any-getter.
 */
package com.talbelio.itcher.models.user;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Last status of recommendations for user
 */

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RecommendationsStatus {

    public final static String TAG = "RecommendationsStatus";

    @JsonProperty("res")
    private String res;

    /**
     * Set to true only after the date and every count have parsed.
     */
    @JsonIgnore
    private boolean isValid;

    @JsonIgnore
    private Date lastRecommendationsDate;

    /**
     * Maps a category name to its count, filled in place as setRes reads each name=count pair.
     */
    @JsonIgnore
    private Map<String, Integer> perCategoryRecommendationCounts = new HashMap<String, Integer>();

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public Date getLastRecommendationsDate() {
        return lastRecommendationsDate;
    }

    public Map<String, Integer> getPerCategoryRecommendationCounts() {
        return perCategoryRecommendationCounts;
    }


    @JsonProperty("res")
    public String getRes() {
        return res;
    }

    public boolean isValid() {
        return isValid;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("res")
    @SuppressWarnings("unused")
    public void setRes(String recommendationsStatus) {
        this.res = recommendationsStatus;
        // Expects "date,counts", for example "<yyyy-MM-dd HH:mm:ss>,books=3;films=2", which gives
        // the date plus {books=3, films=2}. Any other number of comma parts marks the status
        // invalid. The date is read in the device's default time zone.
        String[] data = recommendationsStatus.split(",");
        if (data.length == 2) {
            String dateData = data[0];
            String countData = data[1];
            try {
                // parse date
                lastRecommendationsDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateData);

                // parse recommendation counts
                String[] perCategoryCounts = countData.split(";");
                // A piece without exactly one "=" is logged and skipped, so "books=3;oops;films=2"
                // still stores books and films.
                for (String perCatCount: perCategoryCounts) {
                    String[] categoryCount = perCatCount.split("=");
                    if (categoryCount.length == 2) {
                        // A non-numeric count such as "books=x" makes Integer.parseInt throw
                        // NumberFormatException, which jumps to the second catch. Counts stored
                        // before that point stay in the map, and isValid is not set to true.
                        perCategoryRecommendationCounts.put(categoryCount[0], Integer.parseInt(categoryCount[1]));
                    } else {
                        Log.d(TAG, "Unable to parse recommendations category count from " + perCatCount);
                    }
                }
                isValid = true;
            } catch (ParseException pe) {
                isValid = false;
                Log.d(TAG, "Unable to parse last recommendations date " + recommendationsStatus);
            } catch (NumberFormatException ne) {
                Log.d(TAG, "Unable to parse recommendations category count in " + recommendationsStatus);
            }

        } else {
            isValid = false;
            Log.d(TAG, "Unexpected last recommendations status format in " + recommendationsStatus);
        }
    }

    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
