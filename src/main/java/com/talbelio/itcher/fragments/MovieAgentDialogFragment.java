/*
 * Displays a movie agent's photo, name and linked bio in a frameless modal dialog, or embedded
 * when the fragment has no dialog. onCreate sets the style, onCreateView only inflates, and
 * onViewCreated reads the agent, root category and search flag from the arguments and binds every
 * view. The photo is fetched by Picasso at a size taken from dimension resources, with a gray
 * avatar placeholder when there is no image URL or loading fails. onDestroyView releases the
 * listeners and view references taken in onViewCreated.
 */
package com.talbelio.itcher.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.talbelio.itcher.R;
import com.talbelio.itcher.models.productdetails.MovieAgent;
import com.talbelio.itcher.utils.DisplayUtils;
import com.talbelio.itcher.utils.FontUtils;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.utils.ProductUtils;
import android.support.v4.content.ContextCompat;

/**
 * Shows a movie agent's image, name and bio in a modal dialog.
 */
public class MovieAgentDialogFragment extends DialogFragment {
    /**
     * Read from the "movie:agent" argument; the rest of onViewCreated dereferences it, so the
     * arguments must supply it.
     */
    private MovieAgent agent;
    private boolean showSearchHook;
    /**
     * Root category passed to the bio link builder to scope the product links.
     */
    private String rootCategory;

    private View seeMoreView;
    private ImageView closeButton;
    private TextView bioView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // When there is no dialog, showsDialog is turned off so that the base class does not try
        // to place the view in a dialog.
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.UpDownDialogAnimation;
        } else {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ItcherModalDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds it to the container.
        return inflater.inflate(R.layout.fragment_dialog_movie_agent, container, false);
    }

    @Override
    public void onDestroyView() {
        // Clears the click listeners and view references so that the fragment does not hold the
        // destroyed view hierarchy.
        bioView = null;
        if (seeMoreView != null) {
            seeMoreView.setOnClickListener(null);
            seeMoreView = null;
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(null);
            closeButton = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            agent = (MovieAgent) getArguments().getSerializable("movie:agent");
            rootCategory = getArguments().getString("movie:agent:rootCategory");
            showSearchHook = getArguments().getBoolean("showSearchHook", false);
        }

        // Set up the entity image
        final ImageView image = ((ImageView) view.findViewById(R.id.entity_snippet_image));
        if (agent.getImage() != null) {
            // The image URL is rewritten to the inset width and height from the dimension
            // resources, rounded to whole pixels.
            String imageUrl = ImageUtils.resizeUrl(agent.getImage().toString(),
                    new DisplayUtils.Size(Math.round(getResources().getDimension(R.dimen.product_listing_inset_image_width)),
                            Math.round(getResources().getDimension(R.dimen.product_details_inset_image_height))));
            RequestCreator imageRequest = Picasso.with(image.getContext()).load(imageUrl);
            // RGB_565 uses 2 bytes per pixel instead of 4, at the cost of the alpha channel.
            imageRequest.config(Bitmap.Config.RGB_565);
            // Both callbacks make the image visible, and onError() also loads the gray placeholder.
            // The isAdded checks skip view work once the fragment is detached.
            imageRequest.into(image, new Callback() {
                @Override
                public void onError() {
                    if (isAdded()) {
                        Picasso.with(image.getContext()).load(R.drawable.placeholder_avatar_gray).into(image);
                        image.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSuccess() {
                    if (isAdded()) {
                        image.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // With no image URL the gray placeholder is resized to the snippet dimensions,
            // center-cropped and shown at once.
            RequestCreator imageRequest = Picasso.with(image.getContext()).load(R.drawable.placeholder_avatar_gray);
            imageRequest.resize((int) getResources().getDimension(R.dimen.entity_snippet_image_width),
                    (int) getResources().getDimension(R.dimen.entity_snippet_image_height));
            imageRequest.centerCrop();
            imageRequest.into(image);
            image.setVisibility(View.VISIBLE);
            Log.d("MovieAgentDialogFragm", "No avatar for entity " + agent.getWho());
        }

        TextView entityName = ((TextView) view.findViewById(R.id.entity_name));
        FontUtils.applyFont(entityName, "fonts/RigoBold.ttf");
        entityName.setText(agent.getWho());

        // Set up the "See more" section
        seeMoreView = view.findViewById(R.id.entity_snippet_see_more);
        // Both branches hide the "See more" view, so it is never shown whatever showSearchHook
        // holds.
        if (seeMoreView != null) {
            if (showSearchHook) {
                seeMoreView.setVisibility(View.GONE);
            } else {
                seeMoreView.setVisibility(View.GONE);
            }
        }

        // The HTML bio is parsed, then flattened to plain text with any literal "<br>" turned into
        // the platform line separator. Product links are then applied in the link color for the
        // root category.
        final Spanned agentBio = Html.fromHtml(agent.getBio());
        SpannableStringBuilder bioBuilder = ProductUtils.applyProductLinks(agentBio.toString().replaceAll("<br>", System.getProperty("line.separator")),
                ContextCompat.getColor(view.getContext(), R.color.linkColor), rootCategory);
        bioView = ((TextView) view.findViewById(R.id.movie_agent_bio));
        // LinkMovementMethod is needed for the clickable spans in the bio to respond to taps.
        bioView.setMovementMethod(LinkMovementMethod.getInstance());
        bioView.setText(bioBuilder);
        bioView.refreshDrawableState();

        closeButton = (ImageButton) view.findViewById(R.id.close_dialog_button);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MovieAgentDialogFragment.this.dismiss();
                }
            });
        }
    }
}
