/*
 * Shows social user cards with an avatar, name, location, activity counters and a follow button,
 * and keeps the follow state live while cards are on screen. Each card is tagged with its user id.
 * While attached to the window, its holder is registered with FollowManager, whose callbacks use
 * the tag to update that card's button and counters. Clicks on the name or avatar, and on the
 * follow button, go to listeners set by the caller. Counter clicks navigate directly through
 * NavigationManager. Click handlers read the holder's current adapter position at click time and
 * ignore clicks while it is NO_POSITION.
 */
package com.talbelio.itcher.adapters;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.FollowManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.social.ExtendedSocialUser;
import com.talbelio.itcher.models.social.SocialUser;
import com.talbelio.itcher.utils.FontUtils;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.utils.ProductUtils;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.NavigationManager.Destination;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Triple;

public class SocialListingAdapter extends RecyclerView.Adapter<SocialListingAdapter.SocialViewHolder> {

    /**
     * A non-null list passed to the constructor is kept as is, so replaceUsers and appendUsers
     * also change the caller's list until clearUsers swaps in a new one.
     */
    private List<ExtendedSocialUser> socialUsers;

    /**
     * Used both for user clicks and for follow clicks. It receives the user at the clicked row's
     * current position.
     */
    public interface SocialItemClickListener {
        void onItemClick(ExtendedSocialUser extSocialUser);
    }

    private SocialItemClickListener userClickListener;
    private SocialItemClickListener followClickListener;

    public SocialListingAdapter(List<ExtendedSocialUser> socialUsers) {
        this.socialUsers = (socialUsers == null ? new ArrayList<ExtendedSocialUser>() : socialUsers);
    }

    @Override
    public int getItemCount() {
        // socialUsers is empty after clearUsers, and the count is then 0.
        if (socialUsers != null) {
            return socialUsers.size();
        }
        return 0;
    }

    public void setUserClickListener(SocialItemClickListener listener) {
        this.userClickListener = listener;
    }

    public void setFollowClickListener(SocialItemClickListener listener) {
        this.followClickListener = listener;
    }

    /**
     * Replaces the contents in place and refreshes every row.
     */
    public void replaceUsers(final List<ExtendedSocialUser> users) {
        socialUsers.clear();
        socialUsers.addAll(users);
        notifyDataSetChanged();
    }

    /**
     * Example: with 10 users, appending 5 adds them at indices 10 to 14 and notifies an insertion
     * of 5 starting at index 10.
     */
    public void appendUsers(final List<ExtendedSocialUser> users) {
        int startIndex = socialUsers.size();
        socialUsers.addAll(users);
        notifyItemRangeInserted(startIndex, users.size());
    }

