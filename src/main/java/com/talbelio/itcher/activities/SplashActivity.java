/*
 * Runs the app's landing screen: it tries to log in again on its own with the last stored login
 * method (Facebook, e-mail or Google Sign-In), and otherwise shows login buttons over a slowly
 * auto-scrolling wall of background images. onCreate sets up the Facebook and Google clients,
 * checks the install referrer for a deep link until one lookup succeeds, and calls autoLogin. A
 * login path ends in saveUserId, which hands the user id to NavigationManager, or in
 * updateLoginViews(true), which brings the buttons back and erases the stored credentials. The
 * isLoading field and the static deepLinkPending and pendingErrorId flags, read in onResume,
 * decide what the screen shows. The activity is itself the Runnable that scrolls the images.
 */
package com.talbelio.itcher.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.talbelio.itcher.R;
import com.talbelio.itcher.adapters.SplashAdapter;
import com.talbelio.itcher.config.AppConstants;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.network.ApiClients;
import com.talbelio.itcher.utils.DeepLinkResolver;
import com.talbelio.itcher.utils.EncryptedPreferences;
import com.talbelio.itcher.utils.NetworkUtils;
import com.talbelio.itcher.network.notifications.RegistrationIntentService;
import com.talbelio.itcher.network.queries.GoogleSignInPayload;
import com.talbelio.itcher.network.responses.AuthResult;
import com.talbelio.itcher.network.responses.LoginResponse;
import com.talbelio.itcher.views.SplashBackgroundRecyclerView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends AppCompatActivity implements Runnable {
    /**
     * Thirty-five drawable ids handed as they are to SplashAdapter in populateBackgroundImages;
     * the list is public and static, so any other code reading it sees the same list.
     */
    public static final List<Integer> backgroundImageIds = Arrays.asList(
            R.drawable.splash_background_01,
            R.drawable.splash_background_02,
            R.drawable.splash_background_03,
            R.drawable.splash_background_04,
            R.drawable.splash_background_05,
            R.drawable.splash_background_06,
            R.drawable.splash_background_07,
            R.drawable.splash_background_08,
            R.drawable.splash_background_09,
            R.drawable.splash_background_10,
            R.drawable.splash_background_11,
            R.drawable.splash_background_12,
            R.drawable.splash_background_13,
            R.drawable.splash_background_14,
            R.drawable.splash_background_15,
            R.drawable.splash_background_16,
            R.drawable.splash_background_17,
            R.drawable.splash_background_18,
            R.drawable.splash_background_19,
            R.drawable.splash_background_20,
            R.drawable.splash_background_21,
            R.drawable.splash_background_22,
            R.drawable.splash_background_23,
            R.drawable.splash_background_24,
            R.drawable.splash_background_25,
            R.drawable.splash_background_26,
            R.drawable.splash_background_27,
            R.drawable.splash_background_28,
            R.drawable.splash_background_29,
            R.drawable.splash_background_30,
            R.drawable.splash_background_31,
            R.drawable.splash_background_32,
            R.drawable.splash_background_33,
            R.drawable.splash_background_34,
            R.drawable.splash_background_35);

    private Button facebookLoginButton;
    private Button googleLoginButton;
    private SplashBackgroundRecyclerView productImagesView;
    /**
     * Receives Facebook login results through onActivityResult and passes them to the callback
     * registered in setupFacebookLogin.
     */
    private CallbackManager callbackManager;
    /**
     * Token used by loginWithFacebookToken and checked by autoLogin; seeded from the SDK's current
     * token, replaced by the tracker or by a fresh login, and nulled in onDestroy.
     */
    private AccessToken accessToken;
    private AccessTokenTracker accessTokenTracker;
    private GoogleSignInAccount googleAccount;
    private GoogleSignInClient googleSignInClient;

    private boolean googleSignedIn = false;
    /**
     * Guard that stops startGoogleSignIn from opening a second sign-in screen; backend success or
     * failure, an ApiException and a non-OK activity result each set it back to false.
     */
    private boolean googleSignInStarted = false;
    /**
     * True while a login attempt runs and the loading panel shows; updateLoginViews flips it, and
     * the checks before each updateLoginViews(true) call use it so the buttons come back, and
     * credentials are cleared, only when the loading panel is up.
     */
    private boolean isLoading = false;
    /**
     * Rebuilt on demand where it is needed, because onDestroy sets it to null while network
     * callbacks may still arrive.
     */
    private EncryptedPreferences preferences;

    /**
     * Static, so an error set through setPendingErrorId outlives this activity instance and is
     * shown by whichever SplashActivity resumes next.
     */
    static private Integer pendingErrorId = null;
    /**
     * Static flag set through setDeepLinkPending; while true, onResume keeps the login buttons
     * hidden and shows the deep-link section instead.
     */
    static private boolean deepLinkPending = false;

    /**
     * Shows the login buttons (true) or the loading panel (false).
     */
    private void updateLoginViews(boolean isLoading) {
        // The parameter means "show buttons" despite its name: true gives VISIBLE here and hides
        // the loading panel below; for example updateLoginViews(true) shows the buttons, clears
        // stored credentials and sets the field isLoading to false.
        int buttonsVisibility = (isLoading ? View.VISIBLE : View.INVISIBLE);

        // The buttons are looked up and wired only when the field is null; later calls only change
        // their visibility.
        if (facebookLoginButton == null) {
            facebookLoginButton = (Button) findViewById(R.id.fb_login_button);
            facebookLoginButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    LoginManager.getInstance().logInWithReadPermissions(SplashActivity.this, AppConstants.readPermissions);
                }
            });
        }

        // Checked on every call, so the Play Services update toast can appear each time the views
        // are refreshed.
        final boolean playServicesAvailable = isPlayServicesAvailable();

        if (googleLoginButton == null) {
            googleLoginButton = (Button) findViewById(R.id.plus_login_button);
            // Without Play Services the Google button gets no listener, and below it stays GONE.
            if (playServicesAvailable)
                googleLoginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startGoogleSignIn();
                    }
                });
        }

        findViewById(R.id.loading_panel).setVisibility(isLoading ? View.GONE : View.VISIBLE);
        findViewById(R.id.itcher_landing_logo).setVisibility(buttonsVisibility);
        findViewById(R.id.itcher_landing_title).setVisibility(buttonsVisibility);

        facebookLoginButton.setVisibility(buttonsVisibility);
        // Shown only when buttons are requested and Play Services answered SUCCESS; otherwise GONE
        // rather than INVISIBLE, so it takes no layout space.
        googleLoginButton
                .setVisibility(isLoading && playServicesAvailable ? View.VISIBLE : View.GONE);
        findViewById(R.id.email_login_button).setVisibility(buttonsVisibility);
        findViewById(R.id.splash_text_options).setVisibility(buttonsVisibility);

        // Must exist before clearSavedCredentials below, which uses it without a null check;
        // onDestroy may have nulled it.
        if (preferences == null)
            preferences = new EncryptedPreferences(this.getApplicationContext(),
                    this.getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE));

        // Showing the buttons means no login is running, so the field goes false; showing the
        // loading panel sets it true. With the credentials gone, the next onCreate finds no
        // login_method and autoLogin falls to its default case.
        if (isLoading == true) {
            // Remove all login credentials from the shared preferences
            clearSavedCredentials();
            this.isLoading = false;
        } else {
            this.isLoading = true;
        }
    }


    /**
     * Sets an error notification to be shown on the next onResume().
     */
    public static void setPendingErrorId(int errorId) {
        pendingErrorId = errorId;
    }

    /**
     * Shows the pending error, if any, and clears it.
     */
    private void showPendingError() {
        if (pendingErrorId != null) {
            showToastResource(pendingErrorId, Toast.LENGTH_LONG);
            pendingErrorId = null;
        }
    }

    /**
     * Authenticates with the backend using the Facebook access token.
     */
    private void loginWithFacebookToken() {
        // Shows the loading panel first, which sets isLoading to true, so the failure branches
        // below restore the buttons.
        updateLoginViews(false);

        if (accessToken == null) {
            if (this.isLoading == true)
                updateLoginViews(true);

            showToastResource(R.string.error_invalid_fb_token, Toast.LENGTH_LONG);
        } else {
            GraphRequest request = GraphRequest
                    .newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {

                        public void onCompleted(JSONObject graphResponse, GraphResponse response) {
                            String fbUserId = null;
                            String fbUserName = null;
                            String fbUserEmail = null;
                            String fbUserGender = null;
                            JSONObject fbUserAgeRange = null;

                            // A null object also leaves fbUserId null, so the id and name check
                            // further down shows its own error toast as well; by then isLoading is
                            // already false, so the views are not reset twice.
                            if (graphResponse == null) {
                                Log.d("SplashActivity",
                                        "GraphRequest.GraphJSONObjectCallback(): got NULL JSONObject");
                                showToastResource(R.string.error_facebook_login, Toast.LENGTH_LONG);

                                if (isLoading == true)
                                    updateLoginViews(true);
                            } else {
                                // Keys are read in the order id, name, email, gender, age_range,
                                // and the first missing one throws while keeping what was read
                                // before it: if "email" is missing, id and name are set but email,
                                // gender and age range stay null, and the login still goes ahead.
                                try {
                                    fbUserId = graphResponse.getString("id");
                                    fbUserName = graphResponse.getString("name");
                                    fbUserEmail = graphResponse.getString("email");
                                    // the gender is only kept when the age range is present too
                                    String gender = graphResponse.getString("gender");
                                    fbUserAgeRange = graphResponse.getJSONObject("age_range");
                                    fbUserGender = gender;
                                } catch (JSONException e) {
                                    Log.d("itcher", e.getMessage());
                                }
                            }

                            // Only id and name are required; email, gender and age range are
                            // passed to the backend as null when absent.
                            if (fbUserId != null && fbUserName != null) {
                                ApiClients.getMainApi()
                                        .postFbAuth(fbUserId, fbUserName, fbUserEmail, fbUserGender,
                                                fbUserAgeRange, "1", new Callback<AuthResult>() {
                                                    @Override
                                                    public void success(AuthResult authResult,
                                                                        Response response) {
                                                        // Storing login_method 0 on success lets autoLogin
                                                        // in the next onCreate retry with the cached
                                                        // Facebook token.
                                                        if (authResult.isSuccess()) {
                                                            String result = authResult.getOkResponse();
                                                            saveUserId(result);
                                                            // Skipped when onDestroy has already cleared the
                                                            // field, in which case no login method is
                                                            // remembered.
                                                            if (preferences != null) {
                                                                EncryptedPreferences.EncryptedEditor editor = preferences.edit();
                                                                // 0: Facebook login
                                                                editor.putInt("login_method", 0);
                                                                editor.commit();
                                                            }
                                                        } else {
                                                            // Restoring the buttons also erases the stored login
                                                            // method, so a rejected auto-login is not retried on
                                                            // the next start.
                                                            if (isLoading == true)
                                                                updateLoginViews(true);
                                                            showToast(String.format(getString(R.string.error_generic_with_trailing_explanation), authResult.getError()), Toast.LENGTH_LONG);
                                                        }
                                                    }

                                                    @Override
                                                    public void failure(RetrofitError error) {
                                                        if (isLoading == true)
                                                            updateLoginViews(true);
                                                        showToast(String.format(getString(R.string.error_generic_with_trailing_explanation), error.toString()), Toast.LENGTH_LONG);
                                                    }
                                                });
                            } else {
                                if (isLoading == true)
                                    updateLoginViews(true);

                                showToastResource(R.string.error_facebook_login, Toast.LENGTH_LONG);
                            }
                        }

                    });
            // The fields parameter lists id, name and email; the callback also reads gender and
            // age_range and keeps them only when the response carries them.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email");
            request.setParameters(parameters);
            // Runs asynchronously; the callback above performs the backend login when the Graph
            // response arrives.
            request.executeAsync();
        }
    }


    private void clearSavedCredentials() {
        // Relies on preferences being non-null; updateLoginViews creates it just before calling
        // here. Removing login_method stops autoLogin on the next start, and username and password
        // are the e-mail credentials autoLogin reads in case 3.
        EncryptedPreferences.EncryptedEditor editor = preferences.edit();
        editor.remove("login_method");
        editor.commit();

        editor = preferences.edit();
        editor.remove("username");
        editor.commit();

        editor = preferences.edit();
        editor.remove("password");
        editor.commit();
    }


    /**
     * Sends the Google account, as the map built by GoogleSignInPayload, to the backend; success
     * stores the user id in UserManager and preferences and navigates on, while failure re-enables
     * sign-in and restores the buttons.
     */
    private void loginWithGoogleAccount() {
        if (googleAccount != null) {
            GoogleSignInPayload signInQuery = new GoogleSignInPayload(googleAccount);

            ApiClients.getMainApi().postGoogleSignInAuth(
                    signInQuery.getMap(),
                    new Callback<AuthResult>() {
                        @Override
                        public void success(AuthResult authResult, Response response) {
                            if (authResult.isSuccess()) {
                                String result = authResult.getOkResponse();
                                UserManager.setOwnUserId(result);
                                // googleSignInStarted is cleared whenever the attempt ends. While
                                // it stays true, startGoogleSignIn does nothing.
                                googleSignedIn = true;
                                googleSignInStarted = false;
                                // onDestroy may have cleared the field; the login method is still stored.
                                if (preferences == null)
                                    preferences = new EncryptedPreferences(getApplicationContext(),
                                            getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE));
                                EncryptedPreferences.EncryptedEditor editor = preferences.edit();
                                // 2: Google Sign-In login
                                editor.putInt("login_method", 2);
                                editor.commit();
                                saveUserId(result);
                            } else {
                                googleSignInStarted = false;
                                if (isLoading == true)
                                    updateLoginViews(true);
                                showToast(String.format(getString(R.string.error_generic_with_trailing_explanation), authResult.getError()), Toast.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            googleSignInStarted = false;
                            if (isLoading == true)
                                updateLoginViews(true);
                            showToast(String.format(getString(R.string.error_generic_with_trailing_explanation), error.toString()), Toast.LENGTH_LONG);
                        }
                    }
            );

        } else {
            // With no account there is nothing to send: the error is shown and the buttons come
            // back without checking isLoading.
            showToastResource(R.string.error_plus_user_login, Toast.LENGTH_LONG);
            updateLoginViews(true);
        }
    }

    /**
     * Builds the callback manager that onActivityResult feeds, a tracker that keeps accessToken
     * current, and the LoginManager callback that turns a Facebook login into a backend login.
     */
    private void setupFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                       AccessToken currentAccessToken) {
                // When oldAccessToken is null, equals(null) is false and the negation
                // short-circuits the OR, so isExpired is reached only when both tokens are equal
                // and therefore non-null.
                if (currentAccessToken != null && (!currentAccessToken.equals(oldAccessToken) ||
                        oldAccessToken.isExpired())) {
                    // a new access token is available
                    accessToken = currentAccessToken;
                }
            }
        };
        // Seeds the token from the SDK's stored session, so autoLogin case 0 can log in without
        // opening the Facebook login dialog.
        accessToken = AccessToken.getCurrentAccessToken();

        LoginManager.getInstance()
                .registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        accessToken = loginResult.getAccessToken();
                        loginWithFacebookToken();
                    }

                    @Override
                    public void onCancel() {
                        if (isLoading == true)
                            updateLoginViews(true);

                        showToastResource(R.string.warning_facebook_login_cancelled, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (isLoading == true)
                            updateLoginViews(true);

                        if (exception instanceof com.facebook.FacebookAuthorizationException) {
                            // Logging out clears the SDK's current login after an authorization
                            // failure before the specific error is shown.
                            LoginManager.getInstance().logOut();
                            showToastResource(R.string.error_facebook_auth, Toast.LENGTH_LONG);
                        } else {
                            showToastResource(R.string.error_facebook_login, Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    private void populateBackgroundImages() {
        // The adapter is set only when none exists or it has no items, so a later resume keeps the
        // current list and its scroll position.
        if (productImagesView != null &&
                (productImagesView.getAdapter() == null ||
                        productImagesView.getAdapter().getItemCount() < 1)) {
            SplashAdapter adapter = new SplashAdapter(backgroundImageIds);
            productImagesView.setAdapter(adapter);
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; for SERVICE_VERSION_UPDATE_REQUIRED it also
     * asks NavigationManager for a short toast, and if that throws IllegalStateException the
     * notice is only logged.
     */
    private boolean isPlayServicesAvailable() {
        boolean playServicesAvailable = (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS);

        if (playServicesAvailable == false &&
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
            try {
                NavigationManager.getInstance()
                        .showShortToastById(R.string.info_play_services_update_required);
            } catch (IllegalStateException e) {
                Log.d("SplashActivity", "Cannot notify the user Play Services should be updated");
            }

        return (playServicesAvailable);
    }

    /**
     * Request code 0 is the one onActivityResult matches for Google; updateLoginViews(false) shows
     * the loading panel before the sign-in screen opens.
     */
    private void startGoogleSignIn() {
        if (googleSignInStarted == false) {
            updateLoginViews(false);
            googleSignInStarted = true;
            Intent signInIntent = googleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, 0);
        }
    }

    // START onCreate
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both initialisations come before setupFacebookLogin, which reads the SDK's current
        // token, and before any NavigationManager.getInstance() call.
        FacebookSdk.sdkInitialize(getApplicationContext());
        NavigationManager.initialize(this);

        GoogleSignInOptions signInOptions = getGoogleSignInOptions();
        googleSignInClient = GoogleSignIn.getClient(this, signInOptions);

        setupFacebookLogin();

        preferences = new EncryptedPreferences(this.getApplicationContext(),
                this.getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE));
        // Integer.MIN_VALUE stands for "no stored method" and reaches the default case of
        // autoLogin.
        int lastLoginMethod = preferences
                .getInt("login_method", Integer.MIN_VALUE);

        // Process install referrer data to handle deep links.
        boolean referrerResolved = preferences
                .getBoolean("install_referrer_check", false);

        // The flag is written only on an OK response after the details are read, so a
        // RemoteException, SERVICE_UNAVAILABLE or FEATURE_NOT_SUPPORTED leaves it false and the
        // lookup runs again on the next launch.
        if (referrerResolved == false) {
            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerResponse.OK:
                            try {
                                final ReferrerDetails response = referrerClient.getInstallReferrer();
                                final String referrer = response.getInstallReferrer();

                                Log.d("SplashActivity", "Got referrer " + referrer + ", clicked at " + response.getReferrerClickTimestampSeconds() + ", app installed at " + response.getInstallBeginTimestampSeconds());

                                // A null result means no deep link was resolved; the flag below is
                                // still written, so this referrer is not read again.
                                final String deepLink = DeepLinkResolver.resolveReferrer(referrer);
                                // The referrer is read once: later starts skip the lookup.
                                new EncryptedPreferences(getApplicationContext(), getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE)).edit()
                                        .putBoolean("install_referrer_check", true).commit();
                                // The resolved string is parsed into the Uri data of the
                                // DeepLinkDispatchActivity intent.
                                if (deepLink != null) {
                                    Intent intent = new Intent(SplashActivity.this,
                                            DeepLinkDispatchActivity.class);
                                    intent.setData(Uri.parse(deepLink));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            } catch (RemoteException e) {
                                Log.d("SplashActivity",
                                        "Failed to get referrer details: " + e.getMessage());
                            } finally {
                                // Ends the connection whether reading the details succeeded or
                                // threw.
                                referrerClient.endConnection();
                            }

                            break;

                        case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            Log.d("SplashActivity", "Unavailable install referrer service");
                            break;

                        case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            Log.d("SplashActivity", "Unsupported install referrer feature");
                            break;
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {}
            });
        }

        // The layout must be set before autoLogin, whose login paths call updateLoginViews and
        // therefore findViewById.
        setContentView(R.layout.activity_splash);
        productImagesView = findViewById(R.id.splash_product_images);

        // Login paths call updateLoginViews(false), which sets isLoading true, and the returned
        // value then overwrites it, so a method without stored data leaves isLoading false and
        // onResume shows the buttons.
        this.isLoading = autoLogin(lastLoginMethod);
    }

    /**
     * Default sign-in plus email and profile requests; the returned account is what
     * GoogleSignInPayload turns into the backend request.
     */
    private GoogleSignInOptions getGoogleSignInOptions() {
        GoogleSignInOptions.Builder googleSignInBuilder =
                new GoogleSignInOptions.Builder
                        (GoogleSignInOptions.DEFAULT_SIGN_IN);

        googleSignInBuilder.requestEmail();
        googleSignInBuilder.requestProfile();
        return googleSignInBuilder.build();
    }

    /**
     * Stops the token tracker and drops view, token, client and preference references; callbacks
     * arriving later find preferences and the buttons null, and updateLoginViews and
     * loginWithGoogleAccount recreate them when needed.
     */
    public void onDestroy() {
        super.onDestroy();

        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
            accessTokenTracker = null;
        }
        facebookLoginButton = null;
        productImagesView = null;
        accessToken = null;
        googleLoginButton = null;
        googleSignInClient = null;
        preferences = null;
    }

    protected void onPause() {
        // Removes any pending auto-scroll step, since this activity is the posted Runnable;
        // onResume posts it again.
        if (productImagesView != null) productImagesView.removeCallbacks(this);
        super.onPause();
    }
    // END onPause

    // START onResume
    protected void onResume() {
        // With no network, isLoading is forced false, so the call below shows the buttons unless a
        // deep link is pending or navigation is under way.
        if (NetworkUtils.isNetworkAvailable(this.getApplicationContext()) == false) {
            this.isLoading = false;
            showToastResource(R.string.error_check_connection, Toast.LENGTH_SHORT);
        }

        // True, meaning show buttons, only when no deep link is pending, no login runs and
        // NavigationManager is absent or not navigating; any other case shows the loading panel
        // and sets isLoading true. updateDeepLinkSection, called next, then overrides the panel,
        // option text, title and logo while a link is pending.
        updateLoginViews(deepLinkPending == false && this.isLoading == false &&
                (NavigationManager.getInstance() == null ||
                        NavigationManager.getInstance().isNavigating() == false));

        // the deep link check must take place after we update the other login views.
        updateDeepLinkSection(deepLinkPending);

        populateBackgroundImages();
        super.onResume();

        // The fade-in runs only while the view is not yet visible, and the auto-scroll is posted
        // from this fade-in; a later resume posts it again, as onPause removed it.
        if (productImagesView.getVisibility() != View.VISIBLE) {
            productImagesView.setVisibility(View.VISIBLE);
            // Starts from the current alpha, clamped at 0, and fades to 1 over 1000 ms; the first
            // scroll step is posted 900 ms after the animation starts.
            AlphaAnimation fadeIn =
                    new AlphaAnimation(
                            Math.max(productImagesView.getAlpha(), 0),
                            1
                    );
            fadeIn.setDuration(1000);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (productImagesView != null)
                        productImagesView.postDelayed(SplashActivity.this, 900);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            productImagesView.startAnimation(fadeIn);
        } else {
            // Already visible: only repost the scroll step that onPause removed.
            productImagesView.postDelayed(this, 900);
        }

        // Runs last, so a pending error toast appears once the views are set.
        showPendingError();
    }
    // END onResume


    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        // Every result goes to Facebook's callbackManager first; request code 0 is the Google
        // sign-in started in startGoogleSignIn.
        super.onActivityResult(requestCode, resultCode, data);

        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 0 && resultCode == RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                googleAccount = account;
                loginWithGoogleAccount();
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                Log.d("SplashActivity", "signInResult:failed code=" + e.getStatusCode());
                // The sign-in failed with an ApiException: show the error, allow a new attempt and
                // restore the buttons if the loading panel is up.
                NavigationManager.getInstance().showShortToastById(R.string.error_plus_user_login);
                googleSignInStarted = false;
                if (this.isLoading == true)
                    updateLoginViews(true);
            }
        } else if (requestCode == 0) {
            // Any other result for code 0, such as a cancelled sign-in, re-enables sign-in and
            // restores the buttons without a toast.
            googleSignInStarted = false;
            if (this.isLoading == true)
                updateLoginViews(true);
        }
    }

    /**
     * The View parameter gives this method and logIn the public void name(View) form Android
     * requires for handlers named in a layout's onClick attribute.
     */
    public void signUp(View v) {
        Intent callRegistration = new Intent(this, RegistrationActivity.class);
        startActivity(callRegistration);
    }

    public void logIn(View view) {
        Intent startLoginActivity = new Intent(this, LoginActivity.class);
        startActivity(startLoginActivity);
    }


    /**
     * One auto-scroll step: scrolls down by the splash_backgroud_auto_scroll_step dimension and
     * reposts itself every 10 ms until the list cannot scroll further down, where the chain stops.
     */
    public void run() {
        if (productImagesView != null) {
            int autoScrollStep = getResources().getDimensionPixelSize(R.dimen.splash_backgroud_auto_scroll_step);
            productImagesView.scrollBy(0,  autoScrollStep);

            if (productImagesView.canScrollVertically(1))
                productImagesView.postDelayed(this, 10);
        }
    }

    /**
     * When shown, hides the loading panel and option text and forces title and logo visible over
     * whatever updateLoginViews set; the confirm button clears the static flag, hides the section
     * and shows the login buttons. Passing false only hides the section.
     */
    private void updateDeepLinkSection(boolean isVisible) {
        if (isVisible == true) {
            findViewById(R.id.loading_panel).setVisibility(View.GONE);
            findViewById(R.id.splash_text_options).setVisibility(View.GONE);
            findViewById(R.id.itcher_landing_title).setVisibility(View.VISIBLE);
            findViewById(R.id.itcher_landing_logo).setVisibility(View.VISIBLE);

            findViewById(R.id.deep_linking_confirm_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setDeepLinkPending(false);
                            updateDeepLinkSection(false);
                            updateLoginViews(true);
                        }
                    });
        }
        findViewById(R.id.deep_linking_section).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Static, so other code can request the deep-link section before this activity resumes.
     */
    public static void setDeepLinkPending(boolean state) {
        deepLinkPending = state;
    }

    private void loginWithEmail(final String email, final String password) {
        // Replays a stored e-mail login; the user id is read from the user_id cookie ApiClients
        // keeps, and a successful response without that cookie counts as a failure.
        ApiClients.getPublicApi().postLogin("login-form", email, password, "1",
                new Callback<LoginResponse>() {
                    @Override
                    public void success(LoginResponse loginResponse, Response response) {
                        if (loginResponse.isSuccess()) {
                            String userId = ApiClients.getCookieValue("user_id");
                            if (userId != null)
                                saveUserId(userId);
                            else
                            {
                                Log.d("SplashActivity", "Email auto-login failed - no cookie");
                                // Every failure goes through showErrorAndReset, which restores the
                                // buttons and so erases the stored username and password; the same
                                // credentials are not retried on the next start.
                                showErrorAndReset(R.string.error_email_auto_login);
                            }
                        }
                        else
                        {
                            Log.d("SplashActivity", "Email auto-login failed - wrong password?");
                            showErrorAndReset(R.string.error_email_auto_login);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("SplashActivity", "Email auto-login failed - server-side error");
                        showErrorAndReset(R.string.error_email_auto_login);
                    }
                });

    }


    private void showToastResource(int messageId, int duration) {
        showToast(getString(messageId), duration);
    }


    /**
     * @return true if an auto-login attempt was started with the last used login method,
     * false otherwise.
     */
    private boolean autoLogin(int lastLoginMethod) {
        // Each case returns false before trying when its stored data is missing: case 0 needs the
        // cached token, case 3 both stored username and password. Case 2 uses the last signed-in
        // Google account if there is one and otherwise opens the sign-in screen. Any other value,
        // including the Integer.MIN_VALUE default, returns false.
        switch (lastLoginMethod) {
            case 0: // Facebook
                if (accessToken == null)
                    return false;

                loginWithFacebookToken();
                break;
            case 3: // e-mail
                final String email = preferences.getString("username", null);
                final String password = preferences.getString("password", null);
                if (email == null || password == null)
                    return false;

                loginWithEmail(email, password);
                break;
            case 2: // Google Sign-In
                googleAccount = GoogleSignIn.getLastSignedInAccount(this);
                if (googleAccount != null)
                    loginWithGoogleAccount();
                else
                    startGoogleSignIn();
                if (googleSignInClient == null)
                    return false;
                break;
            default:
                return false;
        }

        return true;
    }

    private void showToast(String message, int duration) {
        // Centres the text and sets the toast_text_size dimension in pixels; the toast is shown
        // only when getView() returns a ViewGroup whose first child is a TextView, otherwise
        // nothing appears.
        Toast errorToast = Toast.makeText(getApplicationContext(), message, duration);
        ViewGroup toastContainer = (ViewGroup) errorToast.getView();
        if (toastContainer != null) {
            View toastGroupView = toastContainer.getChildAt(0);
            if (toastGroupView instanceof TextView) {
                TextView toastTextView = (TextView) toastGroupView;
                toastTextView.setGravity(Gravity.CENTER);
                toastTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (float) getResources()
                                .getDimensionPixelSize(R.dimen.toast_text_size));
                errorToast.show();
            }
        }
    }

    /**
     * Restores the buttons only if the loading panel is up, which also clears the stored
     * credentials.
     */
    private void showErrorAndReset(int errorId) {
        showToastResource(errorId, Toast.LENGTH_LONG);
        if (isLoading)
            updateLoginViews(true);
    }

    private void saveUserId(String userId) {
        // Starts RegistrationIntentService, passes the id to
        // NavigationManager.navigateWithDeepLink and stores it under preferences_own_user_id. The
        // local EncryptedPreferences shadows the field, so this works even after onDestroy has
        // nulled it.
        startService(new Intent(this, RegistrationIntentService.class));
        NavigationManager.getInstance().navigateWithDeepLink(userId);

        EncryptedPreferences preferences = new EncryptedPreferences(this.getApplicationContext(),
                this.getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE));

        EncryptedPreferences.EncryptedEditor editor = preferences.edit();
        editor.putString("preferences_own_user_id", userId);
        editor.commit();
    }
}
