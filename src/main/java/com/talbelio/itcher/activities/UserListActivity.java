/*
 * Shows the products of one user list with a category filter and keeps the screen in step with
 * list changes reported by UserListManager. onCreate registers the activity as a list listener,
 * which onDestroy removes, and sets up the toolbar and loading panel. It then attaches the filter
 * widget and applies the launching intent; if an IllegalStateException escapes, it recreates
 * NavigationManager first. An accepted intent needs the action itcher:userList with userListId and
 * userListName; it points the recycler at the list and decides whether edit and share are offered
 * and where back leads. Deleting the shown list, or updating it while an action bar is set,
 * finishes the activity.
 */
package com.talbelio.itcher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talbelio.itcher.R;
import com.talbelio.itcher.fragments.CategoryFilterWidget;
import com.talbelio.itcher.fragments.ShareSheetFragment;
import com.talbelio.itcher.fragments.dialogs.EditListFragment;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.managers.UserListManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.lists.UserListDescriptor;
import com.talbelio.itcher.utils.NetworkUtils;
import com.talbelio.itcher.views.ProductRecyclerView;

import java.util.List;

public class UserListActivity extends AppCompatActivity implements UserListManager.ListChangeListener {
    // views
    protected ProductRecyclerView recyclerView;
    protected CategoryFilterWidget filterWidget;
    protected Toolbar toolbar;
    protected View loadingPanel;
    private View placeholderPanel;
    protected ImageButton backButton;
    protected ImageButton shareButton;
    protected TextView listNameView;
    protected Button editButton;

    /**
     * Overwritten by every intent with the matching action, before the intent is checked; listId
     * decides which listener callbacks apply, and together with listName it forms the share text.
     */
    private String listId;
    protected String userId;
    private String listName;

