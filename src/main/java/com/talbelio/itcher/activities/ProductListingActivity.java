/*
 * Base activity for product listing screens. onCreate inflates the layout through the overridable
 * setContentLayout and setListingBackground hooks, then binds the recycler, the category widgets,
 * the app bar, the drawer and the loading panel, and registers this activity with the rating,
 * review, follow and user managers. Every notification from those managers funnels into
 * updateSideMenu, which rebuilds the navigation drawer. If manager access throws
 * IllegalStateException during onCreate, the managers are reinitialized and registration waits for
 * their init callback. onDestroy unregisters from the same managers and clears the view
 * references.
 */
package com.talbelio.itcher.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.talbelio.itcher.R;
import com.talbelio.itcher.adapters.ProductListingAdapter;
import com.talbelio.itcher.fragments.CategoryFilterWidget;
import com.talbelio.itcher.fragments.CategoryWidget;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.FollowManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.RatingManager;
import com.talbelio.itcher.managers.ReviewManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.productinteraction.Review;
import com.talbelio.itcher.models.products.ListingProduct;
import com.talbelio.itcher.models.search.SearchMetadata;
import com.talbelio.itcher.models.user.UserDetails;
import com.talbelio.itcher.utils.NetworkUtils;
import com.talbelio.itcher.views.ProductRecyclerView;
import com.talbelio.itcher.views.widgets.ItcherAppBarLayout;

import java.util.List;

import org.apache.commons.lang3.tuple.Triple;

public abstract class ProductListingActivity extends AppCompatActivity implements CategoryWidget.ReadyListener, ProductRecyclerView.SearchMetadataListener, RatingManager.RatingListener, ReviewManager.ReviewChangeListener, FollowManager.ConnectionListener, UserManager.UserDetailsListener {

  protected ProductRecyclerView recyclerView;
  protected CategoryWidget categoryWidget;
  protected CategoryFilterWidget categoryFilterWidget;
  protected ItcherAppBarLayout appBarLayout;

  /**
   * Holds the listener returned by setupNavigationDrawer; it is assigned only when own user
   * details exist, so while it stays null updateSideMenu does nothing.
   */
  protected DrawerLayout.DrawerListener drawerToggle;
  protected DrawerLayout drawerLayout;
  protected NavigationView navigationView;

  /**
   * Overlay shown during loading; its touch listener swallows input so views beneath it cannot be
   * tapped while it is visible.
   */
  protected View loadingPanel;


  /**
   * Reads appBarLayout and drawerLayout, so it must run after onCreate has bound the views; the
   * user listener and drawer setup are skipped for a session without own user details.
   */
  protected void initListeners() {
    RatingManager.getInstance().addListener(this);
    ReviewManager.getInstance().addChangeListener(this);
    FollowManager.getInstance().addConnectionListener(this);
    if (UserManager.hasOwnUserDetails()) {
      UserManager.getInstance().addUserDetailsListener(this);
      drawerToggle = NavigationManager.getInstance().setupNavigationDrawer(this, drawerLayout, appBarLayout.getToolbar(), navigationView);
    }
  }


  @Override
  public void onReady() {

  }


  /**
   * The filter list is ignored; any connection change simply rebuilds the drawer.
   */
  @Override
  public void onConnectionsChanged(List<Triple<String, FollowManager.Connection, Integer>> filters) {
    updateSideMenu();
  }


  @Override
  public void onUserOperationFailed(String message) {
  }

  protected void bindCategoryWidget() {
    categoryWidget = (CategoryWidget) getSupportFragmentManager().findFragmentById(R.id.product_listing_category_widget);
  }


  @Override
  public void onBackPressed() {
    // The category widget may consume the back press before the activity handles it
    if (!categoryWidget.isLoaded() || !categoryWidget.handleBackPress()) {
      super.onBackPressed();
    }
  }


  @Override
  public void onUserDetailsChanged(UserDetails userDetails) {
    updateSideMenu();
  }

  @Override
  public void onReviewChanged(String reviewId, Review review, ReviewManager.ChangeType type) {
    updateSideMenu();
  }


