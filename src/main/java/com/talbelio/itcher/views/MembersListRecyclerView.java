/*
 * Shows a group's members in a vertical list and turns member actions from the adapter into server
 * calls that kick a user or change admin status. The constructor builds the layout manager and
 * adapter once. setMembers then supplies the rows and stores the group id that every later action
 * sends, so it has to run before any action fires. On a successful call the matching row is
 * updated in place and a toast reports the result, while a failure only shows an error toast.
 * release drops the adapter and listener and detaches the adapter from the view.
 */
package com.talbelio.itcher.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.talbelio.itcher.R;
import com.talbelio.itcher.adapters.MemberAdapter;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserGroupManager;
import com.talbelio.itcher.models.groups.Member;

import java.util.List;

public class MembersListRecyclerView extends RecyclerView {

    /**
     * Created in setUpAdapter and set to null by release, so each server callback checks it before
     * touching rows, because a reply can arrive after release.
     */
    private MemberAdapter adapter;
    private MemberAdapter.MemberActionListener listener;
    /**
     * Null until setMembers runs; kick and admin calls send whatever value is held at the moment
     * the action fires, not the value at bind time.
     */
    private String groupId = null;

    public MembersListRecyclerView(Context context) {
        this(context, null);
    }

    public MembersListRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MembersListRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The list's own size does not depend on its contents, and up to 10 off-screen rows are
        // kept bound so scrolling back does not rebind them.
        setHasFixedSize(true);
        setItemViewCacheSize(10);

        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        setUpAdapter();
    }

    private void setUpAdapter() {
        // Null members and any action other than the three handled below are ignored; the
        // callbacks capture member and action, so the reply updates the row that was acted on.
        listener = (member, action) -> {
            if (null != member) {
                switch (action) {
                    case KICK_USER:
                        UserGroupManager.getInstance().kickUser(
                                groupId,
                                member.getUserId(),
                                new UserGroupManager.ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean result) {
                                        if (null != adapter) {
                                            adapter.removeMember(member.getUserId());
                                        }
                                        NavigationManager.getInstance().showShortToast(String.format(
                                                getResources().getString(R.string.info_removed_from_group), member.getName()));
                                    }

                                    @Override
                                    public void onError(String error) {
                                        NavigationManager.getInstance().showShortToastById(R.string.error_remove_from_group);
                                    }
                                }
                        );
                        break;
                    case MAKE_ADMIN:
                    case REMOVE_ADMIN:
                        // MAKE_ADMIN and REMOVE_ADMIN share one call; the boolean is true only for
                        // MAKE_ADMIN, so REMOVE_ADMIN sends false and the same flag later drives
                        // the row update and toast text.
                        UserGroupManager.getInstance().updateAdminMembership(
                                groupId,
                                member.getUserId(),
                                action.equals(MemberAdapter.MemberAction.MAKE_ADMIN),
                                new UserGroupManager.ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean result) {
                                        if (null != adapter) {
                                            adapter.updateAdminStatus(
                                                    member.getUserId(),
                                                    action.equals(MemberAdapter.MemberAction.MAKE_ADMIN));
                                        }
                                        // The same flag picks the message: MAKE_ADMIN formats the
                                        // member's name into info_is_now_admin, and REMOVE_ADMIN
                                        // uses info_is_now_member.
                                        NavigationManager.getInstance().showShortToast(String.format(
                                                getResources().getString(action.equals(MemberAdapter.MemberAction.MAKE_ADMIN)
                                                        ? R.string.info_is_now_admin : R.string.info_is_now_member),
                                            member.getName()));
                                    }

                                    @Override
                                    public void onError(String error) {
                                        NavigationManager.getInstance().showShortToastById(R.string.error_toggle_admin);
                                    }
                                });
                }
            }
        };

        // The adapter starts with no list; rows arrive only through setMembers.
        adapter = new MemberAdapter(null);
        adapter.setActionListener(listener);

        setAdapter(adapter);
    }

    /**
     * The admin-permission flag is passed to the adapter before the member list. After release the
     * adapter is null, so only the group id is stored.
     */
    public void setMembers(String groupId, boolean canManageAdmins, List<Member> members) {
        if (null != adapter) {
            adapter.setCanManageAdmins(canManageAdmins);
            adapter.setMembers(members);
        }

        this.groupId = groupId;
    }

    /**
     * Safe to call more than once: the null check skips the adapter work, and detaching a null
     * adapter again has no further effect.
     */
    public void release() {
        if (null != adapter) {
            adapter.release();
            listener = null;
            adapter = null;
        }

        setAdapter(null);
    }
}
