/*
 * Fills the splash screen with a vertical staggered grid that ignores the user's touches; its
 * column count and spacing come from resources. The constructor fixes the layout: fixed size, a
 * view cache of 12 items, no gap handling so items are never moved between columns, and uniform
 * spacing between cells. onTouchEvent consumes every touch and never passes it to RecyclerView's
 * scrolling.
 */
package com.talbelio.itcher.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talbelio.itcher.R;
import com.talbelio.itcher.decorations.UniformSpacingDecoration;

public class SplashBackgroundRecyclerView extends RecyclerView {
    
    public SplashBackgroundRecyclerView(Context context) {
        this(context, null);
    }
    
    public SplashBackgroundRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SplashBackgroundRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        setHasFixedSize(true);
        setItemViewCacheSize(12);
        
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(getResources().getInteger(R.integer.splash_background_portraits_per_row), StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        setLayoutManager(layoutManager);
        
        addItemDecoration(new UniformSpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.splash_background_grid_spacing)));
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // consume all touch events so the background can't be scrolled
        return true;
    }
    
}