  @Override
  public void onRatingsChanged(List<Pair<String, RatingManager.Rating>> ratings) {
    updateSideMenu();
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The lookups below depend on the ids in whatever layout this hook inflates; several of them
    // tolerate a missing view through null checks.
    setContentLayout();
    setListingBackground();

    recyclerView = (ProductRecyclerView) findViewById(R.id.product_listing_recycler);
    if (recyclerView != null) {
      recyclerView.addSearchMetadataListener(this);
    }

    bindCategoryWidget();

    categoryFilterWidget = (CategoryFilterWidget) getSupportFragmentManager().findFragmentById(R.id.product_listing_category_filter_widget);
    appBarLayout = (ItcherAppBarLayout) findViewById(R.id.appbarlayout);

    // The app bar and category widget listen to each other so category back navigation and
    // category changes stay in step.
    if (appBarLayout != null) {
      appBarLayout.attach(this);
      appBarLayout.addCategoryBackListener(categoryWidget);
      categoryWidget.addChangeListener(appBarLayout);

      setSupportActionBar(appBarLayout.getToolbar());
    }

    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    navigationView = (NavigationView) findViewById(R.id.side_menu);
    loadingPanel = findViewById(R.id.product_listing_spinner_loading_panel);
    if (loadingPanel != null) {
      loadingPanel.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          return true;
        }
      });
    }

    // Manager lookups here may throw IllegalStateException, which routes to the recovery path
    // below.
    try {
      // first check if network is available before drawing the menu
      if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
        NavigationManager.getInstance().showToastById(R.string.error_no_network, Toast.LENGTH_SHORT);
      }
      if (CategoryManager.getInstance() != null) {
        appBarLayout.refreshState();
        initListeners();
      }
    } catch (IllegalStateException ex) {
      Log.d("ProductListingActivity", "Navigation Manager was NULL! Trying to recreate the managers.");

      NavigationManager.initialize(this);
      NavigationManager.getInstance().initializeAndStart(this, new NavigationManager.InitCallback() {
        @Override
        public void onInitialized() {
          // onDestroy nulls drawerLayout, so this check keeps a late callback from touching a
          // destroyed activity.
          if (drawerLayout != null) {
            appBarLayout.refreshState();
            initListeners();
          }
        }
      });
    }
  }


  /**
   * The old drawer listener is removed before a new one is set up so listeners do not pile up on
   * the drawer with each manager notification.
   */
  private void updateSideMenu() {
    if ((drawerLayout != null) && (drawerToggle != null) && (navigationView != null) && (appBarLayout != null)) {
      try {
        drawerLayout.removeDrawerListener(drawerToggle);
        drawerToggle = NavigationManager.getInstance().setupNavigationDrawer(this, drawerLayout, appBarLayout.getToolbar(), navigationView);
      } catch (IllegalStateException ex) {
        Log.d("ProductListingActivity", "Cannot update side menu");
      }
    }
  }


  @Override
  public void onSearchMetadata(SearchMetadata metaData) {
    // The search actor, when present, is appended to the list as an extra item.
    if ((metaData != null) && (metaData.getActor() != null)) {
      recyclerView.addItem(metaData.getActor());
    }
  }


  @Override
  public void onSearchTerm(String term) {

  }


  /**
   * GONE rather than INVISIBLE, so the hidden panel takes no layout space; the call does nothing
   * when the layout has no panel.
   */
  public void setLoadingVisible(boolean visible) {
    if (loadingPanel != null) {
      if (visible) {
        loadingPanel.setVisibility(View.VISIBLE);
      } else {
        loadingPanel.setVisibility(View.GONE);
      }
    }
  }


  @Override
  protected void onDestroy() {

    recyclerView.release();
    recyclerView = null;

    categoryWidget = null;
    categoryFilterWidget = null;
    appBarLayout.unbindListeners();
    appBarLayout = null;

    loadingPanel = null;

    // Each getInstance call may throw IllegalStateException when the managers are not initialized,
    // so cleanup is wrapped and only logged.
    try {
      RatingManager.getInstance().removeListener(this);
      ReviewManager.getInstance().removeChangeListener(this);
      FollowManager.getInstance().removeConnectionListener(this);
      UserManager.getInstance().removeUserDetailsListener(this);
    } catch (IllegalStateException ex) {
      Log.d("ProductListingActivity", "Cannot clean up listeners");
    }

    if ((drawerToggle != null) && (drawerLayout != null)) {
      drawerLayout.removeDrawerListener(drawerToggle);
    }
    drawerToggle = null;
    drawerLayout = null;
    navigationView = null;

    super.onDestroy();
  }


  @Override
  protected void onResume() {
    super.onResume();
  }


  protected void setContentLayout() {
    setContentView(R.layout.activity_product_listing);
  }


  protected void setListingBackground() {
    View listingFrameLayout = findViewById(R.id.listing_frame_layout);
    if (listingFrameLayout != null) {
      listingFrameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.product_listing_background_color));
    }
  }


  /**
   * The adapter is cast to ProductListingAdapter, so the recycler must use that adapter type;
   * after onDestroy clears recyclerView this returns null.
   */
  public ListingProduct getProductAt(final int position) {
    if (recyclerView != null) {
      final ProductListingAdapter productListingAdapter = (ProductListingAdapter) recyclerView.getAdapter();
      return productListingAdapter.getListingProductAt(position);
    }
    return null;
  }


  @Override
  public void onCommentChanged(String reviewId, String commentId) {

  }

}
