/*
 * Keeps the signed-in user's product interests as a map from product id to interest value, loaded
 * from the main API, along with observers and callbacks waiting for that load. The singleton is
 * created lazily, and its constructor waits for the user's own id from UserManager before fetching
 * the list. On success the map is rebuilt from the valid pairs and the manager is marked
 * initialized. In both success and failure, every pending callback is told the outcome and then
 * dropped. reset clears this state and discards the instance, so the next getInstance starts a
 * fresh load.
 */
package com.talbelio.itcher.managers;

import android.util.Log;

import com.talbelio.itcher.R;
import com.talbelio.itcher.models.productinteraction.ProductInterestPair;
import com.talbelio.itcher.network.ApiClients;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InterestManager {
    private static InterestManager instance;

    /**
     * Unlike the other state, this list is static and so shared across instances. Callbacks held
     * here are notified by the next load that finishes and are then cleared.
     */
    private static Vector<PendingCallback> pendingCallbacks = new Vector<>();

    private Map<String,Integer> interestsByProduct = new HashMap<>();
    private boolean initialized = false;
    private boolean loading = false;
    private Vector<InterestObserver> observers = new Vector<>();
    /**
     * Both interest types start as true, and clearState sets them back to true.
     */
    private Map<InterestType,Boolean> defaultTypes = new HashMap<>();

    private InterestManager() {
        defaultTypes.put(InterestType.ITCH,true);
        defaultTypes.put(InterestType.SCRATCH,true);

        // The fetch starts only once UserManager reports the own user id. If that fails, the map
        // stays empty and initialized stays false.
        UserManager.awaitOwnUserId(new UserManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                fetchInterests();
            }

            @Override
            public void onFailure() {
                Log.d("InterestManager", "UserManagerCallback.onError -> cannot initialize user interests map");
                initialized =false;
            }
        });
    }

    public static void reset() {
        if(instance!=null){
            instance.clearState();
            instance = null;
        }
    }

    private void fetchInterests() {
        String userId = UserManager.getInstance().getOwnUserId();
        // Without an id no request is made, so pending callbacks are not notified.
        if(userId!=null){
            ApiClients.getMainApi().getUserInterestList(userId, new Callback<List<ProductInterestPair>>() {
                @Override
                public void success(List<ProductInterestPair> productInterestPairs, Response response) {
                        // The map is replaced, not merged, so the server list becomes the complete
                        // state.
                        loadInterests(productInterestPairs);

                    initialized = true;
                    loading=false;
                    if(pendingCallbacks.size()>0){
                        // Callbacks run in queue order, and the list is cleared only after all of
                        // them have run.
                        for(int i=0;i<pendingCallbacks.size();i++){
                            pendingCallbacks.get(i).onInterestsLoaded(initialized);
                        }
                        pendingCallbacks.clear();
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    Log.d("InterestManager", "Failed to retrieve interests for user " + userId + "-> cannot initialize user interests map");
                    initialized =false;
                    loading=false;
                    if(pendingCallbacks.size()>0){
                        for(int i=0;i<pendingCallbacks.size();i++){
                            pendingCallbacks.get(i).onInterestsLoaded(initialized);
                        }
                        pendingCallbacks.clear();
                    }
                }
            });
        } else {
            Log.d("InterestManager", "UserManager own user id not set, cannot fetch ratings");
        }
    }

    public static InterestManager getInstance() {
        if(instance == null){
            instance = new InterestManager();
        }
        return instance;
    }

    private void clearState() {
        interestsByProduct.clear();
        initialized = false;
        defaultTypes.put(InterestType.ITCH,true);
        defaultTypes.put(InterestType.SCRATCH, true);
        pendingCallbacks.clear();
        observers.clear();
    }

    private void loadInterests(List<ProductInterestPair> productInterestPairList) {
        interestsByProduct.clear();

        for(ProductInterestPair interestPair:productInterestPairList){
            // Invalid pairs are skipped, and a later pair for the same product overwrites an
            // earlier one.
            if(interestPair.isValidPair())
                interestsByProduct.put(interestPair.getProductId(), interestPair.getInterestType().getValue());
        }
    }

    public void addObserver(final InterestObserver observer) {
        // Null and duplicate observers are ignored, so each observer is held at most once.
        if(observer==null || observers.contains(observer))return;
        observers.add(observer);
    }

    public void removeObserver(final InterestObserver observer) {
        if(observer==null)return;
        observers.remove(observer);
    }

    public interface InterestObserver {
    }

    public interface PendingCallback {
        void onInterestsLoaded(boolean success);
    }

    public enum InterestType {
        SCRATCH(0,R.string.interest_scratch),
        ITCH(1,R.string.interest_itch);

        private int value;

        InterestType(int value, int displayNameResourceId){
            this.value=value;
        }
        /**
         * Linear search over the constants: 1 gives ITCH, 0 gives SCRATCH, and any other value
         * gives null.
         */
        public static InterestType  fromValue(int value) {
            for(InterestType interestType : InterestType.values()){
                if(interestType.value==value)return interestType;
            }
            return null;
        }
        public int getValue() {
            return value;
        }
    }
}
