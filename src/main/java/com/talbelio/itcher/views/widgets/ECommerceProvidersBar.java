/*
 * Shows a row of provider buttons for a product, picked by the user's country and the product's
 * category. showProviders sets the action label for the movie or TV categories and for the music
 * category, then loads the user's details asynchronously. With a country code it looks up that
 * country's provider group through ProductUtils. populateProviders builds one button per usable
 * group entry and expands the bar, and hideProviders empties the bar and collapses it to zero
 * height. setActivityReference must be called before buttons can open links, and animateIn
 * dereferences the reference without a check.
 */
package com.talbelio.itcher.views.widgets;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.ecommerce.ProductECommerceProvider;
import com.talbelio.itcher.models.user.UserDetails;
import com.talbelio.itcher.utils.ProductUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * ECommerceBar.
 */
public class ECommerceProvidersBar extends LinearLayout {

    private LinearLayout providersList;
    private TextView actionName;
    /**
     * A weak reference, so the bar does not keep the activity alive; it is null until
     * setActivityReference is called with a non-null activity.
     */
    private WeakReference<AppCompatActivity> activityRef;
    /**
     * Decides whether the bar expands with an animation or instantly; it defaults to animated.
     */
    private boolean animate = true;

    public ECommerceProvidersBar(Context context) {
        this(context, null, 0);
    }

    public void setActivityReference(AppCompatActivity activity) {
        this.activityRef = activity != null ? new WeakReference<AppCompatActivity>(activity) : null;
    }

    public void setAnimate(boolean animated) {
        this.animate = animated;
    }

    public ECommerceProvidersBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Collapses the bar: clears the buttons, scrolls back to the start and sets a zero height.
     * animateIn only runs at height 0, so a later populate expands it again.
     */
    private void hideProviders() {
        providersList.removeAllViews();

        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
        if (horizontalScrollView != null) {
            horizontalScrollView.scrollTo(0, 0);
        }

        // Replaces any layout parameters from the layout file with full width and zero height.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public ECommerceProvidersBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LinearLayout.inflate(context, R.layout.ecommerce_providers_bar, null);
        actionName = (TextView) view.findViewById(R.id.external_providers_action_name);
        providersList = (LinearLayout) view.findViewById(R.id.ecommerce_providers_list);
        this.addView(view);
    }

    /**
     * The nested provider map is passed unchanged to ProductUtils.findProviderGroup, together with
     * the user's country code and a section title.
     */
    public void showProviders(final Map<String, Map<String, Map<String, List<ProductECommerceProvider>>>> productECommerceProvidersMap, final String categoryId) {
        final CategoryManager.CategoryDescriptor moviesDescriptor = CategoryManager.getInstance().getMoviesCategory();
        final CategoryManager.CategoryDescriptor tvShowsDescriptor = CategoryManager.getInstance().getTvShowsCategory();
        final CategoryManager.CategoryDescriptor musicDescriptor = CategoryManager.getInstance().getMusicCategory();

        if ((moviesDescriptor != null && moviesDescriptor.category.getCategoryId().equals(categoryId))
                || (tvShowsDescriptor != null && tvShowsDescriptor.category.getCategoryId().equals(categoryId))) {
            // For any other category the label is left unchanged, keeping its previous text.
            actionName.setText(getContext().getString(R.string.action_watch_it_on));
        } else if (musicDescriptor != null && musicDescriptor.category.getCategoryId().equals(categoryId)) {
            actionName.setText(getContext().getString(R.string.action_listen_it_on));
        }

        // An IllegalStateException from this call, which the log ties to an uninitialised
        // UserManager, hides the bar instead of propagating.
        try {
            // fetch the current user's country to pick the providers
            UserManager.getInstance().loadOwnUserDetails(false, new UserManager.ResultCallback<UserDetails>() {
                @Override
                public void onSuccess(UserDetails object) {
                    // A missing user or country code hides the bar, because the providers depend
                    // on the country.
                    if (object != null && object.getCountryCode() != null) {
                        if (moviesDescriptor != null && moviesDescriptor.category.getCategoryId().equals(categoryId)
                                || tvShowsDescriptor != null && tvShowsDescriptor.category.getCategoryId().equals(categoryId)) {
                            // The section title string serves as the lookup key here and is also
                            // passed on as the section title when a provider link is opened.
                            Map<String, List<ProductECommerceProvider>> group = ProductUtils.findProviderGroup(object.getCountryCode(),
                                    productECommerceProvidersMap, "Watch it on");
                            if (group != null) {
                                populateProviders(group, "Watch it on", categoryId);
                            } else {
                                hideProviders();
                            }
                        } else if (musicDescriptor != null && musicDescriptor.category.getCategoryId().equals(categoryId)) {
                            Map<String, List<ProductECommerceProvider>> group = ProductUtils.findProviderGroup(object.getCountryCode(),
                                    productECommerceProvidersMap, "Listen to it on");
                            if (group != null) {
                                populateProviders(group, "Listen to it on", categoryId);
                            } else {
                                hideProviders();
                            }
                        } else {
                            // Categories other than movies, TV shows and music never show
                            // providers.
                            hideProviders();
                        }
                    } else {
                        hideProviders();
                    }

                }

                @Override
                public void onFailure() {
                    Log.d("ECommerceProvidersBar", "Could not fetch user details");
                    hideProviders();
                }
            });
        } catch (IllegalStateException e) {
            Log.d("ECommerceProvidersBar", "Uninitialized UserManager instance");
            hideProviders();
        }
    }

