/*
 * Lists the user's group invitations in a staggered grid and carries out accept, reject and resend
 * actions through UserGroupManager. loadInvitations clears the grid, fetches the invitations,
 * fills the adapter or a placeholder, and then reports the outcome to state listeners. An accept
 * or reject is sent to the manager and followed by a reload; an accept can also show a snackbar
 * that opens the joined group. The view registers itself as a group listener but acts only on
 * accepted-invitation events. release unregisters it and drops the adapter and state listeners.
 */
package com.talbelio.itcher.views;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.GroupRecommendationsActivity;
import com.talbelio.itcher.adapters.InvitationAdapter;
import com.talbelio.itcher.decorations.UniformSpacingDecoration;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserGroupManager;
import com.talbelio.itcher.models.groups.Invitation;
import com.talbelio.itcher.models.groups.SentInvitation;
import com.talbelio.itcher.models.groups.UserGroupDetails;

import java.util.List;
import java.util.Vector;

public class InvitationsRecyclerView extends RecyclerView implements UserGroupManager.GroupListener
{
	private InvitationAdapter adapter;
	private InvitationAdapter.InvitationActionListener adapterListener;
	
	public InvitationsRecyclerView(Context context)
	{
		this(context, null);
	}
	
	public InvitationsRecyclerView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public InvitationsRecyclerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		setHasFixedSize(true);
		setItemViewCacheSize(10);
		
		// Created before initAdapter. release sets it to null, after which addStateListener
		// ignores new listeners.
		stateListeners = new Vector<>();
		
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(getResources().getInteger(R.integer.shared_recommendations_invitations_items_per_row), StaggeredGridLayoutManager.VERTICAL);
		layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
		setLayoutManager(layoutManager);
		
