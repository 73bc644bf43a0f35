/*
 * Edits the signed-in user's own profile in a dialog: screen name, first and last name, location,
 * bio and avatar, plus links to change email, change password and delete the account.
 * onViewCreated starts loadUserDetails. Only when that callback returns do populateFields fill the
 * views and bindListeners attach the text watcher and click handlers, so programmatic text setting
 * never enables Save. Edits re-enable Save through afterTextChanged. Save runs validateAndSave;
 * for app sign-ups this checks the screen name in a counter-driven pass before saveProfile sends
 * all five fields as one map. A gallery pick uploads a scaled data URI separately from the text
 * fields.
 */
package com.talbelio.itcher.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.InputValidator;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.user.UserDetails;
import com.talbelio.itcher.models.user.UserImageResult;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.views.widgets.ItcherEditText;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Registers itself as the TextWatcher on every field in userDetailFields, so one set of callbacks
 * serves all five inputs.
 */
public class EditProfileFragment extends DialogFragment implements TextWatcher {

    private static final String LOG_IDENTIFIER = "EditProfileFragment";
    /**
     * Request code matched in onActivityResult to recognise the gallery pick.
     */
    private static final int GALLERY_INTENT = 1;
    /**
     * Only used for the remaining-characters counter; the field's text length is not limited here.
     */
    private static final int MAX_BIO_SIZE = 300;

    private View settingsSpinner, avatarSpinner, updateImageTextField, closeButton;
    private View updateImageButton, deleteAccountButton;
    private Button saveButton, changeEmailButton, changePasswordButton;
    private ImageView avatarImage;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText locationField;
    private EditText bioField;
    private ItcherEditText screenNameField;
    private TextInputLayout screenNameWrapper;
    private TextView firstNameSocialLabel;
    private TextView lastNameSocialLabel;
    private TextView bioCharsLeft;
    /**
     * Maps each UserDetails key to its input; saveProfile, setSaving and the bind and unbind loops
     * all iterate it.
     */
    private Map<String, EditText> userDetailFields;
    /**
     * Fields queued for validation in the current save attempt; validationIndex counts how many
     * have finished.
     */
    private Vector<EditText> invalidFields;
    /**
     * Social-network fields disabled by lockSocialField, which setSaving must not re-enable.
     */
    private Vector<EditText> lockedFields = new Vector<>();
    private UserDetails userDetails;

    // social network names and keys
    private String facebookKey = "facebook", twitterKey = "twitter", googleKey = "google";
    private int validationIndex = 0;

