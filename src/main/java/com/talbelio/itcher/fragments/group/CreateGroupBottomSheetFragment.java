/*
 * Shows a bottom sheet with two buttons that start group creation. The clicked view's tag picks
 * the couple or group type, a CreateGroupFragment dialog for that type is shown on the same
 * fragment manager, and the sheet then dismisses itself.
 */
package com.talbelio.itcher.fragments.group;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.UserGroupManager;

public class CreateGroupBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null) {
            // Only a tag equal to the couple tag string gives COUPLE. Any other non-null tag gives
            // GROUP, and a view without a tag does nothing.
            UserGroupManager.GroupType groupType = (tag.equals(getContext().getString(R.string.tag_create_couple))) ?
                    UserGroupManager.GroupType.COUPLE : UserGroupManager.GroupType.GROUP;

            CreateGroupFragment dialogFragment = CreateGroupFragment.newInstance(groupType);
            dialogFragment.show(getFragmentManager(), "CreateGroupFragment");

            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_group_bottom_sheet, container, false);

        final View createCoupleButton = rootView.findViewById(R.id.create_couple_button);
        final View createGroupButton = rootView.findViewById(R.id.create_group_button);

        createCoupleButton.setOnClickListener(this);
        createGroupButton.setOnClickListener(this);

        return rootView;
    }
}
