/*
 * Builds, once during static initialization, two Retrofit proxies of ItcherBackEndApi that share
 * one OkHttp client, converter and error handler. The main proxy's interceptor adds the session
 * cookie held by a SessionCookieManager, which is installed as the process-wide default
 * CookieHandler. The public proxy sends only the User-Agent header. Both Retrofit interceptors
 * raise a shared inFlightRequests count and an OkHttp interceptor lowers it, all under the
 * ApiClients class lock. Static initializers run in textual order, so the cookie manager and both
 * interceptors exist before initClients uses them.
 */
package com.talbelio.itcher.network;

import com.squareup.okhttp.OkHttpClient;

import com.talbelio.itcher.config.RetrofitConfig;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.HttpCookie;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * Provide retrofit clients for API access.
 */

@SuppressWarnings("ALL")
public class ApiClients {

    private static ItcherBackEndApi mainApi;
    /**
     * Read from the itcher.endpoint system property, falling back to a built-in default. It is
     * read once at class load, so setting the property later has no effect.
     */
    private static String mainEndpoint = System.getProperty("itcher.endpoint", "https://backend.example");

    /**
     * Uses the same property and default as mainEndpoint, so the public proxy targets the same
     * base URL.
     */
    private static String secondaryEndpoint = System.getProperty("itcher.endpoint", "https://backend.example");
    private static ItcherBackEndApi publicApi;

    /**
     * Raised as Retrofit prepares each request and lowered as OkHttp executes one, never below
     * zero.
     */
    private static int inFlightRequests = 0;

    public static ItcherBackEndApi getMainApi() {
        return mainApi;
    }

    public static ItcherBackEndApi getPublicApi() {
        return publicApi;
    }

    private static SessionCookieManager cookieManager = new SessionCookieManager();
    static {
        // Makes this manager the process-wide default CookieHandler, so cookies from responses
        // handled through the default, including the session cookie, are captured by its put
        // override.
        CookieHandler.setDefault(cookieManager);
    }

    private static RequestInterceptor sessionInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestInterceptor.RequestFacade request) {
            synchronized (ApiClients.class) { inFlightRequests++; }
            request.addHeader("User-Agent", "itcherApp");
            String cookie;
            // The Cookie header is added only after a session cookie has been seen. Its value is
            // the whole Set-Cookie string that SessionCookieManager stored.
            if ((cookie = cookieManager.getSessionCookie()) != null) {
                request.addHeader("Cookie", cookie);
            }
        }
    };

    private static RequestInterceptor publicInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            synchronized (ApiClients.class) { inFlightRequests++; }
            request.addHeader("User-Agent", "itcherApp");
        }
    };

    static {
        initClients();
    }

    /**
     * initializes both clients with a rest adapter with base endpoint,
     * JSON converter and ItcherErrorHandler as error handler
     */

    private static void initClients() {
        OkHttpClient okHttpClient = new OkHttpClient();
        // 90000 ms allows up to 90 seconds for each connect and each read before the call fails.
        okHttpClient.setConnectTimeout(90000, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(90000, TimeUnit.MILLISECONDS);

        // handle requests
        com.squareup.okhttp.Interceptor ohInterceptor = new com.squareup.okhttp.Interceptor() {
            @Override
            public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                // Runs once for each request this OkHttp client executes. The guard keeps the
                // count from going negative.
                synchronized (ApiClients.class) { if (inFlightRequests > 0) { inFlightRequests--; } }
                return chain.proceed(chain.request());
            }
        };
        okHttpClient.interceptors().add(ohInterceptor);

        OkClient okClient = new OkClient(okHttpClient);
        ItcherErrorHandler itcherErrorHandler = new ItcherErrorHandler();
        JacksonConverter jacksonConverter = new JacksonConverter();

        // Both adapters share the converter, client and error handler, so a 403 or a network
        // failure on either proxy goes through the same ItcherErrorHandler.
        RestAdapter ra = new RestAdapter.Builder()
                .setEndpoint(mainEndpoint)
                .setRequestInterceptor(sessionInterceptor)
                .setConverter(jacksonConverter)
                .setClient(okClient)
                .setErrorHandler(itcherErrorHandler)
                .setLogLevel(RetrofitConfig.logLevel).build();
        mainApi = ra.create(ItcherBackEndApi.class);

        RestAdapter ra2 = new RestAdapter.Builder()
                .setEndpoint(secondaryEndpoint)
                .setRequestInterceptor(publicInterceptor)
                .setConverter(jacksonConverter)
                .setClient(okClient)
                .setErrorHandler(itcherErrorHandler)
                .setLogLevel(RetrofitConfig.logLevel).build();
        publicApi = ra2.create(ItcherBackEndApi.class);
    }

    /**
     * @param name name of cookie to query
     * @return value of cookie
     */
    public static String getCookieValue(String name) {
        List<HttpCookie> cookies;
        // Reads from the manager's cookie store across all URIs. The first cookie with an exact,
        // case-sensitive name match wins, and null means none was found.
        cookies = cookieManager.getCookieStore().getCookies();

        for (HttpCookie h : cookies) {
            if (h.getName().equals(name)) {
                return h.getValue();
            }
        }
        return null;
    }
}
