/*
 * Shows a paged grid of the users who follow, or are followed by, one user, fetched 30 at a time
 * through FollowManager. Callers set the list type (which also builds the load callback), the user
 * id and the user name, then call refresh. loadNextPage sends a request with the current page
 * offset and the shared callback, and onItemsLoaded replaces or appends adapter rows, advances the
 * offset and notifies the LoadStateListeners. A scroll listener calls loadNextPage again near the
 * bottom, guarded by the loading and endReached flags. release drops the adapter, listeners and
 * callback so that results arriving later are ignored.
 */
package com.talbelio.itcher.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.adapters.SocialListingAdapter;
import com.talbelio.itcher.decorations.ViewTypeSpacingDecoration;
import com.talbelio.itcher.managers.FollowManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.social.ExtendedSocialUser;

import java.util.List;
import java.util.Vector;

public class SocialUserRecyclerView extends RecyclerView {
	
	/**
	 * Built by setType and reused for every page request; it clears loading before it handles the
	 * result.
	 */
	private FollowManager.FollowCallback<List<ExtendedSocialUser>> loadCallback;
	private SocialListingAdapter.SocialItemClickListener itemClickListener;
	private SocialListingAdapter.SocialItemClickListener followClickListener;
	/**
	 * Notified after each page with SUCCESS, SUCCESS_NO_ITEMS or ERROR; set to null by release.
	 */
	private Vector<LoadStateListener> stateListeners;
	private OnScrollListener scrollListener;
	private SocialListingAdapter adapter;
	private String userId;
	private String userName;
	private ListType listType;
	/**
	 * Offset sent with the next request; it starts at 0 and grows by the page size of 30 after
	 * each non-empty page, so 0 means the list is loading from the top.
	 */
	private int pageOffset;
	/**
	 * Sum of the vertical scroll deltas since the last forced refresh, compared against the load
	 * threshold.
	 */
	private int scrollOffset;
	/**
	 * Set once an empty page arrives; it stops scroll-triggered loads until refresh(true) clears
	 * it.
	 */
	private boolean endReached;
	/**
	 * True from the request until the callback runs, so scrolling doesn't start a second request
	 * for the same page.
	 */
	private boolean loading;
	
	public enum ListType {
		FOLLOWING,
		FOLLOWERS
	}
	
	public SocialUserRecyclerView(Context context) {
		this(context, null);
	}
	
	public SocialUserRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SocialUserRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setHasFixedSize(true);
		setItemViewCacheSize(7);
		
		Context context2 = getContext();
		// The column count comes from a resource, and the scroll threshold divides by the same
		// value to count rows.
		setLayoutManager(new GridLayoutManager(context2, getResources().getInteger(R.integer.social_user_listing_items_per_row)));
		
