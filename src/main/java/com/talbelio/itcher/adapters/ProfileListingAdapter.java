package com.talbelio.itcher.adapters;

import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.models.lists.UserListDescriptor;
import com.talbelio.itcher.models.products.Product;
import com.talbelio.itcher.utils.FontUtils;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.utils.ImageUtils.ImageSelection;
import com.talbelio.itcher.utils.DisplayUtils.Size;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter to show user profile sections.
 */
public class ProfileListingAdapter extends RecyclerView.Adapter<ProfileListingAdapter.UserListViewHolder> {
	/**View holder to cache views in the adapter*/
    public class UserListViewHolder extends RecyclerView.ViewHolder {
		private CardView cardView;
		
		public UserListViewHolder(CardView v) {
			super(v);
			cardView = v;
		}
	}
    
	/**Listener for handling clicks on adapter items*/
	public interface OnListClickListener {
		/**
		 * Invoked when one of user list is tapped
		 * @param descriptor list selected
		 */
		public void onListClicked(UserListDescriptor descriptor);
	}
	
	/**Listener for handling clicks on adapter items*/
	public interface OnCreateListClickListener {
		/**Invoked when new user list creation button is tapped*/
		public void onCreateListClicked();
	}
	
	/**Listener for handling clicks on adapter items*/
	public interface OnShareClickListener {
		/**
		 * Invoked when one of user's share buttons is tapped
		 * @param list list to be shared
		 */
		public void onShareClicked(UserListDescriptor list);
	}
	
	/**Placeholder object of new user list creation button*/
	public class CreateListPlaceholder {
		
	}
	
	/**
	 * Holds UserListDescriptor and CreateListPlaceholder objects, and any other object type gets
	 * view type -1.
	 */
	private List<Object> items;

	/**Listener to be notified on user list clicks*/
	private OnListClickListener itemClickListener;
	
	private OnCreateListClickListener createListListener;
	
	private OnShareClickListener shareClickListener;
	
	/**Flag to show new user list creation button*/
	private boolean showCreatePlaceholder;
	
	/**
	 * Creates a new instance of this adapter.
	 * @param prodList user profile listings
	 * @param showCreatePlaceHolder flag to show new user list creation button
	 */
	public ProfileListingAdapter(List prodList, boolean showCreatePlaceHolder) {
		// A non-null prodList is stored, not copied, so the caller and this adapter share later
		// changes to it.
		items = prodList == null ? new ArrayList<Object>() : prodList;
		showCreatePlaceholder = showCreatePlaceHolder;
	}
	
	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		// View types are 0 for a user list, 1 for the create-list placeholder, and -1 for anything
		// else or an out-of-range position.
		int res = -1;

		if (items != null && position >= 0 && items.size() > position) {
			Object item = items.get(position);

			if (item instanceof UserListDescriptor) {
				res = 0;
			} else if (item instanceof CreateListPlaceholder) {
				res = 1;
			}
		}
		
