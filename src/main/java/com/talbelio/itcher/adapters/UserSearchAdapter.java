/*
 * Shows user search results for inviting people to a group, or a single no-results card in their
 * place. Items are mixed: UserMatch maps to view type 1, NoResultsHeaderItem to 2 and
 * NoResultsItem to 3, and the two placeholder types share one layout that differs only in whether
 * its header is visible. setResults, clearResults and showPlaceholder replace the list contents,
 * and setGroup supplies the group whose membership decides each row's invite status. Tapping a
 * result either shows a toast saying why the user cannot be invited or asks UserGroupManager to
 * invite them. Successful invitations are remembered in invitedUserIds, so later binds and taps
 * show the user as already invited.
 */
package com.talbelio.itcher.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserGroupManager;
import com.talbelio.itcher.models.groups.UserGroupDetails;
import com.talbelio.itcher.models.search.UserMatch;
import com.talbelio.itcher.utils.FontUtils;
import com.talbelio.itcher.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class UserSearchAdapter extends RecyclerView.Adapter<UserSearchAdapter.UserSearchViewHolder> {
    /**
     * Null until setGroup is called. While it is null, no member or pending status is shown and
     * taps do nothing.
     */
    private UserGroupDetails currentGroup;
    private List<Object> items;
    /**
     * Ids invited from this adapter. No method clears it, so a user invited earlier stays marked
     * after a new search.
     */
    private List<String> invitedUserIds;

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 for out-of-range positions and for any other item type.
        if (items != null && position >= 0 && this.items.size() > position) {
            Object model = items.get(position);
            if (model instanceof UserMatch) {
                return 1;
            } else if (model instanceof NoResultsHeaderItem) {
                return 2;
            } else if (model instanceof NoResultsItem) {
                return 3;
            }
        }

        return -1;
    }

    public UserSearchAdapter(List<Object> items) {
        // Uses the caller's list directly, so the replace methods also change that list.
        this.items = items != null ? items : new ArrayList<>();
        this.invitedUserIds = new ArrayList<>();
    }

    @Override
    public UserSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UserSearchViewHolder vh;

        switch (viewType) {
            case 1:
                CardView userSearchCardView = (CardView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.user_search_listing_item, parent, false);

                vh = new UserSearchViewHolder(userSearchCardView);

                break;
            case 2:
                // Types 2 and 3 inflate the same placeholder layout and differ only in the
                // header's visibility.
                CardView noResultsWithHeaderLayout = (CardView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.no_user_search_results_placeholder, parent, false);
                noResultsWithHeaderLayout.findViewById(R.id.no_results_header).setVisibility(View.VISIBLE);

                vh = new UserSearchViewHolder(noResultsWithHeaderLayout);

                break;
            case 3:
                CardView noResultsLayout = (CardView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.no_user_search_results_placeholder, parent, false);
                noResultsLayout.findViewById(R.id.no_results_header).setVisibility(View.GONE);

                vh = new UserSearchViewHolder(noResultsLayout);

                break;
            default: //NOTE: In case it is called with a not specified view type
                // Any type that reaches this branch is not 1, so the error is always logged before
                // a result card is inflated as a fallback.
                if (viewType != 1) {
                    Log.e(this.getClass().getSimpleName(), "Unrecognized view type in onCreateViewHolder: " + viewType);
                }

                CardView groupListCardView = (CardView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.user_search_listing_item, parent, false);

                vh = new UserSearchViewHolder(groupListCardView);

                break;
        }

        return vh;
    }

    public static class NoResultsHeaderItem {
    }

    public static class NoResultsItem {

    }

    public void setGroup(UserGroupDetails group) {
        this.currentGroup = group;
    }

    @Override
    public void onBindViewHolder(UserSearchViewHolder holder, int position) {
        int type = getItemViewType(position);

        // An IllegalStateException thrown while binding is logged, and the row keeps whatever it
        // showed before.
        try {
            switch (type) {
                case 1:
                    holder.bind((UserMatch) this.items.get(position));
                    break;

                case 2:
                case 3:
                    break; //Nothing to do here

                default:
                    Log.d(this.getClass().getSimpleName(), "Unrecognized item type in onBindViewHolder: " + type);

                    break;
            }
        } catch (IllegalStateException afe) {
            Log.d(this.getClass().getSimpleName(), "Cannot bind listing item due to non-instantiated managers");
        }
    }

    /**
     * Drops the list, after which getItemCount is 0 and the replace methods do nothing.
     */
    public void release() {
        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }
    }

    public void clearResults() {
        if (this.items != null) {
            this.items.clear();
            notifyDataSetChanged();
        }
    }

    public void setResults(List<UserMatch> results) {
        if (this.items != null) {
            this.items.clear();
            // results must not be null, because addAll is called on it.
            this.items.addAll(results);
            notifyDataSetChanged();
        }
    }

    public void showPlaceholder(boolean hideHeader) {
        if (this.items != null) {
            this.items.clear();
            // true gives NoResultsItem, type 3 with the header hidden; false gives
            // NoResultsHeaderItem, type 2 with the header shown.
            if (hideHeader) {
                this.items.add(new NoResultsItem());
            } else {
                this.items.add(new NoResultsHeaderItem());
            }
            notifyDataSetChanged();
        }
    }

    public class UserSearchViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;

        public UserSearchViewHolder(CardView cardView) {
            super(cardView);
            this.cardView = cardView;
        }

        /**
         * Checks, in order, this adapter's own invites, then group membership, then pending
         * membership. The first match picks the message, which is formatted with the display name.
         * Returns null when none applies, meaning the user can be invited. Without a group only
         * the first check runs.
         */
        private String getInviteStatus(UserMatch currentUserMatch) {
            String inviteStatus = null;

            //Check if we have invited the user
            Integer inviteMessageId = null;
            if (invitedUserIds.contains(currentUserMatch.getUserId())) {
                inviteMessageId = R.string.user_already_invited;
            } else if (currentGroup != null) {
                //Check if the user is already a member or pending member of the group
                if (currentGroup.isMember(currentUserMatch.getUserId())) {
                    //We are already members
                    inviteMessageId = R.string.user_is_a_member;
                } else if (currentGroup.isPendingMember(currentUserMatch.getUserId())) {
                    //The user has already been invited
                    inviteMessageId = R.string.user_has_pending_invitation;
                }
            }

            if (inviteMessageId != null) {
                inviteStatus = String.format(this.cardView.getContext().getString(inviteMessageId), currentUserMatch.getDisplayName());
            }

            return inviteStatus;
        }

        @SuppressWarnings("deprecation")
        public void bind(UserMatch currentUserMatch) {
            ImageView userImage = (ImageView) this.cardView.findViewById(R.id.user_image);
            ImageUtils.load(currentUserMatch.getUserProfilePicture(), userImage);

            //Set title
            TextView titleTextView = (TextView) this.cardView.findViewById(R.id.user_search_listing_listing_item_title);
            FontUtils.applyFont(titleTextView, "fonts/RigoBold.ttf");

            titleTextView.setText(currentUserMatch.getDisplayName());

            //Check if the user has already been invited to the group
            String userId = currentUserMatch.getUserId();

            String inviteStatus = getInviteStatus(currentUserMatch);
            // An activated card marks a user who cannot be invited right now.
            this.cardView.setActivated(inviteStatus != null);

            this.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentGroup != null) {
                        //Check if we have invited the user
                        String invitedStatus = getInviteStatus(currentUserMatch);
                        if (invitedStatus != null) {
                            NavigationManager.getInstance().showShortToast(invitedStatus);
                        } else {
                            // The card is marked and the id recorded only when the result is true.
                            // A false result and an error both show the same failure toast.
                            UserGroupManager.getInstance().inviteUser(currentGroup.getGroupId(), userId, new UserGroupManager.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean invitationSucceeded) {
                                    if (invitationSucceeded) {
                                        NavigationManager.getInstance().showShortToastById(R.string.user_invited);

                                        cardView.setActivated(true);

                                        // Recording the id makes later binds and taps of this user
                                        // report that they were already invited.
                                        invitedUserIds.add(userId);
                                    } else {
                                        NavigationManager.getInstance().showShortToastById(R.string.error_failed_to_invite_user);
                                    }
                                }

                                @Override
                                public void onError(String reason) {
                                    NavigationManager.getInstance().showShortToastById(R.string.error_failed_to_invite_user);
                                }
                            });
                        }
                    }
                }
            });
        }
    }
}
