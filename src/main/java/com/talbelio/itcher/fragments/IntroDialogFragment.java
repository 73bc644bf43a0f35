/*
 * Shows one of five onboarding screens, chosen by an intro step, as a frameless modal dialog that
 * the user cannot cancel, or embedded when there is no dialog. newInstance stores the step and an
 * optional root category id in the arguments, onCreate reads the step back, and onCreateView
 * inflates that step's layout, fills it from the CategoryManager descriptor, and wires its
 * controls to dismiss(). dismiss() wraps the base dismissal with DismissListener callbacks before
 * and after, each given the step. The welcome step hosts a CategoryWidget child and passes its
 * selections to the CategorySelectListener, which must be set before the widget reports ready.
 */
package com.talbelio.itcher.fragments;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.RatingManager;
import com.talbelio.itcher.utils.DisplayUtils;
import com.talbelio.itcher.utils.ViewUtils;
import com.talbelio.itcher.views.widgets.ItcherAppBarLayout;
import android.support.v4.content.ContextCompat;

/**
 * A fragment that shows an intro to the app.
 */
public class IntroDialogFragment extends DialogFragment {
    /**
     * Argument key for the root category id; the rate-items, first-recommendations and reminder
     * steps need it to build their view.
     */
    public static final String ROOT_CATEGORY_ID = "rootCategoryId";
    /**
     * Argument key for the step number; onCreate falls back to STEP_WELCOME when it is absent.
     */
    public static final String INTRO_STEP = "introStep";

    /**
     * Intro steps handled by this dialog.
     */
    public static final int STEP_WELCOME = 0;
    public static final int STEP_RATE_ITEMS = 1;
    public static final int STEP_FIRST_RECOMMENDATIONS = 2;
    public static final int STEP_RATE_ITEMS_REMINDER = 3;
    public static final int STEP_POST_RECOMMENDATIONS = 4;

    /**
     * Step shown by this instance. It keeps its default 0, which equals STEP_WELCOME, until
     * onCreate reads the arguments, and it is passed to both DismissListener callbacks.
     */
    private int step;

    /**
     * Only stored for the welcome step, and only read when the CategoryWidget becomes ready.
     */
    private CategorySelectListener categorySelectListener;

    private DismissListener dismissListener;

    /**
     * Returns null when CategoryManager throws IllegalStateException, logging that the manager is
     * uninitialized; each caller treats a null result as an invalid id, dismissing and returning
     * no view.
     */
    private CategoryManager.CategoryDescriptor fetchRootCategoryDescriptor(String id) {
        CategoryManager.CategoryDescriptor rootCategoryDescriptor = null;
        try {
            rootCategoryDescriptor = CategoryManager.getInstance().getCategory(id);
        } catch (IllegalStateException ex) {
            Log.d("IntroDialogFragment", "Uninitialized root category manager instance"
                    + " in fetchRootCategoryDescriptor");
        }
        return rootCategoryDescriptor;
    }

    /**
     * onAfterDismiss still runs when super.dismiss() throws IllegalStateException, because the
     * exception is logged and swallowed here.
     */
    @Override
    public void dismiss() {
        if (dismissListener != null) {
            dismissListener.onBeforeDismiss(step);
        }
        try {
            super.dismiss();
        } catch (IllegalStateException ex) {
            Log.d("IntroDialogFragment", "Cannot dismiss intro dialog fragment due to: " + ex.getMessage());
        }
        if (dismissListener != null) {
            dismissListener.onAfterDismiss(step);
        }
    }

