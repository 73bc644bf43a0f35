/*
 * A password field that shows a show/hide icon at its end while it holds non-blank text, and
 * switches masking on or off when that icon is tapped. init registers a text watcher that runs on
 * each edit: it normalizes the text, shows or removes the icon, and enables the hosting
 * WizardActivity's action once the trimmed length reaches a minimum read from resources. The icon
 * depends on two flags, passwordVisible and the inherited hasError, so updateIcon runs again after
 * a toggle or an error change. setCompoundDrawables keeps endDrawable in step with the shown icon,
 * and onTouchEvent uses its bounds to test taps.
 */
package com.talbelio.itcher.views.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.WizardActivity;
import com.talbelio.itcher.utils.ViewUtils;

/**
 * custom edit text for password
 */
public class PasswordEditText extends ItcherEditText {

    /**
     * Current end icon, or null when none is shown; onTouchEvent only tests taps while this is
     * set.
     */
    private Drawable endDrawable;
    /**
     * Re-read from endDrawable on each ACTION_UP, so it always matches the icon shown at that
     * moment.
     */
    private Rect drawableBounds;
    /**
     * True while the text is shown unmasked; updateIcon reads it to choose between the show and
     * hide icons.
     */
    private boolean passwordVisible = false;
    /**
     * Minimum trimmed length, loaded in init, at which the host's action becomes enabled.
     */
    private int minChars;

    /**
     * Black icons are used normally and white ones while hasError is set; show icons appear while
     * masked, hide icons while visible.
     */
    private int showIconBlack = R.drawable.vd_icon_show_password_black;
    private int hideIconBlack = R.drawable.vd_icon_hide_password_black;
    private int showIconWhite = R.drawable.vd_icon_show_password_white;
    private int hideIconWhite = R.drawable.vd_icon_hide_password_white;

    /*===============================================================================================================*
     *                                                  CONSTRUCTORS                                                 *
     *===============================================================================================================*/

    public PasswordEditText(Context context) {
        super(context);
        init(null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }


    @Override
    protected void finalize() throws Throwable {
        this.endDrawable = null;
        this.drawableBounds = null;
        super.finalize();
    }


    /*===============================================================================================================*
     *                                                LISTENERS/CALLBACKS                                            *
     *===============================================================================================================*/



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (endDrawable != null) {
                drawableBounds = endDrawable.getBounds();
                final int x = (int) event.getX();
                // Hit test for the end icon. An ACTION_UP at or to the right of the icon's left
                // edge toggles visibility. Example: width 1080, right padding 40 and an icon 72
                // wide give a threshold of 968.
                if (x >= (this.getWidth() - this.getPaddingRight() - drawableBounds.width())) {
                    togglePasswordVisibility();
                    // The base class then sees a cancelled gesture, not a completed tap, so the
                    // tap that toggled visibility is not also handled as ordinary input.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }
        return super.onTouchEvent(event);
    }


    /**
     * perform some processing to keep a reference on the drawable registered as resource to be drawn at the right of
     * the edit text (through XML resource or super.setCompoundDrawables()
     */
    @Override
    public void setCompoundDrawables(final Drawable drawableLeft, final Drawable drawableTop, final Drawable drawableRight, final Drawable drawableBottom) {
        // A null right drawable also clears the stored reference, so a removed icon no longer
        // takes taps. setCompoundDrawablesWithIntrinsicBounds also passes through
        // here, so every icon set by updateIcon is picked up.
        if (drawableRight != null) {
            endDrawable = drawableRight;
        } else {
            endDrawable = null;
        }
        super.setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom);
    }

    @Override
    public void setError(boolean error) {
        super.setError(error);
        // The icon is only redrawn when text exists, so setting an error on an empty field does
        // not make an icon appear.
        if (getText().length() > 0) {
            updateIcon(true);
        }
    }

    /*===============================================================================================================*
     *                                                 PRIVATE METHODS                                               *
     *===============================================================================================================*/

    private void updateIcon(boolean displayed) {
        if (displayed) {
            int iconId;
            if (passwordVisible) {
                // Example: visible text with an error gives the white hide icon.
                iconId = hasError ? hideIconWhite : hideIconBlack;
            } else {
                iconId = hasError ? showIconWhite : showIconBlack;
            }
            Drawable iconDrawable = ContextCompat.getDrawable(getContext(), iconId);
            setCompoundDrawablesWithIntrinsicBounds(null, null, DrawableCompat.wrap(iconDrawable), null);
        } else {
            // This clears the left, top and bottom drawables as well as the end icon.
            setCompoundDrawables(null, null, null, null);
        }
    }


    /**
     * private constructor processing
     */
    private void init(final AttributeSet attributeSet) {

        passwordVisible = false;

        minChars = getResources().getInteger(R.integer.password_min_chars);

        // Text already present at construction gets its icon here, because the watcher added below
        // only reacts to later edits.
        if (!TextUtils.isEmpty(getText())) {
            updateIcon(true);
        }

        addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // NONE OP
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // NONE OP
            }

            @Override
            public void afterTextChanged(Editable s) {
                ViewUtils.normalizeEditable(getEditableText());
                // Trimmed lengths make whitespace-only text count as empty: "   " removes the
                // icon, and with a minimum of 6, "abc   " (trimmed length 3) keeps the action
                // disabled.
                updateIcon(s.toString().trim().length() > 0);
                // The host is told on every edit, so deleting characters below the minimum
                // disables its action again.
                notifyHostLoading(s.toString().trim().length() >= minChars);
            }
        });

    }

    /**
     * toggle password visibility
     */
    private void togglePasswordVisibility() {
        if (passwordVisible) {
            // Masking is restored with a new PasswordTransformationMethod; null shows plain text.
            setTransformationMethod(new PasswordTransformationMethod());
        } else {
            setTransformationMethod(null);
        }
        // The flag flips after the transformation change so that updateIcon below picks the icon
        // for the new state.
        passwordVisible = !passwordVisible;
        // Puts the caret back at the end of the text after the transformation change.
        setSelection(length());
        updateIcon(true);
    }


    /**
     * Looks for a WizardActivity in the view's own context first, then in the root view's context;
     * if neither is one, nothing is notified.
     */
    private void notifyHostLoading(final boolean enabled) {
        WizardActivity activity = null;
        if (getContext() instanceof WizardActivity) {
            activity = (WizardActivity) getContext();
        } else if (getRootView().getContext() instanceof WizardActivity) {
            activity = (WizardActivity) getRootView().getContext();
        }

        if (activity != null) {
            activity.setActionEnabled(enabled);
        }
    }

}
