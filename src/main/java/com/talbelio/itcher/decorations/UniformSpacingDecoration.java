/*
 * Gives every RecyclerView item the same gap by combining two offsets. Each item gets half the
 * spacing on all four sides, and the list gets half the spacing as padding. Neighbouring items and
 * list edges therefore both end up one full spacing apart.
 */
package com.talbelio.itcher.decorations;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class UniformSpacingDecoration extends RecyclerView.ItemDecoration {
    private int halfSpacing;

    public UniformSpacingDecoration(int spacing) {
        // Integer division: an odd spacing such as 9 gives 4, so the gaps come out as 8.
        this.halfSpacing = spacing / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // parent padding plus item offsets gives full spacing between items and at the edges
        if (parent.getPaddingLeft() != halfSpacing) {
            parent.setPadding(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
            parent.setClipToPadding(false);
        }

        outRect.top = halfSpacing;
        outRect.bottom = halfSpacing;
        outRect.left = halfSpacing;
        outRect.right = halfSpacing;
    }
}
