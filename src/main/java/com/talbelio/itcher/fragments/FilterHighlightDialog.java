/*
 * Shows a one-time tip overlay that highlights a circular area of the recommendations screen with
 * the filter tip text. newInstance packs the circle geometry into the arguments, onCreate reads it
 * back and onViewCreated hands it to TipHighlighter. shouldShow reads two stored flags, the tip's
 * own and one for the filter panel, and skips the tip once either is set;
 * CoupleRecsHighlightDialog waits on this result. showIfEligible writes the tip flag and then
 * shows the dialog, but only while the current activity is a RecommendationsActivity.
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

public class FilterHighlightDialog extends DialogFragment {

    /**
     * Circle position and radius; they stay 0 when no arguments bundle is present.
     */
    private float tipX, tipY, tipRadius;

    public FilterHighlightDialog() {
    }

    /**
     * Geometry goes into the arguments so it survives the framework recreating the fragment
     * through the empty constructor.
     */
    public static FilterHighlightDialog newInstance(float tipX, float tipY, float tipRadius) {
        FilterHighlightDialog dialog = new FilterHighlightDialog();
        Bundle args = new Bundle();
        args.putFloat("tipX", tipX);
        args.putFloat("tipY", tipY);
        args.putFloat("tipRadius", tipRadius);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Writes FilterHighlighterAlreadyShown and commits it; an IllegalStateException while reaching
     * the activity skips the write and logs.
     */
    private static void markShown() {
        try {
            Activity parent = NavigationManager.getInstance().getActivity();
            EncryptedPreferences.EncryptedEditor sharedPref = new EncryptedPreferences(parent.getApplicationContext(), parent.getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE)).edit();
            sharedPref.putBoolean("FilterHighlighterAlreadyShown", true);
            sharedPref.commit();
        } catch (IllegalStateException e) {
            Log.d("HighlightFilterDialog", "Cannot update matches you dialog status due to uninitialized managers");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ItcherTipDialog);
        Bundle args = getArguments();
        if (args != null) {
            tipX = args.getFloat("tipX");
            tipY = args.getFloat("tipY");
            tipRadius = args.getFloat("tipRadius");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Without FLAG_DIM_BEHIND, the recommendations stay undimmed around the drawn
            // highlight.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_highlight_filter, container);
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
        TipHighlighter tipHighlighter = (TipHighlighter) view.findViewById(R.id.filter_highlighter);
        tipHighlighter.showCircleTip(tipX, tipY, tipRadius, true, R.string.filter_highlight_tip);
    }

    public static boolean shouldShow() {
        boolean result = false;
        try {
            Activity parent = NavigationManager.getInstance().getActivity();
            EncryptedPreferences sharedPref = new EncryptedPreferences(parent.getApplicationContext(), parent.getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE));
            boolean highlighterAlreadyShown = sharedPref.getBoolean("FilterHighlighterAlreadyShown", false);
            boolean panelAlreadyShown = sharedPref.getBoolean("FilterPanelAlreadyShown", false);
            // For example, a user who already opened the filter panel never sees this tip, even if
            // the tip flag is unset.
            result = !highlighterAlreadyShown && !panelAlreadyShown;
        } catch (IllegalStateException e) {
        }
        return result;
    }

    public static void showIfEligible(FilterHighlightDialog dialog) {
        if (shouldShow()) {
            if (NavigationManager.getInstance().getActivity() instanceof RecommendationsActivity) {
                // The flag is set before show, so the tip is not offered again even if it is
                // dismissed immediately.
                markShown();
                dialog.show(NavigationManager.getInstance().getActivity().getFragmentManager(), "HighlightFilterDialog");
            }
        }
    }
}
