package com.talbelio.itcher.recommendations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talbelio.itcher.AppDriver;

import java.io.File;
import java.io.IOException;

/**
 * The back end's seed catalogue plus 36 movies, so that a loved category still has
 * recommendations and a list has more than one page (30 items). Half are dramas, half comedies,
 * released 2000 and 2010.
 */
final class TestCatalogue {

    private TestCatalogue() {
    }

    static void use() {
        try {
            ObjectMapper json = new ObjectMapper();
            ObjectNode seed = (ObjectNode) json.readTree(new File("stubs/backend/seed.json"));
            ArrayNode products = (ArrayNode) seed.get("products");
            for (int i = 1; i <= 36; i++) {
                boolean comedy = i % 2 == 0;
                ObjectNode movie = products.addObject();
                movie.put("id", String.valueOf(6000 + i));
                movie.put("root", "1");
                movie.put("name", String.format("%s Reel %02d", comedy ? "Comedy" : "Drama", i));
                movie.put("date", comedy ? "20100101" : "20000101");
                movie.put("avg", 3.0);
                movie.put("count", 10);
                movie.putArray("cats").add(comedy ? "102" : "101");
                movie.put("desc", "A test movie.");
            }
            File file = File.createTempFile("seed", ".json");
            file.deleteOnExit();
            json.writeValue(file, seed);
            System.setProperty("itcher.seed", file.getPath());
            AppDriver.backEnd().reset();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Back to the plain seed, for the other tests in this JVM. */
    static void drop() {
        System.clearProperty("itcher.seed");
        AppDriver.backEnd().reset();
    }
}
