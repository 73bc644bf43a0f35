/*
 * Lists YouTube videos with their title and a thumbnail, and starts playback of the whole list
 * from the tapped video through ProductUtils.playVideo. The constructor builds videoIds from the
 * non-null entries only, so row positions and indexes into videoIds differ when the list contains
 * nulls, and the click handler converts between the two. Rows for null videos, or for videos
 * without a snippet, are cleared so that recycled views show nothing and do not respond to taps.
 */
package com.talbelio.itcher.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.models.media.YoutubeSnippet;
import com.talbelio.itcher.models.media.YoutubeThumbnail;
import com.talbelio.itcher.models.media.YoutubeThumbnails;
import com.talbelio.itcher.models.media.YoutubeVideo;
import com.talbelio.itcher.utils.ProductUtils;

import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class YoutubeVideosAdapter extends RecyclerView.Adapter<YoutubeVideosAdapter.VideoViewHolder> {
    private final List<YoutubeVideo> videos;
    private final String sourceId;
    /**
     * Ids of the non-null videos in list order. It is built once in the constructor.
     */
    private ArrayList<String> videoIds = new ArrayList<>();

    @Override
    public int getItemCount() {
        return this.videos.size();
    }

    public YoutubeVideosAdapter(String sourceId, List<YoutubeVideo> videos) {
        this.videos = videos;
        this.sourceId = sourceId;

        for (YoutubeVideo video : videos) {
            if (video != null) {
                this.videoIds.add(video.getId());
            }
        }
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int pos) {
        String videoTitle;
        String thumbnailUrl = null;

        final YoutubeVideo currentVideo = videos.get(pos);
        View itemView = holder.itemView;

        if (currentVideo != null && currentVideo.getSnippet() != null) {
            YoutubeSnippet videoInfo = currentVideo.getSnippet();

            //Set name
            TextView name = (TextView) itemView.findViewById(R.id.tab_video_name);

            //NOTE: Append YouTube source information
            videoTitle = videoInfo.getTitle();
            // getTitle must not be null, because concat is called on it.
            name.setText( videoTitle.concat(" - YouTube"));

            //Get pic
            ImageView image = (ImageView) itemView.findViewById(R.id.tab_video_thumbnail);

            YoutubeThumbnails thumbnails = videoInfo.getThumbnails();
            if (thumbnails != null) {
                YoutubeThumbnail thumbnail = null;
                // Prefers the standard size, then medium, then high, then the default thumbnail.
                if (thumbnails.getStandard() != null) {
                    thumbnail = thumbnails.getStandard();
                } else if (thumbnails.getMedium() != null) {
                    thumbnail = thumbnails.getMedium();
                } else if (thumbnails.getHigh() != null) {
                    thumbnail = thumbnails.getHigh();
                } else {
                    thumbnail = thumbnails.getDefaultThumbnail();
                }

                if (thumbnail != null) {
                    thumbnailUrl = thumbnail.getUrl().toString();

                    //Load the image asynchronously into the ImageView
                    RequestCreator gr = Picasso
                            .with(image.getContext())
                            .load(thumbnailUrl);

                    gr.fit();
                    gr.centerCrop();
                    gr.error(R.drawable.placeholder_landscape_movies);
                    gr.fit();
                    gr.centerCrop();
                    gr.into(image);
                }
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it matches the row's current place in
                    // the list.
                    int position = holder.getAdapterPosition();

                    if (position != RecyclerView.NO_POSITION) {
                        int index = position;
                        // Each null video before the tapped row lowers the index by one. For
                        // example, with a null at position 1, tapping position 3 plays
                        // videoIds[2].
                        for (int i = 0; i < position; i++) {
                            if (videos.get(i) == null) {
                                index--;
                            }
                        }
                        ProductUtils.playVideo(itemView.getContext(), sourceId, videoIds, index);
                    }
                }
            });
        } else {
            ((TextView) itemView.findViewById(R.id.tab_video_name)).setText(null);
            ImageView image = (ImageView) itemView.findViewById(R.id.tab_video_thumbnail);
            // Cancelling the pending load stops an earlier thumbnail request from filling this
            // recycled view.
            Picasso.with(image.getContext()).cancelRequest(image);
            image.setImageDrawable(null);
            itemView.setOnClickListener(null);
        }
    }

    @Override
    public VideoViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int pos) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.video_list_item, viewGroup, false);

        return new VideoViewHolder(itemView);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public VideoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
