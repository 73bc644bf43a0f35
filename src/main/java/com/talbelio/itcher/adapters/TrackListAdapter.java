/*
 * Lists the tracks of a product, each row showing title, duration, the shared cover image and a
 * play button that streams the track's preview through one MediaPlayer shared by every row.
 * playingPosition is the state the rows share. The click handler toggles or switches playback,
 * startPlayback resets the player, sets the preview source and prepares it asynchronously, the
 * prepared listener set in the constructor starts it, and the completion listener clears the
 * position and restores the play icon. The RecyclerView captured in onAttachedToRecyclerView is
 * used to find the playing row's holder so its icon can be reset.
 */
package com.talbelio.itcher.adapters;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.models.productdetails.Track;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import android.support.v4.content.ContextCompat;
import com.squareup.picasso.Picasso;

public class TrackListAdapter extends RecyclerView.Adapter<TrackListAdapter.TrackViewHolder> {
    private final List<Track> tracks;
    private final Picasso imageLoader;
    private final String coverUrl;
    /**
     * Shared with the caller. The constructor replaces its prepared listener, and each holder
     * created replaces its completion listener.
     */
    private final MediaPlayer mediaPlayer;
    /**
     * Adapter position of the row whose preview is playing or preparing, or NO_POSITION when none
     * is.
     */
    private int playingPosition = RecyclerView.NO_POSITION;
    /**
     * Null until the adapter is attached. The completion and click handlers use it to locate the
     * playing holder.
     */
    private RecyclerView recyclerView;

    @Override
    public int getItemCount() {
        return this.tracks.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;
    }

    public TrackListAdapter(List<Track> tracks, Picasso imageLoader, MediaPlayer mediaPlayer, String coverUrl) {
        this.tracks = tracks;
        this.imageLoader = imageLoader;
        this.coverUrl = coverUrl;
        this.mediaPlayer = mediaPlayer;
        // Set once before any data source, because MediaPlayer applies the stream type only when
        // it is set before preparation.
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback begins only once prepareAsync in startPlayback finishes, so buffering
                // does not block the caller.
                mediaPlayer.start();
            }
        });
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.track_list_item, parent, false);
        TrackViewHolder holder = new TrackViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        holder.bind(this.tracks.get(position));
    }

    class TrackViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView trackText;
        private TextView durationText;
        private ImageButton playButton;

        public TrackViewHolder(View view) {
            super(view);
            this.coverImage = (ImageView) view.findViewById(R.id.image_cover);
            this.trackText = (TextView) view.findViewById(R.id.track_text);
            this.durationText = (TextView) view.findViewById(R.id.track_duration);
            this.playButton = (ImageButton) view.findViewById(R.id.play_track_button);

            // The player holds a single completion listener, so each new holder replaces it. Each
            // one resets the icon of the playing row, found by its position.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // If the playing row has scrolled away its holder is null and only the shared
                    // state is cleared. bind shows the play icon again when the row reappears.
                    TrackViewHolder playingHolder = (TrackViewHolder) recyclerView.findViewHolderForAdapterPosition(playingPosition);
                    if (playingHolder != null) {
                        playingHolder.playButton.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.vd_icon_play));
                    }
                    playingPosition = RecyclerView.NO_POSITION;
                    // reset returns the player to idle so that the next setDataSource is accepted.
                    mediaPlayer.reset();
                }
            });

            this.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playingPosition != RecyclerView.NO_POSITION) {
                        // Tapping the row that is already playing stops it and shows the play
                        // icon.
                        if (playingPosition == getAdapterPosition()) {
                            mediaPlayer.reset();
                            playButton.setImageDrawable(ContextCompat.getDrawable(view.getContext(), com.talbelio.itcher.R.drawable.vd_icon_play));
                            playingPosition = RecyclerView.NO_POSITION;
                        } else {
                            TrackViewHolder oldViewHolder = (TrackViewHolder) recyclerView.findViewHolderForAdapterPosition(playingPosition);

                            //The playing row may have been recycled
                            if (oldViewHolder != null) {
                                oldViewHolder.playButton.setImageDrawable(ContextCompat.getDrawable(view.getContext(), com.talbelio.itcher.R.drawable.vd_icon_play));
                            }
                            // startPlayback resets the player itself, so the old track stops
                            // before the new source is set.
                            startPlayback(tracks.get(getAdapterPosition()));
                        }
                    } else {
                        startPlayback(tracks.get(getAdapterPosition()));
                    }
                }
            });
        }

        private void startPlayback(Track track) {
            try {
                // reset is needed first because setDataSource is only accepted in the idle state.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(track.getPreviewUrl());
            } catch (IOException e) {
                // On failure a toast is shown, no row is marked as playing and preparation is
                // skipped.
                NavigationManager.getInstance().showShortToastById(R.string.error_loading_track);
                playingPosition = RecyclerView.NO_POSITION;
                playButton.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), com.talbelio.itcher.R.drawable.vd_icon_play));
                mediaPlayer.reset();
                return;
            }

            // Recorded only after the source was accepted. For example, tapping row 2 sets
            // playingPosition to 2 before preparation starts.
            playingPosition = getAdapterPosition();

            //Swap to pause icon
            playButton.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), com.talbelio.itcher.R.drawable.vd_icon_pause));

            mediaPlayer.prepareAsync();
        }

        private void bind(Track track) {
            this.trackText.setText(String.format(Locale.getDefault(),
                    this.itemView.getResources().getString(R.string.placeholder_track_text),
                    track.getPosition(),
                    track.getTitle()));
            this.durationText.setText(String.format(Locale.getDefault(),
                    this.itemView.getResources().getString(R.string.placeholder_track_duration),
                    track.getDuration()));

            // The duration is formatted first and then hidden when it is empty, so an empty or
            // null duration leaves no visible field.
            if (TextUtils.isEmpty(track.getDuration())) {
                this.durationText.setVisibility(View.GONE);
            } else {
                this.durationText.setVisibility(View.VISIBLE);
            }

            // Rows without a preview URL show no play button, so startPlayback is only reached for
            // tracks that have one.
            if (TextUtils.isEmpty(track.getPreviewUrl())) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }

            // A recycled holder shows the pause icon only when its position is the playing one, so
            // a row scrolled back into view shows the right state.
            this.playButton.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(),
                    getAdapterPosition() == playingPosition ? R.drawable.vd_icon_pause : R.drawable.vd_icon_play));

            // Every row loads the same cover URL.
            imageLoader
                    .load(coverUrl)
                    .into(this.coverImage);
        }
    }
}