    /**
     * group must not be null; the callers only pass a group that was found.
     */
    private void populateProviders(final Map<String, List<ProductECommerceProvider>> group,
                                   final String sectionTitle, final String categoryId) {
        if (providersList != null) {
            providersList.removeAllViews();

            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
            if (horizontalScrollView != null) {
                horizontalScrollView.scrollTo(0, 0);
            }

            boolean hasProviders = false;

            // Only the first provider in each entry's list becomes a button. Example: two entries,
            // one whose key is in NAMES and one with an empty list, add nothing, so the bar is
            // hidden.
            for (Map.Entry<String, List<ProductECommerceProvider>> groupEntry : group.entrySet()) {
                // Keys listed in ProductDetailsActivity.NAMES are skipped, as are
                // entries with no providers.
                if (!ProductDetailsActivity.NAMES.contains(groupEntry.getKey())
                        && groupEntry.getValue().size() > 0) {
                    final ProductECommerceProvider provider = groupEntry.getValue().get(0);
                    View externalProviderButton =
                            ProductUtils.createProviderButton(provider.getProviderLogoUrl(), getContext());
                    // A null button is skipped and does not count, so hasProviders is true only if
                    // at least one button was actually added.
                    if (externalProviderButton != null) {
                        ImageButton imageButton = (ImageButton) externalProviderButton.findViewById(R.id.ecommerce_provider_image);
                        imageButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The link opens only while the activity still exists, but the
                                // click is tracked either way.
                                if (activityRef != null && activityRef.get() != null) {
                                    ProductUtils.openProductLink(provider, activityRef.get(), sectionTitle, categoryId);
                                }

                                trackProviderClick(provider.getProviderName());
                            }
                        });
                        providersList.addView(externalProviderButton);
                        hasProviders = true;
                    }
                }
            }

            if (!hasProviders) {
                hideProviders();
            } else {
                animateIn();
            }
        }
    }

    /**
     * Expands only from height 0, so refilling an already open bar does not animate it again.
     */
    private void animateIn() {
        if (getHeight() == 0) {
            int speed = 400;
            if (!animate) {
                // With animation off, a duration of 0 is passed, so animateHeight jumps straight
                // to the full bar height.
                speed = 0;
            }

            ProductUtils.animateHeight(this, 0,
                    (int) activityRef.get().getResources().getDimension(R.dimen.ecommerce_provider_bar_height),
                    speed);
        }
    }

    /**
     * Records an engagement only when the current activity is ProductDetailsActivity and the
     * navigation flags are not null. It uses that activity's product id and the provider name, and
     * skips silently if the managers are not initialised.
     */
    private void trackProviderClick(String provider) {
        // track Engagement
        try {
            if (NavigationManager.getInstance().getCurrentFlags() != null
                    && NavigationManager.getInstance().getActivity() instanceof ProductDetailsActivity) {
                String productId = ((ProductDetailsActivity) NavigationManager.getInstance().getActivity()).getProductId();
                TrackingManager.getInstance().trackEngagement(productId, NavigationManager.getInstance().getCurrentFlags(), 7, provider);
            }
        } catch (IllegalStateException e) {
            Log.d("ECommerceProvidersBar", "Uninitialised managers, skipped tracking engagement for streaming provider");
        }
    }
}
