// Stand-in for the YouTube Android Player API (not served by any registry here): the player
// interface and its callbacks, with the members the app calls.
package com.google.android.youtube.player;

import java.util.List;

public interface YouTubePlayer {

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void loadVideos(List<String> videoIds, int startIndex, int timeMillis);

    void release();
}