    /**
     * The animation style goes on the dialog window before the base class sets up the dialog.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.UpDownDialogAnimation;
        }
        // Without a dialog the fragment is shown embedded
        if (getDialog() == null) {
            // With showsDialog false, the base class does not try to place the view into a dialog,
            // so the fragment works as an ordinary embedded fragment.
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bundle or a missing INTRO_STEP key both fall back to STEP_WELCOME.
        if (getArguments() != null && getArguments().containsKey(INTRO_STEP)) {
            step = getArguments().getInt(INTRO_STEP);
        } else {
            step = STEP_WELCOME;
        }
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ItcherModalDialog);
    }

    /**
     * When the arguments are null, no case runs, fragmentView stays null and the fragment
     * dismisses itself at the end.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = null;

        Bundle args = getArguments();
        if (args != null) {
            switch (step) {
                case STEP_RATE_ITEMS:
                    // Without a ROOT_CATEGORY_ID the case leaves fragmentView null, which also
                    // leads to the dismissal at the end.
                    if (args.containsKey(ROOT_CATEGORY_ID)) {
                        CategoryManager.CategoryDescriptor rootCategoryDescriptor =
                                fetchRootCategoryDescriptor(args.getString(ROOT_CATEGORY_ID));
                        if (rootCategoryDescriptor != null) {
                            // With attachToRoot false, inflate does not attach to container and
                            // returns the inflated root rather than the container.
                            fragmentView = inflater.inflate(R.layout.fragment_rate_items, container, false);

                            View mainPanelBackgroundView = fragmentView.findViewById(R.id.rate_items_category_background);
                            int backgroundResourceId = rootCategoryDescriptor.introGradient;
                            mainPanelBackgroundView.setBackgroundResource(backgroundResourceId);

                            int mainPanelIconResourceId = rootCategoryDescriptor.icon;
                            Drawable mainPanelIcon = ContextCompat.getDrawable(getContext(), mainPanelIconResourceId);
                            ImageView categoryIconView = ((ImageView) fragmentView.findViewById(R.id.rate_items_category_icon));
                            categoryIconView.setImageDrawable(mainPanelIcon);

                            // Number of ratings still needed to reach five in this category; for
                            // example, 2 existing ratings gives 5 - 2 = 3.
                            int missingRatingCount = 5 - RatingManager.getInstance().getCategoryRatingCount(
                                    rootCategoryDescriptor.category.getCategoryId());
                            TextView mainHeader = ((TextView) fragmentView.findViewById(R.id.rate_items_title));
                            // The placeholder string is filled with the missing count and the
                            // category's plural name, such as 3 and the plural for that category.
                            mainHeader.setText(String.format(getResources().getString(R.string.intro_rate_items_placeholder),
                                    missingRatingCount,
                                    getResources().getString(rootCategoryDescriptor.pluralString)));

                            Button submitButton = (Button) fragmentView.findViewById(R.id.rate_items_lets_do_it);
                            // The submit button is optional in the layout; without it the dialog
                            // has no control here that dismisses it.
                            if (submitButton != null) {
                                submitButton.setBackgroundResource(rootCategoryDescriptor.rateButton);
                                submitButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismiss();
                                    }
                                });
                            }
                        } else {
                            Log.d("IntroDialogFragment", args.getString(ROOT_CATEGORY_ID)
                                    + " is not a valid root category id");
                            dismiss();
                            return null;
                        }
                    }
                    break;
                case STEP_FIRST_RECOMMENDATIONS:
                    if (args.containsKey(ROOT_CATEGORY_ID)) {
                        CategoryManager.CategoryDescriptor rootCategoryDescriptor =
                                fetchRootCategoryDescriptor(args.getString(ROOT_CATEGORY_ID));
                        if (rootCategoryDescriptor != null) {
                            fragmentView = inflater.inflate(R.layout.fragment_first_recommendations, container, false);

                            final View arrowView = fragmentView.findViewById(R.id.first_recommendations_arrow);
                            final ItcherAppBarLayout appBarLayout = (ItcherAppBarLayout) fragmentView.findViewById(R.id.appbarlayout);
                            appBarLayout.attach(getActivity());
                            appBarLayout.setCategoryById(args.getString(ROOT_CATEGORY_ID));
                            appBarLayout.refreshState();
                            // A tap on the app bar's dummy target closes the intro.
                            appBarLayout.setDummyClickListener(new ItcherAppBarLayout.DummyClickListener() {
                                @Override
                                public void onDummyClick() {
                                    dismiss();
                                }
                            });
                            // Positions on screen are only valid after layout, so the arrow is
                            // placed in the first global layout pass, and the listener removes
                            // itself so this runs only once.
                            appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                    try {
                                        // Compute the left margin of the vertical pointer arrow based on the position of
                                        // the recommendation button in the active category wrapper
                                        Point recommendationBtnLeftTopCorner = appBarLayout.getRecommendationsButtonCoordinates();
                                        Integer recommendationBtnWidth = appBarLayout.getRecommendationsButtonWidth();
                                        // Converts a 10 dp extra offset to pixels; at density 2.0
                                        // it is Math.round(20.0) = 20 px.
                                        float screenDensity = DisplayUtils.getDisplayMetrics(NavigationManager.getInstance().getActivity()).density;
                                        int rightSideExtraOffset = Math.round(10 * screenDensity);
                                        if (recommendationBtnLeftTopCorner != null && arrowView != null) {
                                            Point arrowLeftTopCorner = ViewUtils.getAbsolutePosition(arrowView);
                                            // The arrow shifts from its laid-out x to the button's
                                            // center plus the offset; for example, button x 200,
                                            // arrow x 50, width 81 and offset 20 give 200 - 50 +
                                            // 40 + 20 = 210, since 81 / 2 is integer division.
                                            arrowView.setTranslationX(recommendationBtnLeftTopCorner.x - arrowLeftTopCorner.x
                                                    + recommendationBtnWidth / 2 + rightSideExtraOffset);
                                        }
                                    } catch (IllegalStateException ex) {
                                        // Thrown when NavigationManager is uninitialized; the
                                        // arrow then keeps its laid-out position.
                                        Log.d("IntroDialogFragment", "NavigationManager instance not initialized, skip repositioning");
                                    }
                                }
                            });

                            TextView mainHeader = ((TextView) fragmentView.findViewById(R.id.first_recommendations_title));
                            mainHeader.setText(String.format(getResources().getString(R.string.label_you_have_unlocked),
                                    rootCategoryDescriptor.category.getCategoryName()));
                        } else {
                            Log.d("IntroDialogFragment", args.getString(ROOT_CATEGORY_ID)
                                    + " is not a valid root category id");
                            dismiss();
                            return null;
                        }
                    }
                    break;
                case STEP_WELCOME:
                    fragmentView = inflater.inflate(R.layout.fragment_pick_a_category, container, false);
                    final CategoryWidget categoryWidget = new CategoryWidget();
                    // The category widget is a child fragment, so it is added through the child
                    // fragment manager into the placeholder in the welcome layout.
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.recs_intro_browse_category_widget_placeholder, categoryWidget);
                    fragmentTransaction.commit();
                    // The select listeners can only be added once the widget reports ready, so
                    // they are registered inside onReady.
                    categoryWidget.attachToRecycler(CategoryWidget.WidgetType.BROWSE, null, new CategoryWidget.ReadyListener() {
                        @Override
                        public void onReady() {
                            // With no external listener set by then, neither listener is added and
                            // a selection does not dismiss the dialog.
                            if (categorySelectListener != null) {
                                categoryWidget.addCategorySelectListener(categorySelectListener);
                                // Registered after the external listener, so selecting a category
                                // also closes the dialog.
                                categoryWidget.addCategorySelectListener(new CategorySelectListener() {
                                    @Override
                                    public void onCategorySelected(CategoryWidget.CategoryDescriptor descriptor) {
                                        dismiss();
                                    }
                                });
                            }
                        }
                    });
                    categoryWidget.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

                    break;
                case STEP_RATE_ITEMS_REMINDER:
                    if (args.containsKey(ROOT_CATEGORY_ID)) {
                        CategoryManager.CategoryDescriptor rootCategoryDescriptor =
                                fetchRootCategoryDescriptor(args.getString(ROOT_CATEGORY_ID));
                        if (rootCategoryDescriptor != null) {
                            fragmentView = inflater.inflate(R.layout.fragment_rate_items_reminder, container, false);

                            // The reminder uses the descriptor's badge icon rather than the main
                            // icon used in the rate-items step.
                            Drawable mainPanelIcon = ContextCompat.getDrawable(getContext(), rootCategoryDescriptor.badgeIcon);
                            (((ImageView) fragmentView.findViewById(R.id.rate_items_reminder_category_icon))).setImageDrawable(mainPanelIcon);

                            TextView mainHeader = ((TextView) fragmentView.findViewById(R.id.rate_items_reminder_title));
                            mainHeader.setText(String.format(getResources().getString(R.string.intro_rate_items_reminder_placeholder),
                                    getResources().getString(rootCategoryDescriptor.pluralString)));

                            fragmentView.findViewById(R.id.rate_items_reminder_got_it).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                }
                            });
                        } else {
                            Log.d("IntroDialogFragment", args.getString(ROOT_CATEGORY_ID)
                                    + " is not a valid root category id");
                            dismiss();
                            return null;
                        }
                    }
                    break;
                case STEP_POST_RECOMMENDATIONS:
                    fragmentView = inflater.inflate(R.layout.fragment_post_recommendations, container, false);

                    // The post-recommendations layout has its close control under the same id that
                    // the reminder layout uses.
                    View closeButton = fragmentView.findViewById(R.id.rate_items_reminder_got_it);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    break;
                default:
                    // An unknown step leaves fragmentView null, so the dialog dismisses itself
                    // below.
                    Log.d("IntroDialogFragment", "Unknown intro step: " + step);
            }
        }

        // Avoid leaving an empty fragment
        if (fragmentView == null) {
            // Reached for null arguments, for a category step without ROOT_CATEGORY_ID and for an
            // unknown step; invalid ids have already returned earlier.
            dismiss();
        }

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * rootCategoryId may be null, and the welcome and post-recommendations steps do not need it.
     * The dialog is made non-cancelable, so only its own controls or a call to dismiss() close it.
     */
    public static IntroDialogFragment newInstance(int step, String rootCategoryId) {
        IntroDialogFragment fragment = new IntroDialogFragment();

        Bundle args = new Bundle();
        args.putInt(INTRO_STEP, step);
        if (rootCategoryId != null) {
            args.putString(ROOT_CATEGORY_ID, rootCategoryId);
        }
        fragment.setArguments(args);

        fragment.setCancelable(false);

        return fragment;
    }

    /**
     * Ignored for every step except STEP_WELCOME, the only step that hosts a category picker.
     */
    public void setCategorySelectListener(CategorySelectListener listener) {
        if (step == STEP_WELCOME) {
            this.categorySelectListener = listener;
        }
    }

    /**
     * Registers the callbacks run before and after the dialog is dismissed.
     */
    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Both callbacks receive the step being dismissed, so one listener can react differently per
     * step.
     */
    public interface DismissListener {
        /**
         * Called before the dialog fragment is dismissed.
         */
        void onBeforeDismiss(int step);
        /**
         * Called after the dismissal attempt, even when the base dismiss threw.
         */
        void onAfterDismiss(int step);
    }
}
