/*
 * Shows a user's groups as cards in a RecyclerView, optionally followed by a card that offers to
 * create a group. The item list is mixed: UserGroupDetails entries map to view type 0 and
 * CreateGroupPlaceholder entries to type 1, and onCreateViewHolder inflates the matching layout
 * while onBindViewHolder fills only group cards. A tap on a group card goes to the
 * OnGroupClickListener and the create button goes to the OnCreateGroupListener. The edit button
 * opens an EditGroupFragment through the context kept by weak reference. setGroups replaces the
 * whole list, so addCreatePlaceholder has to follow it for the create card to be shown at the end.
 */
package com.talbelio.itcher.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.fragments.group.EditGroupFragment;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.groups.Member;
import com.talbelio.itcher.models.groups.UserGroupDetails;
import com.talbelio.itcher.utils.FontUtils;
import com.talbelio.itcher.utils.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GroupsListingAdapter extends RecyclerView.Adapter<GroupsListingAdapter.GroupViewHolder> {
    private OnGroupClickListener itemClickListener;
    /**
     * Holds both group and placeholder objects. After release it is null, getItemCount returns 0
     * and setGroups and clearItems do nothing.
     */
    private List<Object> items;
    private OnCreateGroupListener createClickListener;
    private WeakReference<Context> contextRef;

    public interface OnGroupClickListener {
        void onGroupClick(UserGroupDetails details);
    }

    public interface OnCreateGroupListener {
        void onCreateGroupClick();
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and unrecognised model types give -1.
        if (items != null && position >= 0 && items.size() > position) {
            Object model = items.get(position);
            if (model instanceof UserGroupDetails) {
                return 0;
            } else if (model instanceof CreateGroupPlaceholder) {
                return 1;
            }
        }

        return -1;
    }

    public GroupsListingAdapter(List<Object> items, Context context) {
        // A null list is replaced by an empty ArrayList. Otherwise the caller's list is used
        // directly, so clearItems and setGroups also change the caller's list.
        this.items = items != null ? items : new ArrayList<>();
        if (context != null) {
            // Weak so the adapter does not keep the context alive. Without a context the edit
            // button does nothing.
            contextRef = new WeakReference<>(context);
        }
    }

    public void setOnItemClickListener(OnGroupClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * Clears and drops the item list and the group click listener. The create listener stays as it
     * was set.
     */
    public void release() {
        if (this.items != null) {
            this.items.clear();

            this.items = null;
        }

        this.itemClickListener = null;
    }

    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
        }
    }

    public class CreateGroupPlaceholder {

    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView groupCardView = null;

        switch (viewType) {
            case 0:
                groupCardView = (CardView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.group_listing_item, parent, false);

                break;
            case 1:
                groupCardView = (CardView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.create_group_placeholder, parent, false);

                groupCardView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                View buttonView = groupCardView.findViewById(R.id.create_group_button);
                if (buttonView != null) {
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener is read when the click happens, so
                            // setOnCreateClickListener can be called after the placeholder card
                            // was created.
                            if (createClickListener != null) {
                                createClickListener.onCreateGroupClick();
                            }
                        }
                    });
                }

                break;
            default:
                Log.d(this.getClass().getSimpleName(), "Unexpected model type");
                break;
        }

        return new GroupViewHolder(groupCardView);
    }

    public void setOnCreateClickListener(OnCreateGroupListener listener) {
        this.createClickListener = listener;
    }

    /**
     * Appends to the end of the current list, so calling it twice adds two create cards.
     */
    public void addCreatePlaceholder() {
        this.items.add(new CreateGroupPlaceholder());

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        // Only type 0 needs binding, because the placeholder's button was wired when its view was
        // created.
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                holder.bind((UserGroupDetails) this.items.get(position));
                break;
        }
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;

        public GroupViewHolder(CardView cardView) {
            super(cardView);
            this.cardView = cardView;
        }

        @SuppressWarnings("deprecation")
        public void bind(final UserGroupDetails currentGroup) {
            //Load image
            ImageView groupImage = (ImageView) this.cardView.findViewById(R.id.group_image);

            // Without an image URL the placeholder is set directly instead of being loaded.
            if (currentGroup.getGroupImageUrl() != null) {
                ImageUtils.load(currentGroup.getGroupImageUrl(), groupImage,
                        null, null, null, R.drawable.placeholder_group_image);
            } else {
                groupImage.setImageResource(R.drawable.placeholder_group_image);
            }

            //Set title
            TextView titleTextView = (TextView) this.cardView.findViewById(R.id.groups_listing_item_title);
            FontUtils.applyFont(titleTextView, "fonts/RigoBold.ttf");

            titleTextView.setText(currentGroup.getGroupName());

            //Set subtitle
            String subtitle = "";
            TextView subtitleTextView = (TextView) this.cardView.findViewById(R.id.groups_listing_item_subtitle);

            // Set once the couple branch has chosen a subtitle, so that the member-count text
            // below is skipped.
            boolean allInitialized = false;
            if (currentGroup.isCouple()) {
                // The pending-invitation text stays if no member other than the current user is
                // listed, for example when the only member is the user.
                subtitle = this.cardView.getContext().getString(R.string.label_pending_invitation);

                if (currentGroup.getMembers() != null) {
                    for (Member member : currentGroup.getMembers()) {
                        // The first member whose id differs from the own user id names the
                        // partner. Each member's getUserId must not be null, because equals is
                        // called on it.
                        if (!member.getUserId().equals(UserManager.getInstance().getOwnUserId())) {
                            //Create subtitle
                            subtitle = String.format(this.cardView.getContext().getString(R.string.label_your_matches_with), member.getName());

                            break;
                        }
                    }
                }

                allInitialized = true;
            }

            if (!allInitialized) {
                // For example, three members gives label_members formatted with 3, and a null
                // member list gives an empty subtitle.
                subtitle = currentGroup.getMembers() != null ?
                        String.format(this.cardView.getContext().getString(R.string.label_members), currentGroup.getMembers().size()) :
                        "";
            }

            subtitleTextView.setText(subtitle);

            //Init edit button
            Button editButton = (Button) this.cardView.findViewById(R.id.edit_group_button);
            if (editButton != null) {
                // A new listener is set on each bind so that it captures the group currently shown
                // in this recycled card.
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (contextRef != null && contextRef.get() != null) {
                            //Show edit group modal
                            EditGroupFragment editGroupFragment = EditGroupFragment.newInstance(currentGroup);
                            // The context given to the constructor must be an AppCompatActivity, otherwise
                            // the cast throws ClassCastException.
                            editGroupFragment.show(((android.support.v7.app.AppCompatActivity) contextRef.get()).getSupportFragmentManager(), "EditGroupFragment");
                        }
                    }
                });
            }

            this.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group is looked up by the holder's position at click time rather than
                    // captured at bind. The checks ignore taps on removed rows, stale positions
                    // and the placeholder card.
                    int position = getAdapterPosition();
                    if (itemClickListener != null && items != null && position != RecyclerView.NO_POSITION
                            && position < items.size() && items.get(position) instanceof UserGroupDetails) {
                        itemClickListener.onGroupClick((UserGroupDetails) items.get(position));
                    }
                }
            });
        }
    }

    @Override
    public void onViewDetachedFromWindow(GroupViewHolder holder) {

    }

    /**
     * Replaces every item, which also removes any create placeholder. groups must not be null,
     * because addAll is called on it.
     */
    public void setGroups(Collection<UserGroupDetails> groups) {
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(groups);
            notifyDataSetChanged();
        }
    }
}
