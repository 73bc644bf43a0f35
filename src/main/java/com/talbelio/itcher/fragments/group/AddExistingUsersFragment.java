/*
 * Runs a user search for adding existing users to a group. The text field's watcher waits for
 * typing to pause, then passes queries of at least three characters to the results list, which
 * gets the group details from the arguments. A loading panel shows while a search is pending and
 * hides when the list reports any state change. onCreateView binds searchResults, searchInput and
 * loadingPanel before it calls setupSearch, which needs all three; onDestroy unhooks the watcher
 * and releases the list.
 */
package com.talbelio.itcher.fragments.group;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talbelio.itcher.R;
import com.talbelio.itcher.models.groups.UserGroupDetails;
import com.talbelio.itcher.views.UserSearchRecyclerView;

public class AddExistingUsersFragment extends Fragment implements UserSearchRecyclerView.SearchStateListener {
    private EditText searchInput;
    private TextWatcher textWatcher;
    /**
     * Holds the newest text from the field. The timer reads this field when it fires, so it
     * searches the text typed last, not the text present when the timer started.
     */
    private String query;
    private View loadingPanel;
    private UserSearchRecyclerView searchResults;

    public static AddExistingUsersFragment newInstance(UserGroupDetails userGroupDetails) {

        // create the fragment
        AddExistingUsersFragment fragment = new AddExistingUsersFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreateView reads back when it hands the details to the
        // results list.
        args.putSerializable("userGroupDetails", userGroupDetails);
        fragment.setArguments(args);

        return fragment;
    }

    private void setupSearch() {
        // Registers for state changes so onSearchStateChanged can hide the loading panel once a
        // search reports back.
        this.searchResults.addStateListener(this);

        textWatcher = new TextWatcher() {
            // At most one timer is pending. Each text change cancels the previous timer, so a
            // search starts only after 600 ms with no further change.
            private CountDownTimer t;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (t != null) {
                    t.cancel();
                }

                query = charSequence.toString();
                // For example, typing "ab" clears the results and hides the panel. Typing "abc"
                // shows the panel and clears the old results, and 600 ms later searches for "abc"
                // unless another key cancels the timer.
                if (query.length() < 3) {
                    if (searchResults != null) {
                        searchResults.clearResults();
                    }
                    setLoading(false);
                } else {
                    setLoading(true);
                    if (searchResults != null) {
                        searchResults.clearResults();
                    }
                }

                // debounce the search until typing pauses
                t = new CountDownTimer(600, 600) {
                    @Override
                    public void onTick(long machine_time) {
                    }

                    @Override
                    public void onFinish() {
                        // The timer is started for short text too, so the length is checked again
                        // here, against the newest query.
                        if (query.length() >= 3) {
                            if (searchResults != null) {
                                searchResults.searchUsers(query);
                            }
                        }
                    }
                }.start();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        searchInput.addTextChangedListener(textWatcher);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View rootView = null;

        if (args != null) {

            rootView = inflater.inflate(R.layout.fragment_add_existing_users, container, false);

            searchResults = (UserSearchRecyclerView) rootView.findViewById(R.id.user_search_results);
            searchResults.setUserGroupDetails((UserGroupDetails) args.getSerializable("userGroupDetails"));

            searchInput = (EditText) rootView.findViewById(R.id.search_user_input);
            loadingPanel = rootView.findViewById(R.id.loading_panel);

            setupSearch();

        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        searchInput.removeTextChangedListener(textWatcher);
        textWatcher = null;
        searchInput = null;

        searchResults.release();
        searchResults = null;

        loadingPanel = null;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setLoading(boolean loading) {
        if (loadingPanel != null) {
            loadingPanel.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSearchStateChanged(UserSearchRecyclerView.SearchStateListener.SearchState state) {
        // Every reported state, whatever its value, ends the loading display.
        setLoading(false);
    }
}
