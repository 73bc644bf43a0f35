/*
 * Shows a user's profile header (avatar, name, location, bio, counters for reviews, ratings,
 * followers, following and lists, and a follow or edit-profile button) above a
 * ProfileListsRecyclerView, and keeps it in step with scrolling. onCreateView inflates the header,
 * and setRecyclerView must follow it: that call takes the profile id from the recycler, hooks the
 * layout and scroll listeners, and loads the user's details through UserManager. A successful load
 * caches the name and picture, notifies DetailsLoadedListeners, binds the views, wires the clicks
 * and registers with the user, list, rating and review managers, whose events later refresh the
 * counters. The nested scroll listener hides the header on downward scrolls and brings it back,
 * while onLayoutChange keeps the recycler's top at the header's bottom. onDestroyView undoes this
 * wiring and drops every view reference.
 */
package com.talbelio.itcher.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.FollowManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.RatingManager;
import com.talbelio.itcher.managers.ReviewManager;
import com.talbelio.itcher.managers.UserListManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.lists.UserListDescriptor;
import com.talbelio.itcher.models.productinteraction.Review;
import com.talbelio.itcher.models.social.SocialUser;
import com.talbelio.itcher.models.user.UserDetails;
import com.talbelio.itcher.utils.FontUtils;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.views.ProfileListsRecyclerView;
import android.support.v4.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

/**
 * Implements the manager listener interfaces itself, so the fragment is registered with the
 * managers directly and has to be removed from them in onDestroyView.
 */
