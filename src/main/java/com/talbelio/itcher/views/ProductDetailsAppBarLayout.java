/*
 * App bar that, when its height is not fixed by the parent, sizes itself to the summed natural
 * heights of its visible children plus vertical padding. onMeasure stores the width spec that
 * measureChildHeight then reuses for each child.
 */
package com.talbelio.itcher.views;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ProductDetailsAppBarLayout extends AppBarLayout {

    /**
     * Written at the start of each onMeasure, before measureChildHeight reads it.
     */
    private int parentWidthSpec;

    public ProductDetailsAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductDetailsAppBarLayout(Context context) {
        super(context);
    }

    /**
     * Measure a child view.
     *
     * @param child the child view to be measured.
     * @return the child's height.
     */
    private int measureChildHeight(View child) {
        final int widthPadding = getPaddingLeft() + getPaddingRight();
        // The child's width spec comes from the parent spec minus horizontal padding, and the
        // height spec is UNSPECIFIED, so the child reports its natural height.
        final int childWidthMeasureSpec =
                LinearLayout.getChildMeasureSpec(parentWidthSpec, widthPadding, child.getLayoutParams().width);
        child.measure(
                childWidthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );
        return child.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        parentWidthSpec = widthMeasureSpec;

        int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        // Example: children 120 and 80 px high plus 16 px of padding give an EXACTLY spec of 216;
        // GONE children add nothing, and an EXACTLY parent spec is passed through as it is.
        if (MeasureSpec.UNSPECIFIED == mode || MeasureSpec.AT_MOST == mode) {
            int size = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != View.GONE) {
                    size += measureChildHeight(child);
                }
            }

            size += getPaddingBottom() + getPaddingTop();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
