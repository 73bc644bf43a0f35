/*
 * ViewPager subclass whose two constructors each call an empty init method, so it behaves as a
 * standard ViewPager.
 */
package com.talbelio.itcher.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ProductDetailsViewPager extends ViewPager {

    public ProductDetailsViewPager(Context context) {
        super(context);

        init();
    }

    public ProductDetailsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
    }
}
