/*
 * Keeps each user's recent search queries as Jackson JSON in EncryptedPreferences, under a key
 * built from the user id. Each call reads and parses the stored JSON, changes it in memory and
 * writes it back with a synchronous commit; nothing is cached between calls. Preferences come from
 * NavigationManager's current activity, so every call needs that manager ready. Failures are
 * logged and swallowed.
 */
package com.talbelio.itcher.utils;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talbelio.itcher.managers.NavigationManager;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class SearchHistoryUtils {

    /**
     * ignoreUnknown lets stored JSON hold properties with no matching field, such as the empty
     * flag Jackson writes from isEmpty.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SearchHistory implements Serializable {

        private Vector<String> queries = new Vector<>();

        /**
         * Moves a repeated query to the front instead of duplicating it, so ["a","b"] plus "b"
         * gives ["b","a"].
         */
        public void addQuery(String query) {
            queries.remove(query);
            queries.add(0, query);
        }

        public boolean isEmpty() {
            return queries.isEmpty();
        }

        /**
         * Returns the live Vector, so changes made by a caller alter this history object.
         */
        public List<String> getQueries() {
            return queries;
        }
    }

    private static EncryptedPreferences getPreferences() {
        return new EncryptedPreferences(NavigationManager.getInstance().getActivity(),
                NavigationManager.getInstance().getActivity().getSharedPreferences("itcher_preferences", 0));
    }

    /**
     * Loads the stored history or starts an empty one, puts the query first and saves the whole
     * history back under the same key.
     */
    public static void addSearchEntry(String userId, String query) {
        String serchHistoryKey = "itcher_search_" + userId;
        try {
            EncryptedPreferences preferences = getPreferences();
            SearchHistory searchHistory;
            ObjectMapper mapper = new ObjectMapper();

            if (preferences.contains(serchHistoryKey)) {
                searchHistory =
                        mapper.readValue(preferences.getString(serchHistoryKey, null),
                                SearchHistory.class);
            } else {
                searchHistory = new SearchHistory();
            }

            searchHistory.addQuery(query);
            EncryptedPreferences.EncryptedEditor editor = preferences.edit();
            editor.putString(serchHistoryKey, mapper.writeValueAsString(searchHistory));
            editor.commit();

        } catch (Exception ex) {
            Log.d(SearchHistoryUtils.class.getSimpleName(), "Failed to add entry to search history for user " + userId);
            ex.printStackTrace();
        }
    }

    public static SearchHistory getSearchHistory(String userId) {
        String serchHistoryKey = "itcher_search_" + userId;
        try {
            EncryptedPreferences preferences = getPreferences();
            SearchHistory searchHistory;
            ObjectMapper mapper = new ObjectMapper();

            if (preferences.contains(serchHistoryKey)) {
                searchHistory =
                        mapper.readValue(preferences.getString(serchHistoryKey, null),
                                SearchHistory.class);
            } else {
                searchHistory = new SearchHistory();
            }
            return searchHistory;

        } catch (Exception ex) {
            Log.d(SearchHistoryUtils.class.getSimpleName(), "Failed to retrieve search history for user " + userId);
            ex.printStackTrace();
            // Any failure, including unreadable stored JSON, yields an empty history rather than
            // null.
            return new SearchHistory();
        }
    }

    public static void clearSearchHistory(String userId) {
        try {
            String serchHistoryKey = "itcher_search_" + userId;
            EncryptedPreferences preferences = getPreferences();
            EncryptedPreferences.EncryptedEditor editor = preferences.edit();

            // Removing the key makes the next read start from an empty history.
            editor.remove(serchHistoryKey);
            editor.commit();
        } catch (Exception ex) {
            Log.d(SearchHistoryUtils.class.getSimpleName(), "Failed to clear search history for user " + userId);
            ex.printStackTrace();
        }
    }
}