    public EditProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires for edits in any watched field; listeners are bound only after populateFields, so
        // loading data does not enable Save.
        setSaveEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Sets the slide animation before super while the fragment is shown as a dialog; when
            // it is embedded without a dialog, dialog mode is turned off instead.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.UpDownDialogAnimation;
        } else {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancelled pick, falls to the else branch, which hides the
        // spinner shown when the pick started.
        if (requestCode == GALLERY_INTENT && resultCode == Activity.RESULT_OK) {
            try {
                // Scales the picked image to the avatar dimension in both directions. For example,
                // if the dimension resolves to 96.4px, Math.round gives 96 and the target is 96 by
                // 96, which is then encoded as a data URI.
                int avatarImageSize = Math.round(getResources().getDimension(R.dimen.settings_avatar_size));
                final String imageDataUri = ImageUtils.toDataUri(getActivity(), data.getData(), avatarImageSize, avatarImageSize);
                UserManager.getInstance().updateUserImage(imageDataUri, new UserManager.ResultCallback<UserImageResult>() {
                    @Override
                    public void  onSuccess(UserImageResult result) {
                        // The upload may finish after the view is gone, so UI work runs only while
                        // the fragment is still attached.
                        if (avatarImage != null && isAdded()) {
                            setAvatarLoading(false);
                            ImageUtils.load(result.getImageUrl(), avatarImage);

                            // only show update confirmation while the own profile is still the current destination
                            if (NavigationManager.getInstance().isCurrentDestination(NavigationManager.Destination.OWN_PROFILE)) {
                                NavigationManager.getInstance().showShortToastById(R.string.info_save_user_image);
                            }
                        }
                    }
                    @Override
                    public void onFailure() {
                        if (updateImageButton != null && isAdded()) {
                            setAvatarLoading(false);
                            // only show update error message while the own profile is still the current destination
                            if (NavigationManager.getInstance().isCurrentDestination(NavigationManager.Destination.OWN_PROFILE)) {
                                NavigationManager.getInstance().showShortToastById(R.string.error_save_user_image);
                            }
                        }
                    }
                });
            } catch (FileNotFoundException e) {
                // Reading the chosen image failed before any upload, so the spinner is cleared
                // here rather than in a callback.
                setAvatarLoading(false);
                Log.d(LOG_IDENTIFIER, "FileNotFoundException: error picking image from Gallery");
                NavigationManager.getInstance().showShortToastById(R.string.error_save_user_image);
            } catch (IOException e) {
                setAvatarLoading(false);
                Log.d(LOG_IDENTIFIER, "IOException: error picking image from Gallery");
                NavigationManager.getInstance().showShortToastById(R.string.error_save_user_image);
            }
        } else {
            setAvatarLoading(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ItcherModalDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        screenNameField = (ItcherEditText) rootView.findViewById(R.id.settings_screen_name);
        screenNameWrapper = (TextInputLayout) rootView.findViewById(R.id.settings_screen_name_wrapper);
        screenNameWrapper.setHintEnabled(false);
        firstNameField = (EditText) rootView.findViewById(R.id.settings_first_name);
        firstNameSocialLabel = (TextView) rootView.findViewById(R.id.settings_first_name_social_network_name);
        lastNameField = (EditText) rootView.findViewById(R.id.settings_last_name);
        lastNameSocialLabel = (TextView) rootView.findViewById(R.id.settings_last_name_social_network_name);
        locationField = (EditText) rootView.findViewById(R.id.settings_location);
        bioField = (EditText) rootView.findViewById(R.id.settings_bio);
        bioCharsLeft = (TextView) rootView.findViewById(R.id.settings_bio_chars_left);
        avatarImage = (ImageView) rootView.findViewById(R.id.settings_user_image);
        updateImageButton = rootView.findViewById(R.id.button_update_image);
        updateImageTextField = rootView.findViewById(R.id.text_field_update_image);
        changePasswordButton = (Button) rootView.findViewById(R.id.button_change_password);
        changeEmailButton = (Button) rootView.findViewById(R.id.button_change_email);
        deleteAccountButton = rootView.findViewById(R.id.button_delete_account);
        saveButton = (Button) rootView.findViewById(R.id.button_save_settings);
        settingsSpinner = rootView.findViewById(R.id.settings_spinner);
        avatarSpinner = rootView.findViewById(R.id.avatar_spinner);
        closeButton = rootView.findViewById(R.id.close_dialog_button);

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // Each entry of the save map is named by its UserDetailKey value, so these keys decide
        // what saveProfile sends.
        userDetailFields = new HashMap<>();
        userDetailFields.put(UserDetails.UserDetailKey.NAME.key, screenNameField);
        userDetailFields.put(UserDetails.UserDetailKey.FIRST_NAME.key, firstNameField);
        userDetailFields.put(UserDetails.UserDetailKey.LAST_NAME.key, lastNameField);
        userDetailFields.put(UserDetails.UserDetailKey.LOCATION.key, locationField);
        userDetailFields.put(UserDetails.UserDetailKey.BIO.key, bioField);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes this fragment as the text watcher and clears click handlers when the view is
        // torn down; the checks avoid failures if a reference was never assigned.
        unbindListeners();
        super.onDestroyView();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // All five fields share this watcher, so the counter updates only while the bio field has
        // focus; for example, 120 characters typed shows 180.
        if (bioField.hasFocus()) {
            int charsLeft = s.length();
            bioCharsLeft.setText(String.valueOf(MAX_BIO_SIZE - charsLeft));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If loading throws IllegalStateException, the dialog closes instead of showing empty
        // fields.
        try {
            loadUserDetails();
        } catch(IllegalStateException e) {
            Log.d(LOG_IDENTIFIER, "An error occurred while configuring the fragment");
            dismiss();
        }
    }

    private void bindListeners() {
        // user changes listeners
        for (String key: userDetailFields.keySet()) {
            // Registers this fragment on each field; unbindListeners removes the same
            // registration.
            userDetailFields.get(key).addTextChangedListener(this);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSave();
            }
        });
        updateImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAvatarLoading(true);
                // Opens the system image picker; the spinner shown just before is cleared in
                // onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, GALLERY_INTENT);
            }
        });
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // bindListeners runs only after userDetails is assigned in the load callback, so
                // these handlers always see a loaded model.
                args.putString("username", userDetails.getUsername());
                NavigationManager.getInstance().navigate(NavigationManager.Destination.CHANGE_PASSWORD, args, false);
            }
        });
        changeEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("username", userDetails.getUsername());
                args.putString("current_email", userDetails.getUserEmail());
                NavigationManager.getInstance().navigate(NavigationManager.Destination.CHANGE_EMAIL, args, false);
            }
        });
        deleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationManager.getInstance().navigateTo(NavigationManager.Destination.DELETE_ACCOUNT);
            }
        });
    }

    private void unbindListeners() {
        // user changes listeners
        if (userDetailFields != null) {
            for (String key: userDetailFields.keySet()) {
                userDetailFields.get(key).removeTextChangedListener(this);
            }
        }
        if (changeEmailButton != null) {
            changeEmailButton.setOnClickListener(null);
        }
        if (saveButton != null) {
            saveButton.setOnClickListener(null);
        }
        if (updateImageButton != null) {
            updateImageButton.setOnClickListener(null);
        }
        if (changePasswordButton != null) {
            changePasswordButton.setOnClickListener(null);
        }
        if (deleteAccountButton != null) {
            deleteAccountButton.setOnClickListener(null);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(null);
        }
    }

    private void saveProfile() {
        // Sends every mapped field's current text, including hidden or locked ones, not just the
        // edited values.
        Map<String, String> changes = new HashMap<>();
        for (String key: userDetailFields.keySet()) {
            changes.put(key, userDetailFields.get(key).getText().toString());
        }

        setSaving(true);
        UserManager.getInstance().updateOwnUserDetails(
                changes,
                new UserManager.ResultCallback<UserDetails>() {
                    @Override
                    public void onSuccess(UserDetails response) {
                        // Guards against a response arriving after the view was destroyed or the
                        // fragment detached.
                        if (saveButton != null && isAdded()) {
                            NavigationManager.getInstance().showShortToastById(R.string.info_save_user_profile);
                            setSaving(false);
                            // After a successful save, Save stays off until the next edit reaches
                            // afterTextChanged.
                            setSaveEnabled(false);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (saveButton != null && isAdded()) {
                            // setSaving(false) re-enables Save, so the user can retry the same
                            // changes.
                            setSaving(false);
                            Log.d(LOG_IDENTIFIER, "Error saving user settings for userId = " + userDetails.getUserId());
                            NavigationManager.getInstance().showShortToastById(R.string.error_save_user_settings);
                        }
                    }
                }
        );
    }

    private void validateAndSave() {
        // Clears the previous screen name error and starts a fresh list of fields to check.
        screenNameField.setError(null);
        invalidFields = new Vector<>();

        // Only accounts created with the app's own sign-up have an editable screen name to
        // validate; other accounts save directly.
        if (userDetails.getItcherSignup()) {
            invalidFields.add(screenNameField);
        }

        if (invalidFields.size() > 0) {
            // Reset before dispatching so advanceValidation can compare the number of finished
            // checks with the list size.
            validationIndex = 0;
            for (EditText field: invalidFields) {
                // Dispatches by view id; each validator must call advanceValidation exactly once,
                // or the save never starts.
                switch (field.getId()) {
                    case R.id.settings_screen_name:
                        validateScreenName();
                        break;
                }
            }
        } else {
            saveProfile();
        }
    }

    private void validateScreenName() {
        String screenName = screenNameField.getText().toString();

        // Each of the three outcomes sets the wrapper and field error state and then advances the
        // pass once.
        screenNameWrapper.setErrorEnabled(true);
        if (TextUtils.isEmpty(screenName)) {
            screenNameWrapper.setError(getString(R.string.error_field_required));
            screenNameField.setError(true);
            advanceValidation();
        } else if (!InputValidator.getInstance().isValidScreenName(screenName)) {
            screenNameWrapper.setError(getString(R.string.error_invalid_screenname));
            screenNameField.setError(true);
            advanceValidation();
        } else {
            screenNameWrapper.setError(null);
            screenNameWrapper.setErrorEnabled(false);
            screenNameField.setError(false);
            advanceValidation();
        }
    }

    private void advanceValidation() {
        validationIndex++;
        // Runs only when the last queued check has reported; for example, with one queued field,
        // the first call moves the index from 0 to 1 and evaluates.
        if (validationIndex == invalidFields.size()) {
            boolean formHasErrors = false;
            View formError = null;

            // Reads the stored error state on the field, since validators report only through it
            // and return nothing.
            if (userDetails.getItcherSignup() && screenNameField.isError()) {
                formError = screenNameField;
                formHasErrors = true;
            }

            if (formHasErrors) {
                // Focus moves to the failing field and nothing is sent.
                formError.requestFocus();
            } else {
                saveProfile();
            }
        }
    }

    private void populateFields() {
        // set the user's settings
        if (!userDetails.getItcherSignup()) {
            changeEmailButton.setVisibility(View.GONE);
            changePasswordButton.setVisibility(View.GONE);
            screenNameField.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(userDetails.getFirstName())) {
                lockSocialField(firstNameField, firstNameSocialLabel);
            } else {
                firstNameField.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(userDetails.getLastName())) {
                lockSocialField(lastNameField, lastNameSocialLabel);
            } else {
                lastNameField.setVisibility(View.GONE);
            }
        } else {
            // App sign-ups can replace their avatar, so the upload controls are revealed.
            updateImageButton.setVisibility(View.VISIBLE);
            updateImageTextField.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(userDetails.getUserEmail())) {
            // Delete account appears only when the account has an email.
            deleteAccountButton.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(userDetails.getBio())) {
            bioField.setText(userDetails.getBio());
            // Initialises the counter from the stored bio; for example, a 250-character bio shows
            // 50.
            bioCharsLeft.setText(String.valueOf(MAX_BIO_SIZE - userDetails.getBio().length()));
        }

        screenNameField.setText(userDetails.getName());
        // Text is set even on hidden fields, so saveProfile still sends the loaded values for
        // them.
        firstNameField.setText(userDetails.getFirstName());
        lastNameField.setText(userDetails.getLastName());
        locationField.setText(userDetails.getLocation());
        ImageUtils.load(userDetails.getUserProfilePicture(), avatarImage);
        // Starts with Save disabled; no listener is bound yet, so none of the setText calls above
        // changed that.
        setSaveEnabled(false);

        if (getView() != null) {
            // Hides the soft keyboard for this window after the form is filled.
            InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    protected void loadUserDetails() {
        UserManager.getInstance().loadOwnUserDetails(true, new UserManager.ResultCallback<UserDetails>() {
            @Override
            public void onSuccess(UserDetails response) {
                if (isAdded()) {
                    // The firstNameField check skips the update when the views were never created.
                    // populateFields and bindListeners must run in this order, because binding
                    // first would let the setText calls enable Save.
                    if (firstNameField != null) {
                        userDetails = response;
                        populateFields();
                        bindListeners();
                    }
                }
            }

            @Override
            public void onFailure() {
                // Failures are only reported while the fragment is still attached.
                if (isAdded()) {
                    // only show error message while the own profile is still the current destination
                    if (NavigationManager.getInstance().isCurrentDestination(NavigationManager.Destination.OWN_PROFILE)) {
                        NavigationManager.getInstance().showShortToastById(R.string.error_loading_user_settings);
                    }
                }
            }
        });
    }

    private void lockSocialField(EditText field, TextView label) {
        String socialNetworkName = null;
        // Strips background and padding so the locked value reads as plain text in a disabled
        // colour.
        field.setBackground(null);
        field.setEnabled(false);
        // Recorded so setSaving(false) keeps it disabled.
        lockedFields.add(field);
        field.setPadding(0, 0, 0, 0);
        field.setTextColor(ContextCompat.getColor(getActivity(), R.color.edittext_disabled));

        // label the field with the social network the user signed up with
        String username = userDetails.getUsername();

        if (username != null) {
            // The first key found after position 0 of the username picks the label, checked in the
            // order Facebook, Twitter, then Google.
            if (username.indexOf(facebookKey) > 0) {
                socialNetworkName = getString(R.string.label_facebook);
            } else if (username.indexOf(twitterKey) > 0) {
                socialNetworkName = getString(R.string.label_twitter);
            } else if (username.indexOf(googleKey) > 0) {
                socialNetworkName = getString(R.string.label_google_plus);
            }
            // With no matching key the label stays hidden, though the field is still locked.
            if (socialNetworkName != null) {
                label.setVisibility(View.VISIBLE);
                label.setText(String.format(getString(R.string.label_from_social_network), socialNetworkName));
            }
        }
    }

    /**
     * Locks all fields and Save while a save request is in flight. Locked social fields stay
     * disabled.
     */
    private void setSaving(boolean saving) {
        for (String key: userDetailFields.keySet()) {
            userDetailFields.get(key).setEnabled(!saving && !lockedFields.contains(userDetailFields.get(key)));
        }

        saveButton.setEnabled(!saving);
        // The settings spinner is visible exactly while a save is in flight.
        settingsSpinner.setVisibility(saving ? View.VISIBLE : View.GONE);
    }

    private void setSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    /**
     * Shown during an image pick or upload; it also disables the update button so a second pick
     * cannot start meanwhile.
     */
    private void setAvatarLoading(boolean loading) {
        avatarSpinner.setVisibility(loading ? View.VISIBLE : View.GONE);
        updateImageButton.setEnabled(!loading);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
}
