/*
 * Dialog that lists the users who recommended a product and lets the user follow or unfollow any
 * of them with one tap. newInstance packs the list, the root category id and the thumbnail into
 * the arguments. onViewCreated unpacks them and builds the slider adapter, wired to the shared
 * click listener. It dismisses the dialog when the arguments, category id, view or list are
 * missing or empty. Whenever a root category id is present, it also records in encrypted
 * preferences that the dialog has been shown.
 */
package com.talbelio.itcher.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.talbelio.itcher.R;
import com.talbelio.itcher.adapters.SimilarUsersAdapter;
import com.talbelio.itcher.managers.FollowManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.models.products.RecommendedBy;
import com.talbelio.itcher.utils.EncryptedPreferences;
import com.talbelio.itcher.views.SimilarUserSliderRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecommendedByDialogFragment extends DialogFragment {

    private ImageButton closeButton;

    /**
     * Toggles follow state according to FollowManager's current answer: a followed user is
     * unfollowed and anyone else is followed. The tracking event is logged as soon as the request
     * is issued, not when it succeeds. Success needs no UI work here, and a failure toast is shown
     * only while the fragment is still attached.
     */
    private SimilarUsersAdapter.SimilarUserClickListener recommendedByListener = new SimilarUsersAdapter.SimilarUserClickListener() {
        @Override
        public void onUserClick(RecommendedBy recommender) {
            final String userId = recommender.getUserId();
            if (FollowManager.getInstance().isFollowing(userId)) {
                FollowManager.getInstance().unfollowUser(userId, new FollowManager.FollowCallback<Pair<Integer, Integer>>() {
                    @Override
                    public void onFailure() {
                        if (isAdded()) {
                            NavigationManager.getInstance().showShortToastById(R.string.error_unfollow_user);
                        }
                    }

                    @Override
                    public void onSuccess(Pair<Integer, Integer> result) {
                    }
                });
                TrackingManager.getInstance().logEvent("SecondaryUI", "Matches You","Unfollow user");
            } else {
                FollowManager.getInstance().followUser(userId, new FollowManager.FollowCallback<Pair<Integer, Integer>>() {
                    @Override
                    public void onFailure() {
                        if (isAdded()) {
                            NavigationManager.getInstance().showShortToastById(R.string.error_follow_user);
                        }
                    }

                    @Override
                    public void onSuccess(Pair<Integer, Integer> result) {
                    }
                });
                TrackingManager.getInstance().logEvent("SecondaryUI", "Matches You","Follow user");
            }
        }
    };

    private void setupSimilarUsersSlider(List<RecommendedBy> recommendedByList, String rootCategoryId, String productThumbnail) {
        // Relies on getView() being non-null, which onViewCreated checks before calling this
        // method.
        SimilarUserSliderRecyclerView slider = getView().findViewById(R.id.similar_users_slider);

        SimilarUsersAdapter adapter = new SimilarUsersAdapter(recommendedByList, getView().getContext(), rootCategoryId, productThumbnail);
        adapter.setClickListener(recommendedByListener);
        slider.setAdapter(adapter);
    }

    /**
     * The list is cast to ArrayList so it can be stored as parcelables. Callers must pass an
     * ArrayList of Parcelable items, or the cast throws ClassCastException.
     */
    public static RecommendedByDialogFragment newInstance(List<RecommendedBy> recommendedBy, String rootCategoryId, String productThumbnail) {
        Bundle args = new Bundle();

        args.putString("rootCategoryId", rootCategoryId);
        args.putString("productThumbnail", productThumbnail);
        args.putParcelableArrayList("recommendedBy", (ArrayList<? extends Parcelable>) recommendedBy);

        RecommendedByDialogFragment instance = new RecommendedByDialogFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.ItcherModalDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommended_by, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stays true unless every check below passes, so any missing piece ends in dismiss().
        boolean fail = true;

        if (getArguments() != null && getArguments().getString("rootCategoryId") != null) {

            List<RecommendedBy> recommendedBy = getArguments().getParcelableArrayList("recommendedBy");
            if (getView() != null && recommendedBy != null && recommendedBy.size() > 0) {
                fail = false;

                setupSimilarUsersSlider(recommendedBy, getArguments().getString("rootCategoryId"), getArguments().getString("productThumbnail"));

                // If the layout has no close button, no listener is attached and the dialog relies
                // on other ways of being dismissed.
                closeButton = view.findViewById(R.id.close_dialog_button);
                if (closeButton != null) {
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
            }
            // Runs whenever a root category id was supplied, even if the list is empty and the
            // dialog is about to be dismissed.
            markAlreadyShown();
        }

        if (fail) {
            Log.d("RecommendedByFragment", "An error occurred while configuring the fragment (either no arguments or empty recommended by array...dismiss");
            dismiss();
        }
    }

    /**
     * Sets RecommendedByAlreadyShown in the shared "itcher_preferences" file; an
     * IllegalStateException is only logged.
     */
    private void markAlreadyShown() {
        try {
            Activity activity = NavigationManager.getInstance().getActivity();
            EncryptedPreferences preferences = new EncryptedPreferences(activity.getApplicationContext(), activity.getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE));
            EncryptedPreferences.EncryptedEditor editor = preferences.edit();
            editor.putBoolean("RecommendedByAlreadyShown", true);
            editor.commit();

        } catch (IllegalStateException e) {
            Log.d("RecommendedByFragment", "Cannot update recommended by dialog status due to uninitialized managers");
        }
    }
}