		addItemDecoration(new UniformSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.shared_recommendations_invitations_grid_spacing)));
		
		initAdapter();
	}
	
	private void initAdapter()
	{
		adapter = new InvitationAdapter(null);
		
		adapterListener = new InvitationAdapter.InvitationActionListener()
		{
			@Override
			public void onInvitationAction(final Invitation invitation, final InvitationAdapter.InvitationActionListener.InvitationAction action)
			{
				// Null invitations are ignored, and actions other than ACCEPT, REJECT and RESEND
				// fall to the default branch and do nothing.
				if (invitation != null)
				{
					switch (action)
					{
						case ACCEPT:
						case REJECT:
							// ACCEPT and REJECT share one request; the boolean passed is true only
							// for ACCEPT.
							UserGroupManager.getInstance().acknowledgeInvitation(invitation.getInvitationId(), action == InvitationAdapter.InvitationActionListener.InvitationAction.ACCEPT, new UserGroupManager.ResultCallback<UserGroupManager.InvitationResult>()
							{
								@Override
								public void onSuccess(UserGroupManager.InvitationResult invitationResult)
								{
									// A rejection only shows a toast. An acceptance offers a
									// snackbar that opens the group when the result carries its
									// details and the view is not released, and a plain toast otherwise.
									if (action == InvitationAdapter.InvitationActionListener.InvitationAction.REJECT)
									{
										NavigationManager.getInstance().showShortToast(getContext().getString(R.string.invitation_rejected));
									}
									else if (invitationResult.group != null && adapter != null)
									{
										showGroupSnackbar(invitationResult.group);
									}
									else
									{
										Log.d("InvitationsRecycler", "Accepted invitation but received null group details...");
										NavigationManager.getInstance().showShortToastById(R.string.invitation_accepted);
									}
									
									// Reload the invitations
									if (adapter != null)
									{
										loadInvitations();
									}
								}
								
								@Override
								public void onError(String error)
								{
									NavigationManager.getInstance().showShortToast(getContext().getString(R.string.error_invitation_acknowledgement));
								}
							});
							break;
						
						case RESEND:
							// RESEND invites the same user to the same group again, so it requires
							// the invitation to be a SentInvitation; the cast throws for any other
							// type.
							UserGroupManager.getInstance().inviteUser(invitation.getGroupId(), ((SentInvitation) invitation).getInvitedUserDetails().getUserId(), new UserGroupManager.ResultCallback<Boolean>()
							{
								@Override
								public void onSuccess(Boolean result)
								{
									NavigationManager.getInstance().showShortToast(getContext().getString(R.string.invitation_resent));
								}
								
								@Override
								public void onError(String error)
								{
									NavigationManager.getInstance().showShortToastById(R.string.error_failed_to_invite_user);
								}
							});
							break;
						
						default:
							break;
					}
				}
			}
		};
		
		// Registered once here. release removes the registration only while the adapter is still
		// set, so a second release does nothing more.
		UserGroupManager.getInstance().addGroupListener(this);
		
		adapter.setListener(adapterListener);
		setAdapter(adapter);
	}
	
	public void release()
	{
		if (adapter != null)
		{
			adapter.release();
			
			adapterListener = null;
			adapter = null;
			
			stateListeners.clear();
			stateListeners = null;
			
			// The manager can throw IllegalStateException here when it was never initialised; the
			// exception is logged and release goes on to detach the adapter.
			try
			{
				UserGroupManager.getInstance().removeGroupListener(this);
			}
			catch (IllegalStateException ise)
			{
				Log.d("InvitationsRecycler", "Tried to remove OnSharedRecommendationsChangesListener, but the UserGroupManager was not initialised");
			}
		}
		
		setAdapter(null);
	}
	
	private void showGroupSnackbar(final UserGroupDetails groupDetails)
	{
		// The action title fills the format with the couple label or the group label, chosen by
		// groupDetails.isCouple().
		final String actionTitle = String.format(getResources().getString(R.string.action_goto_group), getResources().getString(groupDetails.isCouple() ? R.string.label_couple : R.string.label_group));
		
		// The snackbar is anchored on this view and shows for 3000 milliseconds. Its action opens
		// the group's recommendations tab with the same extras as a tap in the groups grid.
		Snackbar sb = Snackbar.make(InvitationsRecyclerView.this, R.string.invitation_accepted, 3000)
				.setAction(actionTitle, new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Bundle b = new Bundle();
						b.putSerializable("groupRecommendations:groupDetails", groupDetails);
						b.putSerializable("groupRecommendationsTab", GroupRecommendationsActivity.Section.RECOMMENDATIONS);
						NavigationManager.getInstance().navigateToWithExtras(NavigationManager.Destination.GROUP_RECOMMENDATIONS, b);
					}
				});
		
		sb.setActionTextColor(ContextCompat.getColor(getContext(), R.color.lightTextColor));
		
		View flSnackBar = sb.getView();
		// Before it is shown, the snackbar view is moved to bottom centre, recoloured, and given a
		// minimum height and a top padding from dimension resources.
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) flSnackBar.getLayoutParams();
		params.gravity = Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL;
		flSnackBar.setLayoutParams(params);
		
		flSnackBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.itcher_blue));
		flSnackBar.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.itcher_snackbar_height));
		flSnackBar.setPadding(0, getResources().getDimensionPixelSize(R.dimen.itcher_snackbar_accept_invitation_top_padding), 0, 0);
		
		sb.show();
	}
	
	private Vector<OnInvitationsStateListener> stateListeners;
	
	public void addStateListener(OnInvitationsStateListener listener)
	{
		if (stateListeners != null && listener != null)
		{
			stateListeners.add(listener);
		}
	}
	
	private void notifyStateListeners(OnInvitationsStateListener.LoadState loadState)
	{
		if (stateListeners != null)
		{
			for (OnInvitationsStateListener listener : stateListeners)
			{
				listener.onLoadStateChanged(loadState);
			}
		}
	}
	
	public void loadInvitations()
	{
		// Rows are cleared and the adapter is told at once, so old invitations vanish before the
		// request is answered.
		adapter.clearItems();
		adapter.notifyDataSetChanged();
		
		UserGroupManager.getInstance().getInvitations(new UserGroupManager.ResultCallback<List<Invitation>>()
		{
			@Override
			public void onSuccess(List<Invitation> invitations)
			{
				if (adapter != null)
				{
					// An empty answer gives a single placeholder and SUCCESS_NO_ITEMS; otherwise
					// the list is set and SUCCESS is reported. A released view ignores the answer
					// and reports no state change.
					if (invitations.size() < 1)
					{
						// We have no invitation, show placeholder
						adapter.addPlaceholder();
						
						notifyStateListeners(OnInvitationsStateListener.LoadState.SUCCESS_NO_ITEMS);
					}
					else
					{
						// We have invitations, show them
						adapter.setInvitations(invitations);
						
						notifyStateListeners(OnInvitationsStateListener.LoadState.SUCCESS);
					}
				}
			}
			
			@Override
			public void onError(String error)
			{
				// On failure a toast is shown and ERROR goes to any listeners still registered.
				Log.d("InvitationsRecycler", "Failed to load invitations");
				NavigationManager.getInstance().showShortToast(getContext().getString(R.string.error_cannot_load_invitations));
				
				notifyStateListeners(OnInvitationsStateListener.LoadState.ERROR);
			}
		}, true);
	}
	
	@Override
	public void onGroupCreated(UserGroupDetails groupDetails)
	{
	
	}
	
	@Override
	public void onUserKicked(String groupId, String userId)
	{
	
	}
	
	@Override
	public void onAdminChanged(String groupId, String userId, boolean isAdmin)
	{
	
	}
	
	@Override
	public void onGroupLeft(String groupId)
	{
	
	}
	
	@Override
	public void onInvitationAccepted(String groupId)
	{
		// Removes the accepted invitation's row by group id; the other group events leave this
		// list unchanged.
		if (adapter != null)
		{
			adapter.removeInvitation(groupId);
		}
	}
	
	@Override
	public void onGroupUpdated(UserGroupDetails groupDetails)
	{
	
	}
	
	/**
	 * The same three outcomes as the groups grid listener, but as a separate type.
	 */
	public interface OnInvitationsStateListener
	{
		enum LoadState
		{
			ERROR,
			SUCCESS,
			SUCCESS_NO_ITEMS
		}
		
		void onLoadStateChanged(LoadState loadState);
	}
}
