/*
 * Shows an error message handed over in the launch extras and gives the user one way out of the
 * error screen. Whether the user's own details are present decides both the button's label and
 * where it leads: recommendations when they are, the splash flow when they are not.
 */
package com.talbelio.itcher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserManager;

public class DeepLinkErrorActivity extends AppCompatActivity {

  /**
   * Extras key for the message; DeepLinkDispatchActivity writes its error text under this same
   * key.
   */
  public static final String ERROR_MESSAGE_KEY = "deep_link_error_message";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent launchIntent = getIntent();
    Bundle args = launchIntent.getExtras();

    // initialize content view
    setContentView(R.layout.activity_deep_link_error);

    // allow a user to exit this error state
    TextView errorMessageText = (TextView) findViewById(R.id.error_message);

    Button exitButton = (Button) findViewById(R.id.exit_button);

    // The label is picked once at creation, but the click handler checks the user state again, so
    // the target follows the state at the moment of the click.
    String exitButtonText = getString(UserManager.hasOwnUserDetails() ?
        R.string.action_go_to_my_recommendations : R.string.action_join_sign_in);
    exitButton.setText(exitButtonText);
    exitButton.setVisibility(View.VISIBLE);

    exitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (UserManager.hasOwnUserDetails()) {
          NavigationManager.getInstance().navigateTo(NavigationManager.Destination.RECOMMENDATIONS);
        } else {
          NavigationManager.getInstance().redirectToSplash();
        }
      }
    });

    // With no extras at all, the message view keeps whatever text the layout gives it.
    if (args != null) {
      errorMessageText.setText(args.getString(ERROR_MESSAGE_KEY));
    }

  }
}
