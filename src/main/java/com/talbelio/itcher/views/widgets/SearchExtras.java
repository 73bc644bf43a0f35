/*
 * Panel under a search field with a search-history list and a suggestion list, each backed by its
 * own string adapter. loadSuggestions opens the suggestion box and fills it asynchronously through
 * suggestionsCallback, while setHistoryVisible loads the stored history and shows its box only
 * when entries exist. A single click listener set through setSearchTermClickListener serves both
 * lists. release detaches and drops both adapters, after which methods that use them must not be
 * called.
 */
package com.talbelio.itcher.views.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talbelio.itcher.R;
import com.talbelio.itcher.adapters.SimpleListAdapter;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.utils.SearchHistoryUtils;
import com.talbelio.itcher.models.search.SearchSuggestionsResults;
import com.talbelio.itcher.network.ApiClients;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchExtras extends LinearLayout {

	private Button clearHistoryButton;
	private View searchHistoryBox;
	private RecyclerView searchHistoryList;
	private View suggestionsBox;
	private View suggestionsPlaceholder;
	private RecyclerView suggestionsList;

	/**
	 * Set to null by release; the suggestion callback and hideSuggestions check for that because a
	 * response can arrive afterwards.
	 */
	private SimpleListAdapter<String> historyAdapter;
	private SimpleListAdapter<String> suggestionsAdapter;



	/* Default Constructor */

	public SearchExtras(Context context) {
		this(context, null);
	}

	/* Constructor */

	public SearchExtras(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView(final Context context) {
		inflate(context, R.layout.search_extras, this);
		// target views ---

		clearHistoryButton = (Button) findViewById(R.id.action_clear_search_history);
		searchHistoryBox = findViewById(R.id.search_history_box);
		searchHistoryList = (RecyclerView) findViewById(R.id.search_history);
		suggestionsBox = findViewById(R.id.search_suggestions_box);
		suggestionsPlaceholder = findViewById(R.id.search_suggestions_placeholder);
		suggestionsList = (RecyclerView) findViewById(R.id.search_suggestions);

		// suggestions list ---

		suggestionsAdapter = new SimpleListAdapter<String>();
		suggestionsList.setLayoutManager(new LinearLayoutManager(getContext()));
		// Nested scrolling lets each list scroll inside an enclosing scrolling parent.
		suggestionsList.setNestedScrollingEnabled(true);
		suggestionsList.setAdapter(suggestionsAdapter);

		// search history list ---

		historyAdapter = new SimpleListAdapter<String>();
		searchHistoryList.setLayoutManager(new LinearLayoutManager(getContext()));
		searchHistoryList.setNestedScrollingEnabled(true);
		searchHistoryList.setAdapter(historyAdapter);

		// bind clear button

		bindClearButton();
	}

	/** Constructor */
	public SearchExtras(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/** Bind the clear button */
	private void bindClearButton() {
		clearHistoryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// UserManager throws IllegalStateException when it has no instance; the stored
					// history, list and box are then left as they were.
					SearchHistoryUtils.clearSearchHistory(UserManager.getInstance().getOwnUserId());

					historyAdapter.clearItems();

					// Passing false only hides the box without reloading.
					setHistoryVisible(false);
				}
				catch (IllegalStateException ise) {
					ise.printStackTrace();
					Log.d("SearchExtras", "Cannot clear search history for current user id because UserManager is not instantiated");
				}

			}
		});
	}

	/** Set a search term click listener */
	public void setSearchTermClickListener(SimpleListAdapter.ItemClickListener<String> searchClickListener) {
		// Both adapters must still exist, so this cannot be called after release.
		historyAdapter.setItemClickListener(searchClickListener);
		suggestionsAdapter.setItemClickListener(searchClickListener);
	}

	/** Load suggestions from search input */
	public void loadSuggestions(final String currentInput, final String categoryId) {

		// set placeholder if there is still no data filled in

		if (suggestionsAdapter.getItemCount() == 0) {
			// The placeholder shows only on the first load; later loads keep the previous
			// suggestions visible until the new ones arrive.
			suggestionsPlaceholder.setVisibility(View.VISIBLE);
		}

		// display suggestions box and make request to server

		setSuggestionsVisible(true);
		ApiClients.getMainApi().postSearchSuggestions(0, 30, currentInput, categoryId, suggestionsCallback);
	}

	/** Callback for loading search suggestions */
	private Callback<SearchSuggestionsResults> suggestionsCallback = new Callback<SearchSuggestionsResults>() {
		@Override
		public void success(SearchSuggestionsResults searchSuggestionsResults, Response response) {
			if (suggestionsAdapter != null && null != searchSuggestionsResults
					&& ! searchSuggestionsResults.getSuggestions().isEmpty()) {
				suggestionsAdapter.clearItems();
				suggestionsPlaceholder.setVisibility(View.GONE);

				suggestionsAdapter.addItems(searchSuggestionsResults.getSuggestions());
			}
			else {
				hideSuggestions();
			}
		}

		@Override
		public void failure(RetrofitError error) {
			// On failure only a log entry is written, so the placeholder from loadSuggestions
			// stays visible.
			Log.d("SearchExtras", "Failed to load search suggestions");
		}
	};

	/** Make the search history box visible and load search history */
	public void setHistoryVisible(boolean loadHistoryAndSet) {
		if (loadHistoryAndSet) {
			historyAdapter.clearItems();
			// Opening the history closes the suggestion box so only one of the two is shown.
			suggestionsBox.setVisibility(View.GONE);

			// load history and display box only if there are items to display

			try {
				SearchHistoryUtils.SearchHistory searchHistory = SearchHistoryUtils.getSearchHistory(UserManager.getInstance().getOwnUserId());

				if (null != searchHistory && ! searchHistory.isEmpty()) {
					historyAdapter.addItems(searchHistory.getQueries());
				}
				else {
					// Reusing the flag as the visibility choice hides the box when there is
					// nothing to list.
					loadHistoryAndSet = false;
				}
			}
			catch (IllegalStateException e) {
				Log.d("SearchExtras", "UserManager not instantiated, simply hide search history box for now");
				loadHistoryAndSet = false;
			}
		}

		searchHistoryBox.setVisibility(loadHistoryAndSet? View.VISIBLE : View.GONE);
	}

	/** Hide suggestions */
	public void hideSuggestions() {
		if (null != suggestionsAdapter) {
			suggestionsAdapter.clearItems();
		}
		// Leaves the suggestion box itself visible; setSuggestionsVisible controls that.
		suggestionsPlaceholder.setVisibility(View.GONE);;
	}

	/** Control suggestions box visibility */
	public void setSuggestionsVisible(boolean visible) {
		suggestionsBox.setVisibility(visible? VISIBLE : GONE);
	}

	/** Hide all boxes */
	public void hideBoxes() {
		searchHistoryBox.setVisibility(View.GONE);
		suggestionsBox.setVisibility(View.GONE);
	}

	/** Release all resources hold by widget */
	public void release() {
		if (null != historyAdapter) {
			if (searchHistoryList != null) {
				// Detaching the adapter from its list before clearing drops the list's reference
				// to it.
				searchHistoryList.setAdapter(null);
			}
			historyAdapter.clearItems();
			historyAdapter = null;
		}
		if (null != suggestionsAdapter) {
			if (suggestionsList != null) {
				suggestionsList.setAdapter(null);
			}
			suggestionsAdapter.clearItems();
			suggestionsAdapter = null;
		}
	}
}
