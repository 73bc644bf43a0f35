/*
 * A group selector that shows an icon, a selected count and, only when positive, a separator
 * followed by a members count. The constructor reads three styled attributes, inflates the layout,
 * then sets the icon, the selected count and the members count. The getters parse the numbers back
 * from the displayed text. The icon, the selected count and the members count are each set
 * independently.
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

/**
 * GroupSelectorWidget.
 */
public class GroupSelectorWidget extends LinearLayout {

    private TextView selectedCountView;
    private TextView membersCountView;
    private TextView countSeparator;
    private ImageView selectorIcon;

    public GroupSelectorWidget(Context context) {
        this(context, null, 0);
    }

    /**
     * Inflates with no parent and adds the result as the only child; the view fields stay null
     * until this runs.
     */
    private void initView(Context context) {
        View view = LinearLayout.inflate(context, R.layout.group_selector_widget, null);
        selectorIcon = (ImageView) view.findViewById(R.id.selector_icon);
        countSeparator = (TextView) view.findViewById(R.id.count_separator);
        selectedCountView = (TextView) view.findViewById(R.id.selected_count);
        membersCountView = (TextView) view.findViewById(R.id.members_count);
        this.addView(view);
    }

    /**
     * Parses the displayed text and falls back to 0 when the view is not inflated or the text is
     * not a base-10 integer.
     */
    public int getMembersCount() {
        if (membersCountView != null) {
            try {
                return Integer.parseInt(membersCountView.getText().toString(), 10);
            } catch (NumberFormatException nfe) {
                Log.d("GroupSelectorWidget", "Cannot parse members count");
            }
        }
        return 0;
    }

    /**
     * Same parsing as getMembersCount: 0 when the view is missing or the text is unparsable.
     */
    public int getSelectedCount() {
        if (selectedCountView != null) {
            try {
                return Integer.parseInt(selectedCountView.getText().toString(), 10);
            } catch (NumberFormatException nfe) {
                Log.d("GroupSelectorWidget", "Cannot parse selected count");
            }
        }
        return 0;
    }

    /**
     * The text is always updated, but the separator and the count appear only together and only
     * when the count is above 0. Example: 5 shows the separator followed by "5"; 0 hides both
     * while the text still holds "0".
     */
    public void setMembersCount(int count) {
        membersCountView.setText(String.valueOf(count));

        if (count > 0) {
            countSeparator.setVisibility(VISIBLE);
            membersCountView.setVisibility(VISIBLE);
        } else {
            membersCountView.setVisibility(GONE);
            countSeparator.setVisibility(GONE);
        }
    }

    /**
     * No visibility rule applies here, so 0 or a negative value is shown as it is.
     */
    public void setSelectedCount(int count) {
        selectedCountView.setText(String.valueOf(count));
    }

    public GroupSelectorWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupSelectorWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int selectedCount, membersCount;
        boolean hasCard;

        final Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, AttrStyleables.GroupSelectorWidget, 0, 0);
        try {
            // The indexes are positions in the AttrStyleables.GroupSelectorWidget array: 2 is the
            // selected count, 1 the members count and 0 the has-card flag, with defaults 0, 0 and
            // false.
            selectedCount = a.getInt(2, 0);
            membersCount = a.getInt(1, 0);
            hasCard = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }

        // inflate the view
        initView(context);
        // Unlike AddToListWidget, the counts never change the icon, so the hasCard attribute alone
        // decides it.
        updateIcon(hasCard);
        setSelectedCount(selectedCount);
        setMembersCount(membersCount);
    }

    /**
     * Picks the selected or unselected group-selector drawable; it can be called at any time after
     * construction.
     */
    public void updateIcon(boolean hasCard) {
        Drawable icon = ContextCompat.getDrawable(getContext(),
                hasCard ? R.drawable.vd_icon_group_selector_selected
                        : R.drawable.vd_icon_group_selector_unselected);

        selectorIcon.setImageDrawable(icon);
    }
}
