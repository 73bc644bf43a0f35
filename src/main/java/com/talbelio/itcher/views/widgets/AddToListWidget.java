/*
 * A list indicator that shows a selected or unselected list icon and a count badge that appears
 * only when the count is above one. The constructor reads two styled attributes, a count and a
 * has-card flag, inflates the layout and then applies the icon and the count. setCount drives the
 * icon and the badge after that, and getCount reads the number back from the displayed text.
 */
package com.talbelio.itcher.views.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbelio.itcher.AttrStyleables;
import com.talbelio.itcher.R;

public class AddToListWidget extends LinearLayout {

    private TextView inListCount;
    private View countWrapper;
    private ImageView listIconView;

    public AddToListWidget(Context context) {
        this(context, null, 0);
    }

    /**
     * Inflates with no parent and then adds the result as the only child, so the layout root's own
     * layout parameters are not applied.
     */
    private void initView(Context context) {
        View view = LinearLayout.inflate(context, R.layout.add_to_list_widget, null);
        listIconView = (ImageView) view.findViewById(R.id.list_icon);
        countWrapper = view.findViewById(R.id.count_wrapper);
        inListCount = (TextView) view.findViewById(R.id.in_list_count);
        this.addView(view);
    }

    /**
     * The count is not stored in a field; it is parsed from the TextView. It falls back to 0 when
     * the view is not inflated yet or the text is not a base-10 integer.
     */
    public int getCount() {
        if (inListCount != null) {
            try {
                return Integer.parseInt(inListCount.getText().toString(), 10);
            } catch (NumberFormatException nfe) {
                Log.d("AddToListWidget", "Cannot parse list count");
            }
        }
        return 0;
    }

    public void setCount(int count) {
        // Examples: 0 gives the unselected icon and no badge; 1 gives the selected icon and still
        // no badge; 3 gives the selected icon and a visible badge showing "3".
        boolean hasCard = count > 0;
        boolean showCount = count > 1;
        inListCount.setText(String.valueOf(count));

        if (showCount) {
            countWrapper.setVisibility(View.VISIBLE);
        } else {
            countWrapper.setVisibility(View.GONE);
        }

        updateIcon(hasCard);
    }

    public AddToListWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddToListWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int count;
        boolean hasCard;

        final Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, AttrStyleables.AddToListWidget, 0, 0);
        try {
            // The indexes are positions in the AttrStyleables.AddToListWidget array: 0 is the
            // count (default 0) and 1 is the has-card flag (default false).
            count = a.getInt(0, 0);
            hasCard = a.getBoolean(1, false);
        } finally {
            // Recycling in finally returns the TypedArray to the system even if a read throws.
            a.recycle();
        }

        // inflate the view
        initView(context);
        updateIcon(hasCard);
        // setCount calls updateIcon(count > 0) again, so the count overrides the hasCard
        // attribute: hasCard true with count 0 ends with the unselected icon.
        setCount(count);
    }

    public void updateIcon(boolean hasCard) {
        Drawable icon = ContextCompat.getDrawable(getContext(),
                hasCard ? R.drawable.vd_icon_list_selected
                        : R.drawable.vd_icon_list_unselected);

        listIconView.setImageDrawable(icon);
    }
}