		addItemDecoration(new ViewTypeSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.social_user_listing_grid_spacing)));
		
		pageOffset = 0;
		stateListeners = new Vector<>();
		scrollOffset = 0;
		endReached = false;
		loading = false;
		
		setupAdapter();
	}
	
	/**
	 * Must be called before refresh, since it sets the type that loadNextPage switches on and
	 * creates the callback that receives the results.
	 */
	public void setType(ListType listType) {
		this.listType = listType;
		createLoadCallback();
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public void addStateListener(LoadStateListener stateListener) {
		if (stateListeners != null && stateListener != null) {
			stateListeners.add(stateListener);
		}
	}
	
	/**
	 * Clears the adapter's rows and nulls the adapter, so a result that arrives later is dropped
	 * by the adapter check in the load callback.
	 */
	public void release() {
		listType = null;
		userId = null;
		userName = null;
		
		if (adapter != null) {
			adapter.clearUsers();
			adapter = null;
		}
		
		setAdapter(null);
		
		removeOnScrollListener(scrollListener);
		scrollListener = null;
		
		itemClickListener = null;
		followClickListener = null;
		loadCallback = null;
		
		if (stateListeners != null) {
			stateListeners.clear();
			stateListeners = null;
		}
	}
	
	/**
	 * When visible is false, removes the placeholder panel from the parent; when true, inflates it
	 * into the parent and fills its title and subtitle. The wording depends on whether userId is
	 * the signed-in user's own id; for another user the subtitle format receives userName. Needs a
	 * ViewGroup parent and, when showing, a set listType.
	 */
	public void showEmptyPlaceholder(boolean visible) {
		ViewGroup parent = (ViewGroup) getParent();
		View empty = parent.findViewById(R.id.no_feed_placeholder_panel);
		
		if (empty != null && visible == false) {
			parent.removeView(empty);
		} else if (visible) {
			ViewGroup.inflate(getContext(), R.layout.placeholder_no_feed_content, parent);
			
			View contentPanel = parent.findViewById(R.id.no_feed_placeholder_panel);
			
			String titleText;
			String subtitleText;
			
			if (UserManager.hasOwnUserDetails() && UserManager.getInstance().getOwnUserId().equals(userId)) {
				titleText = getResources().getString((listType.equals(ListType.FOLLOWERS) ? R.string.label_no_own_followers_title : R.string.label_no_own_following_title));
				subtitleText = getResources().getString((listType.equals(ListType.FOLLOWERS) ? R.string.label_no_own_followers_subtitle : R.string.label_no_own_following_subtitle));
			} else {
				titleText = getResources().getString((listType.equals(ListType.FOLLOWERS) ? R.string.label_no_followers_title : R.string.label_no_following_title));
				subtitleText = String.format(getResources().getString((listType.equals(ListType.FOLLOWERS) ? R.string.label_no_followers_subtitle : R.string.label_no_following_subtitle)), userName);
			}
			
			((TextView) contentPanel.findViewById(R.id.no_content_title)).setText(titleText);
			((TextView) contentPanel.findViewById(R.id.no_content_subtitle)).setText(subtitleText);
			
			contentPanel.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * With force, the offset, the scroll sum and the end flag are reset so the first page replaces
	 * the rows; without force, the page after the current offset is appended.
	 */
	public void refresh(boolean force) {
		if (force) {
			pageOffset = 0;
			scrollOffset = 0;
			endReached = false;
		}
		
		loadNextPage();
	}
	
	private void setupAdapter() {
		Activity activity = (Activity) getContext();
		
		// Opens the tapped user's profile, passing the id under the profile:userId key.
		itemClickListener = new SocialListingAdapter.SocialItemClickListener() {
			@Override
			public void onItemClick(ExtendedSocialUser user) {
				Bundle details = new Bundle();
				details.putString("profile:userId", user.getUserId());
				NavigationManager.getInstance().navigate(NavigationManager.Destination.PROFILE, details, true);
			}
		};
		
		// Chosen once here: without own user details, a follow tap sends the user to the splash
		// screen instead of calling FollowManager.
		if (!UserManager.hasOwnUserDetails()) {
			followClickListener = new SocialListingAdapter.SocialItemClickListener() {
				@Override
				public void onItemClick(ExtendedSocialUser user) {
					NavigationManager.getInstance().redirectToSplash();
				}
			};
		} else {
			followClickListener = new SocialListingAdapter.SocialItemClickListener() {
				@Override
				public void onItemClick(ExtendedSocialUser user) {
					final String userId = user.getUserId();
					
					// Toggles on the follow state that FollowManager reports; only failures are
					// reported, as a short toast.
					if (FollowManager.getInstance().isFollowing(userId)) {
						FollowManager.getInstance().unfollowUser(userId, new FollowManager.FollowCallback<Pair<Integer, Integer>>() {
							@Override
							public void onSuccess(Pair<Integer, Integer> counters) {
							}
							
							@Override
							public void onFailure() {
								NavigationManager.getInstance().showShortToastById(R.string.error_unfollow_user);
							}
						});
					} else {
						FollowManager.getInstance().followUser(userId, new FollowManager.FollowCallback<Pair<Integer, Integer>>() {
							@Override
							public void onSuccess(Pair<Integer, Integer> counters) {
							}
							
							@Override
							public void onFailure() {
								NavigationManager.getInstance().showShortToastById(R.string.error_follow_user);
							}
						});
					}
				}
			};
		}
		
		adapter = new SocialListingAdapter(null);
		adapter.setUserClickListener(itemClickListener);
		adapter.setFollowClickListener(followClickListener);
		setAdapter(adapter);
		
		scrollListener = new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				// Skipped while a page is in flight or after an empty page, so one scroll burst
				// can't start parallel loads. scrollOffset accumulates dy on every scroll.
				int offset = scrollOffset + dy;
				
				if (!endReached && !loading) {
					
					int itemCount = adapter != null ? adapter.getItemCount() : 0;
					if (itemCount > 0) {
						// load the next page once the scroll position is within seven item heights of the end
						int itemHeight = getChildAt(0).getHeight();
						// Rows are the item count divided by items per row, counting whole rows
						// only. Example with 3 per row, 30 items and 200 px items: 10 rows times
						// 200 is 2000, minus 1400 gives 600, so a load starts once the scroll sum
						// passes 600. With fewer than eight rows the threshold is 0 or less and
						// never triggers.
						int threshold = ((int) Math.floor(itemCount / getResources().getInteger(R.integer.social_user_listing_items_per_row))) * itemHeight - itemHeight * 7;
						
						if (threshold > 0 && offset > threshold) {
							loadNextPage();
						}
					}
					
				}
				
				// Stored even when no load check runs, so the sum keeps following the real scroll
				// position.
				scrollOffset = offset;
			}
		};
		
		addOnScrollListener(scrollListener);
	}
	
	private void createLoadCallback() {
		Activity activity = (Activity) getContext();
		
		loadCallback = new FollowManager.FollowCallback<List<ExtendedSocialUser>>() {
			@Override
			public void onSuccess(List<ExtendedSocialUser> items) {
				// Cleared first so that the next scroll can request another page.
				loading = false;
				
				if (adapter != null) {
					onItemsLoaded(items);
				}
			}
			
			@Override
			public void onFailure() {
				loading = false;
				NavigationManager.getInstance().showShortToastById(R.string.error_cannot_load_items);
				
				// The list is null after release, hence the check.
				if (stateListeners != null) {
					for (LoadStateListener stateListener : stateListeners) {
						stateListener.onLoadStateChanged(LoadStateListener.LoadState.ERROR);
					}
				}
			}
		};
	}
	
	private void loadNextPage() {
		// A first-page load removes any empty placeholder left from an earlier result.
		if (pageOffset == 0) {
			showEmptyPlaceholder(false);
		}
		
		loading = true;
		
		switch (listType) {
			case FOLLOWING:
				// The page size of 30 here must match the increment in onItemsLoaded.
				FollowManager.getInstance().getFollowing(userId, pageOffset, 30, loadCallback);
				break;
			case FOLLOWERS:
				FollowManager.getInstance().getFollowers(userId, pageOffset, 30, loadCallback);
				break;
		}
	}
	
	private void onItemsLoaded(List<ExtendedSocialUser> items) {
		if (items.size() > 0) {
			// A first page scrolls back to the top and replaces all rows; GridLayoutManager is a
			// LinearLayoutManager, so this branch applies to the manager set in the constructor.
			if (pageOffset == 0) {
				RecyclerView.LayoutManager layoutManager = getLayoutManager();
				if (layoutManager instanceof LinearLayoutManager) {
					((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, 0);
				}
				
				adapter.replaceUsers(items);
			} else {
				adapter.appendUsers(items);
			}
			
			// The offset moves by the requested page size, not by items.size().
			pageOffset += 30;
			
			for (LoadStateListener stateListener : stateListeners) {
				stateListener.onLoadStateChanged(LoadStateListener.LoadState.SUCCESS);
			}
		} else {
			// An empty later page only shows a toast and keeps the rows; an empty first page
			// clears the rows and shows the placeholder. Both mark the end of the list.
			if (pageOffset > 0) {
				NavigationManager.getInstance().showShortToastById(R.string.info_no_more_products_in_list);
			} else {
				adapter.replaceUsers(items);
				showEmptyPlaceholder(true);
			}
			
			endReached = true;
			
			for (LoadStateListener stateListener : stateListeners) {
				stateListener.onLoadStateChanged(LoadStateListener.LoadState.SUCCESS_NO_ITEMS);
			}
		}
	}
	
	/**
	 * Receives the outcome of each page load.
	 */
	public interface LoadStateListener {
		enum LoadState {
			ERROR,
			SUCCESS,
			SUCCESS_NO_ITEMS
		}
		
		void onLoadStateChanged(LoadState loadState);
	}
	
}
