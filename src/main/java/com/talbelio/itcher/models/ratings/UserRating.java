/*
 * Parses one colon-separated rating record in the constructor and keeps its three parts plus a
 * validity flag. Callers should check isValidRating before using the other getters, since rejected
 * input leaves them null or 0.
 */
package com.talbelio.itcher.models.ratings;

import android.util.Log;

/**
 * Transforms user rating data, stored as a single
 * string of format [productId]:[rating_value]:[rootCategoryId]
 * into an UserRating object.
 *
 */
public class UserRating {

    public static final String TAG = "UserRating";

    private String ratedProductId;
    private String ratedProductRootCategoryId;
    private int ratingValue;
    private boolean isValidRating;


    public UserRating(String data) {
        // split drops trailing empty pieces, so "p1:4:" yields two parts and is rejected, while
        // ":4:c1" yields three parts with an empty product id.
        String[] splitData = data.split(":");
        if(splitData.length == 3) {
            try{
                this.ratedProductId = splitData[0];
                // ratedProductId is set before this parse, so "p1:x:c1" keeps that id but is
                // marked invalid; any int is accepted, negatives included.
                this.ratingValue = Integer.parseInt(splitData[1]);
                this.ratedProductRootCategoryId = splitData[2];
                this.isValidRating = true;
            }
            catch (NumberFormatException nfe) {
                isValidRating = false;
            }
        }
        else {
            isValidRating = false;
        }
        if(!isValidRating) {
            Log.d(TAG, "Invalid user rating data: " + data);
        }
    }


    public String getRatedProductId() {
        return ratedProductId;
    }

    public String getRatedProductRootCategoryId() { return ratedProductRootCategoryId; }

    public int getRatingValue() {
        return ratingValue;
    }

    public boolean isValidRating() {
        return isValidRating;
    }

}
