/*
 * Answers the JVM's https requests inside the test process, so the Facebook SDK's Graph calls get
 * replies without a network. knows() installs a stream handler factory once and records a person
 * under each access token in a shared map. Each opened connection becomes an Answer, which builds
 * its reply lazily on the first request for its status or body. Only a "me" request to a graph
 * host with a registered token gets 200 and the requested fields. Everything else gets a 400 error
 * body.
 */
package com.talbelio.itcher.session;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test-only stand-in for Facebook's Graph server, which a test can't reach: once installed, the
 * JVM's https requests are answered here, in the process. It answers "me" for the access tokens
 * it has been given, with the fields asked for, and an error for any other request (the SDK's own
 * settings and app-event requests), so nothing goes to the internet.
 */
final class FacebookGraph {

    /**
     * This is a concurrent map because the SDK opens connections on its own threads while a test
     * thread may still be registering people.
     */
    private static final Map<String, JSONObject> PEOPLE = new ConcurrentHashMap<>();
    /**
     * URL.setURLStreamHandlerFactory may be set only once per JVM and throws an Error on a second
     * call. This flag, read and set under the method's lock, keeps it to one install across all
     * tests.
     */
    private static boolean installed;

    private FacebookGraph() {
    }

    /** The person Facebook knows under the access token. */
    static synchronized void knows(String accessToken, JSONObject person) {
        if (!installed) {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    // Returning null for other protocols leaves them to the JVM's default
                    // handlers.
                    return "https".equals(protocol) ? new Handler() : null;
                }
            });
            installed = true;
        }
        PEOPLE.put(accessToken, person);
    }

    private static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) {
            return new Answer(url);
        }
    }

    private static final class Answer extends HttpURLConnection {
        private int code;
        private String body;

        Answer(URL url) {
            super(url);
        }

        /**
         * The reply is built once and then reused, so getResponseCode and getInputStream can be
         * called in either order and agree.
         */
        private void answer() {
            if (body != null)
                return;
            Map<String, String> query = query(url.getQuery());
            // ConcurrentHashMap rejects null keys, so String.valueOf turns a missing token into
            // the text "null" instead of throwing; unless registered, that finds no person and the
            // request falls to the error reply.
            JSONObject person = PEOPLE.get(String.valueOf(query.get("access_token")));
            code = 400;
            body = "{\"error\":{\"message\":\"Unsupported request\",\"type\":\"GraphMethodException\",\"code\":100}}";
            // Example: a host starting with "graph.", a path ending in "/me",
            // access_token=fb-token-7 and fields=id,email give 200 with just those two fields. The
            // same token on any other path keeps the 400.
            if (url.getHost().startsWith("graph.") && url.getPath().endsWith("/me") && person != null) {
                JSONObject fields = new JSONObject();
                try {
                    // Fields the person lacks are dropped silently. A missing fields parameter
                    // splits "null" into one unknown name, which gives an empty object.
                    for (String field : String.valueOf(query.get("fields")).split(","))
                        if (person.has(field))
                            fields.put(field, person.get(field));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                code = 200;
                body = fields.toString();
            }
        }

        private static Map<String, String> query(String query) {
            Map<String, String> parameters = new HashMap<>();
            if (query != null)
                try {
                    for (String pair : query.split("&")) {
                        int equals = pair.indexOf('=');
                        // The check equals > 0 needs at least one character before '=', so pairs
                        // with no '=' or an empty name are skipped.
                        if (equals > 0)
                            parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                                    URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            return parameters;
        }

        @Override
        public void connect() {
            // Only flags the connection as made; the reply itself is computed on demand by
            // answer().
            connected = true;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public OutputStream getOutputStream() {
            // Request bodies are accepted and discarded, since the reply depends only on the URL.
            return new ByteArrayOutputStream();
        }

        @Override
        public int getResponseCode() {
            answer();
            return code;
        }

        @Override
        public InputStream getInputStream() {
            answer();
            return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public InputStream getErrorStream() {
            // Error reads return the same body as normal reads, so the SDK finds the 400 error
            // JSON whichever stream it reads.
            return getInputStream();
        }
    }
}
