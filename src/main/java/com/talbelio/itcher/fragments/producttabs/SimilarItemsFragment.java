/*
 * Shows similar items in a ProductRecyclerView that is the root of the inflated layout, fetched by
 * the host ProductDetailsActivity's root category id. The list is held weakly and released in
 * onDestroyView.
 */
package com.talbelio.itcher.fragments.producttabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.views.ProductRecyclerView;

import java.lang.ref.WeakReference;

public class SimilarItemsFragment extends Fragment {

    private WeakReference<ProductRecyclerView> similarItemsRef;

    public SimilarItemsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProductRecyclerView r = (ProductRecyclerView) inflater.inflate(R.layout.fragment_tab_similar_items, container, false);
        r.setType(ProductRecyclerView.ListType.SIMILAR_ITEMS);
        // The cast requires a ProductDetailsActivity host. Fetching starts while the view is still
        // being created, before it is attached to the container.
        r.fetchProducts(((ProductDetailsActivity)getActivity()).getRootCategoryId(), true);

        similarItemsRef = new WeakReference<>(r);

        return r;
    }

    @Override
    public void onDestroyView() {

        if(similarItemsRef != null && similarItemsRef.get() != null)
            similarItemsRef.get().release();

        super.onDestroyView();
    }
}
