/*
 * Shows a frameless dialog for one group or couple, built from the UserGroupDetails that
 * newInstance puts in the arguments and onCreateView reads back. The current user's admin flag in
 * the member list decides which controls are editable or shown: admins get save, change picture,
 * change admin and, for groups, invite actions. A gallery pick returns through onActivityResult
 * and is kept as a data URI in newPicturePath until the save button sends it to UserGroupManager
 * with the name, description and categories. The notification switch and the leave dialog each
 * call UserGroupManager directly and report the outcome with toasts.
 */
package com.talbelio.itcher.fragments.group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.GroupRecommendationsActivity;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserGroupManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.groups.Member;
import com.talbelio.itcher.models.groups.UserGroupDetails;
import com.talbelio.itcher.utils.ImageUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * EditGroupFragment allows the user to edit the details of a group or couple
 */
public class EditGroupFragment extends DialogFragment {
    private final static String TAG = "EditGroupFragment";

    /**
     * Request code that ties the gallery pick started by the change-picture text to the result
     * handled in onActivityResult.
     */
    private static final int CHANGE_GROUP_PICTURE_RESULT_CODE = 5764;

    /**
     * Read from the arguments in onCreateView. The listeners, callbacks and leave dialog all read
     * it, so it must be set before any of them runs. The notification callbacks keep its per-group
     * notification flag in step with what the server confirmed.
     */
    UserGroupDetails groupDetails;
    /**
     * Root category ids of the group, read only in onCreateView to build the comma-separated
     * category label.
     */
    private List<String> rootCategories;
    /**
     * Data URI of the picture picked from the gallery, or null while none has been decoded. The
     * save button sends it as the new picture.
     */
    private String newPicturePath;

    /**
     * Best effort only. Any exception is caught so callers still go on to dismiss.
     */
    private void hideKeyboard() {
        try {
            if (getActivity() != null) {
                // Marks the keyboard as hidden for later focus changes, while the call below hides
                // one that is open now. HIDE_IMPLICIT_ONLY leaves a keyboard that the user opened
                // explicitly.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && getView() != null) {
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Error hiding the keyboard: " + e.getMessage());
        }
    }

    /**
     * Sends each user flip of the mute switch to the server while the switch already shows the new
     * state. The nested callback either stores that state in groupDetails or flips the switch
     * back.
     */
    class NotificationToggleListener implements CompoundButton.OnCheckedChangeListener {
        class NotificationUpdateCallback implements UserGroupManager.ResultCallback<Boolean> {
            /**
             * Outer listener, through which the callback reaches both the switch and the
             * fragment's cached details.
             */
            final NotificationToggleListener toggleListener;

            NotificationUpdateCallback(NotificationToggleListener listener) {
                this.toggleListener = listener;
            }

            /**
             * Success stores the switch state the server just confirmed in the cached flag.
             */
            @Override
            public void onSuccess(Boolean result) {
                this.toggleListener.editGroupFragment.groupDetails.setPerGroupNotificationsEnabled(
                        this.toggleListener.switchButton.isChecked());
                NavigationManager.getInstance().showShortToastById(R.string.info_group_updated);
            }

            /**
             * On failure the switch is put back to the cached, last confirmed state, without
             * sending another update.
             */
            @Override
            public void onError(String errorMessage) {
                this.toggleListener.switchButton.setCheckedNoEvent(
                        this.toggleListener.editGroupFragment.groupDetails.arePerGroupNotificationsEnabled());
                NavigationManager.getInstance().showShortToastById(R.string.error_update_user_push_notifications);
            }
        }
        final EditGroupFragment editGroupFragment;
        final SwitchButton switchButton;

        NotificationToggleListener(EditGroupFragment editGroupFragment, SwitchButton switchButton) {
            this.editGroupFragment = editGroupFragment;
            this.switchButton = switchButton;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Nothing is cached before onSuccess, so the flag in groupDetails remains the last
            // confirmed value and onError can roll back to it.
            UserGroupManager.getInstance().setNotificationStatus(this.editGroupFragment.groupDetails.getGroupId(),
                    isChecked, new NotificationUpdateCallback(this));
        }
    }

    /**
     * Asks for confirmation before leaving, with "couple" or "group" filled into the title. The
     * leave request is sent only from the positive button. On success the dialog dismisses itself,
     * and it also finishes the hosting activity when that is a GroupRecommendationsActivity.
     */
    public void showLeaveGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ItcherInfoDialog);

