/*
 * Lists a movie's cast or crew as cards showing a name in a bold font, an avatar and, for some
 * categories, a role line. The category string given at construction decides how that role line is
 * built. Avatars load through Picasso at a size from the avatar width and height resources, or
 * fall back to the default cast drawable when there is no image. Tapping the name or avatar opens
 * a MovieAgentDialogFragment with the agent, the root category and a flag. The dialog is shown
 * through the activity held by weak reference.
 */
package com.talbelio.itcher.adapters;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.fragments.MovieAgentDialogFragment;
import com.talbelio.itcher.models.productdetails.MovieAgent;
import com.talbelio.itcher.utils.DisplayUtils;
import com.talbelio.itcher.utils.FontUtils;
import com.talbelio.itcher.utils.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class MovieAgentAdapter extends RecyclerView.Adapter<MovieAgentAdapter.MovieAgentViewHolder> {

    private List<MovieAgent> agents;
    /**
     * Compared by value in the bind switch; only "cast" and "crew" produce a role line.
     */
    private String category;
    private String rootCategory;
    private WeakReference<ProductDetailsActivity> activityRef;

    public MovieAgentAdapter(List<MovieAgent> agents, String category,
                             WeakReference<ProductDetailsActivity> activityRef, String rootCategory) {
        this.agents = agents;
        this.category = category;
        this.activityRef = activityRef;
        this.rootCategory = rootCategory;
    }

    @Override
    public int getItemCount() {
        return (agents != null ? agents.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Same rule as the image gallery: type 1 only for position 0 while the activity is on its
        // first page.
        return (position == 0 && activityRef.get().isOnFirstPage() ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(MovieAgentViewHolder holder, int position) {

        final MovieAgent agent = agents.get(position);
        
        View itemView = holder.itemView;

        TextView what = (TextView) itemView.findViewById(R.id.movie_agent_what);
        // Reset first because a recycled view may still hold the previous agent's role.
        what.setText("");
        // Only "cast" and "crew" set this text. Other categories, and cast entries with an empty
        // role, leave it empty.
        switch (category) {
            case "cast": {
                if (agent.getWhat() != null && agent.getWhat().length() > 0) {
                    // Prefixes the role with the localized "as" text and a space, so role "Neo"
                    // becomes that text followed by " Neo".
                    what.setText(itemView.getResources().getString(R.string.as)
                        .concat(" ")
                        .concat(agent.getWhat()));
                }
                break;
            }
            case "crew": {
                what.setText(agent.getWhat());
                break;
            }
        }

        ImageView imageView = (ImageView) itemView.findViewById(R.id.movie_agent_image);
        if (agent.getImage() != null) {
            // Width and height come from separate dimensions, so the avatar need not be square.
            String imageUrl = ImageUtils.resizeUrl(agent.getImage().toString(),
                new DisplayUtils.Size(itemView.getResources().getDimensionPixelSize(R.dimen.movie_agent_avatar_width),
                    itemView.getResources().getDimensionPixelSize(R.dimen.movie_agent_avatar_height)));
            // Load the resized avatar, falling back to the default cast image
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(imageView.getContext()).load(imageUrl);
            request.fit();
            request.centerInside();
            // If the remote load fails, the default cast image is shown.
            request.error(R.drawable.default_cast);
            request.into(imageView);
        } else {
            // No avatar available, show the default cast image
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(imageView.getContext()).load(R.drawable.default_cast);
            request.fit();
            // The local default uses centerCrop to fill the view, while remote avatars use
            // centerInside.
            request.centerCrop();
            request.into(imageView);
        }

        TextView who = (TextView) itemView.findViewById(R.id.movie_agent_name);
        // The font is applied on every bind, so recycled views always carry it.
        FontUtils.applyFont(who, "fonts/RigoBold.ttf");
        who.setText(agent.getWho());

        View.OnClickListener profileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activityRef != null && activityRef.get() != null) {
                    Bundle args = new Bundle();
                    // The agent travels in the arguments, serialized, rather than by reference.
                    args.putSerializable("movie:agent", agent);
                    args.putString("movie:agent:rootCategory", rootCategory);
                    args.putBoolean("showSearchHook", true);
                    MovieAgentDialogFragment dialogFragment = new MovieAgentDialogFragment();
                    dialogFragment.setArguments(args);
                    dialogFragment.show(activityRef.get().getSupportFragmentManager(), "MovieAgentDialogFragm");
                }
            }
        };
        who.setOnClickListener(profileClickListener);
        imageView.setOnClickListener(profileClickListener);
    }

    @Override
    public MovieAgentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.movie_agent_item, parent, false);
        return new MovieAgentViewHolder(view);
    }

    public static class MovieAgentViewHolder extends RecyclerView.ViewHolder {

        public MovieAgentViewHolder(View itemView) {
            super(itemView);
        }
    }
}
