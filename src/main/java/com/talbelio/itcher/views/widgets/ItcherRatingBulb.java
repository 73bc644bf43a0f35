/*
 * A single rating bulb that holds a RatingManager.Rating, shows a lit or unlit bulb icon and can
 * show a loading panel. The constructor reads the rating and the lit flag from styled attributes,
 * inflates the layout and lights the bulb only if the lit flag is set. The rating is only stored
 * and returned; it never changes what is drawn.
 */
package com.talbelio.itcher.views.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbelio.itcher.AttrStyleables;
import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.RatingManager;

/**
 * A rating bulb.
 */
public class ItcherRatingBulb extends LinearLayout {

    private RatingManager.Rating rating;
    /**
     * Records the last value passed to setLighting; the class never reads it except to choose the
     * drawable there.
     */
    private boolean lit;
    private ImageView bulbView;
    private View loadingPanel;

    public ItcherRatingBulb(Context context) {
        this(context, null, 0);
    }

    private void initView(Context context) {
        View view = LinearLayout.inflate(context, R.layout.rating_bulb, null);
        bulbView = (ImageView) view.findViewById(R.id.rating_bulb);
        loadingPanel = view.findViewById(R.id.loading_panel);
        this.addView(view);
    }

    public RatingManager.Rating getRating() {
        return rating;
    }

    public void setLighting(boolean lit) {
        this.lit = lit;

        Drawable icon = ContextCompat.getDrawable(getContext(), this.lit
                ? R.drawable.vd_icon_bulb_selected
                : R.drawable.vd_icon_bulb_unselected);

        bulbView.setImageDrawable(icon);
    }

    /**
     * Shows the loading panel or removes it from layout completely with GONE.
     */
    public void setLoading(boolean isLoading) {
        loadingPanel.setVisibility(isLoading ? VISIBLE : GONE);
    }

    /**
     * Only stores the rating; the bulb's look is changed separately with setLighting.
     */
    public void setRating(RatingManager.Rating rating) {
        this.rating = rating;
    }

    public ItcherRatingBulb(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItcherRatingBulb(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        boolean isLit;

        final Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, AttrStyleables.ItcherRatingBulb, 0, 0);
        try {
            // Index 1 holds the rating as an int (default 0), converted with Rating.fromValue;
            // index 0 holds the lit flag (default false).
            rating = RatingManager.Rating.fromValue(a.getInt(1, 0));
            isLit = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }

        // inflate the view
        initView(context);

        // An unlit bulb skips setLighting, so the image keeps whatever the inflated layout defines
        // until setLighting is called.
        if (isLit) {
            // set the lit state
            setLighting(true);
        }
    }
}
