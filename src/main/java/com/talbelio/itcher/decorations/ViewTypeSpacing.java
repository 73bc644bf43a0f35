/*
 * Pairs an adapter view type with its item insets, read as left, top, right, bottom.
 */
package com.talbelio.itcher.decorations;

public class ViewTypeSpacing {
    public final int viewType;
    public final int[] insets;

    public ViewTypeSpacing(final int viewType, final int[] insets){
        this.viewType=viewType;
        this.insets = insets;
    }
}
