/*
 * Shows the users who recommended a product as cards with their rating sentence, a similarity bar
 * tinted by category colour, and a follow button. Each holder listens to FollowManager while its
 * item view is attached, and attachedHolders records those holders so the whole set can be
 * unregistered when the RecyclerView leaves the window, registered again on return, and dropped
 * when the adapter is detached. onBindViewHolder stores the user id as the card's tag, and the
 * holder reads that tag to pick the follow state to show and to filter follow notifications.
 * Follow button taps go to clickListener with the recommendation at the holder's current position.
 */
package com.talbelio.itcher.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.FollowManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.RatingManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.models.products.RecommendedBy;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.utils.ProductUtils;
import com.talbelio.itcher.utils.RoundedTransformation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.Triple;

public class SimilarUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<RecommendedBy> recommendations;
    private Context context;
    private String categoryId;
    private SimilarUserClickListener clickListener;
    private String thumbnailUrl;
    /**
     * Holders whose item views are currently attached and registered with FollowManager; a HashSet
     * keeps a holder at most once.
     */
    private final Set<SimilarUserViewHolder> attachedHolders = new HashSet<>();
    /**
     * Registered on the RecyclerView itself, so every tracked holder is unregistered while the
     * list is off the window and registered again when it returns; attachedHolders itself is left
     * unchanged by both callbacks.
     */
    private final View.OnAttachStateChangeListener windowListener = new View.OnAttachStateChangeListener()
    {
        @Override
        public void onViewAttachedToWindow(View view)
        {
            for(SimilarUserViewHolder attached : attachedHolders)
            {
                FollowManager.getInstance().addConnectionListener(attached);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View view)
        {
            for(SimilarUserViewHolder attached : attachedHolders)
            {
                FollowManager.getInstance().removeConnectionListener(attached);
            }
        }
    };

    public SimilarUsersAdapter(List<RecommendedBy> recommendations, Context context, String categoryId, String thumbnailUrl)
    {
        this.recommendations = recommendations;
        this.context = context;
        this.categoryId = categoryId;
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setClickListener(SimilarUserClickListener listener)
    {
        clickListener = listener;
    }

    @Override
    public SimilarUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.similar_user_item, parent, false);
        final SimilarUserViewHolder holder = new SimilarUserViewHolder((CardView)view);
        return holder;
    }

    /**
     * Hooks the window listener to each RecyclerView this adapter is attached to.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        recyclerView.addOnAttachStateChangeListener(windowListener);
    }

    /**
     * Besides removing the window listener, unregisters every tracked holder and empties the set,
     * so holders of the old RecyclerView are not registered again by a later window attach.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        recyclerView.removeOnAttachStateChangeListener(windowListener);
        for(SimilarUserViewHolder attached : attachedHolders)
        {
            FollowManager.getInstance().removeConnectionListener(attached);
        }
        attachedHolders.clear();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        // Adding to the set and registering together keeps attachedHolders equal to the holders
        // FollowManager currently notifies; onViewDetachedFromWindow undoes both.
        attachedHolders.add((SimilarUserViewHolder)holder);
        FollowManager.getInstance().addConnectionListener((SimilarUserViewHolder)holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
    {
        attachedHolders.remove((SimilarUserViewHolder) holder);
        FollowManager.getInstance().removeConnectionListener((SimilarUserViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        // The tag is set here, before updateFollowButton at the end of binding reads it.
        final RecommendedBy recommendation = recommendations.get(position);
        FrameLayout frameLayout = ((SimilarUserViewHolder)holder).cardView;
        frameLayout.setTag(recommendation.getUserId());

        ImageView profilePicture = (ImageView) frameLayout.findViewById(R.id.similar_user_image);
        ImageUtils.load(recommendation.getUserProfilePicture(), profilePicture);

        TextView name = (TextView) frameLayout.findViewById(R.id.similar_user_name);
        name.setText(recommendation.getUserName());

        ImageView thumbnail = (ImageView)frameLayout.findViewById(R.id.similar_user_product_thumbnail);

        // A null or empty thumbnailUrl loads the placeholder drawable instead, with the same
        // rounded transform; the RGB_565 config and placeholder apply only to the remote load.
        if(!TextUtils.isEmpty(thumbnailUrl))
        {
            com.squareup.picasso.RequestCreator thumbnailRequest = com.squareup.picasso.Picasso
                    .with(thumbnail.getContext())
                    .load(thumbnailUrl);
            thumbnailRequest.noFade();
            thumbnailRequest.config(Bitmap.Config.RGB_565);
            thumbnailRequest.placeholder(R.drawable.placeholder);
            thumbnailRequest.transform(new RoundedTransformation(4, 0));
            thumbnailRequest.into(thumbnail);
        }
        else
        {
            com.squareup.picasso.RequestCreator thumbnailRequest = com.squareup.picasso.Picasso
                    .with(thumbnail.getContext())
                    .load(R.drawable.placeholder);
            thumbnailRequest.noFade();
            thumbnailRequest.transform(new RoundedTransformation(4, 0));
            thumbnailRequest.into(thumbnail);
        }

        // Name and picture share this listener, which logs the tap and opens the profile with the
        // user id under the "profile:userId" key.
        View.OnClickListener profileClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Bundle bundle = new Bundle();
                bundle.putString("profile:userId", recommendation.getUserId());
                TrackingManager.getInstance().logEvent("SecondaryUI","Matches You", "Click Profile");

                NavigationManager.getInstance().navigate(NavigationManager.Destination.PROFILE, bundle, true);
            }
        };

        // The average rating view is hidden on every card.
        View numericRating = holder.itemView.findViewById(R.id.numeric_average_rating);
        numericRating.setVisibility(View.GONE);
        name.setOnClickListener(profileClickListener);
        profilePicture.setOnClickListener(profileClickListener);

        TextView verb = (TextView) frameLayout.findViewById(R.id.similar_user_rating_verb);
        // The rating is converted with Integer.valueOf and mapped to a Rating whose verb fills the
        // sentiment template together with the user name.
        verb.setText(String.format(verb.getResources().getString(R.string.placeholder_user_sentiment), recommendation.getUserName(), RatingManager.Rating.fromValue(Integer.valueOf(recommendation.getRating())).getVerb(context)));

        ProductUtils.setRating(Integer.valueOf(recommendation.getRating()), (LinearLayout)frameLayout.findViewById(R.id.similar_user_rating), true);

        // categoryId must name a category CategoryManager returns a descriptor for, because
        // descriptor.colorRes and descriptor.category are read below without a null check.
        CategoryManager.CategoryDescriptor descriptor = CategoryManager.getInstance().getCategory(categoryId);
        ProgressBar bar = (ProgressBar)frameLayout.findViewById(R.id.similar_user_percentage_bar);
        // ProgressBar clamps the value to its range, so a similarity of 85 on a bar with max 100
        // fills 85 percent of it.
        bar.setProgress(recommendation.getSimilarity());

        // The category colour is applied only when the progress drawable is a RotateDrawable
        // wrapping a GradientDrawable; any other drawable keeps its own colours.
        if(bar.getProgressDrawable() instanceof RotateDrawable)
        {
            RotateDrawable indicator = (RotateDrawable) bar.getProgressDrawable();
            if(indicator.getDrawable() instanceof GradientDrawable)
            {
                ((GradientDrawable) indicator.getDrawable()).setColor(android.support.v4.content.ContextCompat.getColor(context, descriptor.colorRes));
            }
        }

        TextView percentageString = (TextView) frameLayout.findViewById(R.id.similar_user_percentage_string);
        TextView percentageLabel = (TextView) frameLayout.findViewById(R.id.similar_user_percentage_label);
        percentageString.setText(String.format(percentageString.getResources().getString(R.string.placeholder_similar_user_percentage), recommendation.getSimilarity()));
        percentageLabel.setText(String.format(percentageLabel.getResources().getString(R.string.placeholder_similarity_label), descriptor.category.getCategoryName(), context.getResources().getString(R.string.label_similarity)));

        // On tap, a circular progress drawable replaces the button's right icon; it stays until
        // updateFollowButton runs again on a connection change or a failed operation for this
        // user.
        Button itcherSimilarUserButton = (Button)frameLayout.findViewById(R.id.social_listing_item_button);
        itcherSimilarUserButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(clickListener != null)
                {
                    if(view instanceof Button)
                    {
                        Drawable d = android.support.v4.content.ContextCompat.getDrawable(view.getContext(), R.drawable.itcher_white_circular_progress_bar);
                        ((Button)view).setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                    }

                    // Reads the holder's current adapter position at click time instead of the
                    // bound position, so the recommendation matches the item even after the list
                    // shifts.
                    clickListener.onUserClick(recommendations.get(holder.getAdapterPosition()));
                }
            }
        });

        ((SimilarUserViewHolder)holder).updateFollowButton();
    }

    @Override
    public int getItemCount()
    {
        // A null recommendations list counts as empty.
        return recommendations != null ? recommendations.size() : 0;
    }

    public interface SimilarUserClickListener
    {
        void onUserClick(RecommendedBy recommendation);
    }

    /**
     * Receives FollowManager connection events and redraws only its own follow button, identified
     * by the user id in the card tag.
     */
    public static class SimilarUserViewHolder extends RecyclerView.ViewHolder implements FollowManager.ConnectionListener
    {
        private CardView cardView;

        public SimilarUserViewHolder(CardView view)
        {
            super(view);
            cardView = view;
        }

        /**
         * Sets text, icon and activated state from FollowManager.isFollowing for the tagged user
         * and makes the button visible; with no button or no tag nothing changes.
         */
        private void updateFollowButton()
        {
            Button button = (Button)cardView.findViewById(R.id.social_listing_item_button);

            if(button != null)
            {
                String userId = (String)cardView.getTag();
                if(userId != null)
                {
                    boolean following = FollowManager.getInstance().isFollowing(userId);
                    int iconRes = following ? R.drawable.vd_icon_tick_white : R.drawable.vd_icon_plus_white;
                    int studioRes = following ? R.string.label_following : R.string.action_follow;
                    button.setText(studioRes);
                    button.setCompoundDrawablesWithIntrinsicBounds(null, null, android.support.v4.content.ContextCompat.getDrawable(cardView.getContext(), iconRes), null);
                    button.setActivated(following);
                    button.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Redraws once, and only if some change's left element equals this card's user id; the
         * loop stops at the first match.
         */
        @Override
        public void onConnectionsChanged(List<Triple<String, FollowManager.Connection, Integer>> changes)
        {
            String userId = (String)cardView.getTag();
            if(userId != null)
            {
                for (Triple<String, FollowManager.Connection, Integer> change : changes)
                {
                    if (change.getLeft().equals(userId))
                    {
                        updateFollowButton();
                        break;
                    }
                }
            }
        }

        /**
         * A failed operation for this user restores the button to the current follow state,
         * replacing the progress drawable shown on tap.
         */
        @Override
        public void onUserOperationFailed(String userId)
        {
            String idTag = (String)cardView.getTag();
            if(idTag != null && idTag.equals(userId))
            {
                updateFollowButton();
            }
        }
    }
}
