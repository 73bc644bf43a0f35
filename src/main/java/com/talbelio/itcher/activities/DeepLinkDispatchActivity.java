package com.talbelio.itcher.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;

import com.talbelio.itcher.R;
import com.talbelio.itcher.fragments.PromptToRegisterFragment;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.utils.DeepLinkResolver;
import com.talbelio.itcher.utils.EncryptedPreferences;

/**
 * Launcher activity for handling deep link resolution. It's used to sync up the async resolution
 * operations before navigating the user to a resolved or default destination
 */
public class DeepLinkDispatchActivity extends AppCompatActivity {

  private static final String LOG_TAG = "DeepLinkDispatch";

  /**
   * Static so the target is kept outside this instance; takePendingTarget reads and clears it, so
   * one stored target is handed out at most once.
   */
  private static NavigationManager.Destination pendingTarget;
  private static Bundle pendingArgs;

  // set once a deep link target has been resolved successfully
  private boolean navigationPending;

  /**
   * Take the stored navigation target and arguments, clearing them
   *
   * @return the pending navigation target, or null if none is stored
   */
  public static Pair<NavigationManager.Destination, Bundle> takePendingTarget() {
    // Returns null when no target is stored. The args in the pair may be null even with a target,
    // because resolved args are stored as given.
    Pair<NavigationManager.Destination, Bundle> result = null;
    if (pendingTarget != null) {
      result = new Pair<>(pendingTarget, pendingArgs);
      pendingTarget = null;
      pendingArgs = null;
    }
    return result;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_deep_link_dispatch);

    // must be initialized before navigating
    NavigationManager.initialize(this);

    // Without own user details, the root categories for the country must load before the link is
    // resolved, so resolution waits on two async callbacks. Otherwise it resolves straight away.
    if (!UserManager.hasOwnUserDetails()) {

      TrackingManager.init(this, true);

      // get the country code, then initialize the root categories for it asynchronously
      UserManager.getCountryCode(this, new UserManager.CountryCodeListener() {
        @Override
        public void onCountryCode(String countryCode) {
          CategoryManager.addListener(countryCode,
              new CategoryManager.RootCategoryListener() {

                @Override
                public void onRootCategoriesLoaded(boolean success) {
                  if (success) {
                    resolveIntent();
                  } else {
                    // A failed category load skips resolution and routes to the error screen with
                    // the configuration error message.
                    Log.d(LOG_TAG, "Failed to initialize RootCategoryManager, displaying error");
                    // invalid configuration
                    pendingTarget = NavigationManager.Destination.DEEP_LINK_ERROR;
                    pendingArgs = createErrorBundle(getString(R.string.deep_linking_config_error));
                    navigate();
                  }
                }
              });
        }
      });
    } else {
      resolveIntent();
    }
  }

  private void resolveIntent() {
    try {
      DeepLinkResolver.resolve(getIntent(), this, new DeepLinkResolver.DeepLinkListener() {
        @Override
        public void onDeepLink(NavigationManager.Destination destination, Bundle args) {
          if (destination != null) {
            pendingTarget = destination;
            pendingArgs = args;
            // Only a resolved destination sets this flag. Error targets leave it false, so the
            // register prompt is scheduled only after a real deep link.
            navigationPending = true;
          } else {
            Log.d(LOG_TAG, "Received null deep link navigation target");
            pendingTarget = NavigationManager.Destination.DEEP_LINK_ERROR;
            pendingArgs = createErrorBundle(getString(R.string.deep_linking_generic_error));
          }

          navigate();
        }

        @Override
        public void onError(String errorMessage) {
          Log.d(LOG_TAG, "Intent resolution failed: " + errorMessage);
          pendingTarget = NavigationManager.Destination.DEEP_LINK_ERROR;
          pendingArgs = createErrorBundle(errorMessage);

          navigate();
        }

      });
    } catch (IllegalArgumentException e) {
      Log.e(LOG_TAG, "Invalid URI", e);
      pendingTarget = NavigationManager.Destination.DEEP_LINK_ERROR;
      pendingArgs = createErrorBundle(getString(R.string.deep_linking_generic_error));
      navigate();
    }
  }

  private Bundle createErrorBundle(String errorMessage) {
    Bundle bundle = new Bundle();
    bundle.putString(DeepLinkErrorActivity.ERROR_MESSAGE_KEY, errorMessage);
    return bundle;
  }

  private void navigate() {

    // There are three outcomes. A logged-in user goes to the target. A stored login method goes to
    // splash and leaves the pending target stored, where takePendingTarget can still collect it.
    // With neither, a guest goes to the target.
    if (UserManager.hasOwnUserDetails()) {
      // let the user deep link if they are already logged in
      Pair<NavigationManager.Destination, Bundle> target = takePendingTarget();
      NavigationManager.getInstance().
          navigateToWithExtras(target.first, target.second);

    } else if (new EncryptedPreferences(getApplicationContext(),
        getSharedPreferences("itcher_preferences", MODE_PRIVATE)).
        getInt("login_method", Integer.MIN_VALUE) != Integer.MIN_VALUE) {

      // redirect to splash if we have a login type
      NavigationManager.getInstance().navigateTo(NavigationManager.Destination.SPLASH);
    } else {
      // no login type stored
      Pair<NavigationManager.Destination, Bundle> target = takePendingTarget();
      NavigationManager.getInstance().navigateToWithExtras(target.first, target.second);
      // The register prompt is scheduled only for a guest who reached a resolved link, not an
      // error screen.
      if (navigationPending) {
        showHome();
      }
    }

  }

  private void showHome() {
    PromptToRegisterFragment.schedulePrompt();

  }



}
