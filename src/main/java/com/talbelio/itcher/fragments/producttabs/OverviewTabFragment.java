/*
 * Builds the product overview tab from the attributes held by the host ProductDetailsActivity,
 * with short sections for about text, images, seasons, episodes, cast, facts, news and content
 * references, several of which open the full tabs by name. onCreateView finds the header and
 * "more" link views first, then loadAttributes fetches the attributes and bindSections fills each
 * section, hiding those with no data; listeners are attached last. The activity is kept in a weak
 * reference that the click handlers check, and onDestroyView detaches listeners, releases the
 * reviews and seasons lists and nulls the fields.
 */
package com.talbelio.itcher.fragments.producttabs;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.adapters.EpisodesListingAdapter;
import com.talbelio.itcher.adapters.GalleryAdapter;
import com.talbelio.itcher.adapters.ProductDetailsPagerAdapter;
import com.talbelio.itcher.decorations.ViewTypeSpacing;
import com.talbelio.itcher.decorations.ViewTypeSpacingDecoration;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.models.media.ProductImage;
import com.talbelio.itcher.models.productdetails.ProductAttributes;
import com.talbelio.itcher.models.productdetails.ScreenRantNewsItem;
import com.talbelio.itcher.utils.ProductUtils;
import com.talbelio.itcher.views.ProductRecyclerView;
import com.talbelio.itcher.views.ReviewsSliderRecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

public class OverviewTabFragment extends Fragment implements ReviewsSliderRecyclerView.ReviewCountListener {

    private View rootView;
    /**
     * Read from the activity when the view is created; every bind method reads this field, so it
     * must be set before bindSections runs.
     */
    private ProductAttributes attributes;
    private TextView reviewsHeader;
    private ReviewsSliderRecyclerView reviewsSlider;
    /**
     * Click handlers check both this reference and its target, because the activity can be
     * collected and onDestroyView clears and nulls the reference.
     */
    private WeakReference<ProductDetailsActivity> activityRef;
    private MediaPlayer mediaPlayer;

    /**
     * Links to the full Seasons and Episodes tabs; they must be found before bindSections, which
     * shows or hides them by list size.
     */
    private View seasonsMoreLink, episodesMoreLink;
    /**
     * Lets onDestroyView release the seasons list created in bindSections; stays null when the
     * product has no seasons.
     */
    private WeakReference<ProductRecyclerView> seasonsRecycler;


    public OverviewTabFragment() {
        // Required empty public constructor
    }


    /**
     * When the activity has no attributes yet, nothing is bound and every section keeps its layout
     * default.
     */
    private void loadAttributes() {
        attributes = activityRef.get().getProductAttributes();
        if(attributes != null) {
            bindSections(rootView);
        }
    }

