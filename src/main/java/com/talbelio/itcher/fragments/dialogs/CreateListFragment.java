/*
 * Shows a frameless modal dialog where the user names a new list and chooses its privacy with a
 * switch. The create button checks the name length and that a privacy descriptor could be found,
 * then calls UserListManager.createUserList with a callback. Success shows a confirmation toast
 * and dismisses; failure shows a generic error toast and keeps the dialog open. Validation
 * problems are toasted without calling the manager.
 */
package com.talbelio.itcher.fragments.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.kyleduo.switchbutton.SwitchButton;
import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserListManager;
import com.talbelio.itcher.models.lists.PrivacySettingDescriptor;
import com.talbelio.itcher.models.lists.UserListDescriptor;

import java.util.Collection;

public class CreateListFragment extends DialogFragment {

    public CreateListFragment() {}

    /**
     * Needs no arguments, so nothing is put in a bundle.
     */
    public static CreateListFragment newInstance() {
        return new CreateListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.ItcherModalDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View dialogView = inflater.inflate(R.layout.fragment_create_list, container);

        dialogView.findViewById(R.id.close_dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateListFragment.this.dismiss();
            }
        });

        // Initialize privacy setting
        final SwitchButton privacySwitch = (SwitchButton)dialogView.findViewById(R.id.privacy_switch_button);

        // Initialize list name
        final EditText listNameEditText = (EditText)dialogView.findViewById(R.id.pick_a_list_name);

        // Intialize create list button click handling
        View createListButton = dialogView.findViewById(R.id.create_list_button);
        createListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The name is read when the button is clicked, not when the view is built.
                String listName = listNameEditText.getText().toString();
                String error = null;

                // The name must have at least 2 characters and is not trimmed: "a" fails with the
                // message formatted with 2, while two spaces pass.
                if (listName.length() < 2) {
                    error = String.format(getResources().getString(R.string.error_list_name_too_short), 2);
                }

                PrivacySettingDescriptor privacySettingDescriptor;

                // Checked means private; unchecked falls back to the manager's default setting.
                if (privacySwitch.isChecked()) {
                    privacySettingDescriptor = UserListManager.getInstance().getPrivatePrivacySetting();
                } else {
                    privacySettingDescriptor = UserListManager.getInstance().getDefaultPrivacySetting();
                }

                // This check runs after the length check, so a missing descriptor replaces any
                // name error and only one message is shown.
                if (privacySettingDescriptor == null) {
                    error = getResources().getString(R.string.error_unable_to_determine_privacy_setting);
                }

                if (error == null) {
                    // Copied into a final local so the anonymous callback can capture it for the
                    // toast.
                    final String finalListName = listName;
                    UserListManager.getInstance().createUserList(listName, privacySettingDescriptor, new UserListManager.ListsCallback() {
                        @Override
                        public void onSuccess(Collection<UserListDescriptor> userLists) {
                            // Dismiss the dialog
                            if (isAdded()) {
                                // getResources() needs an attached fragment, so the isAdded guard
                                // keeps a late callback from touching resources after the dialog
                                // has gone; the returned lists are not used.
                                NavigationManager.getInstance().showShortToast(String.format(getResources().getString(R.string.info_user_list_created), finalListName));
                                CreateListFragment.this.dismiss();
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            // Notify the user
                            if (isAdded()) {
                                // The server's errorMessage is not shown; the user sees a fixed
                                // generic message.
                                NavigationManager.getInstance().showShortToastById(R.string.error_create_list_generic_failure);
                            }
                        }
                    });
                } else {
                    NavigationManager.getInstance().showShortToast(error);
                }
            }
        });

        return dialogView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
