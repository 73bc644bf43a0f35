package com.talbelio.itcher.system;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talbelio.itcher.AppDriver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Reads what the back-end stand-in holds, the way any HTTP client would. */
final class BackEndReads {

    private BackEndReads() {
    }

    static JsonNode get(String path) {
        try (InputStream in = new URL(AppDriver.backEnd().getEndpoint() + path).openStream()) {
            return new ObjectMapper().readTree(in);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
