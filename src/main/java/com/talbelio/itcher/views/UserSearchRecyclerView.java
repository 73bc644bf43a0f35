/*
 * Shows user search results in a vertical staggered grid backed by a UserSearchAdapter.
 * searchUsers sends the query to UserManager; when the answer arrives it hands any matches to the
 * adapter and reports SUCCESS, SUCCESS_NO_ITEMS or ERROR to the registered SearchStateListeners,
 * with a toast for no matches or a failure. setUserGroupDetails and clearResults forward to the
 * adapter, and release drops the adapter so later results are ignored.
 */
package com.talbelio.itcher.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;

import com.talbelio.itcher.R;
import com.talbelio.itcher.adapters.UserSearchAdapter;
import com.talbelio.itcher.decorations.UniformSpacingDecoration;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.groups.UserGroupDetails;
import com.talbelio.itcher.models.search.UserSearchResults;

import java.util.Vector;

public class UserSearchRecyclerView extends RecyclerView {
    
    private Vector<SearchStateListener> stateListeners;
    private UserSearchAdapter adapter;
    
    public UserSearchRecyclerView(Context context) {
        this(context, null);
    }
    
    public UserSearchRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public UserSearchRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        setHasFixedSize(true);
        setItemViewCacheSize(10);
        
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(getResources().getInteger(R.integer.user_search_listing_items_per_row), StaggeredGridLayoutManager.VERTICAL);
        // Lets items move between columns to fill gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        setLayoutManager(layoutManager);
        
        addItemDecoration(new UniformSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.user_search_listing_grid_spacing)));
        
        stateListeners = new Vector<>();
        
        setupAdapter();
    }
    
    public void addStateListener(SearchStateListener stateListener) {
        if (stateListeners != null && stateListener != null) {
            stateListeners.add(stateListener);
        }
    }
    
    /**
     * After this, successful results are dropped by the adapter check, while failures still reach
     * any listener added afterwards, since the list is emptied but not nulled.
     */
    public void release() {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        
        stateListeners.clear();
        setAdapter(null);
    }
    
    /**
     * Listeners are called in the order they were added.
     */
    private void notifyListeners(SearchStateListener.SearchState state) {
        if (stateListeners != null) {
            for (SearchStateListener stateListener : stateListeners) {
                stateListener.onSearchStateChanged(state);
            }
        }
    }
    
    public void setUserGroupDetails(UserGroupDetails group) {
        if (adapter != null) {
            adapter.setGroup(group);
        }
    }
    
    public void clearResults() {
        if (adapter != null) {
            adapter.clearResults();
        }
    }
    
    public void searchUsers(String query) {
        UserManager.getInstance().searchUsers(query, new UserManager.ResultCallback<UserSearchResults>() {
            @Override
            public void onSuccess(UserSearchResults results) {
                if (adapter != null) {
                    // A null match list and an empty one are both treated as no results.
                    if (results.getMatches() != null && results.getMatches().size() >= 1) {
                        adapter.setResults(results.getMatches());
                        notifyListeners(SearchStateListener.SearchState.SUCCESS);
                    } else {
                        // With no matches the adapter only receives showPlaceholder(false), and
                        // setResults is not called.
                        adapter.showPlaceholder(false);
                        notifyListeners(SearchStateListener.SearchState.SUCCESS_NO_ITEMS);
                        
                        NavigationManager.getInstance().showShortToastById(R.string.no_user_search_results);
                    }
                }
            }
            
            @Override
            public void onFailure() {
                // Failures notify listeners even after release, because this path doesn't check
                // the adapter.
                notifyListeners(SearchStateListener.SearchState.ERROR);
                Log.d("UserSearchRecycler", "Failed to load user search results");
                NavigationManager.getInstance().showShortToastById(R.string.error_cannot_load_user_search_results);
            }
        });
    }
    
    /**
     * The adapter starts with null data and showPlaceholder(true), before any search runs.
     */
    private void setupAdapter() {
        adapter = new UserSearchAdapter(null);
        setAdapter(adapter);
        adapter.showPlaceholder(true);
    }
    
    
    /**
     * Receives the outcome of each search.
     */
    public interface SearchStateListener {
        enum SearchState {
            ERROR,
            SUCCESS,
            SUCCESS_NO_ITEMS
        }
        
        void onSearchStateChanged(SearchState state);
    }
    
}