		return res;
	}
	
	/**
	* @param l - listener for handling clicks on adapter items
	*/
	public void setItemClickListener(OnListClickListener l) {
		itemClickListener = l;
	}
	
	/**
	 * Clears current user lists and releases internal objects
	 */
	public void clearAndRelease() {
		if (items != null) {
			items.clear();
			// After this, items is null: getItemCount returns 0, and setLists, addList, removeList
			// and updateList do nothing.
			items = null;
		}
		itemClickListener = null;
	}
	
	/**
	 * Clears current user lists
	 */
	public void clearItems() {
		if (items != null) {
			items.clear();
		}
	}
	
	@Override
	public UserListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		CardView view = null;
		
		switch (viewType) {
		case 0:
			view = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_listing_item, parent, false);
			break;
		case 1:
			view = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.create_user_list_placeholder, parent, false);
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			
			View createListButton = view.findViewById(R.id.create_list_button);
			
			if (createListButton != null) {
				createListButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (createListListener != null) {
							createListListener.onCreateListClicked();
						}
					}
				});
			}
			break;
		default:
			Log.d("ProfileListingAdapter", "Unexpected model type");
			break;
		}
		
		return new UserListViewHolder(view);
	}
	
	/**
	* @param l - listener for handling click of "create a list" button
	*/
	public void setCreateListListener(OnCreateListClickListener l) {
		createListListener = l;
	}
	
	/**
	* @param l - listener for handling click of "share" button
	*/
	public void setShareClickListener(OnShareClickListener l) {
		shareClickListener = l;
	}
	
	/**Adds user list creation button*/
	public void addCreatePlaceholder() {
		items.add(new CreateListPlaceholder());
		notifyDataSetChanged();
	}
	
	/**
	 * Extracts images to show for user list
	 * @param listDescriptor user list
	 * @return list of image selections to show
	 */
	private List<ImageSelection> getListImages(UserListDescriptor listDescriptor) {
		ArrayList<ImageSelection> result  = new ArrayList<ImageSelection>();
		
		if (listDescriptor != null && listDescriptor.getProducts() != null) {
			List<Product> products = listDescriptor.getProducts();
			
			for (int i = 0; i < products.size(); i++) {
				// Each product contributes at most one image, chosen for a 110x160 inset. Products
				// whose selection has no URL are skipped, so the result can be shorter than the
				// product list.
				ImageSelection selection = ImageUtils.selectImage(products.get(i).getImages(), ImageUtils.ImageStyle.INSET, new Size(110, 160));
				
				if (selection.url != null) {
					result.add(selection);
				}
			}
		}
		
		return result;
	}
	
	@Override
	public void onBindViewHolder(final UserListViewHolder viewHolder, int i) {
		List<ImageSelection> imageUrls = null;
		ImageView[] listingImages;
		
		int type = getItemViewType(i);
		
		if (type == 0) {
			final UserListDescriptor listDescriptor = (UserListDescriptor) items.get(i);
			CardView v = viewHolder.cardView;
			TextView listName = (TextView) v.findViewById(R.id.profile_listing_item_title);
			FontUtils.applyFont(listName, "fonts/RigoBold.ttf");
			listName.setText(listDescriptor.getUserListName());
			
			imageUrls =  getListImages(listDescriptor);
			// Only the first three images are shown. Slots without an image are set to GONE so the
			// card collapses them.
			listingImages = new ImageView[3];
			listingImages[0] = (ImageView) v.findViewById(R.id.profile_listing_image_1);
			listingImages[1] = (ImageView) v.findViewById(R.id.profile_listing_image_2);
			listingImages[2] = (ImageView) v.findViewById(R.id.profile_listing_image_3);
			
			View noTitlesPlaceholder = v.findViewById(R.id.no_titles_placeholder);
			final TextView listCount = (TextView) v.findViewById(R.id.title_count);
			final ImageView shareButton = (ImageView) v.findViewById(R.id.share_button);
			
			for (int j = 0; j < listingImages.length; j++) {
				ImageView currentImage = listingImages[j];
				boolean imagePresent = j < imageUrls.size();
				
				if (imagePresent) {
					ImageSelection image = imageUrls.get(j);
					
					com.squareup.picasso.RequestCreator builder = com.squareup.picasso.Picasso.with(currentImage.getContext()).load(image.url);
					builder.config(Bitmap.Config.RGB_565);
					// The third slot loads at the full-height dimension and the first two at the
					// short height.
					builder.resize(
						currentImage.getResources().getDimensionPixelSize(R.dimen.profile_listing_item_image_width),
						currentImage.getResources().getDimensionPixelSize(j == 2 ? R.dimen.profile_listing_item_image_full_height : R.dimen.profile_listing_item_image_short_height));
					builder.centerCrop();
					builder.noFade();
					builder.into(currentImage);
				}
				
				currentImage.setVisibility(imagePresent ? View.VISIBLE : View.GONE);
			}
			
			// With a positive count the title is left-aligned beside the count. With zero or less
			// it is centered and the no-titles placeholder shows.
			if (listDescriptor.getListCount() > 0) {
				listCount.setVisibility(View.VISIBLE);
				listCount.setText(String.valueOf(listDescriptor.getListCount()));
				listName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				noTitlesPlaceholder.setVisibility(View.GONE);
			} else {
				listCount.setVisibility(View.GONE);
				listName.setGravity(Gravity.CENTER);
				noTitlesPlaceholder.setVisibility(View.VISIBLE);
			}
			
			// The item is looked up again by adapter position at click time, because inserts at
			// index 0 and removals shift items after this holder was bound. The instanceof check
			// stops a placeholder from being passed on as a list.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = viewHolder.getAdapterPosition();
					if (itemClickListener != null && items != null && position >= 0 && position < items.size() && items.get(position) instanceof UserListDescriptor) {
						itemClickListener.onListClicked((UserListDescriptor) items.get(position));
					}
				}
			});
			
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = viewHolder.getAdapterPosition();
					if (shareClickListener != null && items != null && position >= 0 && position < items.size() && items.get(position) instanceof UserListDescriptor) {
						shareClickListener.onShareClicked((UserListDescriptor) items.get(position));
					}
				}
			});
		}
	}
	
	@Override
	public void onViewDetachedFromWindow(UserListViewHolder viewHolder) {
	}
	
	/**
	 * Sets new user list descriptors.
	 * @param lists list of user lists
	 */
	public void setLists(Collection<UserListDescriptor> lists) {
		// lists must be non-null here. When enabled, the placeholder is appended after the lists,
		// so it ends up last.
		if (items != null) {
			items.clear();
			items.addAll(lists);
			
			if (showCreatePlaceholder) {
				addCreatePlaceholder();
			}
			
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Adds new user list to adapter.
	 * @param list list to add
	 */
	public void addList(UserListDescriptor list) {
		// The duplicate check uses equals. New lists go to the top, ahead of any placeholder.
		if (items != null && !items.contains(list)) {
			items.add(0, list);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Removes certain user list.
	 * @param listID identifier of the list to remove
	 * @return position of removed user list
	 */
	public int removeList(String listID) {
		int index = -1;

		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				// Only the first list with a matching id is removed. Returns -1 if nothing matched
				// or the items were released.
				if (items.get(i) instanceof UserListDescriptor && ((UserListDescriptor) items.get(i)).getUserListId().equals(listID)) {
					index = i;
					break;
				}
			}

			if (index != -1) {
				items.remove(index);
				notifyDataSetChanged();
			}
		}
		return index;
	}
	
	/**
	 * Updates a list with given identifier.
	 * @param listId identifier of the list to update
	 * @param newList new list to replace
	 */
	public void updateList(String listId, UserListDescriptor newList) {
		if (items != null) {
			int index = -1;

			for (int i = 0; i < items.size(); i++) {
				if (items.get(i) instanceof UserListDescriptor && ((UserListDescriptor) items.get(i)).getUserListId().equals(listId)) {
					index = i;
					break;
				}
			}

			// Only the privacy setting id and the name are copied into the existing object, and
			// only for the first matching id. newList must be non-null.
			if (index != -1) {
				((UserListDescriptor) items.get(index)).setPrivacySettingId(String.valueOf(newList.getPrivacySettingId()));
				((UserListDescriptor) items.get(index)).setUserListName(String.valueOf(newList.getUserListName()));
				notifyDataSetChanged();
			}
		}
	}
}
