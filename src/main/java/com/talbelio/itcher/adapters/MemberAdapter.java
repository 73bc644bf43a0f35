/*
 * Lists group members in cards showing picture, name and role, with admin-toggle and kick buttons.
 * The buttons appear only when the adapter allows admin management, the card is not the current
 * user's own, and the shared click listener is still reachable. One click listener, built in the
 * constructor, serves every holder. Each button stores its Member and MemberAction in view tags,
 * which the listener reads back and forwards to the MemberActionListener. Tapping a picture or
 * name navigates to that user's profile through NavigationManager. release() clears the list and
 * drops both listeners.
 */
package com.talbelio.itcher.adapters;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.groups.Member;
import com.talbelio.itcher.utils.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> {

    /**
     * A null argument becomes an empty list; a non-null one is kept as given and mutated by the
     * set and remove methods.
     */
    private List<Member> members;
    private MemberActionListener actionListener;
    private View.OnClickListener clickListener;
    private boolean canManageAdmins;

    public MemberAdapter(List<Member> members) {
        this.members = (members != null ? members : new ArrayList<>());
        // The listener gets the member and action from view tags written in bind(), not from a
        // closure per row. A view missing either tag, or a press with no actionListener
        // registered, does nothing.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag(R.string.tag_member) != null &&
                    v.getTag(R.string.tag_member) instanceof Member &&
                    v.getTag(R.string.tag_member_action) != null &&
                    v.getTag(R.string.tag_member_action) instanceof MemberAction &&
                    actionListener != null) {
                    Member member = (Member) v.getTag(R.string.tag_member);
                    MemberAction action = (MemberAction) v.getTag(R.string.tag_member_action);
                    actionListener.onMemberAction(member, action);
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        return (members != null ? members.size() : 0);
    }

    public void setActionListener(MemberActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView view = (CardView) LayoutInflater.from(parent.getContext())
            .inflate(R.layout.members_listing_item, parent, false);
        // canManageAdmins is copied into each holder only here, so setCanManageAdmins affects only
        // holders created afterwards.
        return new MemberViewHolder(view, canManageAdmins, clickListener);
    }

    public void setCanManageAdmins(boolean canManageAdmins) {
        this.canManageAdmins = canManageAdmins;
    }

    /**
     * Holders keep only a weak reference to clickListener. Once this strong reference is dropped
     * the listener can be collected, and later binds then hide the action buttons.
     */
    public void release() {
        if (members != null) {
            members.clear();
            members = null;
        }
        clickListener = null;
        actionListener = null;
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        holder.bind(members.get(position));
    }

    public void setMembers(Collection<Member> members) {
        if (this.members != null) {
            this.members.clear();
            // Elements are copied into the held list; the argument collection is not kept.
            this.members.addAll(members);
            notifyDataSetChanged();
        }
    }

    public void removeMember(String userId) {
        if (members != null) {
            int removeIdx = -1;
            for (int idx = 0; idx < members.size(); ++idx) {
                // Only the first member with a matching id is removed.
                if (members.get(idx).getUserId().equals(userId)) {
                    removeIdx = idx;
                    break;
                }
            }
            if (removeIdx != -1) {
                members.remove(removeIdx);
                notifyDataSetChanged();
            }
        }
    }

    public void updateAdminStatus(String userId, boolean makeAdmin) {
        if (members != null) {
            int updateIdx = -1;
            for (int idx = 0; idx < members.size(); ++idx) {
                if (members.get(idx) != null && members.get(idx).getUserId().equals(userId)) {
                    updateIdx = idx;
                    break;
                }
            }
            if (updateIdx != -1) {
                // The admin flag is stored as the string "true" or "false". The full notify
                // rebinds rows so the role label and toggle text update.
                members.get(updateIdx).setIsAdmin(Boolean.toString(makeAdmin));
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(MemberViewHolder holder) {}

    public static class MemberViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private boolean canManageAdmins;
        /**
         * Weak so holders do not keep the listener alive after the adapter's release(); a cleared
         * reference hides the action bar in bind().
         */
        private WeakReference<View.OnClickListener> clickListenerRef;

        public MemberViewHolder(CardView cardView, boolean canManageAdmins, View.OnClickListener clickListener) {
            super(cardView);
            this.cardView = cardView;
            this.canManageAdmins = canManageAdmins;
            this.clickListenerRef = new WeakReference<>(clickListener);
        }

        public void bind(final Member member) {
            ImageView imageView = (ImageView) cardView.findViewById(R.id.member_image);
            ImageUtils.load(member.getProfilePicture(), imageView);

            TextView memberNameTextView = (TextView) cardView.findViewById(R.id.member_name);
            TextView memberRoleTextView = (TextView) cardView.findViewById(R.id.member_role);
            memberNameTextView.setText(member.getName());
            memberRoleTextView.setText((member.isAdmin() ? R.string.label_admin : R.string.label_member));

            View memberActionsContainer = cardView.findViewById(R.id.member_listing_actions);

            // A new listener is made per bind because it captures this member's id.
            View.OnClickListener profileClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putString("profile:userId", member.getUserId());
                    NavigationManager.getInstance().navigate(NavigationManager.Destination.PROFILE, args, true);
                }
            };
            imageView.setOnClickListener(profileClickListener);
            memberNameTextView.setOnClickListener(profileClickListener);

            // Each check is made on every bind, since a recycled card may have shown a different
            // member.
            if (!canManageAdmins || member.getUserId().equals(UserManager.getInstance().getOwnUserId()) ||
                clickListenerRef.get() == null) {
                // Friend does not have permission to toggle member admin status and can't kick users
                // OR - this is your own membership status
                // OR - there's no point in having the menu-bar visible, as no actions can be performed anyways
                memberActionsContainer.setVisibility(View.GONE);
            } else {
                memberActionsContainer.setVisibility(View.VISIBLE);

                Button toggleAdminButton = (Button) cardView.findViewById(R.id.toggle_admin_button);
                toggleAdminButton.setTag(R.string.tag_member, member);
                // Label and tag come from the same isAdmin value, so the action always matches the
                // text: an admin gets REMOVE_ADMIN, others MAKE_ADMIN.
                toggleAdminButton.setText(member.isAdmin() ? R.string.action_remove_admin : R.string.action_make_admin);
                toggleAdminButton.setTag(R.string.tag_member_action, (member.isAdmin() ? MemberAction.REMOVE_ADMIN : MemberAction.MAKE_ADMIN));
                toggleAdminButton.setOnClickListener(clickListenerRef.get());

                Button kickUserButton = (Button) cardView.findViewById(R.id.kick_user_button);
                kickUserButton.setTag(R.string.tag_member, member);
                kickUserButton.setTag(R.string.tag_member_action, MemberAction.KICK_USER);
                kickUserButton.setOnClickListener(clickListenerRef.get());
            }
        }
    }

    public interface MemberActionListener {
        void onMemberAction(Member member, MemberAction action);
    }

    public enum MemberAction {
        MAKE_ADMIN,
        REMOVE_ADMIN,
        KICK_USER
    }
}
