/*
 * Retrofit error hook that reacts to two kinds of failure and then returns the original error. An
 * HTTP 403 sends the user to the splash screen through NavigationManager, and a network failure
 * shows a connection-issue message.
 */
package com.talbelio.itcher.network;

import android.util.Log;

import com.talbelio.itcher.managers.NavigationManager;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/**
 * Error handler used for server side exceptions / errors
 */

public class ItcherErrorHandler implements ErrorHandler {
    @Override
    public Throwable handleError(RetrofitError cause) {
        try {
            // The null check on the response guards the status read.
            if (cause.getKind() == RetrofitError.Kind.HTTP && cause.getResponse() != null && cause.getResponse().getStatus() == 403) {
                // http 403 error, authentication error.
                NavigationManager.getInstance().redirectUnauthorizedToSplash();
                Log.d("RetrofitErrInterceptor", "403 code received from itcher back end...");
            } else if (cause.getKind() == RetrofitError.Kind.NETWORK) {
                NavigationManager.getInstance().showConnectionIssue();
                Log.d("RetrofitErrInterceptor", "network issue...");
            }
        } catch (IllegalStateException ise) {
            // navigation manager not available, skip error processing
            Log.d("RetrofitErrInterceptor", "Navigation Manager was null, skipping error processing");
        }
        // Returning cause unchanged means the callers' failure callbacks still receive the same
        // RetrofitError, whatever was done above.
        return cause;
    }
}
