/*
 * Logs a user in with an e-mail and a password. The button sends the trimmed e-mail and the raw
 * password to the public API's postLogin. The reply either puts an error on the password field or
 * passes to completeLogin, which navigates with the user id read from the "user_id" cookie, saves
 * the credentials encrypted and closes the screen. onDestroy nulls the view fields, and each
 * callback checks passwordField for null before doing anything.
 */
package com.talbelio.itcher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.network.ApiClients;
import com.talbelio.itcher.network.notifications.RegistrationIntentService;
import com.talbelio.itcher.network.responses.LoginResponse;
import com.talbelio.itcher.utils.EncryptedPreferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * E-mail log-in. It logs in the way SplashActivity's e-mail auto-login does, stores the
 * credentials under login method 3 for that auto-login, then starts the session.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText emailField;
    private EditText passwordField;
    private Button loginButton;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailField = (EditText) findViewById(R.id.login_email);
        passwordField = (EditText) findViewById(R.id.login_password);
        progressView = findViewById(R.id.login_progress);
        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the e-mail is trimmed; the password is sent exactly as typed, so leading or
                // trailing spaces are part of it.
                logIn(emailField.getText().toString().trim(), passwordField.getText().toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A login reply arriving after this point is dropped.
        emailField = null;
        passwordField = null;
        loginButton = null;
        progressView = null;
        super.onDestroy();
    }

    /**
     * Disables the button while a request is running, so a second tap cannot send a second login
     * before the first reply.
     */
    private void setLoading(boolean loading) {
        loginButton.setEnabled(!loading);
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void logIn(final String email, final String password) {
        setLoading(true);
        ApiClients.getPublicApi().postLogin("login-form", email, password, "1",
                new Callback<LoginResponse>() {
                    @Override
                    public void success(LoginResponse loginResponse, Response response) {
                        // passwordField is nulled in onDestroy, so this check is what makes a
                        // reply after destruction return without touching views.
                        if (passwordField == null) return;
                        setLoading(false);
                        // The user id is taken from the "user_id" cookie set by the login response.
                        String userId = ApiClients.getCookieValue("user_id");
                        // A reply needs both the success flag and the cookie; a successful reply
                        // that sets no "user_id" cookie gets the same error as a wrong password.
                        if (loginResponse.isSuccess() && userId != null) {
                            completeLogin(email, password, userId);
                        } else {
                            Log.d("LoginActivity", "Email login failed - wrong password?");
                            passwordField.setError(getString(R.string.login_error_failed));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (passwordField == null) return;
                        setLoading(false);
                        Log.d("LoginActivity", "Email login failed - server-side error");
                        // Network or server failures get the connection message, which differs
                        // from the wrong-credentials message in success.
                        passwordField.setError(getString(R.string.error_check_connection));
                    }
                });
    }

    /**
     * Stores the credentials and the user id as RegistrationActivity does, then starts the session
     * and closes this screen.
     */
    private void completeLogin(String email, String password, String userId) {
        startService(new Intent(this, RegistrationIntentService.class));
        // the managers may not be initialized yet
        try {
            NavigationManager.getInstance().navigateWithDeepLink(userId);
        } catch (IllegalStateException ise) {
            NavigationManager.initialize(this);
            NavigationManager.getInstance().navigateWithDeepLink(userId);
        }

        // The preferences are written only after navigation has succeeded, and commit runs before
        // finish.
        EncryptedPreferences.EncryptedEditor editor = new EncryptedPreferences(getApplicationContext(),
                getSharedPreferences("itcher_preferences", MODE_PRIVATE)).edit();
        // 3: e-mail login
        editor.putInt("login_method", 3);
        editor.putString("username", email);
        editor.putString("password", password);
        editor.putString("preferences_own_user_id", userId);
        editor.commit();
        finish();
    }

    /**
     * Takes a View so it can serve as a click handler; it opens ForgotPasswordActivity and leaves
     * this screen open beneath it.
     */
    public void forgotPassword(View view) {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }
}
