/*
 * Polls the backend for new recommendations by scheduling one-shot AlarmManager broadcasts back to
 * itself. A broadcast polls for the user's own recommendations, or for one group when the intent
 * carries a requestedGroupId. Each broadcast makes one async API call, and its callback decides
 * whether to notify listeners, schedule another alarm or stop, so polling is a chain of alarms
 * rather than a loop. User polling keeps its state in static fields, while each group has a
 * GroupPollState in a map keyed by group id. startPolling and subscribeToGroup begin the chains.
 */
package com.talbelio.itcher.network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.groups.GroupRecommendationsStatus;
import com.talbelio.itcher.models.user.RecommendationsStatus;

import java.util.Date;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Poll server for last recommendations status. Send to anyone who is listening if change was set
 */

@SuppressWarnings("unused")
public class ItcherRecommendationsPoller extends BroadcastReceiver {

    /**
     * Date of the newest user recommendations already reported. It is null until the first
     * success, so the first dated status counts as new.
     */
    private static Date lastRecommendationsDate;

    /**
     * One-time listeners, notified from a copy taken just before resetState empties this list.
     */
    private static Vector<RecommendationsListener> pendingListeners = new Vector<RecommendationsListener>();
    /**
     * Persistent listeners, kept across notifications until removeListener is called.
     */
    private static Vector<RecommendationsListener> listeners = new Vector<RecommendationsListener>();

    /**
     * Lets startPolling begin only one user chain at a time. It is cleared only by resetState.
     */
    private static boolean pollScheduled = false;
    /**
     * Number of unchanged user polls since the last reset. At 50 the chain stops.
     */
    private static int pollAttempts;


