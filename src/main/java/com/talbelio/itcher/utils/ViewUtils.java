package com.talbelio.itcher.utils;

import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

    /**
     * Children of root whose tag equals the given tag, in layout order; with recursive, the
     * descendants of child groups too.
     */
    public static List<View> findViewsWithTag(ViewGroup root, String tag, boolean recursive) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (tag.equals(child.getTag())) {
                views.add(child);
            }
            if (recursive && child instanceof ViewGroup) {
                views.addAll(findViewsWithTag((ViewGroup) child, tag, true));
            }
        }
        return views;
    }

    /**
     * Drops the styling that pasted text brings along, so the field shows plain text. Text being
     * composed by the keyboard keeps its spans. Running it again changes nothing.
     */
    public static void normalizeEditable(Editable editable) {
        for (CharacterStyle span : editable.getSpans(0, editable.length(), CharacterStyle.class)) {
            if ((editable.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == 0) {
                editable.removeSpan(span);
            }
        }
    }

    /**
     * Top left corner of the view on the screen.
     */
    public static Point getAbsolutePosition(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
