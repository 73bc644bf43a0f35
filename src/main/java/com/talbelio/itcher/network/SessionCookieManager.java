package com.talbelio.itcher.network;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Cookie manager that also keeps the PHP session cookie
 */

public class SessionCookieManager extends CookieManager {
    private String sessionCookie;

    public String getSessionCookie() {
        return sessionCookie;
    }

    /**
     * Called for every response that goes through this handler. The last Set-Cookie value
     * containing PHPSESSID wins, and the whole header value is stored as it arrived.
     */
    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {

        // call super for cookie processing
        super.put(uri, responseHeaders);

        // process individual session cookie here (used by retrofit interceptor when setting up request)
        if (responseHeaders != null && responseHeaders.get("Set-Cookie")!= null) {
            for (String cookie : responseHeaders.get("Set-Cookie")) {
                if (cookie.contains("PHPSESSID")) {
                    sessionCookie = cookie;
                }
            }
        }
    }


}
