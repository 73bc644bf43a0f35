/*
 * Horizontal strip of recommendation filters that forwards its calls to one FilterAdapter, created
 * and attached in the three-argument constructor. Callers bind department and brand filters with
 * an expand level and category id, or replace them with search filters. They can also register a
 * selection listener and read back the selected filters.
 */
package com.talbelio.itcher.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.talbelio.itcher.adapters.FilterAdapter;
import com.talbelio.itcher.models.filters.RecommendationFilter;

import java.util.List;

public class RecommendationFilterRecyclerView extends RecyclerView {

    private FilterAdapter adapter;

    public RecommendationFilterRecyclerView(Context context) {
        this(context, null);
    }

    /**
     * Passes both filter groups, the expand level and the category id to the adapter in one call;
     * nothing is kept in this view.
     */
    public void setFilters(List<RecommendationFilter> departmentFilters,
                           List<RecommendationFilter> brandFilters,
                           int expandLevel,
                           String categoryId) {
        if (adapter != null) {
            adapter.bindFilters(departmentFilters, brandFilters, expandLevel, categoryId);
        }
    }

    /**
     * Returns whatever the adapter reports as selected at call time; no selection is stored in
     * this view.
     */
    public List<RecommendationFilter> getSelectedProviders() {
        return adapter.getSelectedFilters();
    }

    public void setFilterClickListener(FilterAdapter.OnFilterSelectedListener listener) {
        if (adapter != null) {
            adapter.setListener(listener);
        }
    }

    public void setSearchFilters(List<RecommendationFilter> filters) {
        if (adapter != null) {
            adapter.setFilters(filters);
        }
    }

    public RecommendationFilterRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendationFilterRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setHasFixedSize(true);
        this.setItemViewCacheSize(10);
        // Horizontal and not reversed, so filters scroll sideways in the adapter's order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        this.setLayoutManager(layoutManager);
        this.adapter = new FilterAdapter();

        this.setAdapter(adapter);

        this.init();
    }

    private void init() {

    }

    public void addFilter(RecommendationFilter filter) {
        adapter.deselectFilter(filter);
    }
}
