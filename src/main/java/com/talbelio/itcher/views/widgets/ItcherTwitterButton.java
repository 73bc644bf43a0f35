/*
 * A Twitter login button restyled for the app. Each constructor calls applyStyle after the
 * superclass has set up, so the custom icon, background, font, text, size and padding replace the
 * SDK defaults. Styling is skipped in the layout editor preview, which shows the plain superclass
 * look.
 */
package com.talbelio.itcher.views.widgets;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.talbelio.itcher.R;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class ItcherTwitterButton extends TwitterLoginButton
{
    public ItcherTwitterButton(Context context)
    {
        super(context);
        applyStyle();
    }

    public ItcherTwitterButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyStyle();
    }

    public ItcherTwitterButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        applyStyle();
    }

    private void applyStyle()
    {
        if (!isInEditMode())
        {
            // Puts the Twitter icon on the right side only; the left, top and bottom slots are
            // left empty.
            this.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.vd_icon_twitter), null);
            this.setBackgroundResource(R.drawable.button_twitter);

            // Converts dp to pixels and rounds to the nearest pixel. At density 2.0, 24dp gives
            // (int) 48.5 = 48px, 16dp gives 32px and 10dp gives 20px.
            final float scale = this.getResources().getDisplayMetrics().density;
            int size = (int) (24 * scale + 0.5f);
            int padSize = (int) (16 * scale + 0.5f);
            int padLding = (int) (10 * scale + 0.5f);

            // The 46dp drawable padding set here is overwritten by the 10dp value set below,
            // because only the last call takes effect.
            this.setCompoundDrawablePadding((int) (46 * scale + 0.5f));

            // The font is read from the assets of the activity returned by the superclass's
            // getActivity.
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SinkinSans-300Light.ttf");

            if (tf != null)
                this.setTypeface(tf);

            this.setCompoundDrawablePadding(padLding);

            this.setAllCaps(false);
            this.setText(getContext().getString(R.string.log_in_with_twitter));
            // setTextSize(float) uses scaled pixels, so the text is 12sp.
            super.setTextSize(12);
            // Width and height wrap the content; the 24dp size is used as the left and right
            // padding.
            this.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT));
            this.setPadding(size, padLding, size, padLding);
            this.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.tw__solid_white));
        }
    }
}
