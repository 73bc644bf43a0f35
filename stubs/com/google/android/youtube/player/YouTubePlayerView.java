// Stand-in for the YouTube Android Player API (not served by any registry here). No player
// service exists on this machine: initialize() hands the listener a player that only keeps the
// video list and position it was given, and fails with SERVICE_MISSING for a blank key.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final LocalPlayer player = new LocalPlayer();

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.trim().isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
        } else {
            listener.onInitializationSuccess(this, player, false);
        }
    }

    public List<String> getVideoIds() {
        return player.videoIds;
    }

    public int getCurrentIndex() {
        return player.index;
    }

    private static class LocalPlayer implements YouTubePlayer {
        private final List<String> videoIds = new ArrayList<>();
        private int index;

        @Override
        public void loadVideos(List<String> ids, int startIndex, int timeMillis) {
            videoIds.clear();
            if (ids != null) {
                videoIds.addAll(ids);
            }
            index = startIndex;
        }

        @Override
        public void release() {
            videoIds.clear();
        }
    }
}
