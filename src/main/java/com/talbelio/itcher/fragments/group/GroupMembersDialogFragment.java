/*
 * Shows a group's members in a frameless modal dialog. newInstance stores the group details in the
 * arguments bundle. onCreateView reads them back, works out whether the current user is an admin
 * of the group, and hands the group id, that flag and the members to the list view. onDestroyView
 * releases that list view again.
 */
package com.talbelio.itcher.fragments.group;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.groups.Member;
import com.talbelio.itcher.models.groups.UserGroupDetails;
import com.talbelio.itcher.views.MembersListRecyclerView;

public class GroupMembersDialogFragment extends DialogFragment {

    /**
     * The details travel as a Serializable argument under the key "groupDetails", which
     * onCreateView reads back with the same key, so both sides must keep that key in step.
     */
    public static GroupMembersDialogFragment newInstance(UserGroupDetails groupDetails) {
        GroupMembersDialogFragment fragment = new GroupMembersDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("groupDetails", groupDetails);
        fragment.setArguments(arguments);

        return fragment;
    }

    private UserGroupDetails groupDetails;
    private MembersListRecyclerView membersList;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The animation is set on the window once the dialog exists. When the fragment is embedded
        // instead of shown as a dialog, there is no dialog, so showsDialog is switched off before
        // super runs and the superclass does not try to place the view in a dialog.
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.UpDownDialogAnimation;
        }
        
        if (getDialog() == null) {
            setShowsDialog(false);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate so the style and theme are in place before the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.ItcherModalDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = null;
        if (args != null && args.getSerializable("groupDetails") != null) {
            this.groupDetails = (UserGroupDetails)args.getSerializable("groupDetails");

            view = inflater.inflate(R.layout.fragment_members_list, container, false);

            boolean isAdmin = false; // current user is admin of this group

            // Only the first member whose id matches the own user id decides the flag. A null
            // member list, or no match, leaves the user as a non-admin.
            if (this.groupDetails.getMembers() != null) {
                for (Member member : this.groupDetails.getMembers()) {
                    if (member.getUserId().equals(UserManager.getInstance().getOwnUserId())) {
                        isAdmin = member.isAdmin();
                        break;
                    }
                }
            }

            view.findViewById(R.id.close_dialog_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupMembersDialogFragment.this.dismiss();
                }
            });
            ((TextView)view.findViewById(R.id.members_list_title)).setText(String.format(getString(R.string.label_group_members), groupDetails.getGroupName()));
            membersList = (MembersListRecyclerView)view.findViewById(R.id.members_listing);
            membersList.setMembers(groupDetails.getGroupId(), isAdmin, groupDetails.getMembers());
        }

        // Without usable arguments no view is inflated, so the dialog closes itself and returns
        // null.
        if (view == null) this.dismiss();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (membersList != null) {
            membersList.release();
        }
    }


}
