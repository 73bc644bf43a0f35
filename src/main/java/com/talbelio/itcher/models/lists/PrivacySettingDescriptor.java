/*
 * Maps one privacy setting from JSON, made of an id and a display note, and turns the id from text
 * into an int as it is read. Unknown keys are dropped rather than kept.
 */
package com.talbelio.itcher.models.lists;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "privacy_setting_id",
        "privacy_setting_note"
})

public class PrivacySettingDescriptor {

    public static final String TAG = "PrivacySettingDescr";

    @JsonProperty("privacy_setting_id")
    protected int privacySettingId;

    // The JSON key is privacy_setting_note, but the value is exposed as the setting's name.
    @JsonProperty("privacy_setting_note")
    protected String privacySettingName;

    @JsonProperty("privacy_setting_id")
    public int getPrivacySettingId() {
        return privacySettingId;
    }

    @JsonProperty("privacy_setting_note")
    public String getPrivacySettingName() {
        return privacySettingName;
    }

    // Parses the id from text, so "3" becomes 3. Null or non-numeric text such as "public" falls
    // back to id 1 and is logged at debug level instead of stopping the whole parse.
    @JsonProperty("privacy_setting_id")
    public void setPrivacySettingId(String privacySettingId) {
        try {
            this.privacySettingId = Integer.parseInt(privacySettingId);
        } catch(NumberFormatException numberFormatException) {
            this.privacySettingId = 1;
            Log.d(TAG, "Cannot parse privacy setting id from " + privacySettingId);
        }
    }

    @JsonProperty("privacy_setting_note")
    public void setPrivacySettingName(String privacySettingName) { this.privacySettingName = privacySettingName; }
}