        builder.setTitle(String.format(getString(R.string.leave_group_confirmation),
                getString(this.groupDetails.isCouple() ? R.string.label_couple : R.string.label_group)));
        builder.setMessage(getString(R.string.leave_group_confirmation_text));

        builder.setPositiveButton(R.string.action_leave, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserGroupManager.getInstance().leaveGroup(
                        groupDetails.getGroupId(),
                        new UserGroupManager.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                NavigationManager.getInstance().showShortToast(String.format(getString(R.string.info_group_left),
                                        groupDetails.getGroupName()));

                                // Only a GroupRecommendationsActivity host is finished; any other
                                // host keeps running and only loses this dialog.
                                if (getActivity() != null && getActivity() instanceof GroupRecommendationsActivity) {
                                    getActivity().finish();
                                }
                                hideKeyboard();
                                dismiss();
                            }

                            @Override
                            public void onError(String errorMessage) {
                                NavigationManager.getInstance().showShortToastById(R.string.error_leaving_group);
                            }
                        }
                );
            }
        });

        builder.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // A back press or an outside tap only logs; no request is sent.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d(TAG, "Skipped leave group request");
            }
        });

        // AlertDialog creates its buttons when it is shown, so getButton is called only after
        // show().
        AlertDialog dialog = builder.create();
        dialog.show();

        int blueColor = ContextCompat.getColor(getActivity(), R.color.itcher_blue);
        int grayColor = ContextCompat.getColor(getActivity(), R.color.active_light_gray);

        // The destructive leave action is drawn gray and cancel is drawn blue.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(grayColor);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(blueColor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        /* We got the group picture file coming back from the gallery */
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and cancelled picks are ignored, which leaves any earlier pick in
        // newPicturePath.
        if (requestCode == CHANGE_GROUP_PICTURE_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            try {
                // The picture is scaled to a square of the settings avatar size in pixels. For
                // example, a 64dp dimension on a 2x screen gives 128 by 128.
                int dimension = Math.round(getResources().getDimension(R.dimen.settings_avatar_size));
                // On success the new data URI replaces any earlier pick. On failure newPicturePath
                // keeps its previous value and a toast is shown.
                newPicturePath = ImageUtils.toDataUri(getActivity(), data.getData(), dimension, dimension);
            } catch (FileNotFoundException e) {
                Log.d(TAG, "FileNotFoundException: error picking image from Gallery");
                NavigationManager.getInstance().showShortToastById(R.string.error_save_group_picture);
            } catch (IOException e) {
                Log.d(TAG, "IOException: error picking image from Gallery");
                NavigationManager.getInstance().showShortToastById(R.string.error_save_group_picture);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the dialog's own frame and leaves the look to the ItcherModalDialog
        // theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ItcherModalDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View FragmentLayout = null;

        /* We base the layout of the fragment on the fact the user is an admin of the group */
        boolean canEdit = false;

        // Without serializable details in the arguments nothing is inflated, and the dialog
        // dismisses itself further down.
        if (args != null && args.getSerializable("groupDetails") != null) {
            this.groupDetails = (UserGroupDetails) args.getSerializable("groupDetails");
            FragmentLayout = inflater.inflate(R.layout.fragment_edit_group, container, false);

            // canEdit takes the admin flag of the first member whose id equals the own user id. It
            // stays false when the list is null or the user is absent, which gives a read-only
            // view. For example, members [A admin, B] seen by B give false.
            if (this.groupDetails.getMembers() != null) {
                for (Member m : this.groupDetails.getMembers()) {
                    if (m.getUserId().equals(UserManager.getInstance().getOwnUserId())) {
                        canEdit = m.isAdmin();
                        break;
                    }
                }
            }

            /* Set listeners */
            FragmentLayout.findViewById(R.id.close_dialog_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            //Set title and initial name
            TextView editGroupTitle = (TextView) FragmentLayout.findViewById(R.id.edit_group_title);
            editGroupTitle.setText(String.format(getString(R.string.label_edit_group), this.groupDetails.getGroupName()));

            SwitchButton muteNotificationsButton = (SwitchButton) FragmentLayout.findViewById(R.id.mute_notifications_button);
            // The state is set before the listener is attached, so the initial value sends no
            // update to the server. Checked means per-group notifications are enabled.
            muteNotificationsButton.setChecked(this.groupDetails.arePerGroupNotificationsEnabled());
            muteNotificationsButton.setOnCheckedChangeListener(new NotificationToggleListener(this, muteNotificationsButton));

            final EditText groupNameEditText = (EditText) FragmentLayout.findViewById(R.id.edit_group_name);
            groupNameEditText.setText(this.groupDetails.getGroupName());
            // Non-admins see the name but cannot change it.
            groupNameEditText.setEnabled(canEdit);

            /* Couples have no description */
            FragmentLayout.findViewById(R.id.edit_group_description_wrapper).setVisibility(
                    this.groupDetails.isCouple() ? View.GONE : View.VISIBLE);

            final EditText groupDescriptionEditText =
                    (EditText) FragmentLayout.findViewById(R.id.edit_group_description);
            // For couples the description field is hidden and is not filled from the details.
            if (!this.groupDetails.isCouple()) {
                groupDescriptionEditText.setText(this.groupDetails.getGroupDescription());
                groupDescriptionEditText.setEnabled(canEdit);
            }

            // The category editor is always hidden. Categories are only listed as text here, and
            // saving sends them back unchanged.
            FragmentLayout.findViewById(R.id.edit_group_categories_wrapper).setVisibility(View.GONE);
            this.rootCategories = this.groupDetails.getRootCategories();

            TextView categoriesTextView = (TextView) FragmentLayout.findViewById(R.id.current_group_categories);

            // The label is filled only when some but not all of CategoryManager's categories are
            // chosen. With none, or with as many as CategoryManager holds, the text view keeps its
            // layout text.
            if (this.rootCategories.size() > 0 && this.rootCategories.size() <
                    CategoryManager.getInstance().getAllCategories().size()) {
                StringBuilder categoryNamesStringBuilder = new StringBuilder();
                for (String category : this.rootCategories) {
                    // Each id is looked up in CategoryManager, and its name is appended followed
                    // by ", ".
                    categoryNamesStringBuilder.append(
                            CategoryManager.getInstance().getCategory(category).category.getCategoryName())
                            .append(", ");
                }

                // Cuts off the trailing ", ". For example, "Books, Music, " has 14 characters and
                // keeps 12, giving "Books, Music".
                if (categoryNamesStringBuilder.length() >= 2) {
                    categoriesTextView.setText(categoryNamesStringBuilder.toString().substring(0,
                            categoryNamesStringBuilder.length() - 2));
                }
            }

            /* View members button */
            TextView viewMembersTextView = (TextView) FragmentLayout.findViewById(R.id.view_members_text);
            // The member count is 0 when the list is null.
            viewMembersTextView.setText(String.format(getString(R.string.label_view_members),
                    this.groupDetails.getMembers() == null ? 0 : this.groupDetails.getMembers().size()));
            viewMembersTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every user can open the member list. It is shown through the child fragment
                    // manager, so it is nested in this dialog.
                    GroupMembersDialogFragment.newInstance(groupDetails).show(
                            getChildFragmentManager(), "ManageMembersFragment");
                }
            });

            // The admin-only controls appear only because of the setVisibility calls in this
            // block.
            if (canEdit) {
                /* Save button */
                Button saveButton = (Button) FragmentLayout.findViewById(R.id.edit_group_save_button);
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Names shorter than 2 characters are rejected locally, and the minimum
                        // appears in the message. For example, "A" is rejected and "AB" is sent.
                        if (groupNameEditText.getText().toString().length() < 2) {
                            NavigationManager.getInstance().showShortToast(String.format(getString(R.string.error_group_name_too_short), 2));
                        } else {
                            // Sends the name, the description, the picture URI (null if none was
                            // picked) and the unchanged root categories. On error the dialog stays
                            // open so the user can try again.
                            UserGroupManager.getInstance().updateGroupDetails(groupDetails.getGroupId(),
                                    groupNameEditText.getText().toString(),
                                    groupDescriptionEditText.getText().toString(), newPicturePath, groupDetails.getRootCategories(),
                                    new UserGroupManager.ResultCallback<UserGroupDetails>() {
                                        @Override
                                        public void onSuccess(UserGroupDetails result) {
                                            NavigationManager.getInstance().showShortToastById(R.string.info_group_updated);
                                            hideKeyboard();
                                            dismiss();
                                        }

                                        @Override
                                        public void onError(String errorMessage) {
                                            Log.d(TAG, "Failed to update group with error: " + errorMessage);
                                            NavigationManager.getInstance().showShortToastById(R.string.error_cannot_save_group);
                                        }
                                    });
                        }
                    }
                });

                /* Change picture button */
                TextView takePictureTextView = (TextView) FragmentLayout.findViewById(R.id.change_group_picture_text);
                takePictureTextView.setVisibility(View.VISIBLE);
                takePictureTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picking only stores the picture through onActivityResult; it reaches the
                        // server when Save is pressed.
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickIntent, CHANGE_GROUP_PICTURE_RESULT_CODE);
                    }
                });

                /* Change admin button */
                TextView changeAdminTextView = (TextView) FragmentLayout.findViewById(R.id.change_admin_text);
                changeAdminTextView.setVisibility(View.VISIBLE);
                changeAdminTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the same members dialog as the view-members text, under the same
                        // tag.
                        GroupMembersDialogFragment.newInstance(groupDetails).show(
                                getChildFragmentManager(), "ManageMembersFragment");
                    }
                });

                /* Add new member button */
                TextView inviteMembersTextView = (TextView) FragmentLayout.findViewById(R.id.invite_new_members_text);
                // Only groups offer invites; couples never show the invite action.
                if (!this.groupDetails.isCouple()) {
                    inviteMembersTextView.setVisibility(View.VISIBLE);
                    inviteMembersTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AddMembersFragment.newInstance(groupDetails, true).show(
                                    getChildFragmentManager(), "AddMembersFragment");
                        }
                    });
                }
            }

            /* Leave group */
            Button leaveGroupButton = (Button) FragmentLayout.findViewById(R.id.leave_group_button);
            // The leave button is shown to admins and non-admins alike, labelled for a couple or a
            // group.
            leaveGroupButton.setText(String.format(getString(R.string.action_leave_group),
                    getString(this.groupDetails.isCouple() ? R.string.label_couple : R.string.label_group)));
            leaveGroupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLeaveGroupDialog();
                }
            });
        }

        // dismiss() runs while the view is still being created, and null is returned, so no
        // content is shown.
        if (FragmentLayout == null) {
            /* We don't have valid group details - don't show anything */
            dismiss();
        }

        return FragmentLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public EditGroupFragment() {
    }

    /**
     * The details travel in the arguments under "groupDetails", the key onCreateView reads back,
     * so both places must use the same key.
     */
    public static EditGroupFragment newInstance(UserGroupDetails groupDetails) {
        EditGroupFragment f = new EditGroupFragment();

        Bundle args = new Bundle();
        args.putSerializable("groupDetails", groupDetails);
        f.setArguments(args);

        return f;
    }
}
