/*
 * Sets RecyclerView item offsets by view type. For each item, the adapter's view type is looked up
 * in an optional list of ViewTypeSpacing entries, and the four insets of a matching entry are
 * used. Items with no entry get a fallback: the spacing on every side when uniform is set,
 * otherwise the full spacing sideways and half above and below.
 */
package com.talbelio.itcher.decorations;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Vector;

public class ViewTypeSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private Vector<ViewTypeSpacing> viewTypeSpacings;
    private boolean uniform;

    public ViewTypeSpacingDecoration(int spacing) {
        // With only a spacing, there is no per-type list and the non-uniform fallback applies.
        this(spacing,null);
    }

    public ViewTypeSpacingDecoration(int spacing, Vector<ViewTypeSpacing> viewTypeSpacings) {
        this(spacing, viewTypeSpacings,false);
    }

    public ViewTypeSpacingDecoration(int spacing, Vector<ViewTypeSpacing> viewTypeSpacings, boolean uniform) {
        this.spacing = spacing;
        this.viewTypeSpacings = viewTypeSpacings;
        this.uniform = uniform;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();

        // The position is taken from the view's layout params, and the adapter then reports the
        // view type at that position.
        int position = layoutParams.getViewAdapterPosition();
        int viewType = parent.getAdapter().getItemViewType(position);

        ViewTypeSpacing viewTypeSpacing = null;
        if(viewTypeSpacings!=null){
            // Linear scan in which the first entry with a matching type wins, so later duplicates
            // are ignored.
            for(ViewTypeSpacing typeSpacing : viewTypeSpacings){
                if(typeSpacing.viewType==viewType){
                    viewTypeSpacing = typeSpacing;
                    break;
                }
            }
        }

        if (viewTypeSpacing!=null){
            // insets needs at least four values, in the left, top, right, bottom order that
            // Rect.set takes.
            outRect.set(viewTypeSpacing.insets[0], viewTypeSpacing.insets[1], viewTypeSpacing.insets[2],viewTypeSpacing.insets[3]);
        } else {
            if (uniform) {
                outRect.set(spacing, spacing, spacing, spacing);
            } else {
                // vertical gaps are halved so adjacent items add up to one full spacing
                outRect.set(spacing, spacing / 2, spacing, spacing / 2);
            }
        }
    }
}
