/*
 * Lists every news item of the current product in a vertical RecyclerView through
 * ScreenRantAdapter, which gets the host activity through a weak reference. The recycler is held
 * only weakly, and onDestroy detaches the adapter if the view still exists.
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
import com.talbelio.itcher.adapters.ScreenRantAdapter;
import com.talbelio.itcher.models.productdetails.ProductAttributes;

import java.lang.ref.WeakReference;

public class ScreenRantNewsFragment extends Fragment {

    private WeakReference<RecyclerView> newsRecycler;

    public ScreenRantNewsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tab_screenrant_news, container, false);

        ProductAttributes attributes = ((ProductDetailsActivity)getActivity()).getProductAttributes();

        // Binding happens only with loaded attributes and at least one news item;
        // getScreenRantNews() is read without a null check.
        if(attributes != null && attributes.getScreenRantNews().size() > 0) {
            RecyclerView r = (RecyclerView) root.findViewById(R.id.tab_screen_rant_news_recycler);
            r.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            r.setAdapter(new ScreenRantAdapter(attributes.getScreenRantNews(), new WeakReference<>(getActivity())));

            newsRecycler = new WeakReference<>(r);
        }

        return root;
    }

    @Override
    public void onDestroy() {
        // The reference is null when nothing was bound and may already be cleared; in both cases
        // the adapter is left alone.
        RecyclerView r = newsRecycler != null ? newsRecycler.get() : null;
        if(r != null) {
            r.setAdapter(null);
        }

        super.onDestroy();
    }
}