    @Override
    public void onBindViewHolder(final SocialViewHolder holder, int position) {
        final ExtendedSocialUser socialUser = socialUsers.get(position);

        CardView v = holder.cardView;
        // The user id tag is how FollowManager callbacks on this holder find which user the card
        // shows.
        v.setTag(socialUser.getUserId());

        final View wrapper = v.findViewById(R.id.social_listing_item_wrapper);
        // Each bind resets the card to a visible cover over a hidden wrapper, since a recycled
        // card may be mid-fade. The image callback then fades the content in.
        wrapper.setVisibility(View.INVISIBLE);

        final View cover = v.findViewById(R.id.social_listing_item_cover);
        cover.setAlpha(1);
        cover.setVisibility(View.VISIBLE);

        ImageView image = (ImageView) v.findViewById(R.id.social_listing_inset_image);

        ImageUtils.load(socialUser.getUserProfilePicture(), image, new ImageUtils.LoadCallback() {
            @Override
            public void onResult(boolean success) {
                // The cross-fade runs whether or not the image loaded, so the card never stays
                // covered.
                ProductUtils.crossFadeViews(cover, wrapper);
            }
        });

        TextView header = (TextView) v.findViewById(R.id.social_listing_header);
        header.setText(socialUser.getName());
        FontUtils.applyFont(header, "fonts/RigoBold.ttf");

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userClickListener != null) {
                    // NO_POSITION means the row is being removed or the layout is pending, so
                    // there is no valid user to report.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    userClickListener.onItemClick(socialUsers.get(holder.getAdapterPosition()));
                }
            }
        };
        header.setOnClickListener(clickListener);
        image.setOnClickListener(clickListener);

        View locationWrapper = v.findViewById(R.id.social_listing_location);
        // A null location and an empty one are both treated as absent, and the row is hidden.
        if (socialUser.getLocation() != null && !TextUtils.isEmpty(socialUser.getLocation())) {
            TextView location = (TextView) locationWrapper.findViewById(R.id.social_listing_location_text);
            location.setText(socialUser.getLocation());
            locationWrapper.setVisibility(View.VISIBLE);
        } else {
            locationWrapper.setVisibility(View.GONE);
        }

        // set counters
        View reviewsWrapper = v.findViewById(R.id.user_item_reviews_count_wrapper);
        // Each counter block may be missing from the layout. A missing block is skipped, and the
        // other counters are still filled in.
        if (reviewsWrapper != null) {
            TextView reviews = (TextView) reviewsWrapper.findViewById(R.id.reviews_counter);
            reviews.setText(String.valueOf(socialUser.getUserReviewsCount()));
            reviewsWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Uses the user at the current position, not the one captured at bind time, so
                    // the target stays right after insertions above this row.
                    NavigationManager.getInstance().navigateToUser(socialUsers.get(holder.getAdapterPosition()),
                                                                   Destination.USER_REVIEWS);
                }
            });
        }
        View ratingsWrapper = v.findViewById(R.id.user_item_ratings_count_wrapper);
        if (ratingsWrapper != null) {
            TextView ratings = (TextView) ratingsWrapper.findViewById(R.id.ratings_counter);
            ratings.setText(String.valueOf(socialUser.getUserRatingsCount()));
            ratingsWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    NavigationManager.getInstance().navigateToUser(socialUsers.get(holder.getAdapterPosition()),
                                                                   Destination.USER_RATINGS);
                }
            });
        }

        View followingWrapper = v.findViewById(R.id.user_item_following_count_wrapper);
        if (followingWrapper != null) {
            TextView following = (TextView) followingWrapper.findViewById(R.id.following_counter);
            following.setText(String.valueOf(socialUser.getUserFollowingCount()));
            followingWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    NavigationManager.getInstance().navigateToUser(socialUsers.get(holder.getAdapterPosition()),
                                                                   Destination.FOLLOWING);
                }
            });
        }

        View followersWrapper = v.findViewById(R.id.user_item_followers_count_wrapper);
        if (followersWrapper != null) {
            TextView followers = (TextView) followersWrapper.findViewById(R.id.followers_counter);
            followers.setText(String.valueOf(socialUser.getUserFollowersCount()));
            followersWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    NavigationManager.getInstance().navigateToUser(socialUsers.get(holder.getAdapterPosition()),
                                                                   Destination.FOLLOWERS);
                }
            });
        }

        View listsWrapper = v.findViewById(R.id.user_item_lists_count_wrapper);
        if (listsWrapper != null) {
            TextView lists = (TextView) listsWrapper.findViewById(R.id.lists_counter);
            lists.setText(String.valueOf(socialUser.getUserListsCount()));
            listsWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The lists counter navigates to the user's profile rather than a dedicated
                    // lists screen.
                    NavigationManager.getInstance().navigateToUser(socialUsers.get(holder.getAdapterPosition()),
                                                                   Destination.PROFILE);
                }
            });
        }

        // set follow button
        Button followButton = (Button) v.findViewById(R.id.social_listing_item_button);
        // Hides the follow button on the signed-in user's own card.
        if (UserManager.hasOwnUserDetails()
                && socialUser.getUserId().equals(UserManager.getInstance().getOwnUserId())) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (followClickListener != null) {
                        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // Replaces the button icon with a progress spinner. It stays until
                        // FollowManager reports a change or a failure for this user, at which
                        // point bindFollowButton redraws the button.
                        if (v instanceof Button) {
                            Drawable icon = android.support.v4.content.ContextCompat.getDrawable(v.getContext(),
                                                          R.drawable.itcher_white_circular_progress_bar);
                            ((Button) v).setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                        }

                        followClickListener.onItemClick(socialUsers.get(holder.getAdapterPosition()));
                    }
                }
            });

            // set follow button state
            holder.bindFollowButton();
            // Visibility is set explicitly because a recycled card may have hidden the button for
            // the signed-in user.
            followButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public SocialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView cv = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.social_listing_item,
                                                                                  parent, false);
        SocialViewHolder vh = new SocialViewHolder(cv);
        return vh;
    }

    /**
     * Empties the current list and then switches to a new one, so later changes no longer touch
     * the caller's original list. Dropping both listeners makes user and follow clicks do nothing
     * afterwards.
     */
    public void clearUsers() {
        if (socialUsers != null) {
            socialUsers.clear();
            socialUsers = new ArrayList<ExtendedSocialUser>();
        }
        notifyDataSetChanged();

        userClickListener = null;
        followClickListener = null;
    }

    /**
     * Holders receive follow updates only while attached, so just the visible cards are refreshed.
     */
    @Override
    public void onViewAttachedToWindow(SocialViewHolder holder) {
        FollowManager.getInstance().addConnectionListener(holder);
    }

    @Override
    public void onViewDetachedFromWindow(SocialViewHolder holder) {
        FollowManager.getInstance().removeConnectionListener(holder);
    }

    public static class SocialViewHolder extends RecyclerView.ViewHolder
            implements FollowManager.ConnectionListener {

        private CardView cardView;

        public SocialViewHolder(CardView cv) {
            super(cv);
            cardView = cv;
        }

        @Override
        public void onConnectionsChanged(List<Triple<String, FollowManager.Connection, Integer>> follows) {
            String userId = (String) cardView.getTag();
            if (userId != null) {
                for (final Triple<String, FollowManager.Connection, Integer> nextFollow : follows) {
                    if (nextFollow.getLeft().equals(userId)) {
                        bindFollowButton();
                        // A FOLLOWING or UNFOLLOWING connection updates the following counter. Any other
                        // connection updates the followers counter.
                        setFollowCounter(nextFollow.getMiddle().equals(FollowManager.Connection.FOLLOWING)
                                         || nextFollow.getMiddle().equals(FollowManager.Connection.UNFOLLOWING),
                                         nextFollow.getRight());
                        break;
                    }
                }
            }
        }

        @Override
        public void onUserOperationFailed(String userId) {
            String tagUserId = (String) cardView.getTag();
            if (tagUserId != null && tagUserId.equals(userId)) {
                bindFollowButton();
            }
        }

        /**
         * When isFollowing is true, the new value goes to the following counter; otherwise it goes
         * to the followers counter.
         */
        private void setFollowCounter(boolean isFollowing, int counter) {
            TextView followingCounterView = (TextView) cardView.findViewById(isFollowing ?
                                                                                     R.id.following_counter :
                                                                                     R.id.followers_counter);
            followingCounterView.setText(String.valueOf(counter));
        }

        /**
         * Derives the label, icon and activated state from FollowManager. Following gives a tick
         * with "following"; not following gives a plus with "follow". A card with no user tag is
         * left unchanged.
         */
        private void bindFollowButton() {
            Button followButton = (Button) cardView.findViewById(R.id.social_listing_item_button);
            if (followButton != null) {
                String userId = (String) cardView.getTag();
                if (userId != null) {
                    boolean isFollowing = FollowManager.getInstance().isFollowing(userId);
                    int iconId = isFollowing ? R.drawable.vd_icon_tick_white : R.drawable.vd_icon_plus_white;
                    int textId = isFollowing ? R.string.label_following : R.string.action_follow;

                    followButton.setText(textId);
                    followButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                                                         android.support.v4.content.ContextCompat.getDrawable(
                                                                                 cardView.getContext(), iconId), null);
                    followButton.setActivated(isFollowing);
                    followButton.setVisibility(View.VISIBLE);
                }
            } else {
                Log.d("SocialListingAdapter", "Could not find follow button by id");
            }
        }
    }
}
