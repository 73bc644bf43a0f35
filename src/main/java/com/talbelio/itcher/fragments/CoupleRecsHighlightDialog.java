/*
 * Shows a one-time tip overlay that highlights an area of the recommendations screen with an oval
 * and a text hint. A caller builds it with newInstance; the tip geometry travels in the arguments
 * bundle, is read back in onCreate and is drawn in onViewCreated. showIfEligible controls display.
 * First, shouldShow waits until FilterHighlightDialog no longer wants to show and then checks a
 * stored flag. The dialog then appears only on a RecommendationsActivity with an active category.
 * The flag is written before showing, so later checks return false.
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
import com.talbelio.itcher.activities.RecommendationsActivity;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.utils.EncryptedPreferences;
import com.talbelio.itcher.views.TipHighlighter;

public class CoupleRecsHighlightDialog extends DialogFragment {

    /**
     * Tip position, radius and width, passed unchanged to showOvalTip; all stay 0 when no
     * arguments were set.
     */
    private float tipX, tipY, tipRadius, tipWidth;

    public CoupleRecsHighlightDialog() {
    }

    /**
     * Keeps the geometry in the arguments bundle rather than in constructor fields, because the
     * framework recreates fragments through the empty constructor and restores only the arguments.
     */
    public static CoupleRecsHighlightDialog newInstance(float tipX, float tipY, float tipRadius, float tipWidth) {
        CoupleRecsHighlightDialog dialog = new CoupleRecsHighlightDialog();
        Bundle args = new Bundle();
        args.putFloat("tipX", tipX);
        args.putFloat("tipY", tipY);
        args.putFloat("tipRadius", tipRadius);
        args.putFloat("tipWidth", tipWidth);
        dialog.setArguments(args);
        return dialog;
    }


    /**
     * Persists the shown flag. If the navigation manager or activity lookup throws
     * IllegalStateException, the flag is not written and only a debug log results.
     */
    private static void markShown() {
        try {
            Activity parent = NavigationManager.getInstance().getActivity();
            EncryptedPreferences.EncryptedEditor sharedPref = new EncryptedPreferences(parent.getApplicationContext(), parent.getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE)).edit();
            sharedPref.putBoolean("CoupleRecsHighlighterAlreadyShown", true);
            sharedPref.commit();
        } catch (IllegalStateException e) {
            Log.d("HLCoupleRecsDialog", "Cannot update couple recs highlighter status due to uninitialized managers");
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
            tipWidth = args.getFloat("tipWidth");
        }
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ItcherTipDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Clears dimming so the screen behind the tip stays at full brightness around the
            // highlight.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_highlight_couple_recommendations, container);
        // A tap anywhere on the overlay closes it.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // configure highlighter
        TipHighlighter tipHighlighter = (TipHighlighter) view.findViewById(R.id.couples_highlighter);
        tipHighlighter.showOvalTip(tipX, tipY, tipRadius, tipWidth, false, R.string.couple_recs_highlight_tip, R.color.white, R.color.couple_recs_tip_white_140);
    }

    /**
     * Returns true only when the filter tip is finished and the couple flag is unset; an
     * IllegalStateException from the managers yields false.
     */
    public static boolean shouldShow() {
        boolean result = false;
        try {
            // wait until the filter tip no longer needs to be shown
            if (!FilterHighlightDialog.shouldShow()) {
                Activity parent = NavigationManager.getInstance().getActivity();
                EncryptedPreferences sharedPref = new EncryptedPreferences(parent.getApplicationContext(), parent.getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE));
                boolean coupleRecHighlighterAlreadyShown = sharedPref.getBoolean("CoupleRecsHighlighterAlreadyShown", false);
                result = !coupleRecHighlighterAlreadyShown;
            }
        } catch (IllegalStateException e) {
        }
        return result;
    }

    public static void showIfEligible(CoupleRecsHighlightDialog dialog) {
        if (shouldShow()) {
            if (NavigationManager.getInstance().getActivity() instanceof RecommendationsActivity) {
                if(((RecommendationsActivity)NavigationManager.getInstance().getActivity()).hasActiveCategory()) {
                    // Marks the tip as shown before displaying it, so a repeat call returns early
                    // even if this dialog is dismissed at once.
                    markShown();
                    dialog.show(NavigationManager.getInstance().getActivity().getFragmentManager(), "HLCoupleRecsDialog");
                }
            }
        }
    }
}
