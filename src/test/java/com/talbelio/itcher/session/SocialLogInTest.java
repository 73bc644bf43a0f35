/*
 * Exercises Facebook and Google log-in on the splash screen with the real SDKs, replacing only
 * their sign-in screens. For each, the test takes the intent the SDK started off the queue and
 * feeds a result back through receiveResult. Facebook results are built by reflection from the
 * SDK's own request, and FacebookGraph answers the SDK's follow-up "me" request. Google results
 * carry an account written into Play services' sign-in preferences. The stored login method is 0
 * after Facebook and 2 for Google, as the assertions show.
 */
package com.talbelio.itcher.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Status;
import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.BrowseActivity;
import com.talbelio.itcher.activities.InitActivity;
import com.talbelio.itcher.managers.UserManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Facebook and Google log-in from the splash screen, through the real SDKs: the sign-in screens
 * themselves belong to Facebook's app and Play services, so a test hands back their results.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLogInTest {

    @Before
    public void setUp() {
        AppDriver.backEnd().reset();
    }

    private Activity splash() {
        AppDriver.launch(InitActivity.class);
        return AppDriver.followStartedActivity();
    }

    /** Taps the Facebook button and hands the SDK's log-in screen result back to the splash screen. */
    private void facebookAnswers(Activity splash, int resultCode) {
        // getNextStartedActivity removes the intent from the queue, unlike a peek, so later next()
        // calls see only screens the app starts afterwards.
        Screens.tap(splash, R.id.fb_login_button);
        Intent facebookLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Confirms that the SDK opened its own log-in activity, the one whose result is handed
        // back below.
        assertEquals("com.facebook.FacebookActivity", facebookLogin.getComponent().getClassName());
        // A result with no data carries no SDK outcome: with CANCELED the app shows its cancel
        // message, with OK its log-in error, as the two tests below check.
        shadowOf(splash).receiveResult(facebookLogin, resultCode, null);
    }

    @Test
    public void aCancelledFacebookLogInShowsItsMessageAndTheButtons() {
        Activity splash = splash();
        facebookAnswers(splash, Activity.RESULT_CANCELED);
        Screens.awaitToast(splash.getString(R.string.warning_facebook_login_cancelled));
        assertTrue(Screens.shown(splash, R.id.fb_login_button));
    }

    @Test
    public void aFailedFacebookLogInShowsItsError() {
        Activity splash = splash();
        facebookAnswers(splash, Activity.RESULT_OK);
        Screens.awaitToast(splash.getString(R.string.error_facebook_login));
        assertTrue(Screens.shown(splash, R.id.fb_login_button));
    }

    /** Facebook's log-in screen hands back a token; the app asks Graph who it is and logs in with that. */
    @Test
    public void theFacebookLogInResultLogsInAndStartsTheSession() throws Exception {
        // Registers the token before launch, so the first Graph request already finds the person.
        FacebookGraph.knows("fb-token-7", new JSONObject().put("id", "fb-7").put("name", "Fred Bloggs")
                .put("email", "fred@example.com"));
        Activity splash = splash();
        Screens.tap(splash, R.id.fb_login_button);
        Intent facebookLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The result is built from the very intent the SDK started, so it carries the SDK's own
        // pending request.
        shadowOf(splash).receiveResult(facebookLogin, Activity.RESULT_OK, loggedIn(facebookLogin, "fb-token-7", "fb-7"));

        assertEquals(BrowseActivity.class, Screens.next().getClass());
        // 0 is the stored method after a Facebook log-in.
        assertEquals(0, Screens.preferences().getInt("login_method", -1));
        assertEquals("Fred Bloggs", UserManager.getInstance().getOwnUserDetails().getName());
        // The back end's log must carry the Facebook user id, showing the app logged in with the
        // id that came with the token.
        assertTrue(AppDriver.backEnd().requestLog().toString().contains("id=fb-7"));
    }

    /** The result the SDK's log-in screen returns on success: its request's result, holding the token. */
    private static Intent loggedIn(Intent facebookLogin, String token, String userId) throws Exception {
        // The request sits inside a bundle extra; its class is internal to the SDK, so it stays an
        // Object here.
        Object request = facebookLogin.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // Builds a token for the app's configured Facebook id, granting only the email permission.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), userId, Arrays.asList("email"),
                null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // createTokenResult isn't public, so it is looked up by name and opened with setAccessible
        // to build the result the SDK's log-in screen would return.
        Method createTokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        createTokenResult.setAccessible(true);
        // The result goes under the extra key the SDK's log-in screen uses, so the SDK unpacks it
        // as its own.
        return new Intent().putExtra("com.facebook.LoginFragment:Result",
                (Parcelable) createTokenResult.invoke(null, request, accessToken));
    }

    @Test
    public void withoutPlayServicesNoGoogleButtonIsOffered() {
        Activity splash = splash();
        // Robolectric provides no Play services, so the Google button is gone while Facebook stays
        // available.
        assertEquals(View.GONE, splash.findViewById(R.id.plus_login_button).getVisibility());
        assertTrue(Screens.shown(splash, R.id.fb_login_button));
    }

    /** Backing out of Google's sign-in screen brings the log-in buttons back. */
    @Test
    public void aCancelledGoogleSignInShowsTheLogInButtons() {
        // Method 2 makes the splash screen start Google sign-in at launch, as for a returning
        // Google user.
        Screens.preferences().edit().putInt("login_method", 2).commit();
        Activity splash = splash();
        // The sign-in intent is taken off the queue and answered with a cancel.
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(splash).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertTrue(Screens.shown(splash, R.id.fb_login_button));
    }

    /** A returning Google user whose account Play services no longer holds is sent to sign in. */
    @Test
    public void theGoogleSignInResultLogsInAndStartsTheSession() {
        Screens.preferences().edit().putInt("login_method", 2).commit();
        Activity splash = splash();
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(signIn);

        // The account as Play services keeps it once the user has picked it in its sign-in screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE).edit()
                .putString("defaultGoogleSignInAccount", "g-42")
                .putString("googleSignInAccount:g-42", "{\"id\":\"g-42\",\"email\":\"gina@example.com\","
                        + "\"displayName\":\"Gina Lee\",\"givenName\":\"Gina\",\"familyName\":\"Lee\","
                        + "\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"g-42\",\"grantedScopes\":[]}")
                .commit();
        // Storage reads back the account just written, giving a real account object for the result
        // under the extra keys Play services uses for its sign-in result.
        Intent result = new Intent().putExtra("googleSignInAccount", Storage.getInstance(splash).getSavedDefaultGoogleSignInAccount())
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Answers the pending sign-in with success.
        shadowOf(splash).receiveResult(signIn, Activity.RESULT_OK, result);

        assertEquals(BrowseActivity.class, Screens.next().getClass());
        // The method stays 2, so the next launch takes the Google path again.
        assertEquals(2, Screens.preferences().getInt("login_method", -1));
        assertEquals("Gina Lee", UserManager.getInstance().getOwnUserDetails().getName());
    }
}
