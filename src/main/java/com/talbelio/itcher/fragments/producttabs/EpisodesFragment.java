/*
 * Shows the full episode list of the product held by the host ProductDetailsActivity in a vertical
 * list, with each row built by EpisodesListingAdapter together with the product's e-commerce
 * links.
 */
package com.talbelio.itcher.fragments.producttabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.adapters.EpisodesListingAdapter;
import com.talbelio.itcher.models.productdetails.ProductAttributes;

public class EpisodesFragment extends Fragment {

    public EpisodesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tab_tv_episodes, container, false);

        // The cast throws ClassCastException unless the host is a ProductDetailsActivity.
        ProductAttributes attributes = ((ProductDetailsActivity)getActivity()).getProductAttributes();
        // With null attributes or no episodes, the inflated layout is returned with no adapter
        // set. getEpisodes() is read here without a null check.
        if(attributes != null && attributes.getEpisodes().size() > 0) {
            RecyclerView episodesList = (RecyclerView)root.findViewById(R.id.overview_episodes_recycler);
            episodesList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            EpisodesListingAdapter adapter = new EpisodesListingAdapter(attributes.getEpisodes(), attributes.getECommerceLinks());
            episodesList.setAdapter(adapter);
        }

        return root;
    }
}
