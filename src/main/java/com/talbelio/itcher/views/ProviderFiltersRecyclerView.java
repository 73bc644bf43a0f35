/*
 * Shows e-commerce providers in a vertical grid whose column count comes from a resource, and
 * tracks which provider names the user has toggled. The constructor builds the layout, an empty
 * selection list and the adapter, then setupAdapter wires a selection listener into that adapter
 * and attaches it, so setupAdapter depends on the adapter already existing. Callers read the
 * result through getSelectedProviderNames, which returns the field itself rather than a copy.
 */
package com.talbelio.itcher.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.talbelio.itcher.R;
import com.talbelio.itcher.adapters.ProviderFilterAdapter;
import com.talbelio.itcher.models.ecommerce.ECommerceProvider;

import java.util.ArrayList;
import java.util.List;

public class ProviderFiltersRecyclerView extends RecyclerView {
    private ProviderFilterAdapter adapter;
    private List<String> selectedProviderNames;
    private ProviderFilterAdapter.OnProviderSelectedListener clickListener;

    public List<String> getSelectedProviderNames() {
        return selectedProviderNames;
    }

    public ProviderFiltersRecyclerView(Context context) {
        this(context, null);
    }

    public ProviderFiltersRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setupAdapter() {
        // Each selection toggles the provider's name: a name not yet selected is appended, and a
        // selected one is removed only if another name stays selected. For example, with [A, B]
        // selected, tapping A leaves [B], and tapping B then leaves [B] unchanged.
        clickListener = new ProviderFilterAdapter.OnProviderSelectedListener() {
            @Override
            public void onProviderSelected(ECommerceProvider provider) {
                String providerName = provider.getProviderName();
                if (provider != null) {
                    if (selectedProviderNames.contains(providerName)) {
                        if (selectedProviderNames.size() > 1) {
                            selectedProviderNames.remove(providerName);
                        }
                    } else {
                        selectedProviderNames.add(providerName);
                    }
                }
            }
        };
        adapter.setSelectionListener(clickListener);
        this.setAdapter(adapter);
    }

    public ProviderFiltersRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setHasFixedSize(true);
        this.setItemViewCacheSize(10);
        GridLayoutManager layoutManager = new GridLayoutManager(
                context,
                getResources().getInteger(R.integer.provider_filters_columns),
                GridLayoutManager.VERTICAL,
                false);
        this.setLayoutManager(layoutManager);
        // Created before setupAdapter runs, so the selection listener always finds a list to read
        // and modify.
        this.selectedProviderNames = new ArrayList<>();

        this.adapter = new ProviderFilterAdapter(null, null);

        this.setupAdapter();
    }
}
