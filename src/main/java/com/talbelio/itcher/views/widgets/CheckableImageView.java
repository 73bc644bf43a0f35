/*
 * An ImageView with a checked flag that is published as the android state_checked drawable state,
 * so a state-list drawable or tint can follow it. A click toggles the flag before the normal click
 * handling runs, and the starting value comes from styled attribute index 0.
 */
package com.talbelio.itcher.views.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.talbelio.itcher.AttrStyleables;

public final class CheckableImageView extends AppCompatImageView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean checked;

    public CheckableImageView(final Context context) {
        this(context, null);
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final int[] onCreateDrawableState(final int extraSpace) {
        // Asks the superclass for one extra slot, which is the room mergeDrawableStates needs for
        // the single checked state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public final boolean performClick() {
        // Toggles first, so any click listener run by super.performClick already sees the new
        // state.
        toggle();
        return super.performClick();
    }

    @Override
    public final void setChecked(final boolean checked) {
        // Returns early when the value is unchanged, so no redundant drawable-state refresh
        // happens.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public final void toggle() {
        setChecked(!checked);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, AttrStyleables.CheckableImageView, 0, 0);
        try {
            // Sets the field directly instead of calling setChecked, so no refreshDrawableState
            // call is made during construction.
            checked = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }

    }
}
