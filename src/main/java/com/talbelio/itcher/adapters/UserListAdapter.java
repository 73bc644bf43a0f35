/*
 * Shows user lists as cards with the first usable product image, the list name, a lock icon for
 * private lists and an overlay for lists in the disabled collection. The adapter keeps the list it
 * is given and changes it in place through the add, remove, update and set methods, which then
 * refresh every row. The disabled collection is the caller's own and is read or changed only after
 * setDisabledLists; before that no list counts as disabled and addDisabled and removeDisabled do
 * nothing. After release() the list is null, getItemCount returns 0 and the mutating methods
 * return early.
 */
package com.talbelio.itcher.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.UserListManager;
import com.talbelio.itcher.models.lists.UserListDescriptor;
import com.talbelio.itcher.models.products.Product;
import com.talbelio.itcher.utils.FontUtils;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.utils.RoundedTransformation;
import com.talbelio.itcher.utils.DisplayUtils.Size;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserListViewHolder>
{
    private List<UserListDescriptor> userLists;
    private UserListClickListener clickListener;
    private Collection<UserListDescriptor> disabledLists;

    public UserListAdapter(List<UserListDescriptor> userLists)
    {
        // The given list is kept as is, so changes made here also show in the caller's list; null
        // is replaced by a new empty list.
        this.userLists = userLists != null ? userLists : new ArrayList<UserListDescriptor>();
    }

    /**
     * False when no disabled collection was set or the list is null; membership uses the
     * collection's contains, so UserListDescriptor equality decides it.
     */
    public boolean isDisabled(UserListDescriptor userList)
    {
        return disabledLists != null && userList != null && disabledLists.contains(userList);
    }

    public void removeDisabled(UserListDescriptor userList)
    {
        if(disabledLists != null)
        {
            disabledLists.remove(userList);
            notifyDataSetChanged();
        }
    }

    @Override
    public UserListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_item, parent, false);
        final UserListViewHolder holder = new UserListViewHolder((CardView)view);
        return holder;
    }

    /**
     * Clearing before nulling also empties the caller's list; afterwards clicks are dropped
     * because clickListener is null.
     */
    public void release()
    {
        if(userLists != null)
        {
            userLists.clear();
            userLists = null;
        }
        clickListener = null;
    }

    @Override
    public void onViewDetachedFromWindow(UserListViewHolder holder)
    {

    }

    @Override
    public int getItemCount()
    {
        return userLists != null ? userLists.size() : 0;
    }

    public void setClickListener(UserListClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    /**
     * Stored by reference, so addDisabled and removeDisabled change the caller's collection.
     */
    public void setDisabledLists(Collection<UserListDescriptor> disabledLists)
    {
        this.disabledLists = disabledLists;
    }

    /**
     * A list already present by equals is ignored; a new one is inserted at position 0, ahead of
     * the rest.
     */
    public void addUserList(UserListDescriptor userList)
    {
        if(userLists == null || userLists.contains(userList))
        {
            return;
        }

        userLists.add(0, userList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final UserListViewHolder holder, int position)
    {
        final UserListDescriptor userList = this.userLists.get(position);
        FrameLayout frameLayout = holder.cardView;
        boolean disabled = isDisabled(userList);

        final ImageView imageView = (ImageView)frameLayout.findViewById(R.id.user_list_image);
        String url = null;
        // Walks products in order and takes the first one whose inset image, chosen for the square
        // item size, has a non-empty URL; with none, the image is cleared so a recycled row drops
        // its old picture.
        if(userList.getProducts() != null && !userList.getProducts().isEmpty())
        {
            for(Product product : userList.getProducts())
            {
                // The square target size in pixels passed to image selection.
                int size = imageView.getResources().getDimensionPixelSize(R.dimen.user_list_item_image_size);
                ImageUtils.ImageSelection selection = ImageUtils.selectImage(product.getImages(), ImageUtils.ImageStyle.INSET, new Size(size, size));
                if(selection != null && !TextUtils.isEmpty(selection.url))
                {
                    url = selection.url;
                    break;
                }
            }
        }

        if(url != null)
        {
            com.squareup.picasso.RequestCreator imageRequest = com.squareup.picasso.Picasso.with(imageView.getContext()).load(url);
            imageRequest.transform(new RoundedTransformation(4, 0));
            imageRequest.fit();
            imageRequest.centerInside();
            imageRequest.into(imageView, new com.squareup.picasso.Callback()
            {
                @Override
                public void onError()
                {
                    // Clears the image on a failed load so a recycled row does not keep the
                    // previous list's picture.
                    imageView.setImageDrawable(null);
                }

                @Override
                public void onSuccess()
                {

                }
            });
        }
        else
        {
            imageView.setImageDrawable(null);
        }

        TextView name = (TextView) frameLayout.findViewById(R.id.user_list_item_name);
        name.setText(userList.getUserListName());
        FontUtils.applyFont((TextView)frameLayout.findViewById(R.id.user_list_item_name), "fonts/SinkinSans-300Light.ttf");

        View lockView = frameLayout.findViewById(R.id.user_list_item_locked_icon);
        // The lock icon shows only for privacy settings UserListManager reports as private.
        lockView.setVisibility(UserListManager.getInstance().isPrivacySettingPrivate(userList.getPrivacySettingId()) ? View.VISIBLE : View.GONE);

        View disabledOverlay = frameLayout.findViewById(R.id.user_list_item_disabled_overlay);
        disabledOverlay.setVisibility(disabled ? View.VISIBLE : View.GONE);

        // Reassigned on every bind; at tap time the position must be valid and the list non-empty
        // before the listener is called.
        frameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int adapterPosition = holder.getAdapterPosition();
                if (clickListener != null && adapterPosition != RecyclerView.NO_POSITION && userLists.size() > 0)
                {
                    clickListener.onUserListClick(userLists.get(adapterPosition));
                }
            }
        });
    }

    /**
     * Empties the list in place without a notify call.
     */
    public void clearItems()
    {
        if(userLists != null)
        {
            userLists.clear();
        }
    }

    /**
     * Replaces the contents of the same list object and refreshes; after release this does
     * nothing.
     */
    public void setUserLists(Collection<UserListDescriptor> userLists)
    {
        if(this.userLists != null)
        {
            this.userLists.clear();
            this.userLists.addAll(userLists);
            notifyDataSetChanged();
        }
    }

    public void removeUserList(String userListId)
    {
        if(userLists == null)
        {
            return;
        }

        int removeIndex = -1;
        // Removes only the first list whose id equals userListId; with no match nothing changes
        // and no refresh happens.
        for(int i = 0; i < userLists.size(); i++)
        {
            if(userLists.get(i).getUserListId().equals(userListId))
            {
                removeIndex = i;
                break;
            }
        }

        if(removeIndex != -1)
        {
            userLists.remove(removeIndex);
            notifyDataSetChanged();
        }
    }

    public void addDisabled(UserListDescriptor userList)
    {
        if(disabledLists != null)
        {
            disabledLists.add(userList);
            notifyDataSetChanged();
        }
    }

    /**
     * Copies only the privacy setting id and the name, each through String.valueOf, into the
     * existing descriptor at the matching index, so that stored object keeps its identity.
     */
    public void updateUserList(String userListId, UserListDescriptor userList)
    {
        if(userLists == null){
            return;
        }

        int updateIndex = -1;
        for(int i = 0; i < userLists.size(); i++)
        {
            // Null entries are skipped while searching for the id.
            if(userLists.get(i) != null && userLists.get(i).getUserListId().equals(userListId))
            {
                updateIndex = i;
                break;
            }
        }

        if(updateIndex != -1)
        {
            userLists.get(updateIndex).setPrivacySettingId(String.valueOf(userList.getPrivacySettingId()));
            userLists.get(updateIndex).setUserListName(String.valueOf(userList.getUserListName()));
            notifyDataSetChanged();
        }
    }

    public interface UserListClickListener
    {
        void onUserListClick(UserListDescriptor userList);
    }

    /**
     * Inner class that only holds the card view bound in onBindViewHolder.
     */
    public class UserListViewHolder extends RecyclerView.ViewHolder
    {
        private CardView cardView;

        public UserListViewHolder(CardView view)
        {
            super(view);
            cardView = view;
        }
    }
}
