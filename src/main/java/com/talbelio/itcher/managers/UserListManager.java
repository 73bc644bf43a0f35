/*
 * Keeps an in-memory cache of the signed-in user's own lists and list privacy options, and runs
 * list and list-content operations against the main API. Construction waits for the own user id,
 * then loads the lists, and only after that the privacy settings. Callers that need the cache
 * register through whenInitialized and are answered from a static queue once loading ends.
 * Successful changes update listsById, answer the caller, and then notify every registered
 * ListChangeListener. The system scraplist is kept apart as the not-interested list; changes to it
 * start recommendations polling instead of a list reload.
 */
package com.talbelio.itcher.managers;

import android.util.Log;

import com.talbelio.itcher.models.lists.ListUpdateOpResult;
import com.talbelio.itcher.models.lists.PrivacySettingDescriptor;
import com.talbelio.itcher.models.lists.UserListDescriptor;
import com.talbelio.itcher.models.products.ListingProduct;
import com.talbelio.itcher.network.ApiClients;
import com.talbelio.itcher.network.ItcherRecommendationsPoller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserListManager {

    private static UserListManager instance;
    /**
     * Static so callbacks can queue before any instance exists. It is drained and cleared whenever
     * a load finishes or fails, and cleared without answers by destroy.
     */
    private static Vector<InitCallback> pendingInitCallbacks = new Vector<>();

    /**
     * Becomes true only after both the lists and the privacy settings have loaded. A failed
     * privacy-settings request leaves it as it was.
     */
    private boolean initialized;
    /**
     * True while fetchUserLists has a request open. While it is true, whenInitialized queues
     * callers instead of answering them.
     */
    private boolean loading;

    /**
     * Own lists keyed by list id. The not-interested system list is left out and tracked only
     * through notInterestedListId.
     */
    private Map<String, UserListDescriptor> listsById;

    private List<PrivacySettingDescriptor> privacySettings;

    private Vector<ListChangeListener> listeners;

    /**
     * Id of the system scraplist found in the last load. It stays null until then, and while it is
     * null every not-interested operation fails through onError.
     */
    private String notInterestedListId;

    /**
     * The add and remove paths change it only when it is already non-null.
     */
    private List<String> notInterestedProductIds;

    private UserListManager() {
        listsById = new HashMap<String, UserListDescriptor>();
        listeners = new Vector<>();
        // The first list load waits until the own user id is known. If that fails, every queued
        // init callback gets false and the queue is emptied.
        UserManager.awaitOwnUserId(new UserManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                fetchUserLists();
            }

            @Override
            public void onFailure() {
                Log.d("ListManager", "UserManagerCallback.onError -> cannot initialize user lists map");
                initialized = false;
                for (int i = 0; i < pendingInitCallbacks.size(); i++) {
                    pendingInitCallbacks.get(i).onReady(initialized);
                }
                pendingInitCallbacks.clear();
            }
        });
    }

    /**
     * The first call also starts the asynchronous list load, through the constructor.
     */
    public static UserListManager getInstance() {
        if (instance == null) {
            instance = new UserListManager();
        }

        return instance;
    }

    /**
     * Needs the current activity. If there is none, or the navigation manager throws
     * IllegalStateException, polling is skipped without reporting an error.
     */
    private void pollRecommendations() {
        try {
            if (NavigationManager.getInstance().getActivity() != null) {
                ItcherRecommendationsPoller.startPolling(NavigationManager.getInstance().getActivity());
            }
        } catch (IllegalStateException exception) {
            Log.d("ListManager", "NavigationManager instance illegal state, skip recommendations polling");
        }
    }

    /**
     * Drops cached lists, listeners and queued init callbacks without answering any of them.
     */
    private void reset() {
        listsById.clear();
        initialized = false;
        loading = false;
        listeners.clear();
        pendingInitCallbacks.clear();
    }

    /**
     * After this, the next getInstance builds a new manager and starts a fresh load. Responses
     * still pending for the old one skip their flag and queue updates through the instance checks
     * in fetchUserLists.
     */
    public static void destroy() {
        if (instance != null) {
            instance.reset();
            instance = null;
        }
    }

    private void fetchUserLists() {

        // With no own user id nothing is fetched and loading keeps its value, so callbacks already
        // queued keep waiting.
        final String userId = UserManager.getInstance().getOwnUserId();
        if (userId != null) {
            loading = true;

            ApiClients.getMainApi().getUserLists(userId, new Callback<List<UserListDescriptor>>() {

                @Override public void success(List<UserListDescriptor> userListDescriptors, Response response) {
                    populateLists(userListDescriptors);
                    // Privacy settings are requested only after the lists arrive, so initialized
                    // turns true only when both calls succeeded.
                    ApiClients.getMainApi().getUserListPrivacySettings(new Callback<List<PrivacySettingDescriptor>>() {
                        @Override
                        public void success(List<PrivacySettingDescriptor> privacySettingDescriptors, Response response) {
                            // A manager replaced through destroy must not touch the static queue
                            // or set flags after its successor has taken over.
                            if (instance != UserListManager.this) return;
                            privacySettings = privacySettingDescriptors;
                            initialized = true;
                            loading = false;
                            if (pendingInitCallbacks.size() > 0) {
                                for (int i = 0; i < pendingInitCallbacks.size(); i++) {
                                    pendingInitCallbacks.get(i).onReady(initialized);
                                }
                                pendingInitCallbacks.clear();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.d("ListManager", "Failed to retrieve list privacy settings options");
                            if (instance != UserListManager.this) return;
                            loading = false;
                            // Answers with the current initialized flag. That is false on a first
                            // load, but still true if an earlier load had completed.
                            for (int i = 0; i < pendingInitCallbacks.size(); i++) {
                                pendingInitCallbacks.get(i).onReady(initialized);
                            }
                            pendingInitCallbacks.clear();
                        }
                    });
                }

                @Override public void failure(RetrofitError error) {
                    Log.d("ListManager", "Failed to retrieve lists for user " + userId + "-> cannot initialize user list map");
                    // The failure is logged first, even for a replaced manager, but only the
                    // current instance resets its flags and answers the queue.
                    if (instance != UserListManager.this) return;
                    initialized = false;
                    loading = false;
                    if (pendingInitCallbacks.size() > 0) {
                        for (int i = 0; i < pendingInitCallbacks.size(); i++) {
                            pendingInitCallbacks.get(i).onReady(initialized);
                        }
                        pendingInitCallbacks.clear();
                    }
                }
            });
        } else {
            Log.d("ListManager", "UserManager own user id not set, cannot fetch lists");
        }
    }

    /**
     * Rebuilds the map from scratch and keeps out the entry that is both a system list and a
     * scraplist, storing only its id. Example: lists A, B and a system scraplist S give listsById
     * {A, B} and notInterestedListId S.
     */
    private void populateLists(List<UserListDescriptor> lists) {
        listsById.clear();
        for (UserListDescriptor list : lists) {
            if (list.isSystemList() && list.isScraplist()) {
                notInterestedListId = list.getUserListId();
            } else {
                listsById.put(list.getUserListId(), list);
            }
        }
    }

    // Answers at once when no fetch is running, else queues the callback until the lists are loaded.
    public static void whenInitialized(InitCallback callback) {

        // If no instance exists yet, the callback is queued but no instance is created here. It
        // then waits until getInstance is called and a load ends.
        if (instance != null && !instance.loading) {
            callback.onReady(instance.initialized);
        } else {
            pendingInitCallbacks.add(callback);
        }

    }

    public int getListCount() {
        return  listsById.size();
    }

    /**
     * Works for any user id and neither reads nor changes the cache. Only lists whose
     * shouldBeDisplayed is true are passed on, and a null response body yields an empty list.
     */
    public static void fetchUserListsFor(final String itDee, final ListsCallback listsCallback) {
        if (itDee != null) {
            ApiClients.getMainApi().getUserLists(itDee, new Callback<List<UserListDescriptor>>() {

                @Override public void success(List<UserListDescriptor> userListDescriptors, Response response) {
                    List<UserListDescriptor> lists = new ArrayList<>();
                    if (userListDescriptors != null) {
                        for (UserListDescriptor userListDescriptor : userListDescriptors) {
                            if (userListDescriptor.shouldBeDisplayed()) {
                                lists.add(userListDescriptor);
                            }
                        }
                    }
                    listsCallback.onSuccess(lists);
                }

                @Override public void failure(RetrofitError error) {
                    listsCallback.onError("Failed to retrieve user " + itDee + "'s lists: " + error.getMessage());
                }
            });
        } else {
            listsCallback.onError("Cannot get lists for a null user");
        }
    }

    public boolean hasList(String listId) {
        return listsById != null && listsById.containsKey(listId);
    }

    /**
     * listId must not be null. The result is false while the not-interested id is still unknown.
     */
    public boolean isNotInterested(String listId) {
       return listId.equals(notInterestedListId);
    }

    /**
     * The cache entry is removed only when the server reports success. The caller is answered
     * before listeners get onListDeleted.
     */
    public void deleteList(final String listId, final ListOperationCallback callback) {
        if (listId != null) {
            ApiClients.getMainApi().postDeleteUserList(UserManager.getInstance().getOwnUserId(), listId, new Callback<ListUpdateOpResult>() {

                @Override public void success(ListUpdateOpResult listUpdateOpResult, Response response) {
                    if (listUpdateOpResult.isSuccess()) {
                        listsById.remove(listId);
                        callback.onSuccess();
                        for (ListChangeListener listener : listeners) {
                            listener.onListDeleted(listId);
                        }
                    } else {
                        callback.onError("Failed to delete list " + listId);
                    }
                }

                @Override public void failure(RetrofitError error) {
                    callback.onError("Failed to delete list " + listId + ": " + error.getMessage());
                }
            });
        } else {
            callback.onError("Delete list requires a non-null list id as argument");
        }
    }

    /**
     * True only when an option has this id and is named exactly "Private". Before the settings
     * have loaded it returns false.
     */
    public boolean isPrivacySettingPrivate(int privacySettingId) {
        if (privacySettings != null) {
            for (PrivacySettingDescriptor privacySetting : privacySettings) {
                if (privacySetting.getPrivacySettingId() == privacySettingId && privacySetting.getPrivacySettingName().equals("Private")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches by exact name, and the first hit wins. Returns null when the settings have not
     * loaded or no option has that name.
     */
    public PrivacySettingDescriptor getDefaultPrivacySetting() {
        if (privacySettings != null) {
            for (PrivacySettingDescriptor privacySetting : privacySettings) {
                if (privacySetting.getPrivacySettingName().equals("Default")) {
                    return privacySetting;
                }
            }
        }
        return null;
    }

    public PrivacySettingDescriptor getPrivatePrivacySetting() {
        if (privacySettings != null) {
            for (PrivacySettingDescriptor privacySetting : privacySettings) {
                if (privacySetting.getPrivacySettingName().equals("Private")) {
                    return privacySetting;
                }
            }
        }
        return null;
    }

    /**
     * An IllegalStateException from UserManager is reported through onError instead of being
     * thrown.
     */
    public void getUserListsForProduct(String productId, final ListsCallback listsCallback) {
        try {
            getListsContainingProduct(UserManager.getInstance().getOwnUserId(), productId, new ListsCallback() {

                @Override public void onSuccess(Collection<UserListDescriptor> userListDescriptors) {

                    // The inner call has already dropped the first scraplist. This loop drops the
                    // next one found, if any, so up to two scraplist entries are removed in total.
                    for (UserListDescriptor userListDescriptor : userListDescriptors) {
                        if (userListDescriptor.isScraplist()) {
                            userListDescriptors.remove(userListDescriptor);
                            break;
                        }
                    }

                    listsCallback.onSuccess(userListDescriptors);
                }

                @Override public void onError(String errorMessage) {
                    listsCallback.onError(errorMessage);
                }
            });
        } catch (IllegalStateException exception) {
            Log.d("ListManager", "Most likely user already logged out");
            listsCallback.onError(exception.getMessage());
        }
    }

    public void getListsContainingProduct(final String itDee, final String productId, final ListsCallback listsCallback) {

        if (itDee != null && productId != null) {
            ApiClients.getMainApi().getUserListsByUserAndProductId(productId, itDee, new Callback<List<UserListDescriptor>>() {

                @Override public void success(List<UserListDescriptor> listDescriptors, Response response) {

                    // Only the first scraplist entry is dropped. Breaking right after remove keeps
                    // the for-each iterator from moving on over the changed list.
                    for (UserListDescriptor userListDescriptor : listDescriptors) {
                        if (userListDescriptor.isScraplist()) {
                            listDescriptors.remove(userListDescriptor);
                            break;
                        }
                    }

                    listsCallback.onSuccess(listDescriptors);
                }

                @Override public void failure(RetrofitError error) {
                    listsCallback.onError("ListManager.getUserListsByProduct failed for user/product id " + itDee + "/" + productId + ": " + error.getMessage());
                }
            });
        } else {
            listsCallback.onError("ListManager.getUserListsByProduct requires non-null uer id and product id");
        }
    }

    /**
     * Passes the map's values view rather than a snapshot, so later cache changes show through it.
     */
    public void getOwnLists(ListsCallback listsCallback) {
        if (!initialized) {
            listsCallback.onError("ListManager has to be initialized before own lists can be queried");
        } else {
            listsCallback.onSuccess(listsById.values());
        }
    }

    /**
     * Once initialized, onFound still receives null for an unknown id or for the not-interested
     * list, which is never cached.
     */
    public void getOwnListById(String listId, ListLookupCallback lookupCallback) {
        if (!initialized) {
            lookupCallback.onError("ListManager has to be initialized before own lists can be queried");
        } else {
            lookupCallback.onFound(listsById.get(listId));
        }
    }

    public void createUserList(final String listName, final PrivacySettingDescriptor privacySetting, final ListsCallback listsCallback) {
        // An empty name is rejected here, along with a null name or setting, before any request is
        // sent.
        if (listName != null && listName.length() > 0 && privacySetting != null) {
            ApiClients.getMainApi().postCreateUserList(UserManager.getInstance().getOwnUserId(),
                    listName,
                    privacySetting.getPrivacySettingId(),
                    new Callback<List<UserListDescriptor>>() {

                        // The caller gets the whole list returned by the server before the cache
                        // is updated and listeners are told.
                        @Override public void success(List<UserListDescriptor> listDescriptors, Response ignored) {
                            listsCallback.onSuccess(listDescriptors);

                            // the created list is taken to be the first returned non-scraplist list
                            // whose id is not yet in the listsById map
                            UserListDescriptor createdList = null;
                            for (UserListDescriptor listDescriptor : listDescriptors) {
                                // Example: the cache holds A and B and the server returns A, B and
                                // C. C is new and not a scraplist, so it is cached and reported
                                // through onListAdded.
                                if (!listsById.containsKey(listDescriptor.getUserListId()) && !listDescriptor.isScraplist()) {
                                    createdList = listDescriptor;
                                    listsById.put(listDescriptor.getUserListId(), listDescriptor);
                                    break;
                                }
                            }

                            // update listeners
                            if (createdList != null) {
                                for (ListChangeListener listener : listeners) {
                                    listener.onListAdded(createdList);
                                }
                            }

                        }

                        @Override public void failure(RetrofitError error) {
                            listsCallback.onError("There was an error while creating the list: " + error.getMessage());
                        }
                    });
        } else {
            listsCallback.onError("To create a new user list, the list name and corresponding privacy setting are required");
        }
    }

    public void updateUserList(final String listId, final String listName, final PrivacySettingDescriptor privacySetting, final ListOperationCallback callback) {
        if (listId != null && listName != null && privacySetting != null) {
            ApiClients.getMainApi().postUpdateUserList(UserManager.getInstance().getOwnUserId(),
                    listId,
                    listName,
                    privacySetting.getPrivacySettingId(),
                    new Callback<ListUpdateOpResult>() {

                        @Override public void success(ListUpdateOpResult listUpdateOpResult, Response ignored) {
                            if (listUpdateOpResult.isSuccess()) {
                                // A list missing from the cache is still reported as success, but
                                // no listener is notified. The cached descriptor is changed in
                                // place, so the put stores the same object again.
                                if (listsById.containsKey(listId)) {
                                    UserListDescriptor descriptor = listsById.get(listId);
                                    // The privacy id is turned into a String before it is stored
                                    // on the descriptor.
                                    descriptor.setPrivacySettingId(String.valueOf(privacySetting.getPrivacySettingId()));
                                    descriptor.setUserListName(listName);
                                    listsById.put(listId, descriptor);
                                    for (ListChangeListener listener : listeners) {
                                        listener.onListUpdated(listId, descriptor);
                                    }
                                }
                                callback.onSuccess();
                            } else {
                                callback.onError("Failed to update list " + listId);
                            }
                        }

                        @Override public void failure(RetrofitError error) {
                            callback.onError("Failed to update list " + listId);
                        }
                    });
        } else {
            callback.onError("To update a list, the list id and corresponding name and privacy setting are required");
        }
    }

    public void getNotInterestedContent(final ListContentCallback contentCallback) {
        if (notInterestedListId != null) {
            // Loads the not-interested list in one request, using offset 0 and batch size 3000,
            // the same positions getListContent fills with its offset and batch size.
            ApiClients.getMainApi().getUserListContent(notInterestedListId, 0, 3000, new Callback<List<ListingProduct>>() {

                @Override public void success(List<ListingProduct> listingProducts, Response response) {
                    contentCallback.onSuccess(listingProducts);
                }

                @Override public void failure(RetrofitError retrofitError) {
                    contentCallback.onError("Failed to retrieve items from the not interested set: " + retrofitError.getMessage());
                }
            });
        } else {
            contentCallback.onError("Cannot determine not interested list id");
        }
    }

    public void getListContent(final String listId, int offset, int batchSize, final ListContentCallback contentCallback) {

        if (listId != null) {
            ApiClients.getMainApi().getUserListContent(listId, offset, batchSize, new Callback<List<ListingProduct>>() {

                @Override public void success(List<ListingProduct> listingProducts, Response response) {
                    contentCallback.onSuccess(listingProducts);
                }

                @Override public void failure(RetrofitError retrofitError) {
                    contentCallback.onError("Failed to retrieve items contained in list " + listId + ": " + retrofitError.getMessage());
                }
            });
        } else {
            contentCallback.onError("Cannot get content for a null list id");
        }
    }

    public void addProductToList(final String listId, final String productId, final ListOperationCallback callback) {

        if (listId != null && productId != null) {
            Callback<ListUpdateOpResult> opResultCallback = new Callback<ListUpdateOpResult>() {

                @Override public void success(ListUpdateOpResult listUpdateOpResult, Response response) {
                    if (listUpdateOpResult.isSuccess()) {
                        // Adding to a normal list reloads all own lists, which sets loading so
                        // whenInitialized queues meanwhile. Adding to the not-interested list
                        // starts recommendations polling instead.
                        boolean notInterestedOp = listId.equals(notInterestedListId);
                        if (!notInterestedOp) {
                            fetchUserLists();
                        } else {
                            pollRecommendations();
                        }
                        // The caller is answered before listeners hear of the change. The one-item
                        // id list is built once and shared by every listener.
                        callback.onSuccess();
                        List<String> productIds = new ArrayList<String>();
                        productIds.add(productId);
                        for (ListChangeListener listener : listeners) {
                            listener.onProductsAdded(listId, productIds);
                            // For the not-interested list, each listener gets onNotInterestedAdded
                            // right after its onProductsAdded.
                            if (notInterestedOp) {
                                if (notInterestedProductIds != null) {
                                    notInterestedProductIds.addAll(productIds);
                                }
                                listener.onNotInterestedAdded(productIds);
                            }
                        }

                    } else {
                        callback.onError("Failed to add product to the list");
                    }
                }

                @Override public void failure(RetrofitError error) {
                    callback.onError("Failed to add product to the list");
                }
            };
            // When the navigation manager has current flags they are sent with the request;
            // otherwise the overload without flags is used.
            if (NavigationManager.getInstance().getCurrentFlags() != null) {
                ApiClients.getMainApi().postAddProductToUserList(UserManager.getInstance().getOwnUserId(), NavigationManager.getInstance().getCurrentFlags(), listId, productId, opResultCallback);
            } else {
                ApiClients.getMainApi().postAddProductToUserList(UserManager.getInstance().getOwnUserId(), listId, productId, opResultCallback);
            }
        } else {
            callback.onError("To add a product to a list, both list and product id must not be null");
        }
    }

    public void removeProductFromList(final String listId, final String productId, final ListOperationCallback callback) {
        if (listId != null && productId != null) {
        	    ApiClients.getMainApi().postRemoveProductFromUserList(UserManager.getInstance().getOwnUserId(), listId, productId,
        	            new Callback<ListUpdateOpResult>() {

            	        @Override
            	        public void success(ListUpdateOpResult listUpdateOpResult, Response response) {

            	            if (listUpdateOpResult.isSuccess()) {
            	                // Mirrors addProductToList: a reload for normal lists, polling for
            	                // the not-interested one, then the caller first and the listeners
            	                // after.
            	                boolean isNotInterestedOp = listId.equals(notInterestedListId);
            	                if (!isNotInterestedOp) {
            	                    fetchUserLists();
            	                } else {
            	                    pollRecommendations();
            	                }
            	                callback.onSuccess();
            	                List<String> productIds = new ArrayList<String>();
            	                productIds.add(productId);
            	                for (ListChangeListener listener : listeners) {
            	                    listener.onProductsRemoved(listId, productIds);
            	                    if (isNotInterestedOp) {
            	                        if (notInterestedProductIds != null) {
            	                            notInterestedProductIds.removeAll(productIds);
            	                        }
            	                        listener.onNotInterestedRemoved(productIds);
            	                    }
            	                }
            	            } else {
            	                callback.onError("Failed to remove product from the list");
            	            }
            	        }

            	        @Override
            	        public void failure(RetrofitError error) {
            	            callback.onError("Failed to remove product from the list");
            	        }
            	    });
        } else {
            callback.onError("To remove a product from a list, both list and product id must not be null");
        }
    }

    /**
     * Delegates to the static fetchUserListsFor and uses no instance state.
     */
    public void getUserLists(final String user, final ListsCallback listsCallback) {
        fetchUserListsFor(user, listsCallback);
    }

    /**
     * Fails through onError while the not-interested id is unknown, that is, until a list load has
     * found the system scraplist.
     */
    public void removeFromNotInterested(final String productId, final ListOperationCallback callback) {
        if (notInterestedListId != null) {
            removeProductFromList(notInterestedListId, productId, callback);
        } else {
            callback.onError("Cannot determine not interested list id");
        }
    }

    /**
     * Same precondition as removeFromNotInterested; after that it follows the not-interested
     * branch of addProductToList.
     */
    public void addToNotInterested(String productId, final ListOperationCallback callback) {
        if (notInterestedListId != null) {
            addProductToList(notInterestedListId, productId, callback);
        } else {
            callback.onError("Cannot determine not interested list id");
        }
    }

    /**
     * Null and duplicates, as judged by equals, are ignored, so each listener gets an event at
     * most once.
     */
    public void addListener(ListChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ListChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Events are sent only after the server has confirmed a change, and only after the requesting
     * caller has been answered.
     */
    public interface ListChangeListener {
        void onListAdded(UserListDescriptor addedList);
        void onListUpdated(String listId, UserListDescriptor updatedList);
        void onListDeleted(String listId);
        void onProductsAdded(String listId, List<String> addedProducts);
        void onProductsRemoved(String listId, List<String> removedProducts);
        void onNotInterestedAdded(List<String> addedProducts);
        void onNotInterestedRemoved(List<String> removedProducts);
    }

    public interface ListContentCallback {
        void onSuccess(List<ListingProduct> listContent);
        void onError(String errorMessage);
    }

    public interface ListsCallback {
        void onSuccess(Collection<UserListDescriptor> lists);
        void onError(String errorMessage);
    }

    public interface ListOperationCallback {
        void onSuccess();
        void onError(String errorMessage);
    }

    public interface ListLookupCallback {
        void onFound(UserListDescriptor listDescriptor);
        void onError(String errorMessage);
    }

    /**
     * success carries the initialized flag as it stood when loading ended or failed.
     */
    public interface InitCallback {
        void onReady(boolean success);
    }

}
