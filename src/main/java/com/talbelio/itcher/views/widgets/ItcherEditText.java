/*
 * An EditText with an error flag that switches both the text colour and the hint colour between
 * two colour resources: white when in error and the login text colour otherwise.
 */
package com.talbelio.itcher.views.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.talbelio.itcher.R;

public class ItcherEditText extends AppCompatEditText {

    /**
     * These hold colour resource ids, not colour values; ContextCompat.getColor resolves them on
     * each setError call.
     */
    private int errorColor = R.color.white;
    private int normalColor = R.color.login_text_color;

    protected boolean hasError = false;

    public ItcherEditText(Context context) {
        super(context);
    }

    public boolean isError() {
        return hasError;
    }

    /**
     * This overloads TextView.setError(CharSequence) with a boolean, so it only changes colours
     * and shows no error popup. Until it is first called, the colours from the layout or theme
     * apply.
     */
    public void setError(boolean hasError) {
        this.hasError = hasError;
        if (hasError) {
            this.setTextColor(ContextCompat.getColor(getContext(), errorColor));
            this.setHintTextColor(ContextCompat.getColor(getContext(), errorColor));
        } else {
            this.setTextColor(ContextCompat.getColor(getContext(), normalColor));
            this.setHintTextColor(ContextCompat.getColor(getContext(), normalColor));
        }
    }

    public ItcherEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItcherEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
