package com.talbelio.itcher.recommendations;

import com.talbelio.itcher.AppDriver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Sets up a user's state in the back-end stand-in through its own HTTP calls, as another device would. */
final class BackEndCalls {

    static final String TESTER = "104";

    private BackEndCalls() {
    }

    /** Rates the products with the given value, as the user would on another device. */
    static void rate(String userId, int rating, String... productIds) {
        for (String productId : productIds) {
            post("/api/create/user_rating", "user_id=" + userId + "&product_id=" + productId + "&rating=" + rating);
        }
    }

    /** Makes the movies a loved category for the tester: five ratings in it. */
    static void loveMovies() {
        rate(TESTER, 4, "5002", "5003", "5004", "5005");
    }

    static void post(String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.backEnd().getEndpoint() + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != 200) {
                throw new AssertionError(path + " answered " + connection.getResponseCode());
            }
            connection.getInputStream().close();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