    /**
     * One entry per polled group. The chain continues only while an entry exists, because a
     * successful poll reschedules only when it finds the state here.
     */
    private static ConcurrentHashMap<String, GroupPollState> groupPollStates = new ConcurrentHashMap<String, GroupPollState>();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Only scheduleAlarm sets this extra, and only for group polls, so its absence selects
            // the user poll.
            String requestedGroupId = intent.getStringExtra("requestedGroupId");
            if (requestedGroupId != null) {
                ApiClients.getMainApi().getGroupLastRecommendations(requestedGroupId, new Callback<GroupRecommendationsStatus>() {
                    @Override
                    public void success(final GroupRecommendationsStatus groupRecommendationsStatus, Response response) {
                        // A null state means the group was unsubscribed or removed while the call
                        // was in flight, so the chain ends without rescheduling.
                        GroupPollState state = groupPollStates.get(requestedGroupId);

                        if (state != null) {
                            // A new state's lastDate is its creation time, so only recommendations
                            // dated after subscribing are reported. Each newer date also resets
                            // the attempt count.
                            if (groupRecommendationsStatus.getLastRecommendationsDate() != null && groupRecommendationsStatus.getLastRecommendationsDate().after(state.getLastDate())) {
                                state.setLastDate(groupRecommendationsStatus.getLastRecommendationsDate());
                                state.resetAttempts();
                                notifyGroupListeners(requestedGroupId, groupRecommendationsStatus);
                            }
                            // With a 3 second delay, 500 unchanged polls keep a group polled for
                            // at least about 25 minutes before it is dropped.
                            if (state.getAttempts() >= 500) {
                                // safety limit reached
                                removeGroupPollState(requestedGroupId);
                            } else {
                                state.incrementAttempts();
                                groupPollStates.put(requestedGroupId, state);
                                scheduleAlarm(context, requestedGroupId);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("ItcherRecsPoller", "Server error on new group recs polling fro group " + requestedGroupId);
                        // A failed call removes the group and its listeners. Polling resumes only
                        // after a new subscribeToGroup.
                        removeGroupPollState(requestedGroupId);
                    }
                });
            } else {
                // An IllegalStateException thrown while making either call is caught below and
                // stops polling.
                ApiClients.getMainApi().getUserLastRecommendations(UserManager.getInstance().getOwnUserId(), new Callback<RecommendationsStatus>() {
                    @Override
                    public void success(final RecommendationsStatus recommendationsStatus, Response response) {
                        // A status counts as new when it has a date and either no date was seen
                        // before or this one is later. A status with no date, such as one whose
                        // date failed to parse, counts as unchanged.
                        boolean newRecs = recommendationsStatus.getLastRecommendationsDate() != null && (lastRecommendationsDate == null || recommendationsStatus.getLastRecommendationsDate().after(lastRecommendationsDate));
                        if (newRecs) {
                            lastRecommendationsDate = recommendationsStatus.getLastRecommendationsDate();
                            // notifyListeners also calls resetState, so after a find the chain
                            // stops until startPolling is called again.
                            notifyListeners(recommendationsStatus);
                        } else if (pollAttempts >= 50) {
                            // still nothing after the maximum number of attempts, bail out
                            resetState();
                        } else {
                            pollAttempts++;
                            // The 100 ms delay makes unchanged user polls follow almost back to
                            // back, bounded by the 50-attempt limit.
                            scheduleAlarm(context, null);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("ItcherRecsPoller", "Server error on new recs polling");
                        // A failure stops the chain and clears the one-time listeners without
                        // notifying them.
                        resetState();
                    }
                });
            }
        } catch (IllegalStateException ise) {
            // Stops the chain this broadcast belonged to. resetState runs for group and user
            // broadcasts alike.
            String requestedGroupId = intent.getStringExtra("requestedGroupId");
            if (requestedGroupId != null) {
                removeGroupPollState(requestedGroupId);
            }
            resetState();
        }
    }

    /**
     * Iterates a copy, so a listener can unsubscribe during its callback without disturbing the
     * loop.
     */
    private static void notifyGroupListeners(String groupId, final GroupRecommendationsStatus groupRecommendationsStatus) {
        if (groupPollStates.containsKey(groupId)) {
            GroupPollState state = groupPollStates.get(groupId);
            for (RecommendationsListener l : new Vector<RecommendationsListener>(state.listeners)) {
                if (l != null) {
                    l.onGroupRecommendations(groupRecommendationsStatus);
                }
            }
        }
    }

    /**
     * Both lists are copied and the state is reset before any listener is called, so a listener
     * that calls startPolling or changes the lists during its callback starts a fresh chain.
     * One-time listeners are called before persistent ones.
     */
    private static void notifyListeners(final RecommendationsStatus rs) {
        Vector<RecommendationsListener> lstnrs = new Vector<RecommendationsListener>(pendingListeners);
        Vector<RecommendationsListener> newListeners = new Vector<RecommendationsListener>(listeners);

        resetState();

        // notify one time listeners first
        for (RecommendationsListener listener : lstnrs) {
            if (listener != null) {
                listener.onRecommendations(rs);
            }
        }

        for (RecommendationsListener listener : newListeners) {
            if (listener != null) {
                listener.onRecommendations(rs);
            }
        }
    }

    /**
     * Ignores null and duplicates, so registering the same listener twice still yields one call
     * per notification.
     */
    public static void addListener(RecommendationsListener recommendationsListener) {
        if (recommendationsListener != null) {
            if (!listeners.contains(recommendationsListener)) {
                listeners.add(recommendationsListener);
            }
        }
    }

    /**
     * Remove a listener
     * @param recommendationsListener listener
     */
    public static void removeListener(RecommendationsListener recommendationsListener) {
        if (recommendationsListener != null) {
            if (listeners.contains(recommendationsListener)) {
                listeners.remove(recommendationsListener);
            }
        }
    }

    /**
     * Start polling for next recommendations when started
     * @param context context necessary for service
     */
    public static void startPolling(Context context) {
        // Does nothing while a user chain is running.
        if (!pollScheduled) {
            pollScheduled = true;
            scheduleAlarm(context, null);
        }
    }

    /**
     * Only a group not yet in the map gets an alarm, so later subscribers share its chain. A null
     * listener still creates and schedules the group.
     */
    public static void subscribeToGroup(Context context, String groupId, RecommendationsListener recommendationsListener) {
        boolean schedule = false;
        GroupPollState groupPollState;
        if (!groupPollStates.containsKey(groupId)) {
            // group not being tracked, start polling for it
            groupPollState = new GroupPollState(groupId);
            schedule = true;
        } else {
            groupPollState = groupPollStates.get(groupId);
        }
        if (recommendationsListener != null) { groupPollState.addListener(recommendationsListener); }
        groupPollStates.put(groupId, groupPollState);
        if (schedule) {
            scheduleAlarm(context, groupId);
        }
    }

    /**
     * Removing the last listener drops the state. The pending alarm still fires once, but its
     * callback finds no state and ends the chain.
     */
    public static void unsubscribeFromGroup(Context context, String groupId, RecommendationsListener recommendationsListener) {
        if (groupPollStates.containsKey(groupId)) {
            GroupPollState groupPollState = groupPollStates.get(groupId);
            groupPollState.removeListener(recommendationsListener);
            if (groupPollState.getListeners().size() < 1) {
                removeGroupPollState(groupId);
            }
        }
    }

    private static void removeGroupPollState(String groupId) {
        groupPollStates.remove(groupId);
    }

    private static void scheduleAlarm(Context context, String requestedGroupId) {
        AlarmManager alarmManager;
        Intent intent = new Intent(context, ItcherRecommendationsPoller.class);
        if (requestedGroupId != null) {
            intent.putExtra("requestedGroupId", requestedGroupId);
        }
        // Request code 0 for the user poll and the group id's hash for groups gives each chain its
        // own PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras, and set replaces any alarm
        // already pending for it.
        PendingIntent operation = PendingIntent.getBroadcast(context, requestedGroupId != null ? requestedGroupId.hashCode() : 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC_WAKEUP wakes the device. Groups are polled 3000 ms from now and the user 100 ms
            // from now, though on newer Android versions set is inexact and may deliver later.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (requestedGroupId != null ? 3000 : 100), operation);
        }
    }

    /**
     * Leaves lastRecommendationsDate and the persistent listeners untouched, so the next chain
     * still compares against the last reported date.
     */
    private static void resetState() {
        pendingListeners.clear();
        pollAttempts = 0;
        pollScheduled = false;
    }

    public interface RecommendationsListener {
        void onRecommendations(RecommendationsStatus recommendationsStatus);
        void onGroupRecommendations(GroupRecommendationsStatus groupRecommendationsStatus);
    }

    private static class GroupPollState {
        private Vector<RecommendationsListener> listeners;
        private Date lastDate;
        private int attempts;

        public GroupPollState(String groupId) {
            attempts = 0;
            // Starting at creation time means recommendations dated before the subscription are
            // never reported for this group.
            lastDate = new Date();
            listeners = new Vector<RecommendationsListener>();
        }

        public Date getLastDate() {
            return lastDate;
        }

        public Vector<RecommendationsListener> getListeners() {
            return listeners;
        }

        public int incrementAttempts() {
            return ++attempts;
        }

        public void resetAttempts() {
            attempts = 0;
        }

        public int getAttempts() {
            return attempts;
        }

        public void removeListener(RecommendationsListener listener) {
            if (listener != null) {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
            }
        }

        public void setLastDate(Date date) {
            this.lastDate = date;
        }

        public void addListener(RecommendationsListener listener) {
            if (listener != null) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }
}
