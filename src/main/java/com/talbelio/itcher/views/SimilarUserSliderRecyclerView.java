/*
 * A horizontally scrolling, non-reversed list configured only with a layout manager, fixed size
 * and a ten-view cache. No adapter or data loading lives here, so whoever inflates it must attach
 * an adapter.
 */
package com.talbelio.itcher.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SimilarUserSliderRecyclerView
        extends RecyclerView {

    public SimilarUserSliderRecyclerView(Context context) {
        this(context, null);
    }

    public SimilarUserSliderRecyclerView(Context context, AttributeSet paramAttributeSet) {
        this(context, paramAttributeSet, 0);
    }

    public SimilarUserSliderRecyclerView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        setLayoutManager(new LinearLayoutManager(paramContext, LinearLayoutManager.HORIZONTAL, false));
        setHasFixedSize(true);
        setItemViewCacheSize(10);
    }
}
