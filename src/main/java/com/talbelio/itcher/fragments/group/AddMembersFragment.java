/*
 * Shows a full-screen dialog for adding members to an existing group, with tabs whose pager
 * adapter receives the group details and this fragment as its done-button listener. The fragment
 * registers with the group manager for invite events in onCreate and unregisters in onDestroy. For
 * a couple an invite closes the dialog; otherwise it enables the done button. Opened without a
 * back button, the done button starts disabled until an invite or an enableDoneButton call turns
 * it on. Missing group details end the dialog with a toast.
 */
package com.talbelio.itcher.fragments.group;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.adapters.AddMembersPagerAdapter;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserGroupManager;
import com.talbelio.itcher.models.groups.UserGroupDetails;

public class AddMembersFragment extends DialogFragment implements UserGroupManager.InviteListener, AddNewUsersFragment.EnableDoneListener {
    /**
     * Read from the arguments in onCreateView; onUserInvited uses it to choose between closing the
     * dialog and enabling the done button.
     */
    private UserGroupDetails groupDetails;
    private Button doneButton;

    /**
     * Hides the soft keyboard before dismissing. Any exception is logged and swallowed so the
     * dismiss that follows still runs.
     */
    private void hideKeyboard() {
        try {
            if (getActivity() != null) {
                android.view.Window window = getActivity().getWindow();
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null && getView() != null) {
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        } catch (Exception error) {
            Log.d("AddMembersFragment", "Error hiding the keyboard: " + error.getMessage());
        }
    }

    @Override
    public void onUserInvited(final String email, final String groupId) {
        // Null details or a non-couple group fall through to enabling the done button.
        if (groupDetails != null && groupDetails.isCouple()) {
            hideKeyboard();
            dismiss();
        } else {
            if (doneButton != null) {
                doneButton.setEnabled(true);
            }
        }
    }

    public enum AddMembersTab {MEMBERS, INVITE}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A frameless style with the app's modal dialog theme, so the layout fills the dialog
        // window.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ItcherModalDialog);
        // If the manager instance cannot be obtained, the IllegalStateException is logged and the
        // dialog opens without invite events.
        try {
            UserGroupManager.getInstance().addInviteListener(this);
        } catch (IllegalStateException error) {
            Log.d("AddMembersFragment", "Failed to register itself as OnSentInvitationListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = null;

        Bundle args = getArguments();

        // When there are no arguments, rootView stays null and no view is shown.
        if (args != null) {

            groupDetails = (UserGroupDetails) args.getSerializable("userGroupDetails");
            boolean showBackButton = args.getBoolean("showBackButton", false);

            // Without group details there is nothing to show. The toast explains this, and
            // returning null skips inflating the layout.
            if (groupDetails == null) {
                Log.d("AddMembersFragment", "Missing group details...cannot initialise Add Members dialog fragment");
                NavigationManager.getInstance().showShortToastById(R.string.error_cannot_open_add_members);
                dismiss();
                return null;
            }

            rootView = inflater.inflate(R.layout.fragment_add_members, container, false);

            View closeButton = rootView.findViewById(R.id.close_dialog_button);
            if (closeButton != null) {
                // A visible back button also leaves the done button enabled from the start, as the
                // check further down shows.
                if (showBackButton) {
                    closeButton.setVisibility(View.VISIBLE);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard();
                            dismiss();
                        }
                    });
                } else {
                    closeButton.setVisibility(View.GONE);
                }
            }

            doneButton = (Button) rootView.findViewById(R.id.add_members_done_button);
            if (doneButton != null) {
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        dismiss();
                    }
                });

                // newInstance passes false when the dialog opens straight after creation (see
                // CreateGroupFragment). The button then stays disabled until onUserInvited or
                // enableDoneButton enables it.
                if (!showBackButton) {
                    doneButton.setEnabled(false);
                }
            }

            final TextView title = (TextView) rootView.findViewById(R.id.add_members_dialog_title);
            // The title text depends only on whether the group is a couple.
            title.setText((groupDetails.isCouple()) ? R.string.label_add_partner : R.string.label_add_group_members);

            final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.add_members_viewpager);
            // newInstance does not put this key, so dialogs built through it open on the MEMBERS
            // tab.
            AddMembersTab currentTab = (args.containsKey("membersTab")) ? (AddMembersTab) args.getSerializable("membersTab") : AddMembersTab.MEMBERS;

            AddMembersPagerAdapter pagerAdapter = new AddMembersPagerAdapter(getChildFragmentManager(), getContext(), groupDetails);
            pagerAdapter.setListener(this);
            viewPager.setAdapter(pagerAdapter);

            final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.add_members_tabs);
            if (tabLayout != null) {
                tabLayout.setupWithViewPager(viewPager);

                // Selects the tab after setupWithViewPager, so the tab strip and the pager agree
                // on the opening page.
                viewPager.setCurrentItem(pagerAdapter.indexOf(currentTab));
            } else {
                Log.d("AddMembersFragment", "Could not find tab layout by id");
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration in onCreate, so a closed dialog no longer gets invite events.
        try {
            UserGroupManager.getInstance().removeInviteListener(this);
        } catch (IllegalStateException error) {
            Log.d("AddMembersFragment", "Failed to remove itself from OnSentInvitation listeners");

        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public static AddMembersFragment newInstance(UserGroupDetails userGroupDetails, boolean showBackButton) {

        // create the fragment
        AddMembersFragment fragment = new AddMembersFragment();
        Bundle args = new Bundle();
        args.putSerializable("userGroupDetails", userGroupDetails);
        args.putBoolean("showBackButton", showBackButton);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void enableDoneButton() {
        if (doneButton != null) {
            doneButton.setEnabled(true);
        }
    }
}
