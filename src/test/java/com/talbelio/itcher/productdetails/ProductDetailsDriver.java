package com.talbelio.itcher.productdetails;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.BrowseActivity;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.adapters.ProductDetailsPagerAdapter;
import com.talbelio.itcher.fragments.CategoryWidget;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Opens a product's details as the user does: logged in, browse a category, tap the product's card. */
final class ProductDetailsDriver {

    static final String EMAIL = "tester@example.com";
    static final String PASSWORD = "secret123";

    private ProductDetailsDriver() {
    }

    /** Logged in as the seed tester, the product card titled productName in the root category is tapped. */
    static ProductDetailsActivity open(String rootCategoryId, String rootCategoryName, String productName) {
        AppDriver.backEnd().reset();
        BrowseActivity browse = (BrowseActivity) AppDriver.startLoggedIn(EMAIL, PASSWORD);
        // As a user does, the category is picked once the first listing has arrived.
        awaitView(browse, R.id.product_listing_inner_container, null);
        browse.onCategorySelected(CategoryWidget.createDescriptor(rootCategoryId, rootCategoryName, 0));
        return tapCard(browse, productName);
    }

    /**
     * With five earlier ratings in a root category, the tester's recommendations open first: the
     * category is chosen and the recommended product's card is tapped.
     */
    static ProductDetailsActivity openRecommended(String rootCategoryName, String productName, String... earlierRatings) {
        return tapCard(openRecommendations(rootCategoryName, earlierRatings), productName);
    }

    static Activity openRecommendations(String rootCategoryName, String... earlierRatings) {
        AppDriver.backEnd().reset();
        rateBeforeStart(earlierRatings);
        Activity recommendations = AppDriver.startLoggedIn(EMAIL, PASSWORD);
        settle();
        tapText(recommendations.getWindow().getDecorView(), rootCategoryName);
        return recommendations;
    }

    /** Waits for a card showing productName on the listing screen, taps it and returns the details opened. */
    static ProductDetailsActivity tapCard(Activity listing, String productName) {
        awaitView(listing, R.id.product_listing_inner_container, productName).performClick();
        final ProductDetailsActivity details = (ProductDetailsActivity) AppDriver.followStartedActivity();
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.getProductAttributes() != null && details.getViewPager().getAdapter() != null;
            }
        });
        return details;
    }

    /** Waits until the screen, laid out on a phone-sized window, shows a view with this id (and text). */
    static View awaitView(Activity screen, final int id, final String text) {
        final View root = screen.getWindow().getDecorView();
        final View[] found = new View[1];
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // time passes, so that the image loader's delayed batch reveals the cards it shows
                org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 1920);
                found[0] = find(root, id, text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The tester's earlier ratings, posted to the back end as the app posts them, before the app starts. */
    static void rateBeforeStart(String... productIds) {
        try {
            for (String productId : productIds) {
                HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.backEnd().getEndpoint() + "/api/create/user_rating").openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.getOutputStream().write(("user_id=104&product_id=" + productId + "&rating=4").getBytes("UTF-8"));
                if (connection.getResponseCode() != 200) {
                    throw new AssertionError("rating " + productId + ": " + connection.getResponseCode());
                }
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the back end has received the request (its log entry holds this text). */
    static void awaitRequest(final String request) {
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.backEnd().requestLog().toString().contains(request);
            }
        });
    }

    /** Lets the main looper run for a while, so that the calls the screen made are answered. */
    static void settle() {
        final long end = System.currentTimeMillis() + 600;
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /** Shows each tab in turn; returns the titles of the tabs whose page has no view. */
    static List<String> tabsWithoutView(ProductDetailsActivity details) {
        ViewPager pager = details.getViewPager();
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        List<String> missing = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            pager.setCurrentItem(i, false);
            settle();
            Fragment page = (Fragment) adapter.instantiateItem(pager, i);
            if (page.getView() == null) {
                missing.add(adapter.getPageTitle(i).toString());
            }
        }
        return missing;
    }

    /** Taps the menu button, then the item of the popup menu it opens (the listener is the screen that built the menu). */
    static void chooseFromMenu(Object listener, View menuButton, int menuId, int itemId) {
        menuButton.performClick();
        PopupMenu menu = new PopupMenu(menuButton.getContext(), menuButton);
        menu.inflate(menuId);
        ((PopupMenu.OnMenuItemClickListener) listener).onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    static void selectTab(ProductDetailsActivity details, String title) {
        details.getViewPager().setCurrentItem(tabs(details).indexOf(title), false);
        settle();
    }

    static List<String> tabs(ProductDetailsActivity details) {
        return ((ProductDetailsPagerAdapter) details.getViewPager().getAdapter()).getVisibleTabs();
    }

    /** Taps the text shown on screen: the nearest clickable view holding it. */
    static void tapText(View root, String text) {
        View view = findText(root, text);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap shows " + text);
        }
        view.performClick();
    }

    private static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible view with this id under root whose texts include text. */
    static View find(View root, int id, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id && (text == null || AppDriver.visibleTexts(root).contains(text))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
