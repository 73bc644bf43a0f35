/*
 * Serves a two-page add-members pager: position 0 builds a fragment for adding existing users and
 * position 1 a fragment for inviting new users, and both get the same group details. Page titles
 * are resolved from string resources once, in the constructor, and stored parallel to the tabs
 * array, so tabs, tabTitleResIds and tabTitles must keep the same order and length. The
 * done-enabling listener is held weakly and read only when the invite fragment is created, so it
 * reaches that fragment only if setListener ran before the page was instantiated.
 */
package com.talbelio.itcher.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.talbelio.itcher.R;
import com.talbelio.itcher.fragments.group.AddExistingUsersFragment;
import com.talbelio.itcher.fragments.group.AddMembersFragment.AddMembersTab;
import com.talbelio.itcher.fragments.group.AddNewUsersFragment;
import com.talbelio.itcher.fragments.group.AddNewUsersFragment.EnableDoneListener;
import com.talbelio.itcher.models.groups.UserGroupDetails;

import java.lang.ref.WeakReference;

public class AddMembersPagerAdapter extends FragmentStatePagerAdapter
{
    /**
     * Maps pager position to tab; index i here matches title index i in tabTitles.
     */
    private AddMembersTab[] tabs;
    private int[] tabTitleResIds;
    private String[] tabTitles;
    private UserGroupDetails groupDetails;

    /**
     * A weak reference keeps the adapter from holding the listener alive; get() returns null once
     * it has been collected.
     */
    private WeakReference<EnableDoneListener> listenerRef;

    public AddMembersPagerAdapter(FragmentManager fm, Context context, UserGroupDetails groupDetails)
    {
        super(fm);
        // Makes listenerRef non-null from construction on, so listenerRef.get() in getItem() needs no
        // null check; it yields null until a listener is set.
        setListener(null);
        tabTitleResIds = new int[]{
                R.string.label_add_members,
                R.string.action_invite
        };
        tabTitles = new String[tabTitleResIds.length];
        tabs = new AddMembersTab[]{AddMembersTab.MEMBERS, AddMembersTab.INVITE};

        for (int i = 0; i < tabTitleResIds.length; ++i)
        {
            tabTitles[i] = context.getResources().getString(tabTitleResIds[i]);
        }
        this.groupDetails = groupDetails;
    }

    /**
     * Replaces the reference only; an invite fragment already created keeps the listener it was
     * given.
     */
    public void setListener(EnableDoneListener listener)
    {
        listenerRef = new WeakReference<EnableDoneListener>(listener);
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment = null;
        // An out-of-range position throws ArrayIndexOutOfBoundsException; any tab value without a
        // case here is logged and yields a null fragment.
        switch(tabs[position])
        {
            case MEMBERS:
                fragment = AddExistingUsersFragment.newInstance(groupDetails);
                break;
            case INVITE:
                fragment = AddNewUsersFragment.newInstance(groupDetails, listenerRef.get());
                break;
            default:
                Log.d("AddMembersAdapter", "Unknown add members tab");
        }

        return fragment;
    }

    @Override
    public int getCount()
    {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return tabTitles[position];
    }

    /**
     * Linear search over tabs, for example indexOf(INVITE) returns 1; an absent tab gives -1, and
     * a null tab throws NullPointerException from tab.equals.
     */
    public int indexOf(AddMembersTab tab)
    {
        for (int i = 0; i < tabs.length; ++i)
        {
            if(tab.equals(tabs[i]))
            {
                return i;
            }
        }

        return -1;
    }
}
