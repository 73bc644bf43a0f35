/*
 * Shows a list of product images in random order, each in a card. The constructor shuffles the
 * given list of image resource ids in place, so the caller's list order changes too. Binding sets
 * one id per row, and rows outside the list's bounds are left unchanged.
 */
package com.talbelio.itcher.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talbelio.itcher.R;

import java.util.Collections;
import java.util.List;

public class SplashAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Drawable resource ids. Their order after the shuffle is the display order.
     */
    private List<Integer> productImageIds;

    public SplashAdapter(List<Integer> productImageIds) {
        this.productImageIds = productImageIds;
        // Gives a new random order each time an adapter is created.
        Collections.shuffle(this.productImageIds);
    }

    @Override
    public int getItemCount() {
        if (productImageIds != null) {
            return productImageIds.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns SplashViewHolder.
        SplashViewHolder splashHolder = (SplashViewHolder) holder;
        FrameLayout cv = splashHolder.container;
        // A position outside the list leaves the card's previous image in place instead of
        // throwing.
        if (position >= 0 && position < productImageIds.size()) {
            ((ImageView) cv.findViewById(R.id.splash_product_image)).setImageResource(productImageIds.get(position));
        }
    }

    @Override
    public SplashViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView cv = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.splash_background_item,
                                                                                  parent,
                                                                                  false);
        SplashViewHolder vh = new SplashViewHolder(cv);
        return vh;
    }


    public static class SplashViewHolder extends RecyclerView.ViewHolder {

        /**
         * Typed as CardView; bind reads it as a FrameLayout, which CardView extends.
         */
        private CardView container;

        public SplashViewHolder(CardView cv) {
            super(cv);
            this.container = cv;
        }
    }
}
