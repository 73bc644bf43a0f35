/*
 * Shows the user's own groups or couples in a staggered grid and reports each load outcome to
 * registered state listeners. loadGroups clears the grid and asks UserGroupManager for groups of
 * the given type. It then either fills the adapter or shows a single create placeholder. Tapping a
 * group opens its recommendations, and tapping the placeholder opens a group creation sheet.
 * release drops the adapter and empties the listeners, so later answers change nothing.
 */
package com.talbelio.itcher.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.GroupRecommendationsActivity;
import com.talbelio.itcher.activities.SharedRecommendationsActivity;
import com.talbelio.itcher.adapters.GroupsListingAdapter;
import com.talbelio.itcher.decorations.UniformSpacingDecoration;
import com.talbelio.itcher.fragments.group.CreateGroupBottomSheetFragment;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserGroupManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.groups.UserGroupDetails;

import java.util.Collection;
import java.util.Vector;

public class GroupsRecyclerView extends RecyclerView
{
	private GroupsListingAdapter adapter;
	private GroupsListingAdapter.OnGroupClickListener adapterListener;
	private GroupsListingAdapter.OnCreateGroupListener adapterGroupListener;
	
	public GroupsRecyclerView(Context context)
	{
		this(context, null);
	}
	
	public GroupsRecyclerView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public GroupsRecyclerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		setHasFixedSize(true);
		setItemViewCacheSize(10);
		
		// The listener vector is created here, before initAdapter, so addStateListener works from
		// construction on. release only empties it, so listeners may be added again afterwards.
		stateListeners = new Vector<>();
		
		// The column count comes from an integer resource, so it can differ per configuration.
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(getResources().getInteger(R.integer.shared_recommendations_groups_items_per_row), StaggeredGridLayoutManager.VERTICAL);
		layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
		setLayoutManager(layoutManager);
		
		addItemDecoration(new UniformSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.shared_recommendations_groups_grid_spacing)));
		
		initAdapter();
	}
	
	private void initAdapter()
	{
		adapter = new GroupsListingAdapter(null, getContext());
		
		adapterListener = new GroupsListingAdapter.OnGroupClickListener()
		{
			@Override
			public void onGroupClick(UserGroupDetails group)
			{
				// The bundle key and the RECOMMENDATIONS tab tell the group recommendations screen
				// which group and which tab to open; the invitation snackbar builds the same pair.
				Bundle b = new Bundle();
				b.putSerializable("groupRecommendations:groupDetails", group);
				b.putSerializable("groupRecommendationsTab", GroupRecommendationsActivity.Section.RECOMMENDATIONS);
				NavigationManager.getInstance().navigateToWithExtras(NavigationManager.Destination.GROUP_RECOMMENDATIONS, b);
			}
		};
		
		adapterGroupListener = new GroupsListingAdapter.OnCreateGroupListener()
		{
			@Override
			public void onCreateGroupClick()
			{
				// The sheet needs the fragment manager of a SharedRecommendationsActivity and the
				// user's own details, so the tap does nothing in any other host or before those
				// details exist.
				if (getContext() == null || !(getContext() instanceof SharedRecommendationsActivity) || !UserManager.hasOwnUserDetails())
				{
					return;
				}
				
				// Open group creation fragment
				CreateGroupBottomSheetFragment modalBottomSheet = new CreateGroupBottomSheetFragment();
				modalBottomSheet.show(((SharedRecommendationsActivity) getContext()).getSupportFragmentManager(), "CreateGroupDialFragment");
			}
		};
		
		adapter.setOnItemClickListener(adapterListener);
		adapter.setOnCreateClickListener(adapterGroupListener);
		setAdapter(adapter);
	}
	
	public void release()
	{
		if (adapter != null)
		{
			adapter.release();
			
			adapterListener = null;
			adapterGroupListener = null;
			adapter = null;
		}
		
		stateListeners.clear();
		
		setAdapter(null);
	}
	
	private Vector<OnLoadStateListener> stateListeners;
	
	public void addStateListener(OnLoadStateListener listener)
	{
		if (stateListeners != null && listener != null)
		{
			stateListeners.add(listener);
		}
	}
	
	private void notifyStateListeners(OnLoadStateListener.LoadState loadState)
	{
		if (stateListeners != null)
		{
			for (OnLoadStateListener listener : stateListeners)
			{
				listener.onLoadStateChanged(loadState);
			}
		}
	}
	
	public void loadGroups(final UserGroupManager.GroupType groupType)
	{
		// The grid is emptied before the request, so it stays blank until the answer arrives.
		adapter.clearItems();
		adapter.notifyDataSetChanged();
		
		UserGroupManager.getInstance().getOwnGroups(groupType, new UserGroupManager.ResultCallback<Collection<UserGroupDetails>>()
		{
			@Override
			public void onSuccess(Collection<UserGroupDetails> groups)
			{
				if (adapter != null)
				{
					// An empty answer yields one create placeholder and SUCCESS_NO_ITEMS;
					// otherwise the groups replace the rows and SUCCESS is reported. Nothing
					// happens if the view was released first.
					if (groups.size() < 1)
					{
						// We have no group, show creation button
						adapter.clearItems();
						adapter.addCreatePlaceholder();
						
						notifyStateListeners(OnLoadStateListener.LoadState.SUCCESS_NO_ITEMS);
					}
					else
					{
						// We have groups, show them
						adapter.setGroups(groups);
						
						notifyStateListeners(OnLoadStateListener.LoadState.SUCCESS);
					}
				}
			}
			
			@Override
			public void onError(String error)
			{
				// ERROR is sent even after release, but release has emptied the vector by then.
				// The toast fills its format with the couples label for COUPLE and with the groups
				// label for any other type.
				notifyStateListeners(OnLoadStateListener.LoadState.ERROR);
				
				Log.d("GroupsRecycler", "Failed to load own groups or couples");
				NavigationManager.getInstance().showShortToast(String.format(getContext().getString(R.string.error_cannot_load_shared_recommendations_groups), getContext().getString(groupType == UserGroupManager.GroupType.COUPLE ? R.string.label_couples : R.string.label_groups)));
			}
		});
	}
	
	public interface OnLoadStateListener
	{
		enum LoadState
		{
			ERROR,
			SUCCESS,
			SUCCESS_NO_ITEMS
		}
		
		void onLoadStateChanged(LoadState loadState);
	}
}
