/*
 * Grid of related items whose column count comes from a resource, with a view cache of six. Nested
 * scrolling is turned off, so it does not take part in nested scroll handling with an enclosing
 * scrolling parent. No adapter is set here; callers supply one.
 */
package com.talbelio.itcher.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.talbelio.itcher.R;

public class RelatedItemsSliderRecyclerView extends RecyclerView {

    public RelatedItemsSliderRecyclerView(Context context) {
        this(context, null);
    }

    public RelatedItemsSliderRecyclerView(Context context, AttributeSet paramAttributeSet) {
        this(context, paramAttributeSet, 0);
    }

    public RelatedItemsSliderRecyclerView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        setLayoutManager(new GridLayoutManager(paramContext, getResources().getInteger(R.integer.related_items_items_per_row)));
        setHasFixedSize(true);
        setItemViewCacheSize(6);
        setNestedScrollingEnabled(false);
    }
}
