/*
 * Shows a frameless modal dialog for renaming an existing list, changing its privacy or deleting
 * it. newInstance stores the list's id, name and privacy setting id; onCreateView prefills the
 * name field, sets the switch from UserListManager.isPrivacySettingPrivate, and dismisses itself
 * without a view when the id or name is absent. The save button applies the same length and
 * privacy checks as list creation before calling updateUserList, and the delete button calls
 * deleteList directly. Each callback toasts and, on success, dismisses, but only while the
 * fragment is still added.
 */
package com.talbelio.itcher.fragments.dialogs;

import android.content.Context;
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

public class EditListFragment extends DialogFragment {

    public EditListFragment() {}

    public static EditListFragment newInstance(UserListDescriptor userList) {
        EditListFragment fragment = new EditListFragment();

        Bundle args = new Bundle();
        args.putString("userListId", userList.getUserListId());
        args.putString("userListName", userList.getUserListName());
        // Only the privacy setting id is stored; onCreateView turns it back into a private or
        // public switch state.
        args.putInt("userListPrivacySettingId", userList.getPrivacySettingId());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.ItcherModalDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        View retValue = null;

        if (args != null) {
            final String userListId = args.getString("userListId");
            final String userListName = args.getString("userListName");
            // A missing id reads as 0, which is then passed to isPrivacySettingPrivate like any
            // other id.
            int privacySettingId = args.getInt("userListPrivacySettingId", 0);
            // Evaluated before the id and name check, so the manager is queried even when the
            // dialog will be dismissed.
            boolean isPrivate = UserListManager.getInstance().isPrivacySettingPrivate(privacySettingId);

            if (userListId != null && userListName != null) {
                final View dialogView = inflater.inflate(R.layout.fragment_edit_list, container);

                dialogView.findViewById(R.id.close_dialog_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditListFragment.this.dismiss();
                    }
                });

                // Initialize privacy setting
                final SwitchButton privacySwitch = (SwitchButton)dialogView.findViewById(R.id.privacy_switch_button);
                // The switch starts from the list's current privacy, so saving without touching it
                // keeps the same choice.
                privacySwitch.setChecked(isPrivate);

                // Initialize list name
                final EditText listNameEditText = (EditText)dialogView.findViewById(R.id.edit_list_name);
                listNameEditText.setText(userListName);

                // Intialize edit list button click handling
                View editListButton = dialogView.findViewById(R.id.edit_list_button);
                editListButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String listNameError = null;
                        final String listName = listNameEditText.getText().toString();

                        // Same rule as creation: at least 2 characters, untrimmed, with 2 passed
                        // into the error message.
                        if (listName.length() < 2) {
                            listNameError = String.format(getResources().getString(R.string.error_list_name_too_short), 2);
                        }

                        // Check whether the list is private or not
                        PrivacySettingDescriptor privacySettingDescriptor;

                        if (privacySwitch.isChecked()) {
                            privacySettingDescriptor = UserListManager.getInstance().getPrivatePrivacySetting();
                        } else {
                            privacySettingDescriptor = UserListManager.getInstance().getDefaultPrivacySetting();
                        }

                        if (privacySettingDescriptor == null) {
                            // Overwrites any name error, so only the privacy message is shown when
                            // both checks fail.
                            listNameError = getResources().getString(R.string.error_unable_to_determine_privacy_setting);
                        }

                        if (listNameError == null) {
                            // The list id comes from the arguments; the name and privacy are the
                            // values currently in the form.
                            UserListManager.getInstance().updateUserList(userListId, listName, privacySettingDescriptor,
                                    new UserListManager.ListOperationCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // Dismiss the dialog
                                            if (isAdded()) {
                                                // The name shown is the value that was submitted.
                                                NavigationManager.getInstance().showShortToast(String.format(getResources().getString(R.string.info_user_list_updated),
                                                        listName));
                                                EditListFragment.this.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onError(String errorMessage) {
                                            // Notify the user
                                            if (isAdded()) {
                                                // The server's errorMessage is dropped in favour of
                                                // a fixed generic message, and the dialog stays
                                                // open.
                                                NavigationManager.getInstance().showShortToastById(R.string.error_update_list_generic_failure);
                                            }
                                        }
                                    });
                        } else {
                            NavigationManager.getInstance().showShortToast(listNameError);
                        }
                    }
                });

                // Initialize delete list button click handling
                View deleteListButton = dialogView.findViewById(R.id.delete_list_button);
                final Context applicationContext = getContext().getApplicationContext();

                deleteListButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Deletion is requested straight from the tap, with no confirmation step
                        // in this dialog.
                        UserListManager.getInstance().deleteList(userListId, new UserListManager.ListOperationCallback() {
                            @Override
                            public void onSuccess() {
                                // Dismiss the dialog
                                if (isAdded()) {
                                    // The toast uses the name from the arguments, so an unsaved
                                    // edit in the field is not reflected.
                                    NavigationManager.getInstance().showShortToast(String.format(getResources().getString(R.string.info_user_list_deleted),
                                            userListName));
                                    EditListFragment.this.dismiss();
                                }
                            }

                            @Override
                            public void onError(String errorMessage) {
                                // Notify the user
                                if (isAdded()) {
                                    // On failure the dialog stays open with a generic message.
                                    NavigationManager.getInstance().showShortToastById(R.string.error_delete_list_generic_failure);
                                }
                            }
                        });
                    }
                });

                retValue = dialogView;
            }
        }

        // Reached when there are no arguments or the list id or name is missing.
        if (retValue == null) {
            this.dismiss();
        }

        return retValue;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
