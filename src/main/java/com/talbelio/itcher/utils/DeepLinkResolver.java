/*
 * Resolution makes one pass over the link's path segments, tested in a fixed order: profile, user
 * list, category, invitation, product, else no destination. Profile, category and invitation
 * answers are sent at once. List and product answers wait for a back-end call and go through
 * deliver or fail, which answer only if the link still equals the static pendingLink. Because that
 * field is shared by every caller, a newer resolve or clearPending silences any reply still in
 * flight. shortenLink and the product pattern agree, so a shortened product link resolves to the
 * same product.
 */
package com.talbelio.itcher.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.SharedRecommendationsActivity;
import com.talbelio.itcher.config.AppConstants;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.models.categories.TopLevelCategory;
import com.talbelio.itcher.models.lists.UserListDescriptor;
import com.talbelio.itcher.models.productdetails.ProductAttributes;
import com.talbelio.itcher.network.ApiClients;
import com.talbelio.itcher.network.queries.ArrayToCsvQuery;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Turns the app's web links into a destination and its extras, and makes the share links. Links
 * are matched by path, on any host of an allowed scheme:
 * <ul>
 * <li>/profile/&lt;userId&gt;/ opens the user's profile;</li>
 * <li>/profile/&lt;userId&gt;/list/&lt;listId&gt;/ opens the user's list;</li>
 * <li>/&lt;root category&gt;/&lt;title&gt;-&lt;productId&gt;[/review/&lt;reviewId&gt;]/ opens the
 * product (and its review), as ProductUtils.buildProductShareUrl builds it;</li>
 * <li>/&lt;root category&gt;/ browses the category;</li>
 * <li>/invitation/&lt;token&gt;/ redeems a group invitation.</li>
 * </ul>
 * Root categories must be loaded first. Lists and products are looked up on the back end, so
 * the listener may be called later; clearPending drops a resolution still under way.
 */
public class DeepLinkResolver {

    private static final String LOG_TAG = "DeepLinkResolver";
    /**
     * The title before the last hyphen is optional, and the greedy prefix leaves only the trailing
     * digits to the group: "the-matrix-603" gives 603, "603" gives 603, and "the-matrix" fails.
     */
    private static final Pattern PRODUCT_SEGMENT = Pattern.compile("(?:.*-)?(\\d+)");
    /**
     * Matches one path segment ending in a hyphen and digits, followed by a slash, query, fragment
     * or the end; the lookahead leaves that delimiter in place for the next match.
     */
    private static final Pattern PRODUCT_SLUG = Pattern.compile("/[^/?#]*-(\\d+)(?=[/?#]|$)");

    public interface DeepLinkListener {
        void onDeepLink(NavigationManager.Destination destination, Bundle args);

        void onError(String errorMessage);
    }

    /**
     * The last link handed to resolve. Network callbacks compare their own link to it, and it is
     * not cleared after an answer.
     */
    private static Uri pendingLink;

    public static void clearPending() {
        pendingLink = null;
    }

    /**
     * Answers the listener once. A link that leads nowhere, or no link of an allowed scheme, gives
     * a null destination.
     */
    public static void resolve(Intent intent, final Activity activity, final DeepLinkListener listener) {
        // A null intent, or an intent without data, counts as no link.
        final Uri link = intent != null ? intent.getData() : null;
        if (link == null || !isLink(link)) {
            listener.onDeepLink(null, null);
            return;
        }
        // Set before any branch, so that a later call can replace it while this call's request is
        // still out.
        pendingLink = link;
        final List<String> segments = link.getPathSegments();
        final Bundle args = new Bundle();

        if (segments.size() == 2 && segments.get(0).equals("profile")) {
            args.putString("profile:userId", segments.get(1));
            listener.onDeepLink(NavigationManager.Destination.PROFILE, args);
        } else if (segments.size() == 4 && segments.get(0).equals("profile") && segments.get(2).equals("list")) {
            final String userId = segments.get(1);
            final String listId = segments.get(3);
            // The user's lists are fetched to confirm the list id and to pick up the list's name
            // for the screen.
            ApiClients.getMainApi().getUserLists(userId, new Callback<List<UserListDescriptor>>() {
                @Override
                public void success(List<UserListDescriptor> lists, Response response) {
                    NavigationManager.Destination destination = null;
                    // The loop runs to the end, so if two lists share the id the later one's name
                    // is kept; no match leaves the destination null.
                    for (UserListDescriptor list : lists) {
                        if (listId.equals(list.getUserListId())) {
                            args.putString("userId", userId);
                            args.putString("userListId", listId);
                            args.putString("userListName", list.getUserListName());
                            destination = NavigationManager.Destination.USER_LIST;
                        }
                    }
                    deliver(link, listener, destination, args);
                }

                @Override
                public void failure(RetrofitError error) {
                    fail(link, activity, listener, error);
                }
            });
        } else if (segments.size() == 1 && findRootCategory(segments.get(0)) != null) {
            TopLevelCategory category = findRootCategory(segments.get(0));
            args.putString("categoryId", category.getCategoryId());
            args.putString("categoryName", category.getCategoryName());
            listener.onDeepLink(NavigationManager.Destination.BROWSE, args);
        } else if (segments.size() == 2 && segments.get(0).equals("invitation")) {
            args.putString("invitation:token", segments.get(1));
            args.putSerializable("sharedTab", SharedRecommendationsActivity.SharedTab.INVITATIONS);
            listener.onDeepLink(NavigationManager.Destination.SHARED_RECOMMENDATIONS, args);
        } else if ((segments.size() == 2 || (segments.size() == 4 && segments.get(2).equals("review")))
                && findRootCategory(segments.get(0)) != null && PRODUCT_SEGMENT.matcher(segments.get(1)).matches()) {
            // The root category's descriptor supplies the attribute names requested, passed
            // through ArrayToCsvQuery.
            final CategoryManager.CategoryDescriptor descriptor =
                    CategoryManager.getInstance().getCategory(findRootCategory(segments.get(0)).getCategoryId());
            Matcher matcher = PRODUCT_SEGMENT.matcher(segments.get(1));
            // matches() must run on this matcher before group(1) may be read; the condition above
            // already proved that it succeeds.
            matcher.matches();
            final String productId = matcher.group(1);
            // With four segments, the third was checked to be "review", so the fourth is the
            // review id.
            if (segments.size() == 4) {
                args.putString("detail:review_id", segments.get(3));
            }
            ApiClients.getMainApi().getProductAttributes(productId, new ArrayToCsvQuery(descriptor.attributes), new Callback<ProductAttributes>() {
                @Override
                public void success(ProductAttributes attributes, Response response) {
                    NavigationManager.Destination destination = null;
                    // A reply without a product name counts as no product, giving a null
                    // destination.
                    if (attributes != null && attributes.getProductName() != null) {
                        args.putString("detail:id", productId);
                        args.putString("detail:root_category_id", descriptor.category.getCategoryId());
                        args.putString("detail:header:title", attributes.getProductName());
                        destination = NavigationManager.Destination.PRODUCT_DETAILS;
                    }
                    deliver(link, listener, destination, args);
                }

                @Override
                public void failure(RetrofitError error) {
                    fail(link, activity, listener, error);
                }
            });
        } else {
            Log.d(LOG_TAG, "No destination for deep link " + link);
            listener.onDeepLink(null, null);
        }
    }

