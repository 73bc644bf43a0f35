/*
 * Base for tabs that show one list of related items from the host ProductDetailsActivity's product
 * attributes. onCreateView inflates the layout and asks the subclass for its list through
 * getRelatedItems. When that list has entries, it makes the slider visible and gives it a
 * RelatedItemsAdapter.
 */
package com.talbelio.itcher.fragments.producttabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.adapters.RelatedItemsAdapter;
import com.talbelio.itcher.models.productdetails.ProductAttributes;
import com.talbelio.itcher.models.products.RelatedItem;
import com.talbelio.itcher.views.RelatedItemsSliderRecyclerView;

import java.util.List;

/**
 * <code>Fragment</code> base which implements grid-related items display logic.
 */
public abstract class RelatedItemsFragment extends Fragment {

    public RelatedItemsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tab_related_items, container, false);

        RelatedItemsSliderRecyclerView r = (RelatedItemsSliderRecyclerView)root.findViewById(R.id.related_items_grid);
        // The cast requires the fragment to be hosted by a ProductDetailsActivity.
        ProductAttributes attributes = ((ProductDetailsActivity)getActivity()).getProductAttributes();

        // With no attributes yet, or a null or empty list below, the slider keeps its layout
        // visibility and gets no adapter.
        if(attributes == null)
            return root;

        List<RelatedItem> itemsList = getRelatedItems(attributes);

        if(itemsList == null || itemsList.size() <= 0)
            return root;

        r.setVisibility(View.VISIBLE);

        RelatedItemsAdapter adapter = new RelatedItemsAdapter(itemsList);
        r.setAdapter(adapter);

        return root;
    }

    // implement this method to return list of related items, or null if no such list exists for display.
    protected abstract List<RelatedItem> getRelatedItems(ProductAttributes attributes);
}
