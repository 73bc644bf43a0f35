/*
 * Gives the system tests JSON access to the back end the app talks to. Each call joins
 * AppDriver.backEnd()'s endpoint with a path, parses the response body with Jackson, and turns any
 * IOException into an AssertionError, so a failed request fails the test instead of needing a
 * throws clause.
 */
package com.talbelio.itcher.system;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talbelio.itcher.AppDriver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Reads and posts to the back-end stand-in, the way any HTTP client would. */
final class BackEndHttp {

    private BackEndHttp() {
    }

    static JsonNode get(String path) {
        try (InputStream in = new URL(AppDriver.backEnd().getEndpoint() + path).openStream()) {
            return new ObjectMapper().readTree(in);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts a form given as "name=value&..." (values already URL-encoded). */
    static JsonNode post(String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.backEnd().getEndpoint() + path).openConnection();
            // setDoOutput makes this a POST with a body, and that body must be fully written and
            // closed before getInputStream sends the request and reads the reply.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new ObjectMapper().readTree(in);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
