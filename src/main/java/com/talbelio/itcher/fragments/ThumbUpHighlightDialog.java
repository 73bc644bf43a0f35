/*
 * Shows a one-time circular tip overlay with the thumb-up hint, closed by a tap anywhere. Geometry
 * passes from newInstance through the arguments bundle to onCreate, then to TipHighlighter in
 * onViewCreated. shouldShow reads a single stored flag. showIfEligible sets that flag first and
 * then shows the dialog on the current activity's fragment manager, with no check of which
 * activity that is and no dependency on the other tips.
 */
package com.talbelio.itcher.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.utils.EncryptedPreferences;
import com.talbelio.itcher.views.TipHighlighter;

public final class ThumbUpHighlightDialog extends DialogFragment {

    /**
     * Circle position and radius for showCircleTip; 0 when no arguments exist.
     */
    private float tipX, tipY, tipRadius;

    public ThumbUpHighlightDialog() {
    }

    /**
     * The framework keeps arguments when it recreates the fragment, unlike constructor state.
     */
    public static ThumbUpHighlightDialog newInstance(float tipX, float tipY, float tipRadius) {
        ThumbUpHighlightDialog dialog = new ThumbUpHighlightDialog();
        Bundle args = new Bundle();
        args.putFloat("tipX", tipX);
        args.putFloat("tipY", tipY);
        args.putFloat("tipRadius", tipRadius);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Stores ThumbUpHighlighterAlreadyShown; if the managers throw IllegalStateException, the
     * write is skipped and logged.
     */
    private static void markShown() {
        try {
            Activity parent = NavigationManager.getInstance().getActivity();
            EncryptedPreferences.EncryptedEditor sharedPref = new EncryptedPreferences(parent.getApplicationContext(), parent.getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE)).edit();
            sharedPref.putBoolean("ThumbUpHighlighterAlreadyShown", true);
            sharedPref.commit();
        } catch (IllegalStateException e) {
            Log.d("HighlightThumbFragment", "Cannot update matches you dialog status due to uninitialized managers");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            tipX = args.getFloat("tipX");
            tipY = args.getFloat("tipY");
            tipRadius = args.getFloat("tipRadius");
        }
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ItcherTipDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Keeps the content behind the tip undimmed.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the filter tip layout; onViewCreated looks up the same filter_highlighter view id
        // in it.
        View rootView = inflater.inflate(R.layout.fragment_highlight_filter, container);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap on the overlay closes it; the shown flag is already stored by then.
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // configure highlighter
        TipHighlighter tipHighlighter = (TipHighlighter) view.findViewById(R.id.filter_highlighter);
        tipHighlighter.showCircleTip(tipX, tipY, tipRadius, false, R.string.thumb_up_highlight_tip);
    }

    public static boolean shouldShow() {
        boolean result = false;
        try {
            Activity parent = NavigationManager.getInstance().getActivity();
            EncryptedPreferences sharedPref = new EncryptedPreferences(parent.getApplicationContext(), parent.getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE));
            // True until the flag is stored; an IllegalStateException leaves the default false.
            result = !sharedPref.getBoolean("ThumbUpHighlighterAlreadyShown", false);
        } catch (IllegalStateException e) {
        }
        return result;
    }

    public static void showIfEligible(ThumbUpHighlightDialog dialog) {
        if (shouldShow()) {
            // Writing the flag before show means a second call finds it set and does nothing.
            markShown();
            dialog.show(NavigationManager.getInstance().getActivity().getFragmentManager(), "HighlightThumbFragment");
        }
    }
}