public class UserProfileWidget extends Fragment
        implements View.OnLayoutChangeListener, UserListManager.ListChangeListener,
                   RatingManager.RatingListener, ReviewManager.ReviewChangeListener, UserManager.UserDetailsListener {

    /**
     * Called with the UserDetails of a successful load, before they are bound to the views.
     */
    public interface DetailsLoadedListener {
        void onDetailsLoaded(UserDetails details);
    }

    /**
     * Created anew in each onCreateView and attached to the recycler in setRecyclerView;
     * onDestroyView clears and drops it.
     */
    private ScrollListener scrollListener;

    /**
     * Static and holding the widget only through a WeakReference, so the recycler that keeps this
     * listener does not keep the fragment reachable; the widget is checked for null before any
     * header logic runs.
     */
    private static class ScrollListener extends RecyclerView.OnScrollListener {

        private WeakReference<UserProfileWidget> widgetRef;

        public ScrollListener(UserProfileWidget widget) {
            widgetRef = new WeakReference<>(widget);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Ignores scroll events while isAnimating is set, so no new header animation starts on
            // top of a hide that is still running.
            if (widgetRef.get() != null && !widgetRef.get().isAnimating) {
                boolean isTopVisible = widgetRef.get().listsRecyclerView.isAtTop();

                // Anything but a fast upward scroll away from the top counts as scrolling down.
                // For example, dy = -50 in mid-list gives true, while dy = -400 in mid-list, or
                // any dy once the list is at its top, gives false.
                boolean isScrollingDown = dy >= -300 && !isTopVisible;

                if (isScrollingDown && widgetRef.get().rootView.getVisibility() == View.GONE) {
                    //Header is already hidden, do nothing
                    return;
                }

                // A downward step of more than 12 pixels hides a shown header; a smaller step,
                // such as dy = 8, leaves it where it is.
                if (dy > 12 && widgetRef.get().rootView.getVisibility() == View.VISIBLE) {
                    //Scrolling down, hide the header
                    widgetRef.get().slideRecyclerView(0, false);
                    widgetRef.get().animateHeader(false, true);
                } else if (!isScrollingDown && widgetRef.get().rootView.getVisibility() == View.GONE) {
                    if (isTopVisible) {
                        // At the top the header returns after 100 ms; the runnable reads the
                        // reference again because clearWidget may have cleared it in the meantime.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The widget may have been destroyed in the meantime
                                UserProfileWidget widget = widgetRef != null ? widgetRef.get() : null;
                                if (widget != null) {
                                    widget.animateHeader(true, false);
                                }
                            }
                        }, 100);
                    } else {
                        // A fast upward scroll in mid-list shows the header at once.
                        widgetRef.get().animateHeader(true, true);
                    }
                }
            }
        }

        /**
         * Called from onDestroyView after the listener has been removed from the recycler; a
         * delayed runnable still pending then finds no widget and does nothing.
         */
        public void clearWidget() {
            if (widgetRef != null) {
                widgetRef.clear();
                widgetRef = null;
            }
        }
    }

    /**
     * Notified in setRecyclerView's success callback; onDestroyView clears it and sets it to null,
     * and that callback checks for the null.
     */
    private Vector<DetailsLoadedListener> detailsListeners = new Vector<>();

    /**
     * Shows the own rating count held by RatingManager; reached through onRatingsChanged, which is
     * registered only on the user's own profile, and skipped once the views are gone.
     */
    private void updateRatingsCount() {
        if (ratingsWrapper != null) {
            ((TextView)ratingsWrapper.findViewById(R.id.ratings_counter))
                    .setText(String.valueOf(RatingManager.getInstance().getRatingCount()));
        }
    }

    /**
     * Same as updateRatingsCount, for the review counter, driven by onReviewChanged.
     */
    private void updateReviewsCount() {
        if (reviewsWrapper != null) {
            ((TextView)reviewsWrapper.findViewById(R.id.reviews_counter))
                    .setText(String.valueOf(ReviewManager.getInstance().getReviewCount()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes, so field values that
        // onDestroyView does not clear outlive the view, while every view is still inflated again
        // here.
        setRetainInstance(true);

        rootView = inflater.inflate(R.layout.fragment_user_profile_widget, container, false);

        avatarView = (ImageView) rootView.findViewById(R.id.user_profile_widget_avatar);

        nameView = (TextView) rootView.findViewById(R.id.user_profile_widget_name);
        locationWrapper = rootView.findViewById(R.id.user_profile_widget_location);
        bioView = (TextView) rootView.findViewById(R.id.user_profile_widget_biography);

        reviewsWrapper = rootView.findViewById(R.id.user_item_reviews_count_wrapper);
        ratingsWrapper = rootView.findViewById(R.id.user_item_ratings_count_wrapper);
        followingWrapper = rootView.findViewById(R.id.user_item_following_count_wrapper);
        followersWrapper = rootView.findViewById(R.id.user_item_followers_count_wrapper);
        listsWrapper = rootView.findViewById(R.id.user_item_lists_count_wrapper);

        editProfileButton = (Button) rootView.findViewById(R.id.user_profile_widget_edit_profile_button);
        followButton = (Button) rootView.findViewById(R.id.user_profile_widget_follow_button);

        // A fresh view starts with no header animation running and with a new scroll listener,
        // since onDestroyView clears the previous one.
        isAnimating = false;
        scrollListener = new ScrollListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Runs first, while the view fields are still set, because it detaches listeners only from
        // non-null views; nulling the fields before it would leave those listeners attached.
        clearClickListeners();
        rootView = null;
        // Clearing profileId also makes onUserDetailsChanged ignore any later event.
        profileId = null;
        userName = null;
        avatarView = null;
        nameView = null;
        locationWrapper = null;
        bioView = null;
        reviewsWrapper = null;
        ratingsWrapper = null;
        followersWrapper = null;
        followingWrapper = null;
        listsWrapper = null;
        followButton = null;
        editProfileButton = null;

        // A load callback that is still in flight checks for this null and skips notifying.
        if (detailsListeners != null) {
            detailsListeners.clear();
            detailsListeners = null;
        }
        listsRecyclerView = null;
        if (scrollListener != null) {
            scrollListener.clearWidget();
            scrollListener = null;
        }
        // An IllegalStateException from any of the four removals is logged and the removals after
        // it are skipped, and destruction then continues.
        try {
            UserManager.getInstance().removeUserDetailsListener(this);
            UserListManager.getInstance().removeListener(this);
            RatingManager.getInstance().removeListener(this);
            ReviewManager.getInstance().removeChangeListener(this);
        } catch (IllegalStateException e) {
            Log.d("UserProfileWidget", "Couldn't remove itself from static listeners");
        }

        super.onDestroyView();
    }

    @Override
    public void onLayoutChange(View view, int left, int newTop, int right, int newBottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Keeps the recycler's top at the header's bottom whenever the header's layout changes,
        // for example when the bio appears.
        if (listsRecyclerView != null) {
            // This flag is passed as setInstantly. With the same top the header only changed size,
            // so the recycler jumps straight to the new bottom; a moved top animates instead.
            // Example: top 0 and bottom 300 becoming 420 places the recycler at y 420 at once.
            boolean animate = newTop == oldTop;
            slideRecyclerView(newBottom, animate);
        }
    }

    /**
     * Supplied by setRecyclerView; null before that call and after onDestroyView.
     */
    private ProfileListsRecyclerView listsRecyclerView;

    /**
     * True from the start of a hide until its end listener runs; a show resets it at once.
     */
    private boolean isAnimating;
    private View rootView;
    /**
     * Taken from the recycler and compared with the own user id to tell the own profile from
     * someone else's.
     */
    private String profileId;
    /**
     * Name and picture are cached for getSocialUser, which the counter taps pass to navigation.
     */
    private String userName;
    private String userPicture;
    private ImageView avatarView;
    private TextView nameView;
    private View locationWrapper;
    private TextView bioView;
    private View ratingsWrapper;
    private View reviewsWrapper;
    private View followersWrapper;
    private View followingWrapper;
    private View listsWrapper;
    private Button followButton;
    private Button editProfileButton;

    /**
     * Also detaches the layout listener from the header and the scroll listener from the recycler,
     * both of which setRecyclerView added.
     */
    private void clearClickListeners() {
        if (rootView != null) {
            rootView.removeOnLayoutChangeListener(this);
        }
        if (listsRecyclerView != null) {
            listsRecyclerView.removeOnScrollListener(scrollListener);
        }
        if (editProfileButton != null) {
            editProfileButton.setOnClickListener(null);
        }
        if (followButton != null) {
            followButton.setOnClickListener(null);
        }
        if (reviewsWrapper != null) {
            reviewsWrapper.setOnClickListener(null);
        }
        if (ratingsWrapper != null) {
            ratingsWrapper.setOnClickListener(null);
        }
        if (followingWrapper != null) {
            followingWrapper.setOnClickListener(null);
        }
        if (followersWrapper != null) {
            followersWrapper.setOnClickListener(null);
        }
    }

    private void attachClickListeners() {
        // The manager listeners are only registered once the user's own details exist; the own
        // list, rating and review counts only on the user's own profile.
        if (UserManager.hasOwnUserDetails()) {
            UserManager.getInstance().addUserDetailsListener(this);
            if (UserManager.getInstance().getOwnUserId().equals(profileId)) {
                UserListManager.getInstance().addListener(this);
                RatingManager.getInstance().addListener(this);
                ReviewManager.getInstance().addChangeListener(this);
            }
        }

        // Without own details a tap calls redirectToSplash; on another user's profile it toggles
        // following; on the own profile no click listener is set here.
        if (followButton != null) {
            if (!UserManager.hasOwnUserDetails()) {
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NavigationManager.getInstance().redirectToSplash();
                    }
                });
            } else if (!UserManager.getInstance().getOwnUserId().equals(profileId)) {
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isFollowInProgress blocks further taps until a callback calls
                        // setFollowState, and the progress drawable takes the icon's place until
                        // then.
                        if (!isFollowInProgress) {
                            isFollowInProgress = true;
                            Drawable d = ContextCompat.getDrawable(view.getContext(),
                                    R.drawable.itcher_white_circular_progress_bar);
                            ((Button) view).setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);

                            // The current state in FollowManager picks the request: if already
                            // following, unfollow, otherwise follow.
                            if (FollowManager.getInstance().isFollowing(profileId)) {
                                FollowManager.getInstance().unfollowUser(profileId, new FollowManager.FollowCallback<Pair<Integer, Integer>>() {
                                    @Override
                                    public void onSuccess(Pair<Integer, Integer> result) {
                                        // The callback can arrive after the fragment is detached,
                                        // so views are touched only while it is added;
                                        // result.second goes to the followers counter.
                                        if (isAdded()) {
                                            if (followersWrapper != null) {
                                                ((TextView) followersWrapper.findViewById(R.id.followers_counter))
                                                        .setText(String.valueOf(result.second));
                                            }
                                            setFollowState(false);
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        if (isAdded()) {
                                            // On failure the button returns to its state before
                                            // the tap and an error toast is shown.
                                            setFollowState(true);
                                            NavigationManager.getInstance().showShortToastById(R.string.error_unfollow_user);
                                        }
                                    }
                                });
                            } else {
                                FollowManager.getInstance().followUser(profileId, new FollowManager.FollowCallback<Pair<Integer, Integer>>() {
                                    @Override
                                    public void onSuccess(Pair<Integer, Integer> result) {
                                        if (isAdded()) {
                                            if (followersWrapper != null) {
                                                ((TextView) followersWrapper.findViewById(R.id.followers_counter))
                                                        .setText(String.valueOf(result.second));
                                            }
                                            setFollowState(true);
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        if (isAdded()) {
                                            setFollowState(false);
                                            NavigationManager.getInstance().showShortToastById(R.string.error_follow_user);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
        // Edit profile is wired only when the shown profile is the own user's.
        if (editProfileButton != null && UserManager.hasOwnUserDetails()
                && UserManager.getInstance().getOwnUserId().equals(profileId)) {
            editProfileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shown through the activity's framework fragment manager, not this fragment's
                    // support one.
                    new EditProfileFragment().show(getActivity().getFragmentManager(),
                            "EditProfileFragment");
                }
            });
        }

        // Each counter opens the matching user screen for the user built by getSocialUser, so a
        // tap uses the name and picture cached at that moment.
        if (reviewsWrapper != null) {
            reviewsWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationManager.getInstance().navigateToUser(getSocialUser(), NavigationManager.Destination.USER_REVIEWS);
                }
            });
        }
        if (ratingsWrapper != null) {
            ratingsWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationManager.getInstance().navigateToUser(getSocialUser(), NavigationManager.Destination.USER_RATINGS);
                }
            });
        }
        if (followingWrapper != null) {
            followingWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationManager.getInstance().navigateToUser(getSocialUser(), NavigationManager.Destination.FOLLOWING);
                }
            });
        }
        if (followersWrapper != null) {
            followersWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationManager.getInstance().navigateToUser(getSocialUser(), NavigationManager.Destination.FOLLOWERS);
                }
            });
        }
    }

    /**
     * Own list count from UserListManager, driven by onListAdded and onListDeleted.
     */
    private void updateListsCount() {
        if (listsWrapper != null) {
            ((TextView)listsWrapper.findViewById(R.id.lists_counter))
                    .setText(String.valueOf(UserListManager.getInstance().getListCount()));
        }
    }

    /**
     * Builds a new SocialUser from the cached fields on each call; before the first successful
     * load the name can still be null.
     */
    public SocialUser getSocialUser() {
        SocialUser user = new SocialUser();
        user.setName(userName);
        user.setUserId(profileId);
        user.setUserProfilePicture(userPicture);
        return user;
    }

    /**
     * Does nothing once the view is gone. Otherwise it fills every header view, hides the location
     * or bio when it is null or empty, and sets the five counters from the details.
     */
    private void bindDetails(UserDetails details) {
        if (rootView  != null) {
            ImageUtils.load(details.getUserProfilePicture(), avatarView);

            // The name and picture are kept for getSocialUser, so changed ones are passed on too.
            userName = details.getName();
            userPicture = details.getUserProfilePicture();
            nameView.setText(userName);
            FontUtils.applyFont(nameView, "fonts/RigoBold.ttf");

            if (!TextUtils.isEmpty(details.getLocation())) {
                locationWrapper.setVisibility(View.VISIBLE);
                ((TextView)locationWrapper.findViewById(R.id.user_profile_widget_location_text)).setText(details.getLocation());
            } else {
                locationWrapper.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(details.getBio())) {
                bioView.setText(details.getBio());
                bioView.setVisibility(View.VISIBLE);
            } else {
                bioView.setVisibility(View.GONE);
            }

            ((TextView)reviewsWrapper.findViewById(R.id.reviews_counter))
                    .setText(String.valueOf(details.getUserReviewsCount()));
            ((TextView)ratingsWrapper.findViewById(R.id.ratings_counter))
                    .setText(String.valueOf(details.getUserRatingsCount()));
            ((TextView)followersWrapper.findViewById(R.id.followers_counter))
                    .setText(String.valueOf(details.getUserFollowersCount()));
            ((TextView)followingWrapper.findViewById(R.id.following_counter))
                    .setText(String.valueOf(details.getUserFollowingCount()));
            ((TextView)listsWrapper.findViewById(R.id.lists_counter))
                    .setText(String.valueOf(details.getUserListCount()));

        }
    }

    /**
     * Moves the recycler toward toY, directly through setY when setInstantly is true, otherwise by
     * animating translationY; nothing happens when getY already equals toY. listsRecyclerView must
     * be set before this is called.
     */
    public void slideRecyclerView(int toY, boolean setInstantly) {
        if (listsRecyclerView.getY() != toY) {
            if (setInstantly) {
                listsRecyclerView.setY(toY);
            } else {
                listsRecyclerView.animate()
                        .translationY(toY);
            }
        }
    }

    /**
     * Must be called after onCreateView, since it uses rootView and the scroll listener created
     * there.
     */
    public void setRecyclerView(ProfileListsRecyclerView listsRecyclerView) {
        this.listsRecyclerView = listsRecyclerView;
        this.profileId = listsRecyclerView.getProfileId();
        rootView.addOnLayoutChangeListener(this);
        this.listsRecyclerView.addOnScrollListener(scrollListener);

        // A known id that is not the own user's shows the follow button with the current follow
        // state and hides edit; a null id or the own id shows edit and hides follow. Without own
        // details, every known id counts as someone else's.
        if (profileId != null
                && (!UserManager.hasOwnUserDetails() || !profileId.equals(UserManager.getInstance().getOwnUserId()))) {
            boolean isFollowed = FollowManager.getInstance().isFollowing(profileId);
            setFollowState(isFollowed);
            editProfileButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.GONE);
            editProfileButton.setVisibility(View.VISIBLE);
        }

        // On success the header is filled, wired and made visible; on failure an error toast is
        // shown and the header hidden.
        UserManager.ResultCallback<UserDetails> callback = new UserManager.ResultCallback<UserDetails>() {
            @Override
            public void onSuccess(UserDetails result) {
                // Both checks are needed because the response can return after detachment or after
                // onDestroyView.
                if (isAdded() && rootView != null) {
                    userName = result.getName();
                    userPicture = result.getUserProfilePicture();
                    if (detailsListeners != null) {
                        for (DetailsLoadedListener listener : detailsListeners) {
                            listener.onDetailsLoaded(result);
                        }
                    }
                    bindDetails(result);
                    attachClickListeners();
                    rootView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure() {
                if (isAdded()) {
                    NavigationManager.getInstance().showShortToastById(R.string.error_get_user_details);
                    if (rootView != null) {
                        rootView.setVisibility(View.GONE);
                    }
                }
            }
        };

        if (UserManager.hasOwnUserDetails()) {
            UserManager.getInstance().getCachedUserDetails(profileId, true, callback);
        } else {
            UserManager.getUserDetails(profileId, callback);
        }
    }

    /**
     * Set by a follow tap and cleared by every setFollowState call.
     */
    private boolean isFollowInProgress;

    /**
     * Shows the following label with a tick, or the follow label with a plus, marks the button
     * activated when followed, makes it visible, and ends any follow in progress.
     */
    private void setFollowState(boolean followed) {
        isFollowInProgress = false;
        if (followButton != null) {
            int labelRes = followed ? R.string.label_following : R.string.action_follow;
            int iconRes = followed ? R.drawable.vd_icon_tick_white : R.drawable.vd_icon_plus_white;
            followButton.setText(labelRes);
            final Drawable d = ContextCompat.getDrawable(getContext(), iconRes);
            followButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            followButton.setActivated(followed);
            followButton.setVisibility(View.VISIBLE);
        } else {
            Log.d("UserProfileWidget", "Could not find follow button by id");
        }
    }

    /**
     * Show makes the header visible, snaps alpha to 1 and slides back to translationY 0, clearing
     * isAnimating at once; hide slides the header up by its own height while fading it out.
     */
    private void animateHeader(boolean show, boolean animate) {
        isAnimating = true;
        if (show) {
            rootView.setVisibility(View.VISIBLE);
            rootView.animate().translationY(0);
            rootView.setAlpha(1f);
            isAnimating = false;
        } else {
            rootView.animate()
                    .translationY(-rootView.getHeight())
                    .alpha(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The end listener stays on the view's animator, so it also runs after
                            // a later show or a cancelled hide; the alpha check then keeps the
                            // header visible, and only a finished fade hides it.
                            int visibility = rootView.getAlpha() == 0 ? View.GONE : View.VISIBLE;
                            rootView.setVisibility(visibility);
                            isAnimating = false;
                        }
                    });
        }
    }

    // UserListManager listeners
    @Override
    public void onListAdded(UserListDescriptor descriptor) {
        // Additions and deletions change the own list count; the other list events leave the
        // header unchanged.
        updateListsCount();
    }
    @Override
    public void onListDeleted(String listId) {
        updateListsCount();
    }
    @Override
    public void onListUpdated(String listId, UserListDescriptor descriptor) {

    }
    @Override
    public void onCommentChanged(String productId, String commentId) {

    }
    @Override
    public void onProductsAdded(String listId, List<String> productIds) {

    }
    @Override
    public void onProductsRemoved(String listId, List<String> productIds) {

    }
    @Override
    public void onNotInterestedAdded(List<String> productIds) {

    }
    @Override
    public void onNotInterestedRemoved(List<String> productIds) {

    }

    // RatingManager listeners
    @Override
    public void onRatingsChanged(List<Pair<String, RatingManager.Rating>> ratings) {
        // Any rating change re-reads the own rating count.
        updateRatingsCount();
    }

    // ReviewManager listeners
    @Override
    public void onReviewChanged(String reviewId, Review review, ReviewManager.ChangeType changeType) {
        // Any review change re-reads the own review count.
        updateReviewsCount();
    }

    // UserManager listeners
    @Override
    public void onUserDetailsChanged(UserDetails details) {
        // Refreshes the counters, bio and location when the shown user's details change.
        if (profileId != null && profileId.equals(details.getUserId())) {
            // Goes through bindDetails, which also updates the cached name and picture but does
            // not notify DetailsLoadedListeners.
            bindDetails(details);
        }
    }
}
