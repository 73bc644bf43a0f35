/*
 * Plays a list of YouTube videos full screen, starting at the given index. Player setup is
 * asynchronous: a successful start loads the video list. A failure the user can recover from shows
 * a dialog under request code 1, and onActivityResult retries setup when that code comes back; any
 * other failure shows a toast. The lifecycle overrides wrap their super calls in try/catch and log
 * instead of crashing. onStop releases the player and finishes, so the activity does not outlive
 * leaving the foreground.
 */
package com.talbelio.itcher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.NavigationManager;

import java.util.List;

public class FullScreenYouTubeActivity extends YouTubeBaseActivity
    implements YouTubePlayer.OnInitializedListener {

  protected View closeButton;
  private YouTubePlayerView playerView;
  private int startIndex;
  private List<String> videoIds;

  private YouTubePlayer player;

  private void initPlayer() {

    // If initialize throws, the user sees a toast and the activity closes. If even that throws
    // IllegalStateException, only the original message is logged.
    try {
      playerView.initialize(getResources().getString(R.string.youtube_key), this);
    } catch (RuntimeException re) {
      // show an error and close if the player cannot be initialized
      try {
        NavigationManager.getInstance().showShortToastById(R.string.error_cannot_open_video);
        finish();
      } catch (IllegalStateException e) {
        Log.d("FSYouTubeActivity", re.getMessage());
      }
    }
  }

  @Override
  public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer,
      boolean wasRestored) {
    // Videos are loaded only on a fresh start; a restored player is not stored and its playlist is
    // not reloaded.
    if (!wasRestored) {
      player = youTubePlayer;
      // Playback starts at the start index, from time 0 in milliseconds.
      player.loadVideos(videoIds, startIndex, 0);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 1 is the request code given to the recovery dialog in onInitializationFailure. Setup is
    // retried whatever the result code.
    if (requestCode == 1) {
      // Retry initialization if user performed a recovery action
      initPlayer();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.fullscreen_video);

    // The index defaults to 0. The id list is whatever the extra holds, which is null when the
    // extra is absent.
    startIndex = getIntent().getIntExtra("video:position", 0);
    videoIds = getIntent().
        getStringArrayListExtra("youtube:video:ids");

    playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);

    initPlayer();

    closeButton = findViewById(R.id.close_dialog_button);

    if (closeButton != null) {
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          FullScreenYouTubeActivity.this.finish();
        }
      });
    }

  }

  @Override
  protected void onDestroy() {

    try {
      super.onDestroy();
    } catch (Exception e) {
      player = null;
      Log.d("FSYouTubeActivity", e.getMessage());
    }
  }

  @Override
  protected void onPause() {
    try {
      super.onPause();
    } catch (IllegalStateException e) {
      Log.d("FSYouTubeActivity", e.getMessage());
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // If restoring state throws, the activity closes rather than staying open in a partial state.
    try {
      super.onRestoreInstanceState(savedInstanceState);
    } catch (Exception e) {
      player = null;
      finish();
    }

  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    try {
      super.onSaveInstanceState(outState);
    } catch (Exception e) {
      player = null;
      Log.d("FSYouTubeActivity", e.getMessage());
    }
  }

  @Override
  protected void onStop() {
    try {
      super.onStop();
      // The player is set only after a fresh successful start, so it is released only in that
      // case.
      if (player != null) {
        player.release();
      }
      finish();
    } catch (Exception e) {
      Log.d("FSYouTubeActivity", e.getMessage());
    }

  }

  @Override
  public void onInitializationFailure(YouTubePlayer.Provider provider,
      YouTubeInitializationResult result) {
    if (result.isUserRecoverableError()) {
      // The dialog is skipped while the activity is finishing.
      if (!isFinishing()) {
        result.getErrorDialog(this, 1).show();
      }
    } else {
      // The result's description is put into the internal error message template.
      String errorMessage = String.format(getString(R.string.error_internal_error),
          result.toString());
      try {
        NavigationManager.getInstance().showShortToast(errorMessage);
      } catch (IllegalStateException e) {
        Log.d("FSYouTubeActivity", e.getMessage());
      }
    }
  }
}
