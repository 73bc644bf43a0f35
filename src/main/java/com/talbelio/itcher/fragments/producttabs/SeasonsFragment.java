/*
 * Shows the product's TV seasons in a ProductRecyclerView that is itself the root of the inflated
 * layout. onCreateView sets the list type to TV_SEASON and calls reload. onDestroyView releases
 * the list, which is held weakly, so a collected view is simply skipped.
 */
package com.talbelio.itcher.fragments.producttabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.R;
import com.talbelio.itcher.views.ProductRecyclerView;

import java.lang.ref.WeakReference;

public class SeasonsFragment extends Fragment {

    private WeakReference<ProductRecyclerView> seasonsRecycler;

    public SeasonsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProductRecyclerView r = (ProductRecyclerView) inflater.inflate(R.layout.fragment_tab_tv_seasons, container, false);
        r.setType(ProductRecyclerView.ListType.TV_SEASON);
        r.reload();

        seasonsRecycler = new WeakReference<>(r);

        return r;
    }

    @Override
    public void onDestroyView() {
        if(seasonsRecycler != null && seasonsRecycler.get() != null)
            seasonsRecycler.get().release();

        super.onDestroyView();
    }
}