    /**
     * Registers this fragment for review count changes and routes the two more links to the
     * Seasons and Episodes tabs by name.
     */
    private void attachClickListeners() {

        reviewsSlider.addCountListener(this);

        seasonsMoreLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activityRef != null && activityRef.get() != null) {
                    activityRef.get().selectTabByName("Seasons");
                }
            }
        });
        episodesMoreLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activityRef != null && activityRef.get() != null) {
                    activityRef.get().selectTabByName("Episodes");
                }
            }
        });
    }

    private void detachListeners() {
        if(reviewsSlider != null)
            reviewsSlider.removeCountListener(this);

        if(seasonsMoreLink != null)
            seasonsMoreLink.setOnClickListener(null);

        if(episodesMoreLink != null)
            episodesMoreLink.setOnClickListener(null);
    }

    /**
     * Binds sections in layout order, hiding the header of each empty section and, for seasons and
     * episodes, its more link as well. getSeasons() and getEpisodes() are read without a null
     * check, while the cast and news lists are checked first.
     */
    private void bindSections(View view) {
        bindAbout(view);
        bindImages(view);

        View seasonsHeader = view.findViewById(R.id.overview_seasons_header);
        if(attributes.getSeasons().size() > 0) {
            seasonsHeader.setVisibility(View.VISIBLE);
            bindSeasons(view);
        }
        else {
            seasonsHeader.setVisibility(View.GONE);
            seasonsMoreLink.setVisibility(View.GONE);
        }

        View epHeader = view.findViewById(R.id.overview_episodes_header);
        if(attributes.getEpisodes().size() > 0) {
            epHeader.setVisibility(View.VISIBLE);
            bindEpisodes(view);
        }
        else {
            epHeader.setVisibility(View.GONE);
            episodesMoreLink.setVisibility(View.GONE);
        }

        View castHeader = view.findViewById(R.id.overview_cast_header);
        // The cast section only toggles its header; no list is bound here.
        if(attributes.getCast() != null && attributes.getCast().size() > 0)
            castHeader.setVisibility(View.VISIBLE);
        else
            castHeader.setVisibility(View.GONE);

        bindFacts(view);

        View screenRant = view.findViewById(R.id.overview_screen_rant_section);
        if(attributes.getScreenRantNews() != null && attributes.getScreenRantNews().size() > 0) {
            screenRant.setVisibility(View.VISIBLE);
            bindScreenRantNews(view);
        }else {
            screenRant.setVisibility(View.GONE);
        }

        bindContentRefs(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       rootView = inflater.inflate(R.layout.fragment_tab_overview, container, false);

        activityRef = new WeakReference<>((ProductDetailsActivity)getActivity());
        reviewsHeader = (TextView)rootView.findViewById(R.id.overview_reviews_header);
        seasonsMoreLink = rootView.findViewById(R.id.more_seasons_link);
        episodesMoreLink = rootView.findViewById(R.id.more_episodes_link);

        reviewsSlider = (ReviewsSliderRecyclerView)rootView.findViewById(R.id.overview_reviews_slider);

        // An IllegalStateException from CategoryManager.getInstance() or from the later calls
        // skips the rest of the block, and the view is returned with whatever was bound so far.
        // bindContentRefs also relies on this manager.
        try {
            CategoryManager.getInstance();
            loadAttributes();
            attachClickListeners();
        }catch(IllegalStateException e) {
        }

        return rootView;
    }

    /**
     * Listeners are detached while the view fields are still set; the lists are then released and
     * the references dropped. Any callback that arrives late finds activityRef null and does
     * nothing.
     */
    @Override
    public void onDestroyView() {
        detachListeners();

        attributes = null;
        reviewsHeader = null;

        if(reviewsSlider != null) {
            reviewsSlider.release();
            reviewsSlider = null;
        }

        if(seasonsRecycler != null && seasonsRecycler.get() != null)
            seasonsRecycler.get().release();

        if(activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }

        rootView = null;

        if(mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onDestroyView();
    }

    /**
     * Hides the reviews header when the slider reports zero reviews and shows it for any other
     * count.
     */
    @Override
    public void onCountChanged(int newCount) {
        if(newCount == 0) {
            reviewsHeader.setVisibility(View.GONE);
        }else {
            reviewsHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds screen rant news to the template using attributes data.
     * @param v             root view containing section views to display news.
     */
    private void bindScreenRantNews(View v) {

        int newsCount = attributes.getScreenRantNews().size();

        if(newsCount > 0) {
            // The first item fills the news 1 views, and tapping its title opens the item's URL
            // with an ACTION_VIEW intent.
            final ScreenRantNewsItem news = attributes.getScreenRantNews().get(0);
            TextView newsTitleView = (TextView)v.findViewById(R.id.overview_screen_rant_news_1_title);
            newsTitleView.setText(Html.fromHtml(news.getTitle()));

            newsTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.getUrl().toString()));
                    startActivity(browserIntent);
                }
            });

            TextView newsDescView = (TextView)v.findViewById(R.id.overview_screen_rant_news_1);

            // A single span object is attached to the "more" word of both descriptions and opens
            // the news tab by name. updateDrawState colours it with linkColor without an
            // underline, and skips styling when the fragment has no context.
            ClickableSpan moreSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if(activityRef != null && activityRef.get() != null)
                        activityRef.get().selectTabByName("News ");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    if(ds != null && getContext() != null) {
                        ds.setColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.linkColor));
                        ds.setUnderlineText(false);
                    }
                }
            };

            newsDescView.setMovementMethod(LinkMovementMethod.getInstance());
            String descHtml = news.getDescription();

            // Concatenation turns the parsed Spanned into a plain String, so HTML styling is
            // dropped, and the last four characters are the word more, which gets the span. For
            // example, "Big news" becomes "Big news more" and indexes 9 to 13 are clickable.
            SpannableStringBuilder spannable = new SpannableStringBuilder(Html.fromHtml(descHtml)+" more");
            spannable.setSpan(moreSpan, spannable.length()-4, spannable.length(), 0);
            newsDescView.setText(spannable);

            // show only first 2 items
            if(newsCount > 1) {
                ScreenRantNewsItem otherNews = attributes.getScreenRantNews().get(1);
                // A final copy is needed so the click listener below can capture the second item.
                final ScreenRantNewsItem news1 = otherNews;
                newsTitleView = (TextView)v.findViewById(R.id.overview_screen_rant_news_2_title);
                newsTitleView.setText(Html.fromHtml(otherNews.getTitle()));

                newsTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(news1.getUrl().toString()));
                        startActivity(browserIntent);
                    }
                });

                newsDescView = (TextView)v.findViewById(R.id.overview_screen_rant_news_2);
                newsDescView.setMovementMethod(LinkMovementMethod.getInstance());
                descHtml = otherNews.getDescription();

                spannable= new SpannableStringBuilder(Html.fromHtml(descHtml)+" more");
                spannable.setSpan(moreSpan, spannable.length()-4, spannable.length(), 0);
                newsDescView.setText(spannable);
            }

        }

    }


    /**
     * Prefers the short description and falls back to the full one; when neither exists, the about
     * section keeps its layout default.
     */
    private void bindAbout(View v) {

        String descHtml = attributes.getProductShortDescription() != null ? attributes.getProductShortDescription() :
                attributes.getProductDescription();

        if(descHtml !=null) {

            ((TextView)v.findViewById(R.id.overview_about_header)).setVisibility(View.VISIBLE);
            TextView aboutText = (TextView)v.findViewById(R.id.overview_about_text);
            aboutText.setMovementMethod(LinkMovementMethod.getInstance());

            String more = null;
            // The cut is made on the raw HTML before parsing. For example, a 1000-character
            // description keeps its first 400 characters, is trimmed of edge whitespace and gets
            // the label_more string appended, while a 300-character one is kept whole with no
            // label.
            int trimLength = Math.min(descHtml.length(), 400);
            String aboutStr = descHtml.substring(0, trimLength);
            if(descHtml.length() > 400)
                more = getString(R.string.label_more);

            aboutStr = aboutStr.trim();

            if(more != null)
                aboutStr += more;

            // The text is parsed and relative size markup is applied; product links in linkColor
            // are then added using the activity's root category id.
            SpannableStringBuilder formattedSpannableHtml = ProductUtils.applyRelativeSizeMarkup(Html.fromHtml(aboutStr));
            final int color = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.linkColor);
            formattedSpannableHtml = ProductUtils.applyProductLinks(formattedSpannableHtml, color, ((ProductDetailsActivity)getActivity()).getRootCategoryId());

            // The click span covers the last four characters of the final text and opens the About
            // tab; the length check keeps the start index from going negative.
            if(more != null && formattedSpannableHtml.length() >= 4) {
                formattedSpannableHtml.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        if(activityRef != null && activityRef.get() != null)
                            activityRef.get().selectTabByName("About");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        if(ds != null && getContext() != null) {
                            ds.setColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.linkColor));
                            ds.setUnderlineText(false);
                        }
                    }
                }, formattedSpannableHtml.length()-4, formattedSpannableHtml.length(), 0);
            }

            aboutText.setText(formattedSpannableHtml);
        }

    }



    /**
     * Shows a horizontal slider over all product images when there is at least one; otherwise the
     * header and slider keep their layout defaults.
     */
    private void bindImages(View view) {
        List<ProductImage> images = attributes.getAllImages();

        if(images.size() > 0) {
            TextView header = (TextView)view.findViewById(R.id.overview_images_header);
            header.setVisibility(View.VISIBLE);

            // Only with more than six images does the all-images link get the total count as its
            // text and a handler that opens the Images tab; with six or fewer it is left
            // untouched.
            if(images.size() > 6) {
                TextView allImages = (TextView)view.findViewById(R.id.overview_all_images_link);
                allImages.setText(String.valueOf(images.size()));
                allImages.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(activityRef != null && activityRef.get() != null) {
                            activityRef.get().selectTabByName("Images");
                        }
                    }
                });
            }

            RecyclerView r = (RecyclerView)view.findViewById(R.id.overview_images_slider);
            r.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            r.setHasFixedSize(true);

            // The adapter receives the same weak activity reference, not the activity itself.
            GalleryAdapter adapter = new GalleryAdapter(images, activityRef);
            r.setAdapter(adapter);
            r.setVisibility(View.VISIBLE);

            r.setNestedScrollingEnabled(false);

            // The spacing comes from one dimension; view type 1 gets its own inset array, with 0
            // first and the spacing in the other three entries, and the same spacing is passed to
            // the decoration as its default.
            Vector<ViewTypeSpacing> viewTypeSpacings = new Vector<>();
            int spacingPx = getResources().getDimensionPixelSize(R.dimen.product_details_images_slider_spacing);
            int[] firstInsets = new int[] { 0, spacingPx, spacingPx, spacingPx};
            viewTypeSpacings.add(new ViewTypeSpacing(1, firstInsets));
            r.addItemDecoration(new ViewTypeSpacingDecoration(spacingPx, viewTypeSpacings, true));
        }
    }

    private void bindEpisodes(View view) {
        RecyclerView episodes = (RecyclerView)view.findViewById(R.id.overview_episodes_recycler);
        episodes.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // adapt overview tab to have maximum 4 items
        List ep = attributes.getEpisodes();
        if(ep.size() > 4) {
            // subList is a view over the first four entries. For example, ten episodes give the
            // adapter four rows and show the more link, while four or fewer show all rows and hide
            // it.
            ep = ep.subList(0, 4);
            episodesMoreLink.setVisibility(View.VISIBLE);
        }else {
            episodesMoreLink.setVisibility(View.GONE);
        }

        EpisodesListingAdapter adapter = new EpisodesListingAdapter(ep, attributes.getECommerceLinks());
        episodes.setAdapter(adapter);
    }

    /**
     * Reloads the seasons list as a TV_SEASON ProductRecyclerView and shows the more link only
     * when there are more than two seasons, so three seasons show it and two hide it.
     */
    private void bindSeasons(View view) {
        ProductRecyclerView r = (ProductRecyclerView)view.findViewById(R.id.tv_seasons_recycler);
        r.setType(ProductRecyclerView.ListType.TV_SEASON);
        r.reload();

        if(attributes.getSeasons().size() > 2) {
                seasonsMoreLink.setVisibility(View.VISIBLE);
        }else
            seasonsMoreLink.setVisibility(View.GONE);

        seasonsRecycler = new WeakReference<>(r);
    }

    /**
     * Formats the product info through FactsFragment.formatFacts with the activity's resources,
     * showing the header and text only when there is at least one entry; getInfo() is read without
     * a null check.
     */
    private void bindFacts(View view) {

        if(attributes.getInfo().size() > 0) {
            ((TextView)view.findViewById(R.id.overview_facts_header)).setVisibility(View.VISIBLE);

            TextView factsText = (TextView)view.findViewById(R.id.overview_facts_text);
            factsText.setVisibility(View.VISIBLE);

            factsText.setText(FactsFragment.formatFacts(attributes.getInfo(), true, activityRef.get().getResources()));
        }

    }

    /**
     * Shows the footer links listed in the root category's refsIds. Each id found in the footer is
     * shown or hidden by whether the product has matching data, and the whole footer is hidden
     * when none end up visible.
     */
    private void bindContentRefs(View v) {
        View detailsView = v.findViewById(R.id.details_content_refs);

        if(detailsView == null) {
            Log.d("OverviewTabFragment", "Cannot find detail content references footer");
            return;
        }

        final CategoryManager.CategoryDescriptor category = CategoryManager.getInstance().getCategory(attributes.getRootCategoryId());
        // Without a category entry or its reference ids there is nothing to show, so the footer is
        // hidden.
        if(category == null || category.refsIds == null) {
            Log.d("OverviewTabFragment", "Cannot find references for product with root category id: "+attributes.getRootCategoryId());
            detailsView.setVisibility(View.GONE);
            return;
        }

        boolean oneVisible = false;
        View contentRef;
        for(int refId : category.refsIds) {
            contentRef  = detailsView.findViewById(refId);
            // Ids missing from the footer are skipped and do not count toward oneVisible.
            if(contentRef == null)
                continue;

            // Ids other than the two handled below stay visible with no click handler.
            boolean visible = true;
            if(refId == R.id.details_content_refs_yt) {
                // The video reference is shown when trailers or video reviews exist, and its click
                // jumps to the Trailers tab, or to Video reviews when Trailers is not a visible
                // tab. When neither tab is visible, the reference stays shown without a handler.
                if(attributes.getTrailers() != null || attributes.getVideoReviews() != null) {

                    int currentTabIndex = ((ProductDetailsPagerAdapter)activityRef.get().getViewPager().getAdapter()).getVisibleTabs().indexOf("Trailers");

                    if(currentTabIndex == -1)
                        currentTabIndex = ((ProductDetailsPagerAdapter)activityRef.get().getViewPager().getAdapter()).getVisibleTabs().indexOf("Video reviews");

                    if(currentTabIndex != -1) {
                        // The index is resolved now and copied to a final local for the listener,
                        // so later changes to the visible tabs are not seen.
                        final int tabIndex = currentTabIndex;
                        contentRef.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activityRef.get().getViewPager().setCurrentItem(tabIndex, true);
                            }
                        });
                    }

                }else
                    visible = false;

            }else if(refId == R.id.details_content_refs_rt) {
                if(attributes.getRtUrl() != null) {
                    // The external URL opens only when some activity resolves the intent;
                    // otherwise a tap does nothing.
                    final Uri rtUri = Uri.parse(attributes.getRtUrl().toString());
                    contentRef.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent repoIntent = new Intent(Intent.ACTION_VIEW, rtUri);
                            if (repoIntent.resolveActivity(getContext().getPackageManager()) != null) {
                                startActivity(repoIntent);
                            }

                        }
                    });
                } else
                    visible = false;

            }

            if(visible)
                oneVisible = true;

            contentRef.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        // When every found reference is hidden, or none was found at all, the footer is hidden
        // too.
        if(!oneVisible)
            detailsView.setVisibility(View.GONE);
    }
}
