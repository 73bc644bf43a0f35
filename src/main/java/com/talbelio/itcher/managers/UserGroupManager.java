/*
 * Keeps a process-wide cache of the own user's groups and invitations, and wraps the server calls
 * that read or change them. refreshGroups fetches the groups, replaces both group maps (split into
 * couple and other groups by isCouple) and marks the manager initialized; getGroup and
 * deliverOwnGroups answer with an error until a fetch has succeeded. Group and invitation reads
 * reuse data younger than 4000 ms and otherwise fetch first. Each confirmed change is reported to
 * the caller through a ResultCallback and to registered listeners, either after patching the cache
 * directly or after a fresh group fetch. Every request sends the own user id from UserManager,
 * except the group selection fetch.
 */
package com.talbelio.itcher.managers;

import android.util.Log;

import com.talbelio.itcher.models.groups.GroupSelectionResults;
import com.talbelio.itcher.models.groups.Invitation;
import com.talbelio.itcher.models.groups.InvitationAckResult;
import com.talbelio.itcher.models.groups.Invitations;
import com.talbelio.itcher.models.groups.PendingInvitation;
import com.talbelio.itcher.models.groups.SelectedProduct;
import com.talbelio.itcher.models.groups.SentInvitation;
import com.talbelio.itcher.models.groups.UserGroupDetails;
import com.talbelio.itcher.models.groups.UserGroupMemberships;
import com.talbelio.itcher.models.products.GroupRecommendedProduct;
import com.talbelio.itcher.models.products.ProductListingResults;
import com.talbelio.itcher.network.ApiClients;
import com.talbelio.itcher.network.queries.ArrayToCsvQuery;
import com.talbelio.itcher.network.responses.ResResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserGroupManager {

    /**
     * Built lazily by getInstance and dropped by reset; building it starts the first group fetch.
     */
    private static UserGroupManager instance;

    /* caches */
    private Map<String, UserGroupDetails> groups = new HashMap<>();
    /**
     * Couple groups keyed by group id. replaceGroups, createGroupRequest and mergeGroupDetails
     * choose between this map and groups by isCouple.
     */
    private Map<String, UserGroupDetails> coupleGroups = new HashMap<>();
    /**
     * Replaced by reference with the server's lists on each successful invitation fetch; empty
     * until the first one.
     */
    private List<PendingInvitation> pendingInvitations = new ArrayList<>();
    private List<SentInvitation> sentInvitations = new ArrayList<>();

    /**
     * Time of the last successful group fetch; null until then. getOwnGroups fetches again when it
     * is more than 4000 ms old.
     */
    private Date lastGroupsFetch;
    /**
     * Time of the last successful invitation fetch. inviteUser and acknowledgeInvitation set it to
     * null to force the next fetch.
     */
    private Date lastInvitationsFetch;


    /**
     * Becomes true after a successful group fetch and false after a failed one or a failed wait
     * for the own user id.
     */
    private boolean initialized = false;
    private boolean refreshing = false;
    /**
     * Static, so it outlives reset(). After each fetch attempt, successful or failed,
     * refreshGroups tells each waiting listener the outcome and then empties the list; when no own
     * user id is set, no attempt is made and the list is left alone.
     */
    private static Vector<InitListener> pendingInitListeners = new Vector<>();

    /**
     * The caller gets the server's updated selection first; the selection listeners then get this
     * product's selecting users, taken from that same list.
     */
    public void removeProductFromSelection(final String groupId, final String productId, final ResultCallback<List<SelectedProduct>> callback) {
        ApiClients.getMainApi().postRemoveProductFromGroupSelection(
                UserManager.getInstance().getOwnUserId(), groupId, productId, new Callback<List<SelectedProduct>>() {
                    @Override
                    public void success(List<SelectedProduct> selectedProducts, Response response) {
                        callback.onSuccess(selectedProducts);
                        notifySelectionListeners(groupId, productId, selectedProducts);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onError("Failed to remove product from group selection: " + error.getMessage());
                    }
                }
        );
    }

    /**
     * KickUserCallback tells the caller as soon as the server confirms the kick. It tells the
     * group listeners only after a later group refresh succeeds.
     */
    public void kickUser(final String groupId, final String userId, final ResultCallback<Boolean> callback) {
        ApiClients.getMainApi().postKickUser(
                UserManager.getInstance().getOwnUserId(), groupId, userId, new KickUserCallback(this, callback, groupId, userId));
    }

    /**
     * Errors arrive as a message string built by this class, with the network error's message
     * appended in some cases, never as an exception.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onError(String errorMessage);
    }

    /**
     * onInitialized receives the value of initialized after the fetch: true on success, false on
     * failure.
     */
    public interface InitListener {
        public void onInitialized(boolean ok);
    }

    /**
     * deliverOwnGroups maps COUPLE to coupleGroups, GROUP to groups, and a null type to both.
     */
    public static enum GroupType {
        COUPLE, GROUP
    }

    public interface GroupListener {
        void onGroupCreated(UserGroupDetails group);

        void onGroupUpdated(UserGroupDetails group);

        void onAdminChanged(String groupId, String userId, boolean status);

        void onGroupLeft(String groupId);

        void onUserKicked(String groupId, String userId);

        void onInvitationAccepted(String token);
    }

    /**
     * Called after each confirmed invite, once the caller has been told.
     */
    public interface InviteListener {
        void onUserInvited(String groupId, String userId);
    }

    /**
     * newContent holds the selecting user ids for the product, and is empty when none were found.
     */
    public interface SelectionListener {
        void onSelectingUsersChanged(String groupId, String productId, List<String> newContent);
    }

    /* groups */
    Vector<GroupListener> groupListeners = new Vector<>();

    /* invitations */
    private Vector<InviteListener> inviteListeners = new Vector<>();

    /* selection */
    private Vector<SelectionListener> selectionListeners = new Vector<>();

    /**
     * Defers the first fetch until UserManager has an own user id. refreshGroups gets a null
     * callback here, so only pending init listeners hear the outcome.
     */
    private UserGroupManager() {
        /* fetch groups once the own user id is available */
        UserManager.awaitOwnUserId(new UserManager.ResultCallback<String>() {

            @Override
            public void onSuccess(String ownUserId) {
                refreshGroups(null);
            }

            @Override
            public void onFailure() {
                Log.d("UserGroupManager", "UserManagerCallback.onError -> cannot initialize user groups map");
                // Nothing is fetched on this path; a later getOwnGroups still retries, because it
                // fetches while initialized is false.
                initialized = false;
            }
        });
    }


    /**
     * The first call, and the first call after reset, builds a new instance and so starts a new
     * group fetch.
     */
    public static UserGroupManager getInstance() {
        if (instance == null) {
            instance = new UserGroupManager();
        }
        return instance;
    }

    /**
     * Drops the instance with its caches and listeners, so the next getInstance fetches the groups
     * of the user logged in then.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * A refused token gives the caller the server's error text. An accepted token triggers a group
     * refresh before the caller hears back, so after a successful refresh the cache already holds
     * the joined group when the caller receives the active group status.
     */
    public void redeemInvitation(final String token, final ResultCallback<Map<String, Boolean>> callback) {
        ApiClients.getMainApi().postRedeemUrlInvitation(
                UserManager.getInstance().getOwnUserId(), token, new Callback<InvitationAckResult>() {
                    @Override
                    public void success(final InvitationAckResult invitationResult, Response response) {
                        if (!invitationResult.isSuccess()) {
                            callback.onError("Failed to redeem invitation token " + token + ": " + invitationResult.getError());
                            return;
                        }
                        refreshGroups(new ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                callback.onSuccess(invitationResult.getActiveGroupStatus());
                            }

                            @Override
                            public void onError(String errorMessage) {
                                // The redemption already stands on the server, so a failed refresh
                                // still counts as success for the caller and is only logged.
                                callback.onSuccess(invitationResult.getActiveGroupStatus());
                                Log.d("UserGroupManager", "Failed to refresh groups after acknowledging invitation: " + errorMessage);
                            }
                        });
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onError("Failed to redeem invitation token " + token);
                    }
                }
        );
    }

    /**
     * Answers from the cache alone; getOwnGroups decides beforehand whether to fetch.
     */
    private void deliverOwnGroups(GroupType type, ResultCallback<Collection<UserGroupDetails>> callback) {
        if (!initialized) {
            callback.onError("UserGroupManager has to be initialized before own groups can be queried");
        } else {
            if (type == null) {
                // A null type builds a new Vector, with the non-couple groups first and then the
                // couple groups.
                Vector<UserGroupDetails> allGroups = new Vector<>();
                allGroups.addAll(groups.values());
                allGroups.addAll(coupleGroups.values());
                callback.onSuccess(allGroups);
            } else if (type == GroupType.COUPLE) {
                // Passes the map's live values view rather than a copy, so a later replaceGroups
                // empties and refills what the caller holds.
                callback.onSuccess(coupleGroups.values());
            } else {
                callback.onSuccess(groups.values());
            }
        }
    }

    /**
     * callback may be null, as the constructor passes it. Without an own user id no request is
     * sent, initialized keeps its value and the pending init listeners are not told.
     */
    void refreshGroups(final ResultCallback<Boolean> callback) {
        final String ownUserId = UserManager.getInstance().getOwnUserId();
        if (ownUserId != null) {
            ApiClients.getMainApi().getGroupMemberships(ownUserId, new Callback<UserGroupMemberships>() {
                @Override
                public void success(UserGroupMemberships o, Response response) {
                    // The caches are replaced before initialized turns true, so the init listeners
                    // and the callback below already see the new groups.
                    replaceGroups(o.getActiveGroups());
                    lastGroupsFetch = new Date();
                    initialized = true;
                    refreshing = false;
                    // On success the init listeners are told before the callback; on failure below
                    // the order is reversed.
                    if (pendingInitListeners.size() > 0) {
                        for (int i = 0; i < pendingInitListeners.size(); ++i) {
                            pendingInitListeners.get(i).onInitialized(initialized);
                        }
                        pendingInitListeners.clear();
                    }
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d("UserGroupManager", "Failed to retrieve user groups for user "
                            + ownUserId + "-> cannot initialize user groups map: " + error.getMessage());
                    // The caches are not cleared here, yet getGroup now answers with an error
                    // until a later fetch succeeds.
                    initialized = false;
                    refreshing = false;
                    if (callback != null) {
                        callback.onError(error.getMessage());
                    }
                    if (pendingInitListeners.size() > 0) {
                        for (int i = 0; i < pendingInitListeners.size(); ++i) {
                            pendingInitListeners.get(i).onInitialized(initialized);
                        }
                        pendingInitListeners.clear();
                    }
                }
            });
        } else {
            Log.d("UserGroupManager", "UserManager own user id not set, cannot fetch groups");
            if (callback != null) {
                callback.onError("UserManager own user id is null");
            }
        }
    }

    /**
     * Clears both maps before refilling them, so groups the server no longer lists disappear. When
     * two entries share an id in the same map, the later one wins.
     */
    private void replaceGroups(List<UserGroupDetails> fetched) {
        groups.clear();
        coupleGroups.clear();
        for (UserGroupDetails group : fetched) {
            if (group.isCouple()) {
                coupleGroups.put(group.getGroupId(), group);
            } else {
                groups.put(group.getGroupId(), group);
            }
        }
    }

    /**
     * Example: with the last fetch at 10000 ms, a call at 14000 ms reuses the lists because 14000
     * is not greater than 14000, while a call at 14001 ms fetches. Only a successful fetch sets
     * the time, so a failure is retried on the next call. callback must not be null.
     */
    private void refreshInvitations(final ResultCallback<Boolean> callback) {
        /* invitations fetched within the last 4 seconds are reused */
        if (lastInvitationsFetch == null || new Date().getTime() > lastInvitationsFetch.getTime() + 4000) {
            ApiClients.getMainApi().getInvitations(UserManager.getInstance().getOwnUserId(), new Callback<Invitations>() {
                @Override
                public void success(Invitations invitations, Response response) {
                    lastInvitationsFetch = new Date();
                    pendingInvitations = invitations.getPendingInvitations();
                    sentInvitations = invitations.getSentInvitations();
                    callback.onSuccess(true);
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.onError("Failed to get invitations");
                }
            });
        } else {
            callback.onSuccess(true);
        }
    }

    /**
     * Fetches while not initialized, so a failed fetch is retried, and when the data is older
     * than 4000 ms. Both refresh outcomes go through deliverOwnGroups, which rechecks initialized.
     */
    public void getOwnGroups(final GroupType type, final ResultCallback<Collection<UserGroupDetails>> callback) {
        // Example: with initialized true and the last fetch at 10000 ms, a call at 13000 ms
        // answers from the cache, while a call at 15000 ms refreshes first.
        if (!initialized || lastGroupsFetch == null || new Date().getTime() > lastGroupsFetch.getTime() + 4000) {
            refreshGroups(new UserGroupManager.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    deliverOwnGroups(type, callback);
                }

                @Override
                public void onError(String errorMessage) {
                    deliverOwnGroups(type, callback);
                }
            });
        } else {
            deliverOwnGroups(type, callback);
        }
    }

    /**
     * Without forceRefresh it returns the cached list, which is empty before any fetch. With
     * forceRefresh, refreshInvitations may still reuse lists younger than 4000 ms.
     */
    public void getPendingInvitations(final ResultCallback<List<PendingInvitation>> callback, boolean forceRefresh) {
        if (forceRefresh) {
            refreshInvitations(new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    callback.onSuccess(pendingInvitations);
                }

                @Override
                public void onError(String errorMessage) {
                    callback.onError("Failed to fetch pending invitations");
                }
            });
        } else {
            callback.onSuccess(pendingInvitations);
        }
    }

    /**
     * On a confirmed leave the id is dropped from whichever map holds it, the caller is told, and
     * then each group listener is told. Removing an id that is in neither map changes nothing.
     */
    public void leaveGroup(final String groupId, final ResultCallback<Boolean> callback) {
        ApiClients.getMainApi().postLeaveGroup(
                UserManager.getInstance().getOwnUserId(), groupId, new Callback<ResResult>() {
                    @Override
                    public void success(ResResult result, Response response) {
                        if (result.isSuccess()) {
                            if (coupleGroups.containsKey(groupId)) {
                                coupleGroups.remove(groupId);
                            } else {
                                groups.remove(groupId);
                            }
                            callback.onSuccess(true);
                            for (GroupListener listener : groupListeners) {
                                listener.onGroupLeft(groupId);
                            }
                        } else {
                            callback.onError("Failed to leave group " + groupId);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onError("Failed to leave group " + groupId);
                    }
                });
    }

    /**
     * Forgets when the invitations were fetched, so the next invitation fetch lists the invite.
     */
    public void inviteUser(final String groupId, final String userId, final ResultCallback<Boolean> callback) {
        ApiClients.getMainApi().postInviteUser(UserManager.getInstance().getOwnUserId(), groupId, userId, new Callback<ResResult>() {
            @Override
            public void success(ResResult result, Response response) {
                if (result.isSuccess()) {
                    // Cleared before the callback, so a caller that fetches invitations right
                    // inside onSuccess gets a fresh list.
                    lastInvitationsFetch = null;
                    callback.onSuccess(true);
                    for (InviteListener listener : inviteListeners) {
                        listener.onUserInvited(groupId, userId);
                    }
                } else {
                    callback.onError("Failed to invite user " + userId + " to group " + groupId);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onError("Failed to invite user " + userId + " to group " + groupId);
            }
        });
    }

    /**
     * Refreshes the groups before the caller hears of a stored change, so the cached group holds
     * the new status. As after updateGroupDetails, listeners hear of the refreshed group before the
     * caller, and only after a successful refresh.
     */
    public void setNotificationStatus(final String groupId, boolean notificationStatus, final ResultCallback<Boolean> callback) {
        ApiClients.getMainApi().postUpdatePerGroupNotificationStatus(
                UserManager.getInstance().getOwnUserId(), groupId, notificationStatus, new Callback<ResResult>() {
                    @Override
                    public void success(ResResult result, Response response) {
                        if (result.isSuccess()) {
                            refreshGroups(new ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean refreshed) {
                                    for (GroupListener listener : groupListeners) {
                                        // The refreshed group is looked up in groups first and
                                        // then in coupleGroups; an id found in neither gives the
                                        // listeners null.
                                        listener.onGroupUpdated(groups.containsKey(groupId) ? groups.get(groupId) : coupleGroups.get(groupId));
                                    }
                                    callback.onSuccess(true);
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    // The server stored the status, so a failed refresh still
                                    // reports success to the caller.
                                    callback.onSuccess(true);
                                }
                            });
                        } else {
                            callback.onError("Failed to set notification preference");
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onError("Failed to set notification preference: network error");
                    }
                });
    }

    /**
     * Answers from the cache without fetching. An id found in neither map gives onSuccess(null),
     * not an error.
     */
    public void getGroup(final String groupId, final ResultCallback<UserGroupDetails> callback) {
        if (!initialized) {
            callback.onError("UserGroupManager has to be initialized before own groups can be queried");
        } else {
            if (groups.containsKey(groupId)) {
                callback.onSuccess(groups.get(groupId));
            } else {
                callback.onSuccess(coupleGroups.get(groupId));
            }
        }
    }

    /**
     * Removal matches by equals; null is ignored, as in the two remove methods below.
     */
    public void removeGroupListener(GroupListener listener) {
        if (listener != null) {
            groupListeners.remove(listener);
        }
    }

    public void removeInviteListener(InviteListener listener) {
        if (listener != null) {
            inviteListeners.remove(listener);
        }
    }

    public void removeSelectionListener(SelectionListener listener) {
        if (listener != null) {
            selectionListeners.remove(listener);
        }
    }

    /**
     * The new group goes into the map chosen by the server's isCouple, not by the couple argument.
     * The caller is told first, then each listener. A null rootCategories throws
     * NullPointerException at toArray before any request is sent.
     */
    private void createGroupRequest(String groupName, boolean couple, String description, List<String> rootCategories,
                                    final ResultCallback<UserGroupDetails> callback) {
        ApiClients.getMainApi().postCreateGroup(UserManager.getInstance().getOwnUserId(),
                couple, groupName, description, new ArrayToCsvQuery(rootCategories.toArray()), new Callback<UserGroupDetails>() {
                    @Override
                    public void success(UserGroupDetails createdGroup, Response response) {
                        if (createdGroup.isCouple()) {
                            coupleGroups.put(createdGroup.getGroupId(), createdGroup);
                        } else {
                            groups.put(createdGroup.getGroupId(), createdGroup);
                        }
                        callback.onSuccess(createdGroup);
                        for (GroupListener listener : groupListeners) {
                            listener.onGroupCreated(createdGroup);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onError("There was an error while creating the group: " + error.getMessage());
                    }
                });
    }

    public void createGroup(String groupName, String description, List<String> rootCategories,
                            final ResultCallback<UserGroupDetails> callback) {
        createGroupRequest(groupName, false, description, rootCategories, callback);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void createCoupleGroup(String groupName, List<String> rootCategories,
                                  final ResultCallback<UserGroupDetails> callback) {
        // Couple groups are always created with a null description.
        createGroupRequest(groupName, true, null, rootCategories, callback);
    }


    /**
     * Copies onto the cached group, in place, only the fields of the server's answer that are
     * non-null, and root categories only when the list is non-empty. Example: an answer with name
     * "B", a null description and an empty category list changes only the name. Returns null when
     * the group isn't cached in the map chosen by the answer's isCouple.
     */
    private UserGroupDetails mergeGroupDetails(UserGroupDetails updatedDetails) {
        Map<String, UserGroupDetails> map = updatedDetails.isCouple() ? coupleGroups : groups;
        UserGroupDetails mergedDetails = map.get(updatedDetails.getGroupId());
        if (mergedDetails != null) {
            if (updatedDetails.getGroupName() != null) {
                mergedDetails.setGroupName(updatedDetails.getGroupName());
            }
            if (updatedDetails.getGroupDescription() != null) {
                mergedDetails.setGroupDescription(updatedDetails.getGroupDescription());
            }
            if (updatedDetails.getGroupImageUrl() != null) {
                mergedDetails.setGroupImageUrl(updatedDetails.getGroupImageUrl());
            }
            if (updatedDetails.getRootCategories() != null && updatedDetails.getRootCategories().size() > 0) {
                mergedDetails.setRootCategories(updatedDetails.getRootCategories());
            }
            if (mergedDetails.isCouple()) {
                coupleGroups.put(mergedDetails.getGroupId(), mergedDetails);
            } else {
                groups.put(mergedDetails.getGroupId(), mergedDetails);
            }
            return mergedDetails;
        }
        return null;
    }

    /**
     * Listeners get the merged group before the caller does. When the group isn't cached, both
     * receive null. A null rootCategories throws at toArray before the request is sent.
     */
    public void updateGroupDetails(String groupId, String groupName, String groupDescription, String groupImageUrl,
                                   List<String> rootCategories, final ResultCallback<UserGroupDetails> callback) {
        ApiClients.getMainApi().postUpdateGroupDetails(
                UserManager.getInstance().getOwnUserId(), groupId, groupName, groupDescription, groupImageUrl,
                new ArrayToCsvQuery(rootCategories.toArray()),
                new Callback<UserGroupDetails>() {
                    @Override
                    public void success(UserGroupDetails updatedDetails, Response response) {
                        UserGroupDetails merged = mergeGroupDetails(updatedDetails);
                        for (GroupListener listener : groupListeners) {
                            listener.onGroupUpdated(merged);
                        }
                        callback.onSuccess(merged);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onError("There was an error while updating the group: " + error.getMessage());
                    }
                }
        );
    }


    /**
     * Carries the accepted group's details, as returned by the server, to acknowledgeInvitation's
     * caller in the public group field.
     */
    public static class InvitationResult {
        public InvitationResult(Map<String, Boolean> activeGroupStatus, UserGroupDetails accepteGroupDetails) {
            this.group = accepteGroupDetails;
        }

        public UserGroupDetails group;
    }

    /**
     * Builds a new list with the pending invitations first and the sent ones after. forceUpdate
     * still goes through refreshInvitations' 4000 ms reuse window.
     */
    public void getInvitations(final ResultCallback<List<Invitation>> callback, boolean forceUpdate) {
        if (forceUpdate) {
            refreshInvitations(new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    List<Invitation> invitations = new ArrayList<>();
                    invitations.addAll(pendingInvitations);
                    invitations.addAll(sentInvitations);
                    callback.onSuccess(invitations);
                }

                @Override
                public void onError(String errorMessage) {
                    callback.onError("Failed to fetch pending invitations");
                }
            });
        } else {
            List<Invitation> invitations = new ArrayList<>();
            invitations.addAll(pendingInvitations);
            invitations.addAll(sentInvitations);
            callback.onSuccess(invitations);
        }
    }

    /**
     * Passes offset, limit and the result page through unchanged and caches nothing.
     * excludedCategories must not be null, since toArray runs before the request is sent.
     */
    public void getGroupRecommendations(String groupId, String category, List<String> excludedCategories, int offset, int limit, final ResultCallback<ProductListingResults<GroupRecommendedProduct>> callback) {
        ApiClients.getMainApi().getGroupRecommendations(
                UserManager.getInstance().getOwnUserId(), groupId, category, new ArrayToCsvQuery(excludedCategories.toArray()),
                offset, limit, new Callback<ProductListingResults<GroupRecommendedProduct>>() {
                    @Override
                    public void success(ProductListingResults<GroupRecommendedProduct> results, Response response) {
                        callback.onSuccess(results);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onError("Failed to retrieve group recommendations: " + error.getMessage());
                    }
                }
        );
    }


    /**
     * The only request in this class sent without the own user id. Its results pass through
     * uncached.
     */
    public void getGroupSelection(String groupId, int offset, int limit, final ResultCallback<GroupSelectionResults> callback) {
        ApiClients.getMainApi().getGroupSelection(
                groupId, offset, limit, new Callback<GroupSelectionResults>() {
                    @Override
                    public void success(GroupSelectionResults results, Response response) {
                        callback.onSuccess(results);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onError("Failed to retrieve group selection: " + error.getMessage());
                    }
                }
        );
    }

    /**
     * Same flow as removeProductFromSelection: the caller hears first, then the selection
     * listeners get this product's selecting users.
     */
    public void addProductToSelection(final String groupId, final String productId, final ResultCallback<List<SelectedProduct>> callback) {
        ApiClients.getMainApi().postAddProductToGroupSelection(
                UserManager.getInstance().getOwnUserId(), groupId, productId, new Callback<List<SelectedProduct>>() {
                    @Override
                    public void success(List<SelectedProduct> selectedProducts, Response response) {
                        callback.onSuccess(selectedProducts);
                        notifySelectionListeners(groupId, productId, selectedProducts);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onError("Failed to add product to group selection: " + error.getMessage());
                    }
                }
        );
    }


    /**
     * Finds the first entry that has selecting users and whose id equals productId parsed as an
     * int, and sends those users to every listener. With no match, or a null list, the listeners
     * get an empty list, never null. Example: productId "42" and entries 7 with [a] and 42 with
     * [b, c] give [b, c].
     */
    private void notifySelectionListeners(String groupId, String productId, List<SelectedProduct> selectedProducts) {
        List<String> selectingUserIds = new ArrayList<>();
        if (selectedProducts != null) {
            for (SelectedProduct selectedProduct : selectedProducts) {
                if (selectedProduct.getSelectingUsers() != null) {
                    // productId must be a decimal integer string. Otherwise Integer.parseInt
                    // throws NumberFormatException, but only once an entry with selecting users is
                    // reached.
                    if (selectedProduct.getProductId() == Integer.parseInt(productId)) {
                        selectingUserIds = selectedProduct.getSelectingUsers();
                        break;
                    }
                }
            }
        }
        for (SelectionListener listener : selectionListeners) {
            listener.onSelectingUsersChanged(groupId, productId, selectingUserIds);
        }
    }


    /**
     * Refreshes the groups before the caller and the listeners hear of the new admin status, so
     * the cached group holds it. As after kickUser, listeners are told only after a successful
     * refresh.
     */
    public void updateAdminMembership(final String groupId, final String userId, final boolean status, final ResultCallback<Boolean> callback) {
        ApiClients.getMainApi().postUpdateAdminMembership(
                UserManager.getInstance().getOwnUserId(), groupId, userId, status, new Callback<ResResult>() {
                    @Override
                    public void success(ResResult result, Response response) {
                        if (result.isSuccess()) {
                            refreshGroups(new ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean refreshed) {
                                    callback.onSuccess(true);
                                    for (GroupListener listener : groupListeners) {
                                        listener.onAdminChanged(groupId, userId, status);
                                    }
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    // The change stands on the server, so a failed refresh is only
                                    // logged and the caller still gets true.
                                    callback.onSuccess(true);
                                    Log.d("UserGroupManager", "Failed to refresh groups after updating admin membership: " + errorMessage);
                                }
                            });
                        } else {
                            callback.onError("Failed to update admin membership for user " + userId + " of group " + groupId);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onError("Failed to update admin membership for user " + userId + " of group " + groupId);
                    }
                }
        );
    }


    /**
     * A refused acknowledgement gives the caller the server's error text. Otherwise the caller
     * hears at once, before the group refresh, and the group listeners get the token only after
     * that refresh succeeds.
     */
    public void acknowledgeInvitation(final String token, boolean status, final ResultCallback<InvitationResult> callback) {
        ApiClients.getMainApi().postAcknowledgeInvitation(
                UserManager.getInstance().getOwnUserId(), token, status, new Callback<InvitationAckResult>() {
                    @Override
                    public void success(final InvitationAckResult invitationResult, Response response) {
                        if (!invitationResult.isSuccess()) {
                            callback.onError("Failed to acknowledge invitation " + token + ": " + invitationResult.getError());
                            return;
                        }
                        // the answered invitation is no longer pending: the next list is fetched anew
                        lastInvitationsFetch = null;
                        callback.onSuccess(new InvitationResult(invitationResult.getActiveGroupStatus(), invitationResult.getAcceptedGroupDetails()));
                        refreshGroups(new ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                for (GroupListener listener : groupListeners) {
                                    listener.onInvitationAccepted(token);
                                }
                            }

                            @Override
                            public void onError(String errorMessage) {
                                Log.d("UserGroupManager", "Failed to refresh groups after acknowledging invitation: " + errorMessage);
                            }
                        });
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onError("Failed to acknowledge invitation " + token);
                    }
                }
        );
    }

    /**
     * Ignores null, and ignores a listener already registered by equals, so each listener is
     * called once per event; the two add methods below follow the same rule.
     */
    public void addGroupListener(GroupListener listener) {
        if (listener != null && !groupListeners.contains(listener)) {
            groupListeners.add(listener);
        }
    }


    public void addInviteListener(InviteListener listener) {
        if (listener != null && !inviteListeners.contains(listener)) {
            inviteListeners.add(listener);
        }
    }

    public void addSelectionListener(SelectionListener listener) {
        if (listener != null && !selectionListeners.contains(listener)) {
            selectionListeners.add(listener);
        }
    }
}
