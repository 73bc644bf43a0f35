/*
 * Stand-in for the app's back end, which can't be had here. A plain HTTP server on 127.0.0.1 (the
 * JDK's com.sun.net.httpserver, JSON through Jackson) that answers the ItcherBackEndApi calls the
 * app makes, with the JSON shapes its model classes read. The catalogue comes from seed.json (path
 * in the system property itcher.seed, else stubs/backend/seed.json); what the calls post is kept
 * in memory by BackEndState and read back by later calls. Images and track previews are made in
 * memory. The app is pointed at it through the system property itcher.endpoint (see ApiClients).
 */
package backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ItcherBackEndServer {

    /** A reply other than a plain 200 JSON body: a status, a body and cookies to set. */
    static final class Reply {
        final int status;
        final Object body;
        final List<String> cookies = new ArrayList<>();

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }

        static Reply error(int status, String message) {
            return new Reply(status, BackEndState.m("error", message));
        }
    }

    /** One request: the decoded path parameters, the form fields and the session's user id. */
    static final class Req {
        final List<String> args = new ArrayList<>();
        final Map<String, String> form = new LinkedHashMap<>();
        String viewer;

        String a(int i) {
            return args.get(i);
        }

        int n(int i) {
            return Integer.parseInt(args.get(i));
        }

        String f(String name) {
            return form.get(name);
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private BackEndState state;

    private ItcherBackEndServer(HttpServer http) {
        this.http = http;
        this.state = new BackEndState(seedFile(), getEndpoint());
        routes();
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at the given port (0 picks a free one). */
    public static ItcherBackEndServer start(int port) {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            return new ItcherBackEndServer(http);
        } catch (RuntimeException e) {
            http.stop(0);
            throw e;
        }
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Drops everything the calls stored and reloads the seed. */
    public synchronized void reset() {
        state = new BackEndState(seedFile(), getEndpoint());
        log.clear();
    }

    /** The last verification code made for an e-mail address (reset, change, delete), or null. */
    public synchronized String lastVerificationCode(String email) {
        return state.lastCodes.get(email);
    }

    /** Every request received so far, as "METHOD /path" and, when fields were sent, " {field=value, ...}" (decoded). */
    public synchronized List<String> requestLog() {
        return new ArrayList<>(log);
    }

    /**
     * The seed in use. The supported-app configuration, FAQ, legal pages, list privacy settings and
     * push-notification groups are read from it on every call, so a change to those takes effect
     * at once (e.g. a higher android min_version_code); the rest was read at start or reset.
     */
    public synchronized com.fasterxml.jackson.databind.node.ObjectNode seed() {
        return (com.fasterxml.jackson.databind.node.ObjectNode) state.seed;
    }

    public static void main(String[] args) {
        ItcherBackEndServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getEndpoint());
    }

    private static File seedFile() {
        return new File(System.getProperty("itcher.seed", "stubs/backend/seed.json"));
    }

    /** '*' stands for one encoded value, '~' for the rest of a path segment. */
    private void on(String spec, Handler handler) {
        String[] parts = spec.split(" ", 2);
        StringBuilder regex = new StringBuilder();
        for (char c : parts[1].toCharArray()) {
            regex.append(c == '*' ? "([^/,&=]*)" : c == '~' ? "([^/]*)" : Pattern.quote(String.valueOf(c)));
        }
        routes.add(new Object[]{parts[0], Pattern.compile(regex.toString()), handler});
    }

    private void routes() {
        // lists
        on("GET /api/get/privacy_settings", r -> state.seed.get("privacy_settings"));
        on("GET /api/get/user_product_list_by_user/*/-1", r -> state.listsOf(r.a(0), r.viewer, null));
        on("GET /api/get/user_product_list_by_product/*&*/-1", r -> state.listsOf(r.a(1), r.viewer, r.a(0)));
        on("GET /api/get/user_product_list_product/*/*/*/-1", r -> state.listContent(r.a(0), r.n(1), r.n(2)));
        on("POST /api/update/user_product_list", r -> state.updateList(r.f("user_id"), r.f("user_product_list_id"), r.f("user_product_list_type_name"), r.f("privacy_setting_id")));
        on("POST /api/delete/user_product_list", r -> state.deleteList(r.f("user_id"), r.f("user_product_list_id")));
        on("POST /api/create/user_product_list", r -> state.createList(r.f("user_id"), r.f("user_product_list_type_name"), r.f("privacy_setting_id")));
        on("POST /api/update/user_product_list_product", r -> state.listProduct(r.f("user_id"), r.f("user_product_list_id"), r.f("product_id"), true));
        on("POST /api/delete/user_product_list_product", r -> state.listProduct(r.f("user_id"), r.f("user_product_list_id"), r.f("product_id"), false));
        // catalogue, search, recommendations
        on("GET /api/get/root_categories_by_country/*", r -> state.rootCategories());
        on("GET /api/get/category/~/*/*", r -> state.browse(r.a(0), r.n(1), r.n(2)));
        on("GET /api/get/category_subcategories/*/*/*", r -> state.subcategories(r.a(0), r.n(1), r.n(2)));
        on("GET /api/get/user_recommendations/*,~/*/*", r -> state.recommendations(r.a(0), r.a(1), r.n(2), r.n(3)));
        on("GET /api/get/user_recommendations_last_updated/*", r -> state.lastRecommendations(r.a(0)));
        on("GET /api/get/user_product_filters/*", r -> state.filtersOf(r.a(0)));
        on("POST /api/create/user_product_filters/", r -> state.setFilters(r.f("user_id"), r.f("root_category_id"), r.f("product_filter_ids")));
        on("POST /api/search/product/*/*", r -> state.search(r.f("product_name"), r.f("category_id"), r.n(0), r.n(1)));
        on("POST /api/search/product_name_simple/*/*", r -> state.suggestions(r.f("product_name"), r.f("category_id"), r.n(0), r.n(1)));
        on("POST /api/search/user", r -> state.searchUsers(r.f("user_search_key")));
        on("GET /api/get/product_attributes/product_id=*&attributes=*", r -> state.attributes(r.a(0), r.a(1)));
        on("POST /api/update/user_product_serve_count", r -> BackEndState.m("res", "OK"));
        on("POST /api/engagement/track", r -> BackEndState.m("res", "OK"));
        // account
        on("POST /user/login", r -> state.login(r.f("LoginForm[username]"), r.f("LoginForm[password]")));
        on("POST /user/register", r -> state.register(r.form));
        on("POST /user/facebookLogin", r -> state.socialLogin("facebook", r.f("id"), r.f("email"), r.f("name"), r.form));
        on("POST /user/googleLogin", r -> state.socialLogin("google", r.f("google_user_id"), r.f("email"), r.f("display_name"), r.form));
        on("GET /api/check/email/*", r -> state.checkEmail(r.a(0)));
        on("GET /api/check/user_id/*", r -> state.secureToken(r.a(0)));
        on("GET /api/get/user/*", r -> state.userDetails(r.a(0)));
        on("POST /api/update/user", r -> state.updateUser(r.form));
        on("POST /api/update/user_image", r -> state.updateUserImage(r.f("user_id"), r.f("img")));
        on("POST /user/resetPassword", r -> state.resetPassword(r.f("ResetPassword[user_email]")));
        on("POST /user/mobileValidatePasswordReset", r -> state.checkResetCode(r.f("ValidatePasswordReset[user_email]"), r.f("ValidatePasswordReset[verification_code]"), null));
        on("POST /user/mobileCompletePasswordReset", r -> state.checkResetCode(r.f("CompletePasswordReset[user_email]"), r.f("CompletePasswordReset[verification_code]"), r.f("CompletePasswordReset[new_password]")));
        on("POST /user/updatePassword", r -> state.updatePassword(r.f("NewPassword[username]"), r.f("NewPassword[old_password]"), r.f("NewPassword[new_password]"), r.f("NewPassword[repeat_new_password]")));
        on("POST /user/verifyEmail", r -> state.verifyEmail(r.f("user_id"), r.f("user_email")));
        on("POST /user/completeVerifyEmail", r -> state.completeVerifyEmail(r.f("user_id"), r.f("verification_code")));
        on("POST /user/deleteAccount", r -> state.deleteAccount(r.f("DeleteAccount[user_email]")));
        on("POST /user/completeDeleteAccount", r -> state.completeDeleteAccount(r.f("CompleteDeleteAccount[user_email]"), r.f("CompleteDeleteAccount[verification_code]")));
        on("POST /api/create/user_feedback", r -> state.feedback(r.form));
        on("POST /contact/create/report/", r -> state.feedback(r.form));
        on("GET /api/get/supported_app_config", r -> state.seed.get("supported_app_config"));
        on("GET /api/get/page/*", r -> state.page(r.a(0)));
        on("GET /api/get/faq/*", r -> state.seed.get("faq"));
        on("GET /api/get/user_push_notification_groups/*", r -> state.pushGroups(r.a(0)));
        on("POST /api/update/user_push_notification_groups", r -> state.setPushGroup(r.f("user_id"), r.f("push_notification_group_id"), r.f("enabled")));
        // ratings, interests, reviews, comments
        on("GET /api/get/user_rating/*/0/1000/-1", r -> state.ratingSet(r.a(0)));
        on("POST /api/create/user_rating", r -> state.rate(r.f("user_id"), r.f("product_id"), r.f("rating")));
        on("POST /api/update/user_rating", r -> state.rate(r.f("user_id"), r.f("product_id"), r.f("rating")));
        on("POST /api/delete/user_rating", r -> state.rate(r.f("user_id"), r.f("product_id"), null));
        on("GET /api/get/user_interests/*", r -> state.interests(r.a(0)));
        on("GET /api/get/user_reviews/*/*/*", r -> state.userReviews(r.a(0), r.n(1), r.n(2)));
        on("GET /api/get/user_review_counts_by_category/*/-1", r -> state.reviewCounts(r.a(0)));
        on("GET /api/get/product_reviews/*/*/*", r -> state.productReviews(r.a(0), r.n(1), r.n(2)));
        on("GET /api/get/product_review/*/-1", r -> state.review(r.a(0)));
        on("POST /api/create/product_review", r -> state.writeReview(r.f("user_id"), r.f("product_id"), r.f("review_note")));
        on("POST /api/delete/product_review", r -> state.deleteReview(r.f("user_id"), r.f("review_id")));
        on("POST /api/create/product_review_like", r -> state.likeReview(r.f("user_id"), r.f("review_id"), r.f("like_status")));
        on("POST /api/delete/product_review_like", r -> state.likeReview(r.f("user_id"), r.f("review_id"), null));
        on("GET /api/get/user_review_like/*/*/*", r -> state.sentiments(r.a(0), true));
        on("GET /api/get/user_comment_like/*/*/*", r -> state.sentiments(r.a(0), false));
        on("GET /api/get/review_comment/*", r -> state.comments(r.a(0)));
        on("POST /api/create/review_comment", r -> state.writeComment(r.f("user_id"), r.f("review_id"), r.f("comment")));
        on("POST /api/delete/review_comment", r -> state.deleteComment(r.f("user_id"), r.f("user_comment_id")));
        on("POST /api/create/review_comment_like", r -> state.likeComment(r.f("user_id"), r.f("user_comment_id"), r.f("like_status")));
        on("POST /api/delete/review_comment_like", r -> state.likeComment(r.f("user_id"), r.f("user_comment_id"), null));
        // people
        on("GET /api/get/user_ratings_reviews/*/*/*/*", r -> state.activities(r.a(0), r.n(1), r.n(2), r.a(3)));
        on("GET /api/get/user_followers/*/*/*", r -> state.followList(r.a(0), true, r.n(1), r.n(2)));
        on("GET /api/get/user_following/*/*/*", r -> state.followList(r.a(0), false, r.n(1), r.n(2)));
        on("GET /api/get/user_followers_csv/*", r -> state.followSets(r.a(0)));
        on("GET /api/get/user_following_csv/*", r -> state.followSets(r.a(0)));
        on("POST /api/create/user_followed", r -> state.follow(r.f("user_id"), r.f("followed_user_id"), true));
        on("POST /api/delete/user_followed", r -> state.follow(r.f("user_id"), r.f("followed_user_id"), false));
        // groups
        on("GET /api/get/user_group_membership/*", r -> state.memberships(r.a(0)));
        on("POST /api/create/user_group", r -> state.createGroup(r.f("user_id"), r.f("is_couple"), r.f("group_name"), r.f("group_description"), r.f("root_categories")));
        on("POST /api/update/user_group", r -> state.updateGroup(r.f("user_id"), r.f("group_id"), r.f("group_name"), r.f("group_description"), r.f("group_image"), r.f("root_categories")));
        on("POST /api/delete/user_group_membership", r -> state.removeMember(r.f("user_id"), r.f("group_id"), r.f("target_user_id")));
        on("POST /api/update/user_group_membership", r -> state.setAdmin(r.f("user_id"), r.f("group_id"), r.f("target_user_id"), r.f("is_admin")));
        on("POST /api/update/user_per_group_push_notifications_status", r -> state.setGroupNotifications(r.f("user_id"), r.f("group_id"), r.f("enabled")));
        on("GET /api/get/group_recommendations/*,*,*,*/*/*", r -> state.groupRecommendations(r.a(0), r.a(1), r.a(2), r.a(3), r.n(4), r.n(5)));
        on("GET /api/get/group_recommendations_last_updated/*", r -> state.groupLastRecommendations(r.a(0)));
        on("GET /api/get/group_selection/*/*/*", r -> state.groupSelection(r.a(0), r.n(1), r.n(2)));
        on("POST /api/create/user_group_selected", r -> state.select(r.f("user_id"), r.f("group_id"), r.f("product_id"), true));
        on("POST /api/delete/user_group_selected", r -> state.select(r.f("user_id"), r.f("group_id"), r.f("product_id"), false));
        on("GET /api/get/user_group_invitation/*", r -> state.invitations(r.a(0)));
        on("POST /api/create/user_group_invitation", r -> state.invite(r.f("user_id"), r.f("group_id"), r.f("target_user_id")));
        on("POST /api/update/user_group_invitation", r -> state.answerInvitation(r.f("user_id"), r.f("invitation_id"), r.f("accepted")));
        on("POST /api/update/user_group_url_invitation", r -> state.redeemToken(r.f("user_id"), r.f("invitation_token")));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            Req req = new Req();
            String body = read(ex.getRequestBody());
            parseForm(body, req.form);
            parseForm(ex.getRequestURI().getRawQuery(), req.form);
            Object result;
            synchronized (this) {
                log.add(method + " " + path + (req.form.isEmpty() ? "" : " " + req.form));
                req.viewer = state.sessionUser(ex.getRequestHeaders().get("Cookie"));
                if (path.startsWith("/img/") || path.startsWith("/media/")) {
                    byte[] bytes = state.uploads.get(path);
                    boolean png = path.startsWith("/img/");
                    send(ex, 200, png ? "image/png" : "audio/wav", bytes != null ? bytes : png ? png(path) : wav());
                    return;
                }
                result = dispatch(method, path, req);
            }
            Reply reply = result instanceof Reply ? (Reply) result : new Reply(200, result);
            for (String cookie : reply.cookies) {
                ex.getResponseHeaders().add("Set-Cookie", cookie);
            }
            send(ex, reply.status, "application/json; charset=UTF-8", JSON.writeValueAsBytes(reply.body));
        } catch (BackEndState.NotFound | IllegalArgumentException e) {
            send(ex, e instanceof BackEndState.NotFound ? 404 : 400, "application/json; charset=UTF-8", JSON.writeValueAsBytes(BackEndState.m("error", e.getMessage())));
        } catch (Exception e) {
            send(ex, 500, "application/json; charset=UTF-8", JSON.writeValueAsBytes(BackEndState.m("error", String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private Object dispatch(String method, String path, Req req) throws Exception {
        for (Object[] route : routes) {
            Matcher matcher = ((Pattern) route[1]).matcher(path);
            if (route[0].equals(method) && matcher.matches()) {
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    req.args.add(URLDecoder.decode(matcher.group(i), "UTF-8"));
                }
                return ((Handler) route[2]).handle(req);
            }
        }
        return Reply.error(404, "No such call: " + method + " " + path);
    }

    private static void parseForm(String text, Map<String, String> form) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** A small solid square, its colour taken from the image's name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.75f);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Half a second of silence as 8 kHz 8-bit mono WAV, for track previews. */
    private static byte[] wav() {
        int samples = 4000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (b.hasRemaining()) {
            b.put((byte) 128);
        }
        return b.array();
    }
}
