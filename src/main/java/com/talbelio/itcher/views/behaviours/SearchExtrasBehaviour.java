/*
 * Keeps a SearchExtras view just below an ItcherAppBarLayout inside a CoordinatorLayout. The app
 * bar is declared as the dependency, and each time it moves or resizes the child is shifted down
 * to the app bar's bottom edge.
 */
package com.talbelio.itcher.views.behaviours;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.talbelio.itcher.views.widgets.ItcherAppBarLayout;
import com.talbelio.itcher.views.widgets.SearchExtras;

/**
 * Search extras behavior.
 */
public class SearchExtrasBehaviour extends CoordinatorLayout.Behavior<SearchExtras> {

    /**
     * CoordinatorLayout uses this (Context, AttributeSet) constructor when the behaviour is named
     * in a layout file.
     */
    public SearchExtrasBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, SearchExtras child, View dependency) {
        return dependency instanceof ItcherAppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, SearchExtras child, View dependency) {
        // Uses translation rather than layout, so the child's laid-out position stays at its
        // layout origin and only its drawn position follows the app bar.
        child.setTranslationY(dependency.getBottom());
        return false;
    }
}
