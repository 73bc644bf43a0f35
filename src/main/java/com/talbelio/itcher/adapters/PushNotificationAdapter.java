/*
 * Shows push notification groups as cards, each with an on/off switch. setGroups records the
 * groups and derives enabledGroups from the enabled ids, and binding sets each switch from that
 * set. Flipping a switch sends the new value for the current user; on success the group and
 * enabledGroups are updated and the change is logged for tracking, and on failure the switch is
 * turned back without sending another request.
 */
package com.talbelio.itcher.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.PushNotificationManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.pushnotifications.PushNotificationGroup;
import com.talbelio.itcher.models.user.UserPushNotificationResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Adapter to show push notifications
 */
public class PushNotificationAdapter extends RecyclerView.Adapter<PushNotificationAdapter.PushNotificationViewHolder> {
	
	public class PushNotificationViewHolder extends RecyclerView.ViewHolder {
		private CardView cardView;
		
		public PushNotificationViewHolder(CardView v) {
			super(v);
			cardView = v;
		}
	}
	
	private List<PushNotificationGroup> pushGroups;
	
	private Collection<PushNotificationGroup> enabledGroups;
	
	/**
	 * Creates a new instance of this adapter.
	 * @param groups - target group list
	 */
	public PushNotificationAdapter(List<PushNotificationGroup> groups, List<String> enabledGroupIds) {
		// Must exist before setGroups runs, because setGroups clears it.
		enabledGroups = new ArrayList<PushNotificationGroup>();
		setGroups(groups, enabledGroupIds);
	}
	
	@Override
	public int getItemCount() {
		return pushGroups != null ? pushGroups.size() : 0;
	}
	
	/**
	 * Updates push notification items.
	 * @param groups target group list
	 */
	public void setGroups(List<PushNotificationGroup> groups, List<String> enabledGroupIds) {
		this.pushGroups = groups;
		enabledGroups.clear();
		
		if (groups != null) {
			for (PushNotificationGroup group : pushGroups) {
				// When groups is non-null, enabledGroupIds must also be non-null.
				if (enabledGroupIds.contains(group.getNotificationGroupId())) {
					enabledGroups.add(group);
				}
			}
			
			// No refresh is triggered when groups is null, so the view keeps showing the previous
			// rows even though the count now reads zero.
			notifyDataSetChanged();
		}
	}
	
	@Override
	public PushNotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		CardView view = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.push_notification_item, parent, false);
		return new PushNotificationViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(final PushNotificationViewHolder holder, int i) {
		final PushNotificationGroup group = pushGroups.get(i);
		FrameLayout v = holder.cardView;
		((TextView) v.findViewById(R.id.push_notification_name)).setText(group.getNotificationGroupName());
		TextView description = (TextView) v.findViewById(R.id.push_notification_description);
		
		if (description != null) {
			String descText = group.getNotificationGroupDescription();
			if (descText != null && descText.length() > 0) {
				description.setVisibility(View.VISIBLE);
				description.setText(descText);
			} else {
				description.setVisibility(View.GONE);
			}
		}
		
		final SwitchButton switchBtn = ((SwitchButton) v.findViewById(R.id.push_notification_switch));
		// The listener is detached before setChecked so that setting the state of a recycled row
		// does not send an update request.
		switchBtn.setOnCheckedChangeListener(null);
		switchBtn.setChecked(enabledGroups != null && enabledGroups.contains(group));
		switchBtn.setThumbDrawableRes(R.drawable.switch_button_thumb);
		switchBtn.setBackColorRes(R.color.switch_button_back);
		
		switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				// Keeps a reference to this listener so the error path can reattach it after
				// reverting the switch.
				final CompoundButton.OnCheckedChangeListener checkedListener = this;
				
				if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
					// Uses the position at the time of the change, not the bound index, since rows
					// may have moved since binding.
					final PushNotificationGroup clickedGroup = pushGroups.get(holder.getAdapterPosition());
					
					if (clickedGroup != null) {
						// The flag travels to the server as "1" or "0", and the same string is
						// stored on the group on success.
						final String value = isChecked ? "1" : "0";
						
						PushNotificationManager.getInstance().updatePushNotificationGroup(
							UserManager.getInstance().getOwnUserId(), clickedGroup.getNotificationGroupId(), value, new PushNotificationManager.PushUpdateCallback() {
							@Override
							public void onUpdated(UserPushNotificationResult result) {
								// Local state changes only after the server confirms; until then
								// only the switch shows the new value.
								clickedGroup.setEnabled(value);
								
								if (isChecked) {
									enabledGroups.add(clickedGroup);
								} else {
									enabledGroups.remove(clickedGroup);
								}
								
								TrackingManager.getInstance().logEvent("Push notifications", isChecked ? "Enable" : "Disable", clickedGroup.getNotificationGroupName());
							}
							
							@Override
							public void onUpdateError(RetrofitError error) {
								// Revert the switch without sending another update request
								switchBtn.setOnCheckedChangeListener(null);
								// Restores the state from before the user's change, so the switch
								// again matches enabledGroups.
								switchBtn.setChecked(!isChecked);
								switchBtn.setOnCheckedChangeListener(checkedListener);
								Log.d("PushNotificationAdapter", error.toString());
								NavigationManager.getInstance().showShortToastById(R.string.error_update_user_push_notifications);
							}
						});
					}
				}
			}
		});
	}
}
