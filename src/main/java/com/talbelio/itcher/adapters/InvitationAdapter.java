/*
 * Lists group invitations in cards from one untyped list that mixes received (pending)
 * invitations, sent invitations and a placeholder entry shown when there are none. getItemViewType
 * maps each item's runtime class to type 0, 1 or 2. onCreateViewHolder picks the layout from that
 * type, and onBindViewHolder binds only the two invitation types. Button presses re-read the item
 * at the holder's current position and pass it to the registered listener with an ACCEPT, REJECT
 * or RESEND action. After release() clears the list and listener, the null-guarded methods
 * clearItems, setInvitations and removeInvitation do nothing.
 */
package com.talbelio.itcher.adapters;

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
import com.talbelio.itcher.models.groups.Invitation;
import com.talbelio.itcher.models.groups.InvitationUserDetails;
import com.talbelio.itcher.models.groups.PendingInvitation;
import com.talbelio.itcher.models.groups.SentInvitation;
import com.talbelio.itcher.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class InvitationAdapter extends RecyclerView.Adapter<InvitationAdapter.InvitationViewHolder> {

    /**
     * Entries are PendingInvitation, SentInvitation or PlaceholderItem; anything else maps to view
     * type -1.
     */
    private List<Object> items;
    private InvitationActionListener listener;

    public InvitationAdapter(List<Object> items) {
        // A null argument becomes an empty list so later clear/add calls work; a non-null list is
        // kept as given, so this adapter mutates the caller's list.
        this.items = (items != null ? items : new ArrayList<>());
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions, and any position after release(), fall through to -1 instead of
        // throwing.
        if (items != null && position >= 0 && items.size() > position) {
            Object item = items.get(position);
            if (item instanceof PendingInvitation) {
                return 0;
            } else if (item instanceof SentInvitation) {
                return 1;
            } else if (item instanceof PlaceholderItem) {
                return 2;
            }
        }
        return -1;
    }

    public void setListener(InvitationActionListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the contents before dropping the reference, which also empties a list the caller
     * passed in.
     */
    public void release() {
        if (items != null) {
            items.clear();
            items = null;
        }
        this.listener = null;
    }

    @Override
    public InvitationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView view = null;
        switch (viewType) {
            // Case 0 falls through into case 1, so both invitation kinds share one layout; bind()
            // then shows the buttons that fit the kind.
            case 0:
                // Pending invitation
            case 1: {
                // Sent invitation
                view = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.invitation_listing_item, parent, false);
                break;
            }
            case 2: {
                // No invitations / no pending requests. Display a placeholder
                view = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.no_invitations_placeholder, parent, false);
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                break;
            }
            default: {
                Log.d("InviteListingAdapter", "Unexpected model type");
            }

        }
        return new InvitationViewHolder(view);
    }

    /**
     * Replaces all entries with a single placeholder, so the count becomes 1 and that row gets
     * type 2.
     */
    public void addPlaceholder() {
        items.clear();
        items.add(new PlaceholderItem());
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(InvitationViewHolder invitationViewHolder, int position) {
        // Placeholder rows are not bound; their layout needs no data.
        int viewType = getItemViewType(position);
        if (viewType == 0 || viewType == 1) {
            // Pending or sent invitation
            final Invitation invitation = (Invitation) items.get(position);
            invitationViewHolder.bind(invitation);
        }
    }

    public void setInvitations(List<Invitation> invitations) {
        if (items != null) {
            items.clear();
            // The elements are copied into the held list; the argument list itself is not kept.
            items.addAll(invitations);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the index of the first invitation whose id matches, or -1. Placeholder entries are
     * skipped by the instanceof test. For example, with [pending A, sent B], removing B's id
     * returns 1 and leaves one item.
     */
    public int removeInvitation(String invitationId) {
        int removeIdx = -1;
        if (items != null) {
            for (int idx = 0; idx < items.size(); ++idx) {
                if (items.get(idx) instanceof Invitation &&
                    ((Invitation)items.get(idx)).getInvitationId().equals(invitationId)) {
                    removeIdx = idx;
                    break;
                }
            }
            if (removeIdx != -1) {
                items.remove(removeIdx);
                notifyDataSetChanged();
            }
        }
        return removeIdx;
    }

    @Override
    public void onViewDetachedFromWindow(InvitationViewHolder holder) {}

    /**
     * Non-static so click handlers read the adapter's current items and listener. A listener set
     * after binding is therefore still used, and after release() presses do nothing.
     */
    public class InvitationViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;

        public InvitationViewHolder(CardView view) {
            super(view);

            this.cardView = view;
        }

        public void bind(Invitation invitation) {
            boolean isSent = (invitation instanceof SentInvitation);
            // A sent invitation shows the invited user; any other invitation is cast to
            // PendingInvitation and shows the inviter.
            InvitationUserDetails invitedUserDetails = (isSent ? ((SentInvitation)invitation).getInvitedUserDetails() :
                ((PendingInvitation)invitation).getInviterDetails());

            ImageView imageView = (ImageView) cardView.findViewById(R.id.invitation_image);
            ImageUtils.load(invitedUserDetails.getProfilePicture(), imageView);

            TextView textView = (TextView) cardView.findViewById(R.id.invitations_listing_item_title);
            // The chosen format string receives the group name first and the user's name second.
            String title = String.format(cardView.getContext().getString(isSent ? R.string.label_sent_invitation_description :
                R.string.label_pending_invitation_description), invitation.getGroupName(), invitedUserDetails.getName());
            textView.setText(title);

            Button acceptButton = (Button) cardView.findViewById(R.id.accept_invitation_button);
            Button rejectButton = (Button) cardView.findViewById(R.id.reject_invitation_button);
            Button resendButton = (Button) cardView.findViewById(R.id.resend_invitation_button);
            // A recycled card keeps the button visibility from its previous bind, so each branch
            // sets all three buttons explicitly.
            if (isSent) {
                acceptButton.setVisibility(View.GONE);
                rejectButton.setVisibility(View.GONE);
                resendButton.setVisibility(View.VISIBLE);
                resendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rechecked at click time because the list may have changed or been
                        // released since binding. The instanceof test also keeps a placeholder
                        // from being passed on.
                        if (listener != null && items != null && getAdapterPosition() >= 0 && getAdapterPosition() < items.size()
                            && items.get(getAdapterPosition()) instanceof Invitation) {
                            listener.onInvitationAction((Invitation)items.get(getAdapterPosition()),
                                InvitationActionListener.InvitationAction.RESEND);
                        }
                    }
                });
            } else {
                acceptButton.setVisibility(View.VISIBLE);
                rejectButton.setVisibility(View.VISIBLE);
                resendButton.setVisibility(View.GONE);
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null && items != null && getAdapterPosition() >= 0 && getAdapterPosition() < items.size()
                            && items.get(getAdapterPosition()) instanceof Invitation) {
                            listener.onInvitationAction((Invitation)items.get(getAdapterPosition()),
                                InvitationActionListener.InvitationAction.ACCEPT);
                        }
                    }
                });
                rejectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null && items != null && getAdapterPosition() >= 0 && getAdapterPosition() < items.size()
                            && items.get(getAdapterPosition()) instanceof Invitation) {
                            listener.onInvitationAction((Invitation)items.get(getAdapterPosition()),
                                InvitationActionListener.InvitationAction.REJECT);
                        }
                    }
                });
            }
        }
    }

    /**
     * Marker type with no data; its presence alone selects the placeholder layout.
     */
    public static class PlaceholderItem {}

    /**
     * Receives the tapped invitation and the button's action; the adapter itself changes no data
     * on a press.
     */
    public interface InvitationActionListener {
        enum InvitationAction {
            ACCEPT,
            RESEND,
            REJECT
        }
        void onInvitationAction(Invitation invitation, InvitationAction action);
    }

}