    /**
     * Builds a plain-text ACTION_SEND intent: the info_share_list string formatted with listName,
     * then a newline, then a web link made from the given user id and the current listId.
     */
    private Intent createShareIntent(String userId){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String webSource = "https://app.example/profile/" + userId+"/"+ "list" + "/"+ this.listId+"/";
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.info_share_list), this.listName) +"\n"+webSource);
        return shareIntent;
    }

    /**
     * Does nothing when the layout has no loading panel.
     */
    public void setLoadingVisible(boolean visible) {
        if (loadingPanel != null) {
            if(visible) {
                loadingPanel.setVisibility(View.VISIBLE);

            }else{
                loadingPanel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        recyclerView = (ProductRecyclerView) this.findViewById(R.id.product_listing_recycler);
        filterWidget = (CategoryFilterWidget) getSupportFragmentManager().findFragmentById(R.id.product_listing_category_filter_widget);

        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            backButton = (ImageButton) toolbar.findViewById(R.id.action_back);
            shareButton = (ImageButton) toolbar.findViewById(R.id.action_share);

            final View joinButton = (View) toolbar.findViewById(R.id.join_button);
            // Signed-in users get a back button that finishes the activity, and applyIntent may
            // later replace that listener; guests get a join button that calls logout.
            if (UserManager.hasOwnUserDetails()) {
                joinButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            } else {
                backButton.setVisibility(View.GONE);
                joinButton.setVisibility(View.VISIBLE);
                joinButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        NavigationManager.getInstance().logout();
                    }
                });
            }
        }

        this.placeholderPanel = findViewById(R.id.empty_list_placeholder_panel);
        this.listNameView = (TextView) this.findViewById(R.id.user_list_name);
        this.editButton = (Button) this.findViewById(R.id.edit_list_button);
        // Registered here and removed in onDestroy, so each instance listens for its whole
        // lifetime; the callbacks below compare against listId.
        UserListManager.getInstance().addListener(this);

        this.loadingPanel = findViewById(R.id.product_listing_spinner_loading_panel);
        if (this.loadingPanel != null) {
            this.loadingPanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // swallow touches so the views underneath the loading panel don't receive them
                    return true;
                }
            });
        }

        // Any IllegalStateException from this block lands in the catch, which recreates the
        // managers and applies the intent once they report ready.
        try {
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                NavigationManager.getInstance().showToastById(R.string.error_no_network, Toast.LENGTH_SHORT);
            }

            applyCurrentIntent();
        } catch (IllegalStateException e) {
            Log.d("UserListActivity", "Navigation Manager was NULL! Trying to recreate the managers.");
            NavigationManager.initialize(this);
            NavigationManager.getInstance().initializeAndStart(this, new NavigationManager.InitCallback() {
                @Override
                public void onInitialized() {
                    // recyclerView is set to null in onDestroy, so a late callback does nothing.
                    if (recyclerView != null) {
                        applyCurrentIntent();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the recycler; the listener added in onCreate is removed further down.
        this.recyclerView.release();
        this.recyclerView = null;
        this.filterWidget = null;
        this.toolbar = null;
        this.backButton = null;
        this.listNameView = null;
        this.editButton = null;

        UserListManager.getInstance().removeListener(this);
        this.loadingPanel = null;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // The result is ignored and the filter widget is not attached again; the attachment from
        // the launching intent is reused.
        applyIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void applyCurrentIntent() {
        // The widget is attached before the intent is examined, so it stays attached even when the
        // intent is rejected.
        filterWidget.attach(CategoryFilterWidget.WidgetType.USER_LIST, this.recyclerView);
        if (!applyIntent(getIntent())) {
            Log.d("UserListActivity", "handleIntent() was not valid");
        }
    }

    private boolean applyIntent(final Intent intent) {
        if (intent != null) {
            if ("itcher:userList".equals(intent.getAction())) {
                // These fields are assigned before the null check, so a rejected intent still
                // replaces them; userId may be null and the list is still accepted.
                this.listId = intent.getStringExtra("userListId");
                this.userId = intent.getStringExtra("userId");
                this.listName = intent.getStringExtra("userListName");
                // Defaults to false when the extra is absent.
                boolean isSystemList = intent.getBooleanExtra("isSystemList", false);
                if (this.listId != null && this.listName != null) {
                    this.recyclerView.setUserListId(this.listId);
                    this.filterWidget.applyCategory(null);
                    if(this.listNameView !=null) {
                        this.listNameView.setText(this.listName);
                    }

                    // Edit and share are offered only when the manager reports holding this list
                    // and the intent does not flag it as a system list; otherwise both buttons are
                    // hidden.
                    if(UserListManager.getInstance().hasList(this.listId) && !isSystemList){
                        this.editButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The descriptor is looked up on each click; a failed lookup only
                                // logs and shows a toast.
                                UserListManager.getInstance().getOwnListById(listId, new UserListManager.ListLookupCallback() {
                                    @Override
                                    public void onFound(UserListDescriptor descriptor) {
                                        EditListFragment.newInstance(descriptor).show(getSupportFragmentManager(), "EditListFragment");

                                    }

                                    @Override
                                    public void onError(String errorMessage) {
                                        Log.d("UserListActivity", "could not fetch own list descriptor");
                                        NavigationManager.getInstance().showToastById(R.string.error_cannot_retrieve_own_user_list_descriptor, Toast.LENGTH_SHORT);
                                    }
                                });
                            }
                        });
                        this.editButton.setVisibility(View.VISIBLE);
                        // Defaults to true, so a missing isPrivateList extra hides sharing.
                        if(intent.getBooleanExtra("isPrivateList",true)){
                            this.shareButton.setVisibility(View.GONE);
                        }else {
                            this.shareButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Does nothing for guests; the share link uses the signed-in
                                    // user's id, not the list's userId.
                                    if (UserManager.hasOwnUserDetails()) {
                                        ShareSheetFragment shareSheetFragment = new ShareSheetFragment();
                                        shareSheetFragment.setShareIntent(createShareIntent(UserManager.getInstance().getOwnUserId()));
                                        shareSheetFragment.show(getSupportFragmentManager(), "ShareSheetFragment");

                                        // Example label: a list with id 42 named Books gives "42 -
                                        // Books".
                                        TrackingManager.getInstance().logEvent("Share", "User list", listId + " - " + listName);

                                    }
                                }
                            });
                            this.shareButton.setVisibility(View.VISIBLE);
                        }
                    }else{
                        this.editButton.setVisibility(View.GONE);
                        this.shareButton.setVisibility(View.GONE);
                    }

                    // Only signed-in users viewing a list with an owner id get the
                    // profile-navigating back button; everyone else keeps the listener set in
                    // onCreate.
                    if (UserManager.hasOwnUserDetails() && userId != null) {
                        this.backButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Reads the userId field at click time, so if a later intent
                                // cleared it, back just finishes.
                                if (userId == null) {
                                    finish();
                                    return;
                                }
                                // The user's own list leads to OWN_PROFILE and anyone else's to
                                // PROFILE, both with the profile:userId argument; the activity
                                // finishes either way.
                                if(userId.equals(UserManager.getInstance().getOwnUserId())) {
                                    Bundle args = new Bundle();
                                    args.putString("profile:userId", UserManager.getInstance().getOwnUserId());
                                    NavigationManager.getInstance().navigate(NavigationManager.Destination.OWN_PROFILE, args, true);
                                }else{
                                    Bundle args = new Bundle();
                                    args.putString("profile:userId", userId);
                                    NavigationManager.getInstance().navigate(NavigationManager.Destination.PROFILE, args, true);
                                }
                                finish();
                            }
                        });
                    }



                    // the intent was accepted
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only updates and deletions of the shown list act on this screen; the other callbacks are
     * left empty.
     */
    @Override
    public void onListAdded(UserListDescriptor listDescriptor) {

    }

    @Override
    public void onListUpdated(String listId, UserListDescriptor updatedDescriptor) {
        // Ignores other lists; for this list it sets the new name as the action bar title and then
        // finishes, and does nothing without an action bar.
        if (listId != null && listId.equals(this.listId)) {
            if(getSupportActionBar() != null) {
                getSupportActionBar().setTitle(updatedDescriptor.getUserListName());
                finish();
            }
        }
    }

    @Override
    public void onListDeleted(String listId) {
        // The shown list no longer exists, so the screen closes.
        if (listId != null && listId.equals(this.listId)) {
            finish();
        }
    }

    @Override
    public void onProductsRemoved(String listId, List<String> productIds) {

    }

    @Override
    public void onProductsAdded(String listId, List<String> productIds) {

    }

    /**
     * Only toggles visibility, with no text set; does nothing when the layout lacks the panel.
     */
    public void setPlaceholderVisible(boolean visible) {
        if (this.placeholderPanel != null) {
            this.placeholderPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onNotInterestedRemoved(List<String> productIds) {

    }

    @Override
    public void onNotInterestedAdded(List<String> productIds) {

    }
}