    /**
     * The referrer, or one of its parameters, when it holds a link (URL encoded or not); else null.
     */
    public static String resolveReferrer(String referrer) {
        if (TextUtils.isEmpty(referrer)) {
            return null;
        }
        if (isLink(Uri.parse(Uri.decode(referrer)))) {
            return Uri.decode(referrer);
        }
        for (String parameter : referrer.split("&")) {
            // Each parameter's value is the text after its first '='. A parameter with no '=' is
            // taken whole, since indexOf gives -1 and the substring starts at 0.
            String value = Uri.decode(parameter.substring(parameter.indexOf('=') + 1));
            if (isLink(Uri.parse(value))) {
                return value;
            }
        }
        return null;
    }

    /**
     * Share form of a link: the title part of a product path is dropped, leaving its id
     * (.../movies/the-matrix-603/ becomes .../movies/603/), which resolve reads the same way.
     */
    public static String shortenLink(String link) {
        // Every matching segment is shortened, so /a-1/b-2/ becomes /1/2/.
        return link != null ? PRODUCT_SLUG.matcher(link).replaceAll("/$1") : null;
    }

    private static boolean isLink(Uri uri) {
        // The scheme is lower-cased before the lookup, so HTTPS matches as https; a link also
        // needs a non-empty host.
        return uri.getScheme() != null && AppConstants.allowedSchemes.contains(uri.getScheme().toLowerCase())
                && !TextUtils.isEmpty(uri.getHost());
    }

    /**
     * The root category whose path name (as ProductUtils writes it) is the given segment.
     */
    private static TopLevelCategory findRootCategory(String segment) {
        for (TopLevelCategory category : CategoryManager.getInstance().getRootCategories()) {
            // Names are compared lower-cased on both sides, and two names are rewritten to the
            // path forms used in links before comparing.
            String name = category.getCategoryName() != null ? category.getCategoryName().toLowerCase() : "";
            if (name.equals("games")) {
                name = "video-games";
            } else if (name.equals("tv shows")) {
                name = "tv-shows";
            }
            // A category must also be confirmed as root by CategoryManager, not just appear in the
            // root list.
            if (name.equals(segment.toLowerCase()) && CategoryManager.getInstance().isRootCategory(category.getCategoryId())) {
                return category;
            }
        }
        return null;
    }

    private static void deliver(Uri link, DeepLinkListener listener, NavigationManager.Destination destination, Bundle args) {
        // Stale answers are dropped silently. A null destination also drops the args, so the
        // listener sees the same null pair as for an unmatched link.
        if (link.equals(pendingLink)) {
            listener.onDeepLink(destination, destination != null ? args : null);
        }
    }

    private static void fail(Uri link, Activity activity, DeepLinkListener listener, RetrofitError error) {
        Log.d(LOG_TAG, "Failed to resolve deep link " + link + ": " + error);
        if (link.equals(pendingLink)) {
            // Network failures ask the user to check the connection; every other failure kind gets
            // the generic deep-link message.
            listener.onError(activity.getString(error.getKind() == RetrofitError.Kind.NETWORK
                    ? R.string.error_check_connection : R.string.deep_linking_generic_error));
        }
    }
}
