/*
 * Parses a single "itemId:value" string into an item id and a like or dislike value.
 * SentimentValue links each numeric code to a label resource, and getSentiment finds the constant
 * for a code. The constructor does all the parsing and records whether the input had the expected
 * shape, which callers read through isValidSentiment.
 */
package com.talbelio.itcher.models.productinteraction;

import android.util.Log;

import com.talbelio.itcher.R;

public class Sentiment {

    /**
     * Each constant has a numeric code and a string resource id for its label.
     */
    public enum SentimentValue {
        DISLIKE(0, R.string.label_dislike),
        LIKE(1, R.string.label_like);

        public final int value;
        public final int labelId;

        SentimentValue(int value, int labelId) {
            this.value = value;
            this.labelId = labelId;
        }

        /**
         * Walks the constants in order and returns the first one with the given code. Codes other
         * than 0 and 1 give null.
         */
        public static SentimentValue getSentiment(int value) {
            for (SentimentValue sentiment : values()) {
                if (sentiment.value == value) {
                    return sentiment;
                }
            }
            return null;
        }
    }

    public static final String TAG = "Sentiment";

    private String itemId;
    private Sentiment.SentimentValue value;
    private boolean isValidSentiment;

    /**
     * "abc:1" gives item "abc", LIKE, valid. "abc:x" sets the item id, then fails to parse the
     * number and is marked invalid. "a:b:1" splits into 3 parts and is invalid. "abc:5" is marked
     * valid, but its value is null because no constant has code 5. A null argument throws
     * NullPointerException.
     */
    public Sentiment(String dataToParse) {
        // split drops trailing empty strings, so "abc:" gives one part and is treated as invalid.
        String[] splitData = dataToParse.split(":");
        if (splitData.length == 2) {
            try {
                itemId = splitData[0];
                value = SentimentValue.getSentiment(Integer.parseInt(splitData[1]));
                isValidSentiment = true;
            } catch (NumberFormatException nfe) {
                isValidSentiment = false;
            }
        }
        else {
            isValidSentiment = false;
        }
        if (!isValidSentiment) Log.d(TAG, "Invalid user sentiment data: " + dataToParse);
    }

    public String getItemId() {
        return itemId;
    }

    public Sentiment.SentimentValue getSentimentValue() {
        return value;
    }

    public boolean isValidSentiment() {
        return isValidSentiment;
    }
}
