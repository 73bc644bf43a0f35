/*
 * Stand-in for the app's back end, which can't be had here (served by ItcherBackEndServer). Holds
 * the catalogue read from seed.json and the in-memory state that the calls change: users and their
 * sessions, ratings, interests, reviews, comments, likes, lists, follows, recommendation filters,
 * push-notification settings, groups, invitations and verification codes. Its methods answer the
 * calls with the JSON shapes (maps and lists) that the app's model classes read.
 */
package backend;

import backend.ItcherBackEndServer.Reply;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class BackEndState {

    /** Thrown for an unknown id; the server answers it with HTTP 404. */
    static final class NotFound extends RuntimeException {
        NotFound(String what) {
            super("Unknown " + what);
        }
    }

    static final class Cat {
        final String id, name, parent;
        final int level;
        final List<String> children = new ArrayList<>();

        Cat(String id, String name, String parent, int level) {
            this.id = id;
            this.name = name;
            this.parent = parent;
            this.level = level;
        }
    }

    static final class Prod {
        final String id, root, name, date, parent, kind;
        final JsonNode n;
        final List<String> cats = new ArrayList<>();
        final List<String> children = new ArrayList<>();

        Prod(JsonNode n, String id, String root, String name, String date, String parent, String kind) {
            this.n = n;
            this.id = id;
            this.root = root;
            this.name = name;
            this.date = date;
            this.parent = parent;
            this.kind = kind;
        }
    }

    static final class User {
        String id, password, token, recsUpdated;
        boolean deleted;
        final Map<String, String> d = new LinkedHashMap<>();
        final Map<String, Integer> ratings = new LinkedHashMap<>();
        final Map<String, Long> touched = new HashMap<>();
        final Set<String> follows = new LinkedHashSet<>();
        final Map<String, Set<String>> filters = new HashMap<>();
        final Set<String> pushOff = new HashSet<>();
        final Set<String> mutedGroups = new HashSet<>();
        final Map<String, Integer> reviewLikes = new LinkedHashMap<>();
        final Map<String, Integer> commentLikes = new LinkedHashMap<>();
    }

    /** A review (on a product) or a comment (on a review), with its likes by user id. */
    static final class Post {
        String id, user, on, text, created, updated;
        final Map<String, Integer> likes = new LinkedHashMap<>();
    }

    static final class UList {
        String id, user, name, privacy;
        boolean itch, scrap;
        final List<String> products = new ArrayList<>();
    }

    static final class Group {
        String id, name, description, image, token, recsUpdated;
        boolean couple;
        List<String> roots = new ArrayList<>();
        final Map<String, Boolean> members = new LinkedHashMap<>();
        final Map<String, Set<String>> selected = new LinkedHashMap<>();
    }

    static final class Invite {
        String id, group, from, to, status;
    }

    static final class Filter {
        String id, root, type, value;
    }

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String COUNTRY = "US";

    final JsonNode seed;
    final String base;
    final Map<String, Cat> cats = new LinkedHashMap<>();
    final Map<String, Prod> products = new LinkedHashMap<>();
    final Map<String, Filter> filters = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Post> reviews = new LinkedHashMap<>();
    final Map<String, Post> comments = new LinkedHashMap<>();
    final Map<String, UList> lists = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Invite> invites = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    private long tick;
    private long lastStamp;

    BackEndState(File seedFile, String base) {
        this.base = base;
        try {
            seed = JSON.readTree(seedFile);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the back-end seed " + seedFile.getAbsolutePath(), e);
        }
        for (String kind : new String[]{"user:1000", "list:6000", "review:7000", "comment:8000", "group:9100", "invite:9500"}) {
            counters.put(kind.split(":")[0], Integer.parseInt(kind.split(":")[1]));
        }
        for (JsonNode c : seed.path("categories")) {
            addCategory(c, null, 1);
            int next = c.get("id").asInt() * 1000;
            for (Map.Entry<String, JsonNode> type : fields(c.path("filters"))) {
                JsonNode v = type.getValue();
                List<String> values = new ArrayList<>();
                if (type.getKey().contains("Year")) {
                    for (int y = v.get(0).asInt(); y <= v.get(1).asInt(); y++) values.add(String.valueOf(y));
                } else {
                    for (JsonNode value : v) values.add(value.asText());
                }
                for (String value : values) {
                    Filter f = new Filter();
                    f.id = String.valueOf(++next);
                    f.root = c.get("id").asText();
                    f.type = type.getKey();
                    f.value = value;
                    filters.put(f.id, f);
                }
            }
        }
        for (JsonNode p : seed.path("products")) {
            Prod prod = addProduct(p, p.get("id").asText(), p.get("root").asText(), p.get("name").asText(), p.get("date").asText(), null, null);
            for (JsonNode c : p.path("cats")) prod.cats.add(c.asText());
            for (JsonNode s : p.path("seasons")) {
                addProduct(s, s.get("id").asText(), prod.root, s.get("name").asText(), s.get("date").asText(), prod.id, "season");
                for (JsonNode e : s.path("episodes")) {
                    addProduct(e, e.get(0).asText(), prod.root, e.get(1).asText(), s.get("date").asText(), s.get("id").asText(), "episode");
                }
            }
            for (String kind : new String[]{"album", "single"}) {
                for (JsonNode a : p.path(kind + "s")) {
                    addProduct(a, a.get("id").asText(), prod.root, a.get("name").asText(), a.get("date").asText(), prod.id, kind);
                }
            }
        }
        for (JsonNode u : seed.path("users")) {
            User user = newUser(u.get("id").asText(), u.get("email").asText(), u.path("password").asText(null), true);
            for (String key : new String[]{"name", "first_name", "last_name", "bio", "location"}) user.d.put(key, u.path(key).asText(""));
            for (Map.Entry<String, JsonNode> r : fields(u.path("ratings"))) {
                user.ratings.put(r.getKey(), r.getValue().asInt());
                user.touched.put(r.getKey(), ++tick);
            }
            for (Map.Entry<String, JsonNode> r : fields(u.path("reviews"))) writeReview(user.id, r.getKey(), r.getValue().asText());
            for (JsonNode f : u.path("follows")) user.follows.add(f.asText());
            for (JsonNode l : u.path("lists")) {
                UList list = newList(user.id, l.get("name").asText(), l.path("privacy").asText("1"), false, false);
                for (JsonNode p : l.path("products")) list.products.add(p.asText());
            }
        }
        for (JsonNode c : seed.path("comments")) {
            writeComment(c.get("user").asText(), ownReview(c.get("review_of").get(0).asText(), c.get("review_of").get(1).asText()).id, c.get("text").asText());
        }
        for (JsonNode g : seed.path("groups")) {
            String admin = g.get("admin").asText();
            Group group = newGroup(g.get("id").asText(), admin, g.get("name").asText(), g.path("description").asText(""), g.path("couple").asBoolean());
            for (JsonNode r : g.path("roots")) group.roots.add(r.asText());
            for (JsonNode m : g.path("members")) group.members.put(m.asText(), false);
            for (JsonNode i : g.path("invited")) invite(admin, group.id, i.asText());
            for (Map.Entry<String, JsonNode> s : fields(g.path("selected"))) {
                for (JsonNode by : s.getValue()) select(by.asText(), group.id, s.getKey(), true);
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void put(Map<String, String> map, String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) if (keysAndValues[i + 1] != null) map.put(keysAndValues[i], keysAndValues[i + 1]);
    }

    private static List<Map.Entry<String, JsonNode>> fields(JsonNode node) {
        List<Map.Entry<String, JsonNode>> result = new ArrayList<>();
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) result.add(it.next());
        return result;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A time for "recommendations changed": now, but always a second after the previous one, so each change shows. */
    private String stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1000);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(lastStamp));
    }

    private String next(String kind) {
        counters.put(kind, counters.get(kind) + 1);
        return String.valueOf(counters.get(kind));
    }

    private static String token() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    private static <T> List<T> page(List<T> items, int start, int count) {
        return start >= items.size() ? new ArrayList<T>() : new ArrayList<>(items.subList(start, Math.min(items.size(), start + count)));
    }

    private static Map<String, Object> res(String res) {
        return m("res", res);
    }

    private static Map<String, Object> status(boolean ok, String errors) {
        return m("status", ok ? "OK" : "NOK", "errors", ok ? null : errors);
    }

    private static List<String> csv(String text) {
        List<String> result = new ArrayList<>();
        for (String part : text == null ? new String[0] : text.split(",")) if (!part.trim().isEmpty()) result.add(part.trim());
        return result;
    }

    private static String lower(String text) {
        return text == null ? "" : text.trim().toLowerCase(Locale.US);
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    }

    private User user(String id) {
        User u = id == null ? null : users.get(id);
        return u == null || u.deleted ? null : u;
    }

    private User need(String id) {
        if (user(id) == null) throw new NotFound("user " + id);
        return user(id);
    }

    private <T> T needIn(Map<String, T> map, String id, String what) {
        if (!map.containsKey(id)) throw new NotFound(what + " " + id);
        return map.get(id);
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (!u.deleted && email != null && (email.equalsIgnoreCase(u.d.get("user_email")) || email.equalsIgnoreCase(u.d.get("username")))) return u;
        }
        return null;
    }

    private String picture(User u) {
        String picture = u.d.get("user_profile_picture");
        return picture != null && !picture.isEmpty() ? picture : image("user-" + u.id);
    }

    private String image(String name) {
        return base + "/img/" + name.replace(' ', '-') + ".png";
    }

    String sessionUser(List<String> cookieHeaders) {
        for (String header : cookieHeaders == null ? Collections.<String>emptyList() : cookieHeaders) {
            for (String part : header.split("[;,]")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("PHPSESSID") && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- catalogue

    private void addCategory(JsonNode c, String parent, int level) {
        Cat cat = new Cat(c.get("id").asText(), c.get("name").asText(), parent, level);
        cats.put(cat.id, cat);
        if (parent != null) cats.get(parent).children.add(cat.id);
        for (JsonNode sub : c.path("subs")) addCategory(sub, cat.id, level + 1);
    }

    private Prod addProduct(JsonNode n, String id, String root, String name, String date, String parent, String kind) {
        Prod p = new Prod(n, id, root, name, date, parent, kind);
        products.put(id, p);
        if (parent != null) products.get(parent).children.add(id);
        return p;
    }

    private Prod top(Prod p) {
        return p.parent == null ? p : top(products.get(p.parent));
    }

    /** A seed key of the product, else of the product it belongs to (a season's show, ...). */
    private JsonNode node(Prod p, String key) {
        return p.n.isObject() && p.n.has(key) ? p.n.get(key) : top(p).n.path(key);
    }

    private boolean inCategory(Prod p, String categoryId) {
        if (categoryId == null || categoryId.isEmpty() || p.root.equals(categoryId)) return true;
        for (String c : top(p).cats) {
            for (String at = c; at != null; at = cats.get(at).parent) if (at.equals(categoryId)) return true;
        }
        return false;
    }

    private List<Prod> topProducts(String categoryId) {
        List<Prod> result = new ArrayList<>();
        for (Prod p : products.values()) if (p.parent == null && inCategory(p, categoryId)) result.add(p);
        return result;
    }

    List<Object> rootCategories() {
        List<Object> result = new ArrayList<>();
        for (JsonNode c : seed.path("categories")) {
            String id = c.get("id").asText();
            result.add(m("category_id", id, "category_name", c.get("name").asText(), "attributes", m("class", c.path("class").asText(),
                    "question", c.path("question").asText(), "image", image("category-" + id), "raw_image", image("category-raw-" + id),
                    "ecommerce_providers", providerTypes(c.path("providers")))));
        }
        return result;
    }

    private Map<String, Object> provider(String name) {
        return m("ecommerce_product_provider_name", name, "ecommerce_product_provider_logo_url", image("provider-" + name),
                "ecommerce_product_provider_android_app", seed.path("providers").path(name).path("app").asText(null));
    }

    private Map<String, Object> providerTypes(JsonNode byType) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, JsonNode> type : fields(byType)) {
            Map<String, Object> providers = new LinkedHashMap<>();
            for (JsonNode name : type.getValue()) providers.put(name.asText(), provider(name.asText()));
            result.put(type.getKey(), providers);
        }
        return result;
    }

    private Map<String, Object> parentCategory(String id) {
        Cat c = needIn(cats, id, "category");
        List<Object> tree = new ArrayList<>();
        for (String at = c.parent; at != null; at = cats.get(at).parent) tree.add(0, m("category_id", at, "category_name", cats.get(at).name));
        return m("category_id", c.id, "category_name", c.name, "category_level", c.level, "parent_category_tree", tree);
    }

    Object subcategories(String categoryId, int start, int count) {
        List<Object> subs = new ArrayList<>();
        for (String id : needIn(cats, categoryId, "category").children) {
            List<Prod> inSub = topProducts(id);
            List<Object> images = new ArrayList<>();
            if (!inSub.isEmpty()) images.add(productImage(inSub.get(0), "square", 400, 400));
            subs.add(m("category_id", id, "category_name", cats.get(id).name, "count_products", String.valueOf(inSub.size()),
                    "count_subcategories", cats.get(id).children.size(), "attributes", m("product_image", images)));
        }
        return m("category", parentCategory(categoryId), "subcategories", page(subs, start, count));
    }

    private Map<String, Object> productImage(Prod p, String type, int width, int height) {
        return m("image_url", image("product-" + p.id + "-" + type), "image_width", String.valueOf(width), "image_height", String.valueOf(height), "image_type", type);
    }

    private Map<String, Object> images(Prod p) {
        return m("primary_landscape_image", productImage(p, "landscape", 1280, 720), "primary_portrait_image", productImage(p, "portrait", 400, 600),
                "primary_square_image", productImage(p, "square", 400, 400));
    }

    /** The seed's average and count joined with the users' ratings. */
    private double[] ratingStats(Prod p) {
        double sum = p.n.path("avg").asDouble() * p.n.path("count").asInt();
        int count = p.n.path("count").asInt();
        for (User u : users.values()) {
            Integer r = u.deleted ? null : u.ratings.get(p.id);
            if (r != null) {
                sum += r;
                count++;
            }
        }
        return new double[]{count == 0 ? 0 : sum / count, count};
    }

    private int reviewCount(Prod p) {
        int count = 0;
        for (Post r : reviews.values()) if (r.on.equals(p.id)) count++;
        return count;
    }

    private Map<String, Object> product(Prod p) {
        List<Object> categories = new ArrayList<>();
        for (String c : top(p).cats) categories.add(m("category_id", c, "category_name", cats.get(c).name, "relevance", "10"));
        return m("product_id", p.id, "product_name", p.name, "images", images(p), "product_average_rating", String.format(Locale.US, "%.1f", ratingStats(p)[0]),
                "categories", categories, "root_category_id", p.root, "release_date", p.date);
    }

    private Map<String, Object> listing(Prod p, int recordNum) {
        Map<String, Object> result = product(p);
        result.putAll(m("product_description", description(p), "product_num_ratings", String.valueOf((int) ratingStats(p)[1]),
                "product_num_reviews", String.valueOf(reviewCount(p)), "record_num", recordNum, "trailers", videos(node(p, "trailers")),
                "ecommerce_product_links", links(p), "author", top(p).n.path("author").asText(null)));
        return result;
    }

    private List<Object> listings(Collection<Prod> items, int start) {
        List<Object> result = new ArrayList<>();
        for (Prod p : items) result.add(listing(p, start + result.size()));
        return result;
    }

    private String description(Prod p) {
        return (p.parent == null ? "" : p.name + " of " + top(p).name + ". ") + top(p).n.path("desc").asText("");
    }

    /** The seed's videos of the product (id, title), or null (no list) where it has none. */
    private Map<String, Object> videos(JsonNode list) {
        if (list.isMissingNode()) return null;
        List<Object> youtube = new ArrayList<>();
        for (JsonNode v : list) {
            String id = v.get(0).asText();
            youtube.add(m("id", id, "snippet", m("title", v.get(1).asText(), "thumbnails", m("default", thumbnail(id, 120, 90),
                    "medium", thumbnail(id, 320, 180), "high", thumbnail(id, 480, 360)))));
        }
        return m("youtube", youtube);
    }

    private Map<String, Object> thumbnail(String videoId, int width, int height) {
        return m("url", image("video-" + videoId + "-" + width), "width", width, "height", height);
    }

    /** Watch and listen links for the users' country, buy links for every country (key ""). */
    private Map<String, Object> links(Prod p) {
        Map<String, Object> local = new LinkedHashMap<>();
        Map<String, Object> global = new LinkedHashMap<>();
        for (Map.Entry<String, JsonNode> type : fields(node(p, "links"))) {
            boolean buy = type.getKey().equals("Buy it on");
            Map<String, Object> byProvider = new LinkedHashMap<>();
            for (JsonNode name : type.getValue()) {
                Map<String, Object> entry = provider(name.asText());
                entry.putAll(m("ecommerce_product_link", seed.path("providers").path(name.asText()).path("link").asText() + p.id,
                        "ecommerce_product_name", p.name, "ecommerce_product_image_url", image("product-" + p.id + "-portrait"),
                        "ecommerce_product_price", buy ? "9.99" : "0.00", "ecommerce_product_currency_code", "USD"));
                byProvider.put(name.asText(), Collections.singletonList(entry));
            }
            (buy ? global : local).put(type.getKey(), byProvider);
        }
        return m(COUNTRY, local, "", global);
    }

    /** The product's attributes, only those asked for (the id and author always). */
    Object attributes(String productId, String attributeList) {
        Prod p = needIn(products, productId, "product");
        Map<String, Object> all = listing(p, 0);
        String description = description(p);
        String shortDescription = description.contains(". ") ? description.substring(0, description.indexOf(". ") + 1) : description;
        List<Object> allImages = new ArrayList<>();
        for (JsonNode i : node(p, "images")) allImages.add(productImage(p, i.get(0).asText(), i.get(1).asInt(), i.get(2).asInt()));
        List<Object> info = new ArrayList<>();
        for (Map.Entry<String, JsonNode> fact : fields(node(p, "info"))) info.add(m("title", fact.getKey(), "values", fact.getValue()));
        if (top(p).n.has("platforms")) info.add(m("title", "Platforms", "values", top(p).n.get("platforms")));
        List<Object> news = new ArrayList<>();
        for (JsonNode item : node(p, "news")) {
            news.add(m("name", item.get(0).asText(), "date_found", item.get(1).asText(), "summary", item.get(2).asText(),
                    "url", "https://news.example/" + p.id + "/" + news.size()));
        }
        List<Object> screenrant = new ArrayList<>();
        for (JsonNode item : node(p, "screenrant")) {
            screenrant.add(m("title", item.get(0).asText(), "url", "https://news.example/screen/" + p.id + "/" + screenrant.size(),
                    "description", item.get(2).asText(), "publish_date", item.get(1).asText(), "image", image("news-" + p.id + "-" + screenrant.size()),
                    "content", "<p>" + item.get(2).asText() + "</p>"));
        }
        List<Object> related = new ArrayList<>();
        for (JsonNode id : node(p, "related")) related.add(subproduct(needIn(products, id.asText(), "product"), related.size()));
        Map<String, List<Object>> children = new HashMap<>();
        for (String kind : new String[]{"album", "single", "season", "episode"}) children.put(kind, new ArrayList<>());
        List<String> childIds = new ArrayList<>(p.children);
        if ("season".equals(products.get(childIds.isEmpty() ? p.id : childIds.get(0)).kind)) {
            childIds.addAll(products.get(childIds.get(childIds.size() - 1)).children);
        }
        for (String id : childIds) {
            List<Object> ofKind = children.get(products.get(id).kind);
            ofKind.add(subproduct(products.get(id), ofKind.size()));
        }
        Prod withTracks = p.n.has("tracks") || p.children.isEmpty() ? p : products.get(p.children.get(0));
        List<Object> tracks = new ArrayList<>();
        for (JsonNode t : withTracks.n.path("tracks")) {
            tracks.add(m("title", t.get(0).asText(), "position", String.valueOf(tracks.size() + 1), "duration", t.get(1).asText(),
                    "preview_duration", "0:30", "preview_url", base + "/media/track-" + withTracks.id + "-" + (tracks.size() + 1) + ".wav"));
        }
        all.putAll(m("product_average_rating", String.format(Locale.US, "%.1f", ratingStats(p)[0]), "video_reviews", videos(node(p, "video_reviews")),
                "product_short_description", shortDescription, "product_short_description_length", String.valueOf(shortDescription.length()),
                "product_description_length", String.valueOf(description.length()), "cast", agents(node(p, "cast")), "crew", agents(node(p, "crew")),
                "about", Collections.singletonList(m("text", description)), "all_images", allImages.isEmpty() ? null : allImages, "info", info, "news", news,
                "screenrant_news", screenrant, "related_items", related, "music_album", children.get("album"), "music_single", children.get("single"),
                "tv_season", children.get("season"), "tv_episode", children.get("episode"), "tracks", tracks,
                "rotten_tomatoes_uri", p.root.equals("1") || p.root.equals("2") ? "https://reviews.example/" + p.id : null,
                "published_date", p.date.substring(0, 4) + "-" + p.date.substring(4, 6) + "-" + p.date.substring(6)));
        if (attributeList != null && !attributeList.isEmpty()) {
            Set<String> wanted = new HashSet<>(csv(attributeList));
            all.keySet().removeIf(key -> !wanted.contains(key) && !key.equals("product_id") && !key.equals("author"));
        }
        return all;
    }

    private Map<String, Object> subproduct(Prod p, int recordNum) {
        Map<String, Object> result = listing(p, recordNum);
        result.putAll(m("square_image_url", image("product-" + p.id + "-square"), "is_subproduct", p.parent == null ? "0" : "1"));
        if ("episode".equals(p.kind)) result.put("product_subproduct_sort_order", String.valueOf(products.get(p.parent).children.indexOf(p.id) + 1));
        if ("album".equals(p.kind) || "single".equals(p.kind)) result.putAll(m("product_subproduct_type_name", p.kind, "product_root_category_id", p.root));
        return result;
    }

    private List<Object> agents(JsonNode list) {
        List<Object> result = new ArrayList<>();
        for (JsonNode a : list) {
            String who = a.get(0).asText();
            result.add(m("who", who, "what", a.path(1).asText(""), "image", image("person-" + who),
                    "bio", seed.path("actors").path(who).path("bio").asText("<p>" + who + "</p>")));
        }
        return result;
    }

    Object page(String name) {
        if (!seed.path("pages").has(name)) throw new NotFound("page " + name);
        return Collections.singletonList(m("page_contents", seed.path("pages").get(name).asText()));
    }

    // ---------------------------------------------------------------- search and recommendations

    /** Products whose name, or (from three letters on) one of whose cast, contains the query. */
    private List<Prod> matching(String query, String categoryId) {
        List<Prod> result = new ArrayList<>();
        String q = lower(query);
        for (Prod p : topProducts(categoryId)) {
            boolean match = !q.isEmpty() && lower(p.name).contains(q);
            for (JsonNode a : p.n.path("cast")) match |= q.length() > 2 && lower(a.get(0).asText()).contains(q);
            if (match) result.add(p);
        }
        return result;
    }

    Object search(String query, String categoryId, int start, int count) {
        Map<String, Integer> perRoot = new LinkedHashMap<>();
        for (Prod p : matching(query, null)) perRoot.put(p.root, perRoot.containsKey(p.root) ? perRoot.get(p.root) + 1 : 1);
        List<Prod> found = matching(query, categoryId);
        Map<String, Object> actor = null;
        for (Prod p : found) {
            for (JsonNode a : p.n.path("cast")) {
                String who = a.get(0).asText();
                JsonNode about = seed.path("actors").path(who);
                if (actor == null && lower(query).length() > 2 && lower(who).contains(lower(query))) {
                    actor = m("name", who, "image", image("person-" + who), "bio", about.path("bio").asText(""), "date_of_birth", about.path("date_of_birth").asText(""));
                }
            }
        }
        return m("itcher::products", listings(page(found, start, count), start), "itcher::metadata", m("actor", actor, "root_categories", perRoot));
    }

    Object suggestions(String query, String categoryId, int start, int count) {
        List<String> names = new ArrayList<>();
        for (Prod p : matching(query, categoryId)) names.add(p.name);
        return m("suggestions", page(names, start, count));
    }

    /** getPerCategoryBrowseProducts: the category id, then whatever provider filters follow it. */
    Object browse(String categoryAndFilters, int start, int count) {
        String categoryId = categoryAndFilters.split(",")[0];
        Map<String, Object> category = categoryId.isEmpty() ? null : parentCategory(categoryId);
        List<Prod> found = topProducts(categoryId);
        found.sort(Comparator.comparingDouble((Prod p) -> -ratingStats(p)[1]));
        return m("category", category, "products", listings(page(found, start, count), start));
    }

    private boolean hasValue(Prod p, String type, String value) {
        Prod t = top(p);
        switch (type) {
            case "Genre":
                for (String c : t.cats) if (cats.get(c).name.equals(value)) return true;
                return false;
            case "Release Year":
            case "Year Published":
                return t.date.startsWith(value);
            case "Decade":
                return (t.date.substring(0, 3) + "0s").equals(value);
            case "Platform":
                for (JsonNode v : t.n.path("platforms")) if (v.asText().equals(value)) return true;
                return false;
            case "Streaming Provider":
                for (JsonNode group : t.n.path("links")) for (JsonNode v : group) if (v.asText().equals(value)) return true;
                return false;
            default:
                return false;
        }
    }

    /** A product passes when, for each filter type with enabled filters, it matches one of them. */
    private boolean passes(Prod p, Collection<String> enabledIds) {
        Map<String, Boolean> byType = new HashMap<>();
        for (String id : enabledIds) {
            Filter f = filters.get(id);
            if (f != null && f.root.equals(p.root)) byType.put(f.type, Boolean.TRUE.equals(byType.get(f.type)) || hasValue(p, f.type, f.value));
        }
        return !byType.containsValue(false);
    }

    /** 100 for the same ratings on every product both rated, 25 less per point of difference. */
    private int similarity(User a, User b) {
        int shared = 0;
        int diff = 0;
        for (Map.Entry<String, Integer> r : a.ratings.entrySet()) {
            Integer other = b.ratings.get(r.getKey());
            if (other != null) {
                shared++;
                diff += Math.abs(other - r.getValue());
            }
        }
        return shared == 0 ? 0 : Math.max(0, 100 - 25 * diff / shared);
    }

    /** The other users who rated the product 4 or 5. */
    private List<Object> recommendedBy(User viewer, Prod p) {
        List<Object> result = new ArrayList<>();
        for (User other : users.values()) {
            Integer r = other.ratings.get(p.id);
            if (other != viewer && !other.deleted && r != null && r >= 4) {
                result.add(m("user_id", other.id, "user_name", other.d.get("name"), "user_profile_picture", picture(other),
                        "similarity", similarity(viewer, other), "rating", String.valueOf(r)));
            }
        }
        return result;
    }

    /** Products of the category the user has neither rated nor marked not interested, that pass the user's filters. */
    private List<Prod> recommendable(User u, String categoryId) {
        Set<String> enabled = new HashSet<>();
        for (Set<String> ids : u.filters.values()) enabled.addAll(ids);
        List<Prod> result = new ArrayList<>();
        for (Prod p : topProducts(categoryId)) {
            if (!u.ratings.containsKey(p.id) && !systemList(u.id, false).products.contains(p.id) && passes(p, enabled)) result.add(p);
        }
        result.sort(Comparator.comparingInt((Prod p) -> -recommendedBy(u, p).size()).thenComparingDouble(p -> -ratingStats(p)[0]));
        return result;
    }

    Object recommendations(String userId, String categoryAndFilters, int start, int count) {
        User u = need(userId);
        String categoryId = categoryAndFilters.split(",")[0];
        Map<String, Object> category = categoryId.isEmpty() ? null : parentCategory(categoryId);
        List<Object> items = new ArrayList<>();
        for (Prod p : page(recommendable(u, categoryId), start, count)) {
            Map<String, Object> item = listing(p, start + items.size());
            item.put("recommended_by", recommendedBy(u, p));
            items.add(item);
        }
        return m("category", category, "products", items);
    }

    /** "date,rootId=count;rootId=count": when the user's recommendations last changed, and how many there are. */
    Object lastRecommendations(String userId) {
        User u = user(userId);
        if (u == null) return res("Unknown user " + userId);
        StringBuilder counts = new StringBuilder();
        for (Cat c : cats.values()) {
            if (c.parent == null) counts.append(counts.length() > 0 ? ";" : "").append(c.id).append('=').append(recommendable(u, c.id).size());
        }
        return res(u.recsUpdated + "," + counts);
    }

    Object filtersOf(String userId) {
        User u = need(userId);
        Map<String, Map<String, List<Object>>> result = new LinkedHashMap<>();
        for (Filter f : filters.values()) {
            boolean enabled = u.filters.containsKey(f.root) && u.filters.get(f.root).contains(f.id);
            result.computeIfAbsent(f.root, k -> new LinkedHashMap<>()).computeIfAbsent(f.type, k -> new ArrayList<>())
                    .add(m("product_filter_id", f.id, "product_filter_match_key", f.value, "product_filter_image", image("filter-" + f.id), "enabled", enabled));
        }
        return result;
    }

    Object setFilters(String userId, String rootId, String ids) {
        User u = user(userId);
        if (u == null || !cats.containsKey(rootId)) return m("res", "NOK", "err", "Unknown user or category");
        for (String id : csv(ids)) {
            if (!filters.containsKey(id) || !filters.get(id).root.equals(rootId)) return m("res", "NOK", "err", "Unknown filter " + id);
        }
        u.filters.put(rootId, new LinkedHashSet<>(csv(ids)));
        u.recsUpdated = stamp();
        return res("OK");
    }

    // ---------------------------------------------------------------- accounts

    private User newUser(String id, String email, String password, boolean itcherSignup) {
        User u = new User();
        u.id = id != null ? id : next("user");
        u.password = password;
        u.token = token();
        u.recsUpdated = stamp();
        put(u.d, "user_email", email, "username", email, "name", "", "country_code", COUNTRY, "date_created", now(), "itcher_signup", itcherSignup ? "1" : "0");
        users.put(u.id, u);
        newList(u.id, "Itchlist", "1", true, false);
        newList(u.id, "Not interested", "2", false, true);
        return u;
    }

    private Reply loggedIn(User u, Map<String, Object> body) {
        String session = token();
        sessions.put(session, u.id);
        if (body.containsKey("tkn")) body.put("tkn", session);
        Reply reply = new Reply(200, body);
        reply.cookies.add("PHPSESSID=" + session + "; Path=/");
        reply.cookies.add("user_id=" + u.id + "; Path=/");
        return reply;
    }

    /** The e-mail (or username) and password must match; the session cookies carry the user id. */
    Object login(String email, String password) {
        User u = byEmail(email);
        if (u == null || u.password == null || !u.password.equals(password)) return m("password", Collections.singletonList("Incorrect e-mail or password."));
        return loggedIn(u, m("tkn", ""));
    }

    /** Stores each RegisterForm field as sent; answers a token, or error lists per field. */
    Object register(Map<String, String> form) {
        String email = form.get("RegisterForm[user_email]");
        String username = form.get("RegisterForm[username]");
        String password = form.get("RegisterForm[password]");
        Map<String, Object> errors = new LinkedHashMap<>();
        if (!validEmail(email)) errors.put("user_email", Collections.singletonList("Please enter a valid e-mail address."));
        else if (byEmail(email) != null) errors.put("user_email", Collections.singletonList("This e-mail address is already registered."));
        if (username == null || username.isEmpty()) errors.put("username", Collections.singletonList("Username cannot be blank."));
        else if (!username.equals(email) && byEmail(username) != null) errors.put("username", Collections.singletonList("Username is already taken."));
        if (password == null || password.length() < 6) errors.put("password", Collections.singletonList("Password is too short (minimum is 6 characters)."));
        if (!errors.isEmpty()) return errors;
        User u = newUser(null, email, password, true);
        u.d.put("username", username);
        for (String key : new String[]{"name", "age", "gender", "device_type"}) {
            if (form.get("RegisterForm[" + key + "]") != null) u.d.put(key, form.get("RegisterForm[" + key + "]"));
        }
        return m("tkn", u.token);
    }

    /** Finds the user by the network's account id, else by e-mail, else creates one; signs in. */
    Object socialLogin(String network, String networkId, String email, String name, Map<String, String> form) {
        if (networkId == null || networkId.isEmpty() || networkId.equals("null")) return m("NOK", "Missing " + network + " account id");
        User u = null;
        for (User candidate : users.values()) if (!candidate.deleted && networkId.equals(candidate.d.get(network + "_id"))) u = candidate;
        if (u == null) u = byEmail(email);
        if (u == null) {
            u = newUser(null, email, null, false);
            put(u.d, "username", name != null ? name.replace(" ", "") : network + networkId, "name", name != null ? name : "",
                    "first_name", form.get("first_name"), "last_name", form.get("last_name"), "user_profile_picture", form.get("image"));
        }
        u.d.put(network + "_id", networkId);
        return loggedIn(u, m("OK", u.id));
    }

    /** The app tells the errors apart by its own wording (error_invalid_email, error_existing_email). */
    Object checkEmail(String email) {
        if (!validEmail(email)) return m("status", "NOK", "error", "Please enter a valid e-mail address.");
        return byEmail(email) != null ? m("status", "NOK", "error", "This e-mail address is already registered.") : m("status", "OK");
    }

    Object secureToken(String userId) {
        return m("stkn", need(userId).token);
    }

    Object userDetails(String userId) {
        User u = need(userId);
        Map<String, Object> result = m("user_id", u.id);
        for (String key : new String[]{"username", "name", "first_name", "last_name", "user_email", "bio", "location", "country_code", "date_created", "itcher_signup"}) {
            result.put(key, u.d.containsKey(key) ? u.d.get(key) : "");
        }
        result.put("user_profile_picture", picture(u));
        result.putAll(counts(u));
        return result;
    }

    private Map<String, Object> counts(User u) {
        int reviewCount = 0;
        for (Post r : reviews.values()) if (r.user.equals(u.id)) reviewCount++;
        int listCount = 0;
        for (UList l : lists.values()) if (l.user.equals(u.id) && !l.scrap) listCount++;
        return m("user_followers_count", String.valueOf(followers(u.id).size()), "user_following_count", String.valueOf(following(u).size()),
                "user_product_list_count", String.valueOf(listCount), "user_ratings_count", String.valueOf(u.ratings.size()),
                "user_reviews_count", String.valueOf(reviewCount));
    }

    /** Stores every posted field (but the id and the secure token, which must be the current one). */
    Object updateUser(Map<String, String> form) {
        User u = need(form.get("user_id"));
        if (form.containsKey("stkn") && !form.get("stkn").equals(u.token)) return Reply.error(400, "Invalid secure token");
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!field.getKey().equals("user_id") && !field.getKey().equals("stkn")) u.d.put(field.getKey(), field.getValue());
        }
        return userDetails(u.id);
    }

    /** Keeps a posted data URI as an image served by this server and answers its URL; other text is kept as it is. */
    private String storeImage(String name, String data) {
        if (data == null || !data.startsWith("data:") || !data.contains(",")) return data;
        String path = "/img/" + name + "-" + (++tick) + ".png";
        uploads.put(path, Base64.getMimeDecoder().decode(data.substring(data.indexOf(',') + 1)));
        return base + path;
    }

    Object updateUserImage(String userId, String img) {
        User u = need(userId);
        if (img == null || img.isEmpty()) return Reply.error(400, "Missing image");
        u.d.put("user_profile_picture", storeImage("user-" + u.id, img));
        return res(u.d.get("user_profile_picture"));
    }

    private void newCode(String purpose, String email) {
        String code = String.valueOf(10000000 + RANDOM.nextInt(90000000));
        codes.put(purpose + ":" + lower(email), code);
        lastCodes.put(email, code);
    }

    private boolean codeMatches(String purpose, String email, String code) {
        return email != null && code != null && code.equals(codes.get(purpose + ":" + lower(email)));
    }

    Object resetPassword(String email) {
        if (byEmail(email) == null) return status(false, "Email address not found.");
        newCode("reset", email);
        return status(true, null);
    }

    /** Checks a reset code; with a new password, also sets it. */
    Object checkResetCode(String email, String code, String newPassword) {
        if (byEmail(email) == null || !codeMatches("reset", email, code)) return status(false, "Invalid verification code.");
        if (newPassword != null) {
            if (newPassword.length() < 6) return status(false, "Password is too short (minimum is 6 characters).");
            byEmail(email).password = newPassword;
            codes.remove("reset:" + lower(email));
        }
        return status(true, null);
    }

    Object updatePassword(String username, String oldPassword, String newPassword, String repeat) {
        User u = byEmail(username);
        String error = u == null || u.password == null || !u.password.equals(oldPassword) ? "Current password is incorrect."
                : newPassword == null || newPassword.length() < 6 ? "Password is too short (minimum is 6 characters)."
                : !newPassword.equals(repeat) ? "Passwords do not match." : null;
        if (error != null) return m("status", "NOK", "password", Collections.singletonList(error));
        u.password = newPassword;
        return m("status", "OK");
    }

    /** First step of an e-mail change: the new address must be free; a code is sent to it. */
    Object verifyEmail(String userId, String newEmail) {
        User u = user(userId);
        if (u == null) return status(false, "Unknown user.");
        if (!validEmail(newEmail)) return status(false, "Please enter a valid e-mail address.");
        if (byEmail(newEmail) != null) return status(false, "This e-mail address is already registered.");
        codes.put("change-to:" + u.id, newEmail);
        newCode("change:" + u.id, newEmail);
        return status(true, null);
    }

    Object completeVerifyEmail(String userId, String code) {
        User u = user(userId);
        String newEmail = u == null ? null : codes.get("change-to:" + u.id);
        if (newEmail == null || !codeMatches("change:" + u.id, newEmail, code)) return status(false, "Invalid verification code.");
        if (u.d.get("username").equalsIgnoreCase(u.d.get("user_email"))) u.d.put("username", newEmail);
        u.d.put("user_email", newEmail);
        codes.remove("change-to:" + u.id);
        return status(true, null);
    }

    Object deleteAccount(String email) {
        if (byEmail(email) == null) return status(false, "Email address not found.");
        newCode("delete", email);
        return status(true, null);
    }

    Object completeDeleteAccount(String email, String code) {
        User u = byEmail(email);
        if (u == null || !codeMatches("delete", email, code)) return status(false, "Invalid verification code.");
        u.deleted = true;
        sessions.values().removeIf(id -> id.equals(u.id));
        reviews.values().removeIf(r -> r.user.equals(u.id));
        for (Group g : groups.values()) g.members.remove(u.id);
        return status(true, null);
    }

    Object feedback(Map<String, String> form) {
        return m("id", String.valueOf(++tick), "user_id", form.get("user_id"), "feedback_type_id", form.get("feedback_type_id"),
                "feedback", form.get("feedback"), "screenshot", storeImage("feedback", form.get("screenshot")), "processed", "0");
    }

    Object pushGroups(String userId) {
        User u = need(userId);
        List<Object> result = new ArrayList<>();
        for (JsonNode g : seed.path("push_notification_groups")) {
            String id = g.get("id").asText();
            result.add(m("push_notification_group_id", id, "push_notification_group_name", g.get("name").asText(),
                    "push_notification_group_description", g.path("description").asText(), "enabled", u.pushOff.contains(id) ? "0" : "1"));
        }
        return result;
    }

    Object setPushGroup(String userId, String groupId, String enabled) {
        User u = user(userId);
        boolean known = false;
        for (JsonNode g : seed.path("push_notification_groups")) known |= g.get("id").asText().equals(groupId);
        if (u == null || !known) return m("res", "NOK", "errors", "Unknown user or notification group");
        if ("1".equals(enabled) || "true".equals(enabled)) u.pushOff.remove(groupId);
        else u.pushOff.add(groupId);
        return res("OK");
    }

    // ---------------------------------------------------------------- ratings

    /** "productId:rating:rootCategoryId,..." */
    Object ratingSet(String userId) {
        StringBuilder csv = new StringBuilder();
        for (Map.Entry<String, Integer> r : need(userId).ratings.entrySet()) {
            csv.append(csv.length() > 0 ? "," : "").append(r.getKey()).append(':').append(r.getValue()).append(':').append(products.get(r.getKey()).root);
        }
        return res(csv.toString());
    }

    /** Creates, changes or (with no rating) deletes a rating; answers the user's whole rating set. */
    Object rate(String userId, String productId, String rating) {
        User u = need(userId);
        needIn(products, productId, "product");
        if (rating == null) {
            u.ratings.remove(productId);
        } else {
            if (Integer.parseInt(rating) < 1 || Integer.parseInt(rating) > 5) return Reply.error(400, "Rating must be 1 to 5");
            u.ratings.put(productId, Integer.parseInt(rating));
            u.touched.put(productId, ++tick);
        }
        u.recsUpdated = stamp();
        for (Group g : groups.values()) if (g.members.containsKey(u.id)) g.recsUpdated = stamp();
        return ratingSet(userId);
    }

    /** No call of the app sets interests, so every user has none. */
    Object interests(String userId) {
        need(userId);
        return Collections.emptyList();
    }

    // ---------------------------------------------------------------- reviews and comments

    private Post ownReview(String userId, String productId) {
        for (Post r : reviews.values()) if (r.user.equals(userId) && r.on.equals(productId)) return r;
        return null;
    }

    /** Likes and dislikes of a post, as texts. */
    private String[] likeCounts(Post post) {
        int likes = 0;
        int dislikes = 0;
        for (Integer v : post == null ? Collections.<Integer>emptyList() : post.likes.values()) {
            if (v == 1) likes++;
            else dislikes++;
        }
        return new String[]{String.valueOf(likes), String.valueOf(dislikes)};
    }

    private int commentCount(String reviewId) {
        int count = 0;
        for (Post c : comments.values()) if (c.on.equals(reviewId)) count++;
        return count;
    }

    private Map<String, Object> reviewBase(Post r) {
        String[] likes = likeCounts(r);
        return m("product_id", r.on, "review_id", r.id, "num_comments", String.valueOf(commentCount(r.id)), "num_likes", likes[0], "num_dislikes", likes[1],
                "review_link", "https://app.example/review/" + r.id, "source", "itcher");
    }

    private Map<String, Object> extendedReview(Post r) {
        User author = users.get(r.user);
        Integer rating = author.ratings.get(r.on);
        Map<String, Object> result = reviewBase(r);
        result.putAll(m("user_id", r.user, "review_note", r.text, "last_updated", r.updated, "review_date", r.created, "user_name", author.d.get("name"),
                "user_profile_picture", picture(author), "user_rating", rating == null ? null : String.valueOf(rating)));
        return result;
    }

    /** One post per user and subject (review per product, comment per review): posting again edits it. */
    private Post write(Map<String, Post> posts, String kind, String userId, String on, String text) {
        need(userId);
        if (text == null || text.trim().isEmpty()) throw new IllegalArgumentException("A " + kind + " needs some text");
        Post post = null;
        for (Post existing : posts.values()) if (existing.user.equals(userId) && existing.on.equals(on)) post = existing;
        if (post == null) {
            post = new Post();
            post.id = next(kind);
            post.user = userId;
            post.on = on;
            post.created = now();
            posts.put(post.id, post);
        }
        post.text = text;
        post.updated = now();
        return post;
    }

    Object writeReview(String userId, String productId, String note) {
        needIn(products, productId, "product");
        Post r = write(reviews, "review", userId, productId, note);
        users.get(userId).touched.put(productId, ++tick);
        String[] likes = likeCounts(r);
        return m("res", r.id, "num_likes", likes[0], "num_dislikes", likes[1]);
    }

    Object deleteReview(String userId, String reviewId) {
        Post r = reviews.get(reviewId);
        if (r == null || !r.user.equals(userId)) throw new NotFound("review " + reviewId + " of user " + userId);
        reviews.remove(reviewId);
        comments.values().removeIf(c -> c.on.equals(reviewId));
        return m("res", "OK", "num_likes", "0", "num_dislikes", "0");
    }

    /** Sets (1 like, 0 dislike) or, with no status, removes the user's sentiment on a review or comment. */
    private Post like(Map<String, Post> posts, Map<String, Integer> own, String id, String userId, String status) {
        Post post = needIn(posts, id, "review or comment");
        if (status == null) {
            post.likes.remove(userId);
            own.remove(id);
        } else {
            post.likes.put(userId, Integer.parseInt(status));
            own.put(id, Integer.parseInt(status));
        }
        return post;
    }

    Object likeReview(String userId, String reviewId, String status) {
        String[] likes = likeCounts(like(reviews, need(userId).reviewLikes, reviewId, userId, status));
        return m("res", "OK", "num_likes", likes[0], "num_dislikes", likes[1]);
    }

    Object likeComment(String userId, String commentId, String status) {
        Post c = like(comments, need(userId).commentLikes, commentId, userId, status);
        return commentResult("OK", c, c.on);
    }

    Object userReviews(String userId, int start, int count) {
        need(userId);
        List<Object> result = new ArrayList<>();
        for (Post r : reviews.values()) if (r.user.equals(userId)) result.add(reviewBase(r));
        return page(result, start, count);
    }

    /** Review counts by root category id, as texts. */
    Object reviewCounts(String userId) {
        need(userId);
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Post r : reviews.values()) if (r.user.equals(userId)) counts.merge(products.get(r.on).root, 1, Integer::sum);
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> c : counts.entrySet()) result.put(c.getKey(), String.valueOf(c.getValue()));
        return result;
    }

    Object productReviews(String productId, int start, int count) {
        needIn(products, productId, "product");
        List<Post> found = new ArrayList<>();
        for (Post r : reviews.values()) if (r.on.equals(productId)) found.add(0, r);
        List<Object> result = new ArrayList<>();
        for (Post r : page(found, start, count)) result.add(extendedReview(r));
        return result;
    }

    Object review(String reviewId) {
        return extendedReview(needIn(reviews, reviewId, "review"));
    }

    /** "itemId:value,..." of the user's likes (1) and dislikes (0) on reviews or comments. */
    Object sentiments(String userId, boolean ofReviews) {
        User u = need(userId);
        StringBuilder csv = new StringBuilder();
        for (Map.Entry<String, Integer> s : (ofReviews ? u.reviewLikes : u.commentLikes).entrySet()) {
            csv.append(csv.length() > 0 ? "," : "").append(s.getKey()).append(':').append(s.getValue());
        }
        return res(csv.toString());
    }

    Object comments(String reviewId) {
        needIn(reviews, reviewId, "review");
        List<Object> result = new ArrayList<>();
        for (Post c : comments.values()) {
            if (!c.on.equals(reviewId)) continue;
            User author = users.get(c.user);
            String[] likes = likeCounts(c);
            result.add(m("user_comment_id", c.id, "user_id", c.user, "review_id", c.on, "comment", c.text, "comment_date", c.created, "last_updated", c.updated,
                    "num_likes", likes[0], "num_dislikes", likes[1], "user_name", author.d.get("name"), "user_profile_picture", picture(author)));
        }
        return result;
    }

    private Map<String, Object> commentResult(String res, Post c, String reviewId) {
        String[] likes = likeCounts(c);
        return m("res", res, "num_likes", likes[0], "num_dislikes", likes[1], "num_comments", String.valueOf(commentCount(reviewId)));
    }

    Object writeComment(String userId, String reviewId, String text) {
        needIn(reviews, reviewId, "review");
        Post c = write(comments, "comment", userId, reviewId, text);
        return commentResult(c.id, c, reviewId);
    }

    Object deleteComment(String userId, String commentId) {
        Post c = comments.get(commentId);
        if (c == null || !c.user.equals(userId)) throw new NotFound("comment " + commentId + " of user " + userId);
        comments.remove(commentId);
        return commentResult("OK", null, c.on);
    }

    // ---------------------------------------------------------------- lists

    private UList newList(String userId, String name, String privacy, boolean itch, boolean scrap) {
        UList l = new UList();
        l.id = next("list");
        l.user = userId;
        l.name = name;
        l.privacy = privacy;
        l.itch = itch;
        l.scrap = scrap;
        lists.put(l.id, l);
        return l;
    }

    /** The user's itchlist, or (itch false) not-interested list. */
    private UList systemList(String userId, boolean itch) {
        for (UList l : lists.values()) if (l.user.equals(userId) && (itch ? l.itch : l.scrap)) return l;
        throw new NotFound("user " + userId);
    }

    private Map<String, Object> listDescriptor(UList l) {
        List<Object> preview = new ArrayList<>();
        for (String id : page(l.products, 0, 4)) preview.add(product(products.get(id)));
        return m("user_product_list_id", l.id, "user_product_list_item_count", String.valueOf(l.products.size()), "user_product_list_type_name", l.name,
                "privacy_setting_id", l.privacy, "user_product_list_system", l.itch || l.scrap ? "1" : "0", "products", preview,
                "user_product_list_display_in_lists", l.scrap ? "0" : "1", "user_product_list_itchlist", l.itch ? "1" : "0",
                "user_product_list_scraplist", l.scrap ? "1" : "0");
    }

    /** The user's lists (only those holding the product, when one is given); another signed-in user sees no private ones. */
    Object listsOf(String userId, String viewer, String productId) {
        need(userId);
        List<Object> result = new ArrayList<>();
        for (UList l : lists.values()) {
            boolean visible = viewer == null || userId.equals(viewer) || !(l.scrap || "2".equals(l.privacy));
            if (l.user.equals(userId) && visible && (productId == null || l.products.contains(productId))) result.add(listDescriptor(l));
        }
        return result;
    }

    /** Newest first. */
    Object listContent(String listId, int start, int count) {
        List<Prod> items = new ArrayList<>();
        for (String id : needIn(lists, listId, "list").products) items.add(0, products.get(id));
        return listings(page(items, start, count), start);
    }

    private String listNameError(String userId, String listId, String name) {
        if (name == null || name.trim().isEmpty()) return "A list needs a name";
        for (UList l : lists.values()) {
            if (l.user.equals(userId) && !l.id.equals(listId) && l.name.equalsIgnoreCase(name.trim())) return "A list with this name exists";
        }
        return null;
    }

    /** Answers all the user's lists, the new one first. */
    Object createList(String userId, String name, String privacy) {
        need(userId);
        String error = listNameError(userId, null, name);
        if (error != null) return Reply.error(400, error);
        UList created = newList(userId, name.trim(), privacy != null ? privacy : "1", false, false);
        List<Object> result = new ArrayList<>();
        result.add(listDescriptor(created));
        for (UList l : lists.values()) if (l.user.equals(userId) && l != created) result.add(listDescriptor(l));
        return result;
    }

    Object updateList(String userId, String listId, String name, String privacy) {
        UList l = lists.get(listId);
        String error = l == null || !l.user.equals(userId) ? "Unknown list " + listId : listNameError(userId, listId, name);
        if (error != null) return m("res", "NOK", "err", error);
        l.name = name.trim();
        if (privacy != null) l.privacy = privacy;
        return res("OK");
    }

    Object deleteList(String userId, String listId) {
        UList l = lists.get(listId);
        if (l == null || !l.user.equals(userId) || l.itch || l.scrap) return m("res", "NOK", "err", "Cannot delete list " + listId);
        lists.remove(listId);
        return res("OK");
    }

    Object listProduct(String userId, String listId, String productId, boolean add) {
        UList l = lists.get(listId);
        if (l == null || !l.user.equals(userId) || !products.containsKey(productId)) return m("res", "NOK", "err", "Unknown list or product");
        l.products.remove(productId);
        if (add) l.products.add(productId);
        if (l.scrap) users.get(userId).recsUpdated = stamp();
        return res("OK");
    }

    // ---------------------------------------------------------------- people

    private List<User> followers(String userId) {
        List<User> result = new ArrayList<>();
        for (User u : users.values()) if (!u.deleted && u.follows.contains(userId)) result.add(u);
        return result;
    }

    private List<User> following(User u) {
        List<User> result = new ArrayList<>();
        for (String id : u.follows) if (user(id) != null) result.add(user(id));
        return result;
    }

    private Map<String, Object> socialUser(User u) {
        return m("user_id", u.id, "name", u.d.get("name"), "user_profile_picture", picture(u));
    }

    Object followList(String userId, boolean ofFollowers, int start, int count) {
        List<Object> result = new ArrayList<>();
        for (User other : page(ofFollowers ? followers(userId) : following(need(userId)), start, count)) {
            Map<String, Object> item = socialUser(other);
            item.putAll(m("bio", other.d.get("bio"), "location", other.d.get("location")));
            item.putAll(counts(other));
            result.add(item);
        }
        return m(ofFollowers ? "user_followers" : "user_following", result);
    }

    Object followSets(String userId) {
        List<String> followerIds = new ArrayList<>();
        for (User f : followers(userId)) followerIds.add(f.id);
        List<String> followingIds = new ArrayList<>();
        for (User f : following(need(userId))) followingIds.add(f.id);
        return m("user_followers_csv", String.join(",", followerIds), "user_following_csv", String.join(",", followingIds));
    }

    Object follow(String userId, String otherId, boolean add) {
        User u = need(userId);
        need(otherId);
        if (add && !userId.equals(otherId)) u.follows.add(otherId);
        else u.follows.remove(otherId);
        return m("this_following_count", following(u).size(), "that_followers_count", followers(otherId).size());
    }

    Object searchUsers(String key) {
        List<Object> matches = new ArrayList<>();
        for (User u : users.values()) {
            if (!u.deleted && !lower(key).isEmpty() && (lower(u.d.get("name")).contains(lower(key)) || lower(u.d.get("username")).contains(lower(key)))) {
                matches.add(m("display_name", u.d.get("name"), "user_id", u.id, "user_profile_picture", picture(u)));
            }
        }
        return m("matches", matches);
    }

    /** Products the user rated or reviewed, newest first. */
    private List<Prod> activity(User u, boolean reviewsOnly, String categoryId) {
        Set<String> ids = new HashSet<>(u.ratings.keySet());
        for (Post r : reviews.values()) if (r.user.equals(u.id)) ids.add(r.on);
        List<Prod> result = new ArrayList<>();
        for (String id : ids) {
            if ((!reviewsOnly || ownReview(u.id, id) != null) && inCategory(products.get(id), categoryId)) result.add(products.get(id));
        }
        result.sort(Comparator.comparingLong((Prod p) -> -(u.touched.containsKey(p.id) ? u.touched.get(p.id) : 0L)));
        return result;
    }

    /** getProfileProducts (query "sort=date&order=desc[&reviews=1][&category_id=..]") or, with "following=1", getSocialFeed. */
    Object activities(String userId, int start, int count, String query) {
        User u = need(userId);
        Map<String, String> q = new HashMap<>();
        for (String pair : query.split("&")) q.put(pair.split("=", 2)[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
        List<Object> result = new ArrayList<>();
        if ("1".equals(q.get("following"))) {
            // Pages over the followed users with something to show, as the app takes a page with no cards as the end
            List<User> active = new ArrayList<>();
            for (User other : following(u)) if (!activity(other, false, null).isEmpty()) active.add(other);
            for (User other : page(active, start, count)) {
                List<Object> feed = new ArrayList<>();
                for (Prod p : page(activity(other, false, null), 0, 5)) {
                    Map<String, Object> item = product(p);
                    Post r = ownReview(other.id, p.id);
                    Integer rating = other.ratings.get(p.id);
                    item.putAll(m("last_updated", r != null ? r.updated : now(), "product_num_ratings", String.valueOf((int) ratingStats(p)[1]),
                            "product_num_reviews", String.valueOf(reviewCount(p)), "rating", rating == null ? "" : String.valueOf(rating),
                            "product_short_description", description(p), "user_review", r == null ? null : extendedReview(r)));
                    feed.add(item);
                }
                result.add(m("user", socialUser(other), "products", feed));
            }
            return result;
        }
        for (Prod p : page(activity(u, "1".equals(q.get("reviews")), q.get("category_id")), start, count)) {
            Map<String, Object> item = listing(p, start + result.size());
            Post r = ownReview(u.id, p.id);
            Integer rating = u.ratings.get(p.id);
            Map<String, Object> review = r == null ? null : reviewBase(r);
            if (review != null) review.putAll(m("review_note", r.text, "last_updated", r.updated, "review_date", r.created));
            item.putAll(m("user_id", u.id, "user_profile_picture", picture(u), "rating", rating == null ? "" : String.valueOf(rating),
                    "user_review", review, "name", u.d.get("name")));
            result.add(item);
        }
        return result;
    }

    // ---------------------------------------------------------------- groups

    private Group newGroup(String id, String admin, String name, String description, boolean couple) {
        Group g = new Group();
        g.id = id != null ? id : next("group");
        g.name = name;
        g.description = description;
        g.couple = couple;
        g.token = token();
        g.recsUpdated = stamp();
        g.members.put(admin, true);
        groups.put(g.id, g);
        return g;
    }

    private Map<String, Object> member(String userId, boolean admin) {
        User u = users.get(userId);
        return m("user_id", userId, "is_admin", admin ? "1" : "0", "profile_picture", picture(u), "name", u.d.get("name"));
    }

    private Map<String, Object> groupView(Group g, String viewer) {
        List<Object> members = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : g.members.entrySet()) members.add(member(e.getKey(), e.getValue()));
        List<Object> pending = new ArrayList<>();
        for (Invite i : invites.values()) if (i.group.equals(g.id) && i.status.equals("pending")) pending.add(member(i.to, false));
        return m("group_id", g.id, "group_name", g.name, "is_couple", g.couple, "group_description", g.description,
                "group_image_url", g.image != null ? g.image : image("group-" + g.id), "root_categories", g.roots, "members", members,
                "pending_members", pending, "invitation_link_url", "https://app.example/invitation/" + g.token,
                "per_group_notifications_enabled", user(viewer) == null || !user(viewer).mutedGroups.contains(g.id));
    }

    Object memberships(String userId) {
        need(userId);
        List<Object> result = new ArrayList<>();
        for (Group g : groups.values()) if (g.members.containsKey(userId)) result.add(groupView(g, userId));
        return m("active_groups", result);
    }

    Object createGroup(String userId, String couple, String name, String description, String roots) {
        need(userId);
        if (name == null || name.trim().isEmpty()) return Reply.error(400, "A group needs a name");
        Group g = newGroup(null, userId, name.trim(), description != null ? description : "", "true".equals(couple));
        g.roots.addAll(csv(roots));
        return groupView(g, userId);
    }

    Object updateGroup(String userId, String groupId, String name, String description, String image, String roots) {
        Group g = needIn(groups, groupId, "group");
        if (!Boolean.TRUE.equals(g.members.get(userId))) return Reply.error(400, "Only the group's admin can edit it");
        if (name != null && !name.trim().isEmpty()) g.name = name.trim();
        if (description != null) g.description = description;
        if (image != null && !image.isEmpty()) g.image = storeImage("group-" + g.id, image);
        if (!csv(roots).isEmpty()) g.roots = csv(roots);
        return groupView(g, userId);
    }

    /** Leaves the group (no target) or, for its admin, removes the target member. */
    Object removeMember(String userId, String groupId, String targetId) {
        Group g = groups.get(groupId);
        String removed = targetId != null ? targetId : userId;
        if (g == null || !g.members.containsKey(removed) || (targetId != null && !Boolean.TRUE.equals(g.members.get(userId)))) return res("NOK");
        g.members.remove(removed);
        for (Set<String> selecting : g.selected.values()) selecting.remove(removed);
        g.selected.values().removeIf(Set::isEmpty);
        if (g.members.isEmpty()) {
            groups.remove(groupId);
            invites.values().removeIf(i -> i.group.equals(groupId));
        } else if (!g.members.containsValue(true)) {
            g.members.put(g.members.keySet().iterator().next(), true);
        }
        g.recsUpdated = stamp();
        return res("OK");
    }

    Object setAdmin(String userId, String groupId, String targetId, String isAdmin) {
        Group g = groups.get(groupId);
        if (g == null || !Boolean.TRUE.equals(g.members.get(userId)) || !g.members.containsKey(targetId) || isAdmin == null) return res("NOK");
        g.members.put(targetId, Boolean.parseBoolean(isAdmin) || "1".equals(isAdmin));
        if (!g.members.containsValue(true)) g.members.put(targetId, true);
        return res("OK");
    }

    Object setGroupNotifications(String userId, String groupId, String enabled) {
        Group g = groups.get(groupId);
        if (user(userId) == null || g == null || !g.members.containsKey(userId) || enabled == null) return res("NOK");
        if (Boolean.parseBoolean(enabled)) user(userId).mutedGroups.remove(groupId);
        else user(userId).mutedGroups.add(groupId);
        return res("OK");
    }

    private List<String> selectingUsers(Group g, String productId) {
        return new ArrayList<>(g.selected.containsKey(productId) ? g.selected.get(productId) : Collections.<String>emptySet());
    }

    /** Products of the category (else of the group's root categories) not every member has rated, that pass the filters. */
    Object groupRecommendations(String userId, String groupId, String categoryId, String filterIds, int start, int count) {
        need(userId);
        Group g = needIn(groups, groupId, "group");
        List<String> roots = new ArrayList<>(categoryId.isEmpty() ? g.roots : Collections.singletonList(categoryId));
        for (Cat c : cats.values()) if (roots.isEmpty() && c.parent == null) roots.add(c.id);
        Map<String, Object> category = parentCategory(roots.get(0));
        List<Prod> found = new ArrayList<>();
        for (String root : roots) {
            for (Prod p : topProducts(root)) {
                boolean ratedByAll = true;
                for (String member : g.members.keySet()) ratedByAll &= users.get(member).ratings.containsKey(p.id);
                if (!ratedByAll && passes(p, csv(filterIds))) found.add(p);
            }
        }
        found.sort(Comparator.comparingDouble((Prod p) -> -ratingStats(p)[0]));
        List<Object> items = new ArrayList<>();
        for (Prod p : page(found, start, count)) {
            Map<String, Object> item = listing(p, start + items.size());
            item.put("selecting_users", selectingUsers(g, p.id));
            items.add(item);
        }
        return m("category", category, "products", items);
    }

    Object groupLastRecommendations(String groupId) {
        return res(groups.containsKey(groupId) ? groups.get(groupId).recsUpdated : "Unknown group " + groupId);
    }

    Object selected(String groupId) {
        Group g = needIn(groups, groupId, "group");
        List<Object> result = new ArrayList<>();
        for (String id : g.selected.keySet()) result.add(m("product_id", Integer.parseInt(id), "selecting_users", selectingUsers(g, id)));
        return result;
    }

    Object select(String userId, String groupId, String productId, boolean add) {
        Group g = needIn(groups, groupId, "group");
        needIn(products, productId, "product");
        if (!g.members.containsKey(userId)) return Reply.error(400, "Not a member of group " + groupId);
        if (add) g.selected.computeIfAbsent(productId, k -> new LinkedHashSet<>()).add(userId);
        else if (g.selected.containsKey(productId)) g.selected.get(productId).remove(userId);
        g.selected.values().removeIf(Set::isEmpty);
        return selected(groupId);
    }

    Object groupSelection(String groupId, int start, int count) {
        Group g = needIn(groups, groupId, "group");
        List<Object> items = new ArrayList<>();
        for (String id : page(new ArrayList<>(g.selected.keySet()), start, count)) {
            Map<String, Object> item = listing(products.get(id), start + items.size());
            item.put("selecting_users", selectingUsers(g, id));
            items.add(item);
        }
        return m("group_details", groupView(g, null), "selected_products", items, "selected_products_total_count", g.selected.size());
    }

    private Map<String, Object> invitationUser(String userId) {
        User u = users.get(userId);
        return m("user_id", userId, "name", u.d.get("name"), "profile_picture", picture(u));
    }

    /** Pending invitations to the user, and all invitations the user sent. */
    Object invitations(String userId) {
        need(userId);
        List<Object> pending = new ArrayList<>();
        List<Object> sent = new ArrayList<>();
        for (Invite i : invites.values()) {
            Group g = groups.get(i.group);
            Map<String, Object> item = m("invitation_id", i.id, "group_id", g.id, "group_name", g.name, "is_couple", g.couple, "group_description", g.description);
            if (i.to.equals(userId) && i.status.equals("pending")) {
                item.put("inviter_details", invitationUser(i.from));
                pending.add(item);
            } else if (i.from.equals(userId)) {
                item.putAll(m("invited_user_details", invitationUser(i.to), "invitation_status", i.status, "group_image_url", groupView(g, userId).get("group_image_url")));
                sent.add(item);
            }
        }
        return m("pending_invitations", pending, "sent_invitations", sent);
    }

    Object invite(String userId, String groupId, String targetId) {
        Group g = groups.get(groupId);
        if (g == null || !g.members.containsKey(userId) || user(targetId) == null || g.members.containsKey(targetId)) return res("NOK");
        for (Invite i : invites.values()) if (i.group.equals(groupId) && i.to.equals(targetId) && i.status.equals("pending")) return res("OK");
        Invite i = new Invite();
        i.id = next("invite");
        i.group = groupId;
        i.from = userId;
        i.to = targetId;
        i.status = "pending";
        invites.put(i.id, i);
        return res("OK");
    }

    /** The reply to an invitation: the user's groups (id to 1) and the group joined, if any. */
    private Map<String, Object> joined(String userId, Group accepted) {
        Map<String, Object> active = new LinkedHashMap<>();
        for (Group g : groups.values()) if (g.members.containsKey(userId)) active.put(g.id, 1);
        return m("active_groups", active, "accepted_group_details", accepted == null ? null : groupView(accepted, userId));
    }

    private Map<String, Object> join(String userId, Group g) {
        g.members.putIfAbsent(userId, false);
        g.recsUpdated = stamp();
        for (Invite i : invites.values()) if (i.group.equals(g.id) && i.to.equals(userId) && i.status.equals("pending")) i.status = "accepted";
        return joined(userId, g);
    }

    Object answerInvitation(String userId, String invitationId, String accepted) {
        Invite i = invites.get(invitationId);
        if (i == null || !i.to.equals(userId) || !i.status.equals("pending")) return res("Invitation not found");
        if (accepted == null) return res("The invitation needs an answer");
        if (Boolean.parseBoolean(accepted)) return join(userId, groups.get(i.group));
        i.status = "declined";
        return joined(userId, null);
    }

    Object redeemToken(String userId, String token) {
        if (user(userId) == null) return res("Unknown user " + userId);
        for (Group g : groups.values()) if (g.token.equals(token)) return join(userId, g);
        return res("Invalid invitation token");
    }
}
