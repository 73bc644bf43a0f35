package com.talbelio.itcher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.talbelio.itcher.managers.UserManager;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Answers the country the back end holds for the logged in user, or null when it is not known,
     * so the caller falls back to the locale's country.
     */
    public static void fetchCountryCode(UserManager.CountryCodeListener listener) {
        String countryCode = null;
        if (UserManager.hasOwnUserDetails()) {
            countryCode = UserManager.getInstance().getOwnUserDetails().getCountryCode();
        }
        listener.onCountryCode(TextUtils.isEmpty(countryCode) ? null : countryCode);
    }
}
