/*
 * Shows a list of TV episodes, each with its title, release date and square image, and opens a
 * detail dialog when a row is tapped. The constructor stores the episode list and asks UserManager
 * for the current user's details. When they arrive with a country code, the callback keeps the
 * "Watch it on" provider group for that country in countryProviders. Binding reads that shared
 * field only to decide whether to show the play icon. onCreateViewHolder inflates a bare row, and
 * onBindViewHolder looks up and fills every child view on each bind.
 */
package com.talbelio.itcher.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.fragments.TVEpisodeDialogFragment;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.ecommerce.ProductECommerceProvider;
import com.talbelio.itcher.models.products.TVEpisodeProduct;
import com.talbelio.itcher.models.user.UserDetails;
import com.talbelio.itcher.utils.FontUtils;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.utils.ProductUtils;
import com.talbelio.itcher.utils.DisplayUtils.Size;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EpisodesListingAdapter extends RecyclerView.Adapter<EpisodesListingAdapter.EpisodeViewHolder> {

    private List<TVEpisodeProduct> episodes;
    /**
     * Stays null until the user-details callback succeeds with a country code. It is only read
     * during binding, and nothing here re-binds rows when it is set, so rows bound earlier keep
     * their current icon until they are bound again.
     */
    private Map<String, List<ProductECommerceProvider>> countryProviders;

    public EpisodesListingAdapter(List<TVEpisodeProduct> episodes, Map<String,
                                  Map<String, Map<String, List<ProductECommerceProvider>>>> initialProviders) {
        this.episodes = episodes;
        try {
            // The callback may run after the constructor has returned. Any failure only logs, so
            // the adapter still works with countryProviders left null.
            UserManager.getInstance().loadOwnUserDetails(false, new UserManager.ResultCallback<UserDetails>() {
                @Override
                public void onSuccess(UserDetails result) {
                    // A missing result or country code leaves countryProviders null, the same
                    // outcome as a failed lookup.
                    if (result != null && result.getCountryCode() != null) {
                        countryProviders = ProductUtils.findProviderGroup(result.getCountryCode(),
                                                                          initialProviders, "Watch it on");
                    }
                }

                @Override
                public void onFailure() {
                    Log.d("EpisodesListingAdapter", "Could not fetch user details");
                }
            });
        } catch (IllegalStateException e) {
            Log.d("EpisodesListingAdapter", "Uninitialized UserManager instance");
        }
    }

    @Override
    public int getItemCount() {
        // A null episode list is treated as an empty list with zero rows.
        if (episodes != null) {
            return episodes.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final EpisodeViewHolder holder, int position) {
        final TVEpisodeProduct episode = episodes.get(position);

        View v = holder.itemView;
        TextView title = (TextView) v.findViewById(R.id.episode_name);
        title.setText(episode.getEpisodeNameAndNumber());
        FontUtils.applyFont(title, "fonts/RigoBold.ttf");

        // The else branch clears the date because rows are recycled and could otherwise show the
        // previous episode's date.
        if (episode.getReleaseDate() != null) {
            TextView dateLabel = (TextView) v.findViewById(R.id.episode_release_date);
            dateLabel.setText(ProductUtils.formatDate(episode.getReleaseDate(), Locale.ENGLISH));
        } else {
            ((TextView) v.findViewById(R.id.episode_release_date)).setText("");
        }

        ImageView image = (ImageView) v.findViewById(R.id.episode_image);
        if (episode.getSquareImageUrl() != null) {
            int size = v.getResources().getDimensionPixelSize(R.dimen.episode_image_size);
            // Requests an image sized to the square row dimension. For example, a dimension of 120
            // px asks for a 120 × 120 version of the URL.
            String url = ImageUtils.resizeUrl(episode.getSquareImageUrl().toString(), new Size(size, size));
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(image.getContext()).load(url);
            request.fit();
            request.centerInside();
            // A failed download falls back to the same placeholder that episodes without an image
            // get.
            request.error(R.drawable.placeholder);
            request.into(image);
        } else {
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(image.getContext()).load(R.drawable.placeholder);
            request.fit();
            request.centerInside();
            request.into(image);
        }

        ImageView cartStatus = (ImageView) v.findViewById(R.id.play_episode_button);
        // The play icon is set only once the provider group for the user's country is known.
        if (countryProviders != null) {
            cartStatus.setImageResource(R.drawable.vd_icon_play);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = holder.itemView.getContext();
                // The dialog is shown only when the item's context is an AppCompatActivity. Otherwise the click
                // does nothing.
                if (ctx instanceof AppCompatActivity) {
                    TVEpisodeDialogFragment dialog = new TVEpisodeDialogFragment();
                    Bundle args = new Bundle();
                    // The whole episode is passed to the dialog as a Serializable argument under
                    // the key "episode".
                    args.putSerializable("episode", episode);
                    dialog.setArguments(args);
                    dialog.show(((AppCompatActivity) holder.itemView.getContext()).getSupportFragmentManager(), "TVEpisodeDialogFragment");
                }
            }
        });
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View cv = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_episode_item,
                                                                   parent, false);
        EpisodeViewHolder vh = new EpisodeViewHolder(cv);
        return vh;
    }

    /**
     * The holder keeps no view references, so binding finds the child views by id each time.
     */
    public static class EpisodeViewHolder extends RecyclerView.ViewHolder {

        public EpisodeViewHolder(View itemView) {
            super(itemView);
        }
    }
}
