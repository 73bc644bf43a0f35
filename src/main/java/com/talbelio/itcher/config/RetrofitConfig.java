/*
 * Sets the Retrofit RestAdapter log level to NONE, so requests and responses are not logged.
 */
package com.talbelio.itcher.config;

import retrofit.RestAdapter;

public final class RetrofitConfig {
    public static final RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.NONE;
}
