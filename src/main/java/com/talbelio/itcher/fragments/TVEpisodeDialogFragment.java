/*
 * Dialog that shows one TV episode: a background image, titles and a description taken from the
 * episode in the arguments, plus store links and an image gallery loaded from the product
 * attributes API. onViewCreated reads the episode and the close button. populateViews fills the
 * static content at once and starts the asynchronous attributes request, whose callback touches
 * views only while the fragment is still added. The close listener is set after population and
 * removed in onDestroy.
 */
package com.talbelio.itcher.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.adapters.GalleryAdapter;
import com.talbelio.itcher.decorations.ViewTypeSpacing;
import com.talbelio.itcher.decorations.ViewTypeSpacingDecoration;
import com.talbelio.itcher.models.productdetails.ProductAttributes;
import com.talbelio.itcher.models.products.TVEpisodeProduct;
import com.talbelio.itcher.network.ApiClients;
import com.talbelio.itcher.network.queries.ArrayToCsvQuery;
import com.talbelio.itcher.utils.DisplayUtils;
import com.talbelio.itcher.utils.FontUtils;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.views.widgets.ECommerceProvidersBar;

import java.lang.ref.WeakReference;
import java.util.Vector;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TVEpisodeDialogFragment extends DialogFragment {

    private TVEpisodeProduct episode;
    private View closeButton;

    private void populateViews(final View rootView) {
        ImageView backgroundImage = rootView.findViewById(R.id.episode_background_image);

        // The placeholder depends on the root category. It is shown while the remote image loads
        // and is used on its own when no image is selected.
        int placeholderId = ImageUtils.getPlaceholder(episode.getRootCategoryId(), ImageUtils.Orientation.LANDSCAPE);
        // Asks for an image at about 1/1.7 of the on-screen size. For example, a 1080 px wide
        // display and a 340 px tall image area give a target of 635 x 200.
        int targetWidth = (int)Math.round(((double)DisplayUtils.getDisplaySize(getActivity()).width)/1.7);
        int targetHeight = (int)Math.round(((double)getResources().getDimensionPixelSize(R.dimen.episode_background_image_height)/1.7));

        ImageUtils.ImageSelection selectedImage = ImageUtils.selectImage(episode.getImages(), ImageUtils.ImageStyle.BACKGROUND, new DisplayUtils.Size(targetWidth, targetHeight));
        RequestCreator backgroundImageBuilder;
        // With a URL, the image is decoded as RGB_565, which takes two bytes per pixel instead of
        // four for ARGB_8888, and the placeholder shows while it loads. Without a URL, the
        // placeholder resource itself is loaded with no fade-in.
        if (selectedImage.url != null) {
            backgroundImageBuilder = Picasso.with(backgroundImage.getContext()).load(selectedImage.url);
            backgroundImageBuilder.config(Bitmap.Config.RGB_565);
            backgroundImageBuilder.placeholder(placeholderId);
            backgroundImageBuilder.fit();
            backgroundImageBuilder.centerInside();
        } else {
            backgroundImageBuilder = Picasso.with(backgroundImage.getContext()).load(placeholderId);
            backgroundImageBuilder.fit();
            backgroundImageBuilder.centerInside();
            backgroundImageBuilder.noFade();
        }
        backgroundImageBuilder.into(backgroundImage);

        // The subtitle shows the parent product's title only when the dialog is hosted by
        // ProductDetailsActivity; otherwise the layout's text is left as it is.
        if (getContext() instanceof ProductDetailsActivity) {
            TextView productTitle = rootView.findViewById(R.id.episode_subtitle);
            productTitle.setText(((ProductDetailsActivity)getContext()).getProductTitle());
        }

        TextView episodeTitle = rootView.findViewById(R.id.episode_title);
        FontUtils.applyFont(episodeTitle, "fonts/RigoBold.ttf");
        String episodeNameAndNumber = episode.getEpisodeNameAndNumber();
        episodeTitle.setText(episodeNameAndNumber);

        TextView aboutCaption = rootView.findViewById(R.id.episode_dialog_about);
        aboutCaption.setText(episode.getProductDescription());

        // Requests only the fields in ATTRIBUTES. The reply may arrive after the dialog has
        // closed, so both callbacks check isAdded() first.
        ApiClients.getMainApi().getProductAttributes(episode.getProductId(), new ArrayToCsvQuery(ATTRIBUTES), new Callback<ProductAttributes>() {
            @Override
            public void success(ProductAttributes productAttributes, Response response) {
                if (isAdded()) {
                    ECommerceProvidersBar providerBar = rootView.findViewById(R.id.ecommerce_providers_bar);
                    if (providerBar != null && getActivity() instanceof AppCompatActivity) {
                        providerBar.findViewById(R.id.providers_bar_bottom_triangle).setVisibility(View.GONE);

                        providerBar.setAnimate(false);
                        ((ECommerceProvidersBar) providerBar).setActivityReference((AppCompatActivity) getActivity());

                        providerBar.showProviders(productAttributes.getECommerceLinks(), episode.getRootCategoryId());

                        // The gallery title and slider appear only when the attributes include
                        // images. The adapter is attached only when the host is
                        // ProductDetailsActivity, which it reaches through a weak reference that
                        // does not keep the activity from being collected.
                        if (productAttributes.getAllImages().size() > 0) {
                            rootView.findViewById(R.id.episode_dialog_gallery_title).setVisibility(View.VISIBLE);

                            RecyclerView slider = rootView.findViewById(R.id.tv_episode_gallery_slider);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                            slider.setLayoutManager(layoutManager);
                            slider.setHasFixedSize(true);

                            if (getActivity() instanceof ProductDetailsActivity) {
                                GalleryAdapter adapter = new GalleryAdapter(productAttributes.getAllImages(), new WeakReference<>((ProductDetailsActivity) getActivity()));
                                slider.setAdapter(adapter);
                                slider.setVisibility(View.VISIBLE);

                                Vector<ViewTypeSpacing> spacings = new Vector<>();
                                int margin = getResources().getDimensionPixelSize(R.dimen.product_details_images_slider_spacing);
                                // Spacing applies to items of view type 1; the margin dimension
                                // fills three of the four values and the first one is 0.
                                spacings.add(new ViewTypeSpacing(1, (new int[]{0, margin, margin, margin})));
                                ViewTypeSpacingDecoration decor = new ViewTypeSpacingDecoration(margin, spacings, true);
                                slider.addItemDecoration(decor);
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    Log.d("TVEpisodeDialogFragment", "Failed to load attributes for episode with id " + episode.getProductId());
                }
            }
        });
    }

    private void setupCloseListener() {
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!getActivity().isFinishing()) {
                        dismiss();
                    }
                }
            });
        }
    }

    private void clearCloseListener() {
        if (closeButton != null) {
            closeButton.setOnClickListener(null);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set the dialog window animation
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.UpDownDialogAnimation;
        } else {
            // No dialog available: show the fragment embedded instead
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.ItcherModalDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_tv_episode, container, false);
    }

    @Override
    public void onDestroy() {
        // Detaches the click listener so the button no longer references this fragment once it is
        // destroyed.
        clearCloseListener();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton = view.findViewById(R.id.close_dialog_button);

        // Requires an arguments bundle. If the "episode" entry is missing, the views stay
        // unpopulated but the close button is still wired.
        episode = (TVEpisodeProduct) getArguments().getSerializable("episode");

        if (episode != null) {
            populateViews(view);
        }

        setupCloseListener();
    }

    /**
     * Attribute names sent with the attributes request; the success callback reads the e-commerce
     * links and the full image list.
     */
    public static final String[] ATTRIBUTES = new String[] {
            "ecommerce_product_links",
            "all_images"
    };
}
