/*
 * Asks the user to confirm account deletion as one page of the delete-account wizard. The confirm
 * button sends the user's own username and email to UserManager.deleteAccount. A successful result
 * moves the wizard to its next page, and a failed result or a failed request shows a short toast.
 * The cancel button finishes the whole activity. applyConfig is empty, so the only way forward
 * from this page is the success path.
 */
package com.talbelio.itcher.fragments.deleteaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.WizardActivity;
import com.talbelio.itcher.fragments.ActivityBoundFragment;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.user.DeleteAccountResult;
import com.talbelio.itcher.models.user.UserDetails;

public class DeleteAccountConfirmFragment extends ActivityBoundFragment {

    /**
     * Also acts as a liveness marker: the asynchronous callbacks check it for null before touching
     * the activity or showing a toast.
     */
    private View confirmButton;
    private View cancelButton;

    private void deleteAccount() {
        // With no own user details, no request is made and the user gets no feedback.
        UserDetails userDetails = UserManager.getInstance().getOwnUserDetails();
        if (userDetails != null) {
            UserManager.deleteAccount(userDetails.getUsername(), userDetails.getUserEmail(), new UserManager.ResultCallback<DeleteAccountResult>() {
                @Override
                public void onSuccess(DeleteAccountResult result) {
                    // The result can arrive after onDestroy has cleared the buttons; in that case
                    // the result is ignored, so getActivity() is not used on a dead fragment.
                    if (confirmButton != null) {
                        if (result.isSuccess()) {
                            ((WizardActivity) getActivity()).goToNextPage();
                        } else {
                            // A result that reports failure gets the same message as a request
                            // that failed outright.
                            NavigationManager.getInstance().showShortToastById(R.string.error_delete_account);
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (confirmButton != null) {
                        // Shown only while the buttons are still set, for the same reason as in
                        // onSuccess.
                        NavigationManager.getInstance().showShortToastById(R.string.error_delete_account);
                    }
                }
            });
        }
    }

    private void bindClickListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAccount();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel ends the entire wizard activity instead of going back one page.
                getActivity().finish();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_account_confirmation, container, false);
        confirmButton = view.findViewById(R.id.delete_account_confirm);
        cancelButton = view.findViewById(R.id.delete_account_cancel);
        bindClickListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        // Listeners are detached here in onDestroy and the button fields are cleared.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(null);
        }
        cancelButton = null;
        confirmButton = null;
        super.onDestroy();
    }

    /**
     * Left empty, so the wizard's validation callback is never invoked from this page.
     */
    @Override
    public void applyConfig(WizardActivity.WizardValidationCallback callback) {
    }
}
