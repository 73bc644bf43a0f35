/*
 * Shares a group's invitation link. The invite button builds a plain-text send intent; if some app
 * can handle it, the intent is shown in a share sheet and the listener is told to enable its done
 * button, and if not, an error toast is shown. Whenever the group has an invitation link, the
 * click also logs a tracking event, whether or not sharing was possible. The listener is set only
 * through newInstance.
 */
package com.talbelio.itcher.fragments.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.R;
import com.talbelio.itcher.fragments.ShareSheetFragment;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.models.groups.UserGroupDetails;

import java.lang.ref.WeakReference;

public class AddNewUsersFragment extends Fragment {
    /**
     * The weak reference does not keep the listener from being garbage collected; when it has been
     * collected, get() returns null and the call is skipped.
     */
    private WeakReference<EnableDoneListener> listener;

    private Intent buildShareIntent(UserGroupDetails groupDetails) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // The couple or group message template gets the group name and the invitation link; the
        // subject template gets only the group name.
        String strMessage = String.format(getString(groupDetails.isCouple() ? R.string.info_join_couple : R.string.info_join_group), groupDetails.getGroupName(), groupDetails.getInvitationLinkUrl());
        String strTitle = String.format(getString(R.string.info_join_subject), groupDetails.getGroupName());
        shareIntent.putExtra(Intent.EXTRA_TEXT, strMessage);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, strTitle);

        return shareIntent;
    }

    private void showNoShareAppError() {
        try {
            // A failure to show the toast throws IllegalStateException, which is caught and logged
            // instead.
            NavigationManager.getInstance().showShortToastById(R.string.error_no_activity_able_to_share);
        } catch (IllegalStateException error) {
            Log.d("AddNewUsersFragment", "No activity available to process share intent. Dismissed");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = null;

        Bundle args = getArguments();

        if (args != null) {
            final UserGroupDetails groupDetails = (UserGroupDetails) args.getSerializable("userGroupDetails");

            rootView = inflater.inflate(R.layout.fragment_add_new_users, container, false);

            rootView.findViewById(R.id.invite_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent shareIntent = buildShareIntent(groupDetails);
                    // resolveActivity returns null when no installed app accepts the intent, and
                    // then only the error toast is shown.
                    if (getActivity() != null && shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        ShareSheetFragment dialog = new ShareSheetFragment();
                        dialog.setShareIntent(shareIntent);
                        dialog.show(AddNewUsersFragment.this.getChildFragmentManager(), "ShareSheetFragment");

                        // let the listener enable its done button
                        if (listener != null && listener.get() != null) {
                            listener.get().enableDoneButton();
                        }
                    } else {
                        showNoShareAppError();
                    }

                    // Runs after the share attempt whatever its outcome, so a click that could not
                    // share is tracked as well.
                    if (groupDetails != null && groupDetails.getInvitationLinkUrl() != null) {
                        TrackingManager.getInstance().logEvent("Group", "Invitation", groupDetails.getInvitationLinkUrl());
                    }
                }
            });

        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static AddNewUsersFragment newInstance(UserGroupDetails userGroupDetails, EnableDoneListener listener) {

        // create the fragment
        AddNewUsersFragment fragment = new AddNewUsersFragment();
        Bundle args = new Bundle();
        args.putSerializable("userGroupDetails", userGroupDetails);
        fragment.setArguments(args);

        // The listener is kept in a field, not in the argument bundle, so only an instance made by
        // this method with a non-null listener can enable the done button.
        if (listener != null) {
            fragment.setListener(listener);
        }

        return fragment;
    }

    private void setListener(EnableDoneListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public interface EnableDoneListener {
        public void enableDoneButton();
    }
}
