/*
 * Robolectric tests of the product details screen, each opening a product from the seeded back end
 * through ProductDetailsDriver. They check which tabs the pager builds and in what order, what the
 * header and pages show, and how taps on images, trailers and track previews behave. Tab lists are
 * compared in order with the adapter's visible tabs, and tabsWithoutView shows each tab in turn so
 * that every page is checked for an inflated view. Some tests change shared state before opening
 * the screen: a system property naming an edited seed file, ShadowMediaPlayer media info, or an
 * installed package. The seed change is undone in a finally block.
 */
package com.talbelio.itcher.productdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.FullScreenImageActivity;
import com.talbelio.itcher.activities.FullScreenYouTubeActivity;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.models.productdetails.Track;
import com.google.android.youtube.player.YouTubePlayerView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang3.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest {

    @Test
    public void aMovieCardOpensItsDetailsWithHeaderBarsAndTabs() {
        ProductDetailsActivity details = ProductDetailsDriver.open("1", "Movies", "The Quiet Harbor");
        ProductDetailsDriver.settle();

        List<String> texts = AppDriver.visibleTexts(details.getWindow().getDecorView());
        assertTrue(texts.contains("The Quiet Harbor"));
        assertTrue(texts.contains("Drama"));
        assertTrue(texts.contains(details.getString(R.string.action_watch_it_on)));
        assertTrue(texts.contains("Write a review"));
        // Titles must match exactly, including the trailing space in "News " that movie and TV
        // tabs carry, unlike the artist and book "News" tabs.
        assertEquals(Arrays.asList("Overview", "Images", "Shop", "Facts", "Trailers", "Cast", "Similar Movies", "News ", "Video reviews", "Crew"),
                ProductDetailsDriver.tabs(details));
        assertEquals(Collections.emptyList(), ProductDetailsDriver.tabsWithoutView(details));
        // The counters row is checked once the window is laid out, so child positions are real
        // pixel values.
        assertSpaceBetweenCountsAndLabels((ViewGroup) details.findViewById(R.id.product_details_counters));
    }

    /** A person reads "123 ratings 1 reviews": each label's text starts clear of its count's text. */
    private static void assertSpaceBetweenCountsAndLabels(ViewGroup counters) {
        // Children are assumed to alternate count, label, count, label, so the loop steps by two
        // and pairs child i with child i + 1.
        for (int i = 0; i < counters.getChildCount(); i += 2) {
            View count = counters.getChildAt(i);
            View label = counters.getChildAt(i + 1);
            // Compares where the label's text starts with where the count's text ends. For
            // example, a count with right 200 and right padding 8 ends its text at 192; a label
            // with left 190 and left padding 4 starts at 194, which passes.
            assertTrue(label.getLeft() + label.getPaddingLeft() > count.getRight() - count.getPaddingRight());
        }
    }

    @Test
    public void theSystemRestoresTheScreenFromItsSavedState() {
        ProductDetailsActivity details = ProductDetailsDriver.open("2", "TV Shows", "Harbor Lights");
        Bundle saved = new Bundle();
        // onSaveInstanceState is called directly, so the bundle holds whatever the activity
        // chooses to save.
        details.onSaveInstanceState(saved);
        // the saved state goes through a parcel, as when the system kills and restores the app
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        // The parcel is rewound to position 0, because reading starts from the current data
        // position and would otherwise begin past the written bundle.
        parcel.setDataPosition(0);
        // The activity's class loader is passed so that app-defined Parcelables in the bundle can
        // be unmarshalled.
        Bundle restoredState = parcel.readBundle(ProductDetailsActivity.class.getClassLoader());
        parcel.recycle();

        // The intent carries no extras, so the title and tabs checked below must come from the
        // restored bundle passed to setup.
        ProductDetailsActivity restored = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)).setup(restoredState).get();

        assertTrue(AppDriver.visibleTexts(restored.getWindow().getDecorView()).contains("Harbor Lights"));
        assertEquals(ProductDetailsDriver.tabs(details), ProductDetailsDriver.tabs(restored));
    }

    /**
     * Both checks run on the same opened screen: the tab titles in order, then that no tab's page
     * lacks a view.
     */
    private static void assertTabsThatInflate(String rootId, String rootName, String product, String... tabs) {
        ProductDetailsActivity details = ProductDetailsDriver.open(rootId, rootName, product);
        assertEquals(Arrays.asList(tabs), ProductDetailsDriver.tabs(details));
        assertEquals(Collections.emptyList(), ProductDetailsDriver.tabsWithoutView(details));
    }

    @Test
    public void aTvShowHasSeasonsAndEpisodes() {
        assertTabsThatInflate("2", "TV Shows", "Harbor Lights",
                "Overview", "Shop", "Seasons", "Episodes", "Similar TV Shows", "News ", "Trailers", "Video reviews");
    }

    @Test
    public void overviewShowsTwoOfThreeSeasonsAndItsMoreLinkAllOfThem() {
        // no About tab (a description of 400 characters, shown whole on Overview), Images or Shop:
        // the Seasons tab is built while Overview is current
        ProductDetailsActivity details = ProductDetailsDriver.open("2", "TV Shows", "Office Hours");
        // Only four tabs exist for this show, so Seasons sits at index 1, right next to Overview.
        assertEquals(Arrays.asList("Overview", "Seasons", "Similar TV Shows", "Trailers"), ProductDetailsDriver.tabs(details));
        assertEquals(details.getProductAttributes().getProductDescription(),
                ((TextView) details.findViewById(R.id.overview_about_text)).getText().toString());
        // Overview lists two seasons even though the show has three, as asserted after the More
        // link is tapped.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.tv_seasons_recycler)).getAdapter().getItemCount());
        assertSpaceBetweenCountsAndLabels((ViewGroup) ProductDetailsDriver.awaitView(details, R.id.product_listing_counters, null));

        View more = details.findViewById(R.id.more_seasons_link);
        AppDriver.assertHasRoom(more);
        more.performClick();
        ProductDetailsDriver.settle();
        // Tapping More moves the pager to index 1, the Seasons tab in the list above.
        assertEquals(1, details.getViewPager().getCurrentItem());
        // For an index the pager already holds, instantiateItem returns the existing fragment,
        // whose root view is the seasons RecyclerView.
        RecyclerView seasons = (RecyclerView) ((Fragment) details.getViewPager().getAdapter().instantiateItem(details.getViewPager(), 1)).getView();
        assertEquals(3, seasons.getAdapter().getItemCount());
    }

    @Test
    public void aDescriptionsHtmlStylingShowsOnOverviewAndAbout() throws IOException {
        // a description over 400 characters also gets the About tab; its <b> part is bold on both tabs
        ObjectMapper json = new ObjectMapper();
        // The seed is read from a path relative to the working directory.
        ObjectNode seed = (ObjectNode) json.readTree(new File("stubs/backend/seed.json"));
        ((ObjectNode) seed.get("products").get(0)).put("desc", "<b>A slow, warm drama.</b>" + StringUtils.repeat(" A runaway, a lighthouse and one long winter.", 10));
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        json.writeValue(file, seed);
        // The property is set before open, which resets the back end. The finally block clears it
        // and resets again, so later tests see the usual seed.
        System.setProperty("itcher.seed", file.getPath());
        try {
            ProductDetailsActivity details = ProductDetailsDriver.open("1", "Movies", "The Quiet Harbor");
            ProductDetailsDriver.selectTab(details, "About");
            // Both the Overview text and the About text are checked once About has been selected,
            // so both pages exist.
            for (int id : new int[]{R.id.overview_about_text, R.id.about_text}) {
                Spanned text = (Spanned) ((TextView) details.findViewById(id)).getText();
                StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
                // Exactly one StyleSpan is expected, covering only the text that was inside the b
                // tag.
                assertEquals(1, bold.length);
                assertEquals("A slow, warm drama.", text.subSequence(text.getSpanStart(bold[0]), text.getSpanEnd(bold[0])).toString());
            }
        } finally {
            System.clearProperty("itcher.seed");
            AppDriver.backEnd().reset();
        }
    }

    @Test
    public void anArtistHasAlbumsSinglesAndTracks() {
        assertTabsThatInflate("3", "Music", "Northern Lights Collective",
                "Overview", "Shop", "Albums", "Singles", "Similar Artists", "News", "Tracks");
    }

    @Test
    public void tabsWithoutDataAreLeftOut() {
        // no shop to buy it from, no similar artists, albums, news or video reviews
        assertTabsThatInflate("3", "Music", "Blue Hour Quartet", "Overview", "Tracks");
    }

    @Test
    public void aBookHasFactsSimilarBooksAndNews() {
        assertTabsThatInflate("4", "Books", "The Cartographer's Daughter",
                "Overview", "Shop", "Facts", "Similar Books", "News");
    }

    /**
     * Drawables loaded from the same resource share one ConstantState, so comparing those
     * references tells which icon the button shows.
     */
    private static boolean shows(View button, int drawableId) {
        return ((ImageButton) button).getDrawable().getConstantState()
                == ContextCompat.getDrawable(button.getContext(), drawableId).getConstantState();
    }

    @Test
    public void trackPreviewsPlayAndPause() {
        ProductDetailsActivity details = ProductDetailsDriver.open("3", "Music", "Blue Hour Quartet");
        for (Track track : details.getProductAttributes().getTracks()) {
            // Each preview gets a 30000 ms duration and no preparation delay, which lets the
            // end-of-preview check below finish after 31 s.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPreviewUrl()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        ProductDetailsDriver.selectTab(details, "Tracks");
        View row = ProductDetailsDriver.find(details.getViewPager(), R.id.play_track_button, null);
        // The loop climbs from the play button to the row view that is a direct child of the
        // tracks list.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView tracks = (RecyclerView) row.getParent();
        // Laying out at a fixed 1080 by 1920 makes the list create at least the first two rows as
        // children.
        tracks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tracks.layout(0, 0, 1080, 1920);
        View first = tracks.getChildAt(0).findViewById(R.id.play_track_button);
        View second = tracks.getChildAt(1).findViewById(R.id.play_track_button);

        first.performClick();
        ProductDetailsDriver.settle();
        assertTrue(shows(first, R.drawable.vd_icon_pause));
        second.performClick();
        ProductDetailsDriver.settle();
        // Starting the second preview must give the first row its play icon back, so only one
        // preview shows as playing.
        assertTrue(shows(first, R.drawable.vd_icon_play));
        assertTrue(shows(second, R.drawable.vd_icon_pause));
        // The second tap pauses, and the icon is checked with no settle, so the change must happen
        // within the click itself.
        second.performClick();
        assertTrue(shows(second, R.drawable.vd_icon_play));

        // a preview that plays to its end gives its row the play icon back
        first.performClick();
        ProductDetailsDriver.settle();
        // 31 seconds exceed the 30000 ms duration set above, so the player reaches completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(shows(first, R.drawable.vd_icon_play));
    }

    @Test
    public void aTrackPreviewThatFailsToLoadIsNotShownAsPlaying() {
        ProductDetailsActivity details = ProductDetailsDriver.open("3", "Music", "Blue Hour Quartet");
        Track track = details.getProductAttributes().getTracks().get(0);
        // addException makes the media player fail with this IOException when it loads the first
        // track's preview.
        ShadowMediaPlayer.addException(DataSource.toDataSource(track.getPreviewUrl()), new java.io.IOException("unreachable"));
        ProductDetailsDriver.selectTab(details, "Tracks");
        View play = ProductDetailsDriver.find(details.getViewPager(), R.id.play_track_button, null);

        play.performClick();
        ProductDetailsDriver.settle();
        assertTrue(shows(play, R.drawable.vd_icon_play));
    }

    @Test
    public void anImageOpensFullScreenAtItsPosition() {
        ProductDetailsActivity details = ProductDetailsDriver.open("1", "Movies", "The Quiet Harbor");
        View slider = details.findViewById(R.id.overview_images_slider);
        ((android.view.ViewGroup) slider).getChildAt(1).findViewById(R.id.image_gallery_view).performClick();

        FullScreenImageActivity images = (FullScreenImageActivity) AppDriver.followStartedActivity();
        ViewPager pager = (ViewPager) images.findViewById(R.id.fullscreen_pager);
        // The full-screen pager holds all of the product's images, not just the ones shown on the
        // slider.
        assertEquals(details.getProductAttributes().getAllImages().size(), pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // each page shows its image: the loader fits it to the page, so it loads none into a 0 px wide page
        for (int i = 0; i < pager.getChildCount(); i++) {
            final ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.image_view);
            AppDriver.await(() -> {
                // Each poll advances the main looper by 20 ms so that the image loader's posted
                // work can complete.
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                return image.getDrawable() != null;
            });
        }
    }

    @Test
    public void theTrailerPlaysInTheYouTubePlayerWhenYouTubeIsInstalled() {
        PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        // Installing a package under YouTube's name is what sends the trailer to the YouTube
        // player activity instead of the browser.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youTube);
        ProductDetailsActivity details = ProductDetailsDriver.open("1", "Movies", "The Quiet Harbor");

        details.findViewById(R.id.play_trailer_button).performClick();

        FullScreenYouTubeActivity player = (FullScreenYouTubeActivity) AppDriver.followStartedActivity();
        YouTubePlayerView view = (YouTubePlayerView) player.findViewById(R.id.youtube_view);
        // The player is given a single video id, the movie's trailer, and starts at its first
        // entry.
        assertEquals(Collections.singletonList("qh-trailer-1"), view.getVideoIds());
        assertEquals(0, view.getCurrentIndex());
    }

    @Test
    public void withoutYouTubeTheTrailerOpensInTheBrowser() {
        ProductDetailsActivity details = ProductDetailsDriver.open("1", "Movies", "The Quiet Harbor");

        details.findViewById(R.id.play_trailer_button).performClick();

        // With no YouTube package installed, the next started intent is a view action on the
        // trailer's watch URL.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.youtube.com/watch?v=qh-trailer-1", browser.getDataString());
    }
}
