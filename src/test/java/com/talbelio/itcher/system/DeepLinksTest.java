/*
 * Drives the app from a VIEW intent on DeepLinkDispatchActivity to the screen the link resolves
 * to, for a logged-in user, a guest, and a returning user whose saved credentials log in from the
 * splash. Each test first resets the back end and forgets any user left by an earlier test. open()
 * empties the queue of started activities, launches the dispatcher, waits until it starts
 * something, and follows that start. Ids in the links are read from the back end through
 * BackEndHttp, so the expected screens match its data.
 */
package com.talbelio.itcher.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.fasterxml.jackson.databind.JsonNode;
import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.BrowseActivity;
import com.talbelio.itcher.activities.DeepLinkDispatchActivity;
import com.talbelio.itcher.activities.DeepLinkErrorActivity;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.activities.ProfileActivity;
import com.talbelio.itcher.activities.SharedRecommendationsActivity;
import com.talbelio.itcher.activities.SplashActivity;
import com.talbelio.itcher.activities.UserListActivity;
import com.talbelio.itcher.utils.DeepLinkResolver;
import com.talbelio.itcher.utils.EncryptedPreferences;
import com.talbelio.itcher.utils.ProductUtils;
import com.talbelio.itcher.utils.ReviewUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Links open their screens through DeepLinkDispatchActivity, logged in or not. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinksTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Resetting restores the back end's data, so ids and group memberships read below start
        // the same in every test.
        AppDriver.backEnd().reset();
        // Without this, a user logged in by an earlier test in the JVM would still count as logged
        // in, and the guest tests would go down the logged-in path.
        EarlierSession.forget();
    }

    /** Opens the link as the system does, and returns the screen the app goes to. */
    private Activity open(String link) {
        // getNextStartedActivity removes each start it returns, so this loop empties the queue and
        // the peek below can see only what the dispatcher starts.
        while (shadowOf(application).getNextStartedActivity() != null) {
            // drop what earlier screens started
        }
        AppDriver.launch(DeepLinkDispatchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link), application, DeepLinkDispatchActivity.class));
        // The dispatcher may resolve the link asynchronously, so following at once could find
        // nothing queued.
        AppDriver.await(() -> shadowOf(application).peekNextStartedActivity() != null);
        return AppDriver.followStartedActivity();
    }

    @Test
    public void productShareLinkOpensTheProduct() {
        AppDriver.startLoggedIn("tester@example.com", "secret123");
        // Shortening the share URL the way the app does means the test opens the same link a
        // receiver of the share would get.
        String link = DeepLinkResolver.shortenLink(ProductUtils.buildProductShareUrl("1", "5001", "The Quiet Harbor"));

        Activity screen = open(link);

        assertEquals(ProductDetailsActivity.class, screen.getClass());
        assertEquals("5001", ((ProductDetailsActivity) screen).getProductId());
    }

    @Test
    public void reviewShareLinkOpensTheReview() {
        AppDriver.startLoggedIn("tester@example.com", "secret123");
        // Takes the first review the back end returns for product 5001, so the link names a review
        // that exists.
        String reviewId = BackEndHttp.get("/api/get/product_reviews/5001/0/10").get(0).get("review_id").asText();
        String shared = ReviewUtils.createShareIntent("5001", "The Quiet Harbor", reviewId, "1", application).getStringExtra(Intent.EXTRA_TEXT);

        // The share text ends with the link on its own line, so everything after the last newline
        // is the URL; with no newline, lastIndexOf gives -1 and substring(0) keeps the whole text.
        Activity screen = open(shared.substring(shared.lastIndexOf('\n') + 1));

        assertEquals(ProductDetailsActivity.class, screen.getClass());
        // A review link opens the product screen first and adds the comment fragment afterwards,
        // so the test waits for that tag instead of checking it at once.
        AppDriver.await(() -> ((ProductDetailsActivity) screen).getSupportFragmentManager().findFragmentByTag("CommentActivity") != null);
    }

    @Test
    public void profileLinkOpensTheProfile() {
        AppDriver.startLoggedIn("tester@example.com", "secret123");

        Activity screen = open("https://app.example/profile/101/");

        assertEquals(ProfileActivity.class, screen.getClass());
        assertEquals("101", ((ProfileActivity) screen).getProfileUserId());
    }

    @Test
    public void listLinkOpensTheList() {
        AppDriver.startLoggedIn("tester@example.com", "secret123");
        String listId = null;
        // Picks the list of user 101 by its name; if several lists share the name, the last one
        // found wins.
        for (JsonNode list : BackEndHttp.get("/api/get/user_product_list_by_user/101/-1")) {
            if (list.get("user_product_list_type_name").asText().equals("Rainy day picks")) {
                listId = list.get("user_product_list_id").asText();
            }
        }

        Activity screen = open("https://shop.example/profile/101/list/" + listId + "/");

        assertEquals(UserListActivity.class, screen.getClass());
        assertTrue(AppDriver.visibleTexts(screen.getWindow().getDecorView()).contains("Rainy day picks"));
    }

    @Test
    public void invitationLinkJoinsTheGroup() {
        AppDriver.startLoggedIn("tester@example.com", "secret123");
        // Uses the invitation URL of user 101's first active group.
        String link = BackEndHttp.get("/api/get/user_group_membership/101").get("active_groups").get(0).get("invitation_link_url").asText();

        Activity screen = open(link);

        assertEquals(SharedRecommendationsActivity.class, screen.getClass());
        // The join happens through the back end after the screen opens, so the test waits until
        // user 104, the one logged in here, has one active group.
        AppDriver.await(() -> BackEndHttp.get("/api/get/user_group_membership/104").get("active_groups").size() == 1);
    }

    @Test
    public void categoryLinkBrowsesTheCategory() {
        AppDriver.startLoggedIn("tester@example.com", "secret123");

        Activity screen = open("https://www.catalog.example/movies/");

        assertEquals(BrowseActivity.class, screen.getClass());
        // The category path reaches BrowseActivity as the categoryId extra, here "1".
        assertEquals("1", screen.getIntent().getStringExtra("categoryId"));
    }

    @Test
    public void unknownLinkShowsTheErrorScreen() {
        AppDriver.startLoggedIn("tester@example.com", "secret123");

        Activity screen = open("https://app.example/nowhere/to/go/");

        assertEquals(DeepLinkErrorActivity.class, screen.getClass());
        assertTrue(AppDriver.visibleTexts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.deep_linking_generic_error)));
        Button exit = (Button) screen.findViewById(R.id.exit_button);
        // For a logged-in user the exit button offers the recommendations, and clicking it must
        // start BrowseActivity.
        assertEquals(screen.getString(R.string.action_go_to_my_recommendations), exit.getText().toString());
        exit.performClick();
        assertEquals(BrowseActivity.class, AppDriver.followStartedActivity().getClass());
    }

    @Test
    public void missingProductSendsAGuestToTheErrorScreenAndOnToSignIn() {
        // No one is logged in, so the same error screen offers sign-in instead and its exit leads
        // to the splash.
        Activity screen = open("https://www.catalog.example/movies/9999999/");

        assertEquals(DeepLinkErrorActivity.class, screen.getClass());
        assertTrue(AppDriver.visibleTexts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.deep_linking_generic_error)));
        Button exit = (Button) screen.findViewById(R.id.exit_button);
        assertEquals(screen.getString(R.string.action_join_sign_in), exit.getText().toString());
        exit.performClick();
        Activity splash = AppDriver.followStartedActivity();
        assertEquals(SplashActivity.class, splash.getClass());
        // after log-in no link is opened, so the splash asks only for it
        assertTrue(AppDriver.visibleTexts(splash.getWindow().getDecorView()).contains("Log in or sign up to go on."));
        // nor can a link of another scheme be opened
        assertEquals(DeepLinkErrorActivity.class, open("ftp://www.catalog.example/movies/5001/").getClass());
    }

    @Test
    public void linkWaitsForTheLogInOfAReturningUser() {
        // Stores a login method and credentials in the encrypted preferences, so the app finds a
        // saved log-in at start-up as it would for a returning user.
        new EncryptedPreferences(application, application.getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE)).edit()
                .putInt("login_method", 3).putString("username", "tester@example.com").putString("password", "secret123").commit();

        // With a saved log-in the link first lands on the splash, and the profile start is queued
        // only after the log-in finishes, hence the second wait.
        Activity splash = open("https://app.example/profile/101/");
        assertEquals(SplashActivity.class, splash.getClass());

        AppDriver.await(() -> shadowOf(application).peekNextStartedActivity() != null);
        Activity screen = AppDriver.followStartedActivity();
        assertEquals(ProfileActivity.class, screen.getClass());
        assertEquals("101", ((ProfileActivity) screen).getProfileUserId());
    }

    @Test
    public void guestFollowsTheLinkAtOnce() {
        // A guest is not held at the splash: the product screen opens directly from the
        // dispatcher.
        Activity screen = open("https://www.catalog.example/movies/5001/");

        assertEquals(ProductDetailsActivity.class, screen.getClass());
        assertEquals("5001", ((ProductDetailsActivity) screen).getProductId());
    }
}
