package com.talbelio.itcher.fragments.deleteaccount;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.SendUserFeedbackActivity;
import com.talbelio.itcher.managers.NavigationManager;

/**
 * Shown once the account is deleted. Sending feedback opens SendUserFeedbackActivity in its
 * after-delete mode, which logs out when it is done; the other button logs out at once. It cannot
 * be cancelled, so the session always ends.
 */
public class DeleteAccountFeedbackFragment extends DialogFragment {

    private View feedbackButton;
    private View logoutButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.ItcherModalDialog);
        setCancelable(false);
    }

    private void bindClickListeners() {
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SendUserFeedbackActivity.class);
                intent.putExtra("after_user_delete_account", true);
                startActivity(intent);
                // The deletion wizard is left behind together with this dialog.
                getActivity().finish();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationManager.getInstance().logout();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_account_feedback, container, false);
        feedbackButton = view.findViewById(R.id.delete_account_feedback_button);
        logoutButton = view.findViewById(R.id.delete_account_logout_button);
        bindClickListeners();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (feedbackButton != null) {
            feedbackButton.setOnClickListener(null);
            feedbackButton = null;
        }
        if (logoutButton != null) {
            logoutButton.setOnClickListener(null);
            logoutButton = null;
        }
        super.onDestroyView();
    }
}
