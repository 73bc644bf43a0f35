/*
 * Robolectric tests that tap an item on a details or recommendations screen and check the dialog
 * it opens. Each dialog is found by its fragment-manager tag after ProductDetailsDriver.settle,
 * and its visible texts are then read through AppDriver.visibleTexts. The recommenders test uses
 * the framework DialogFragment and getFragmentManager; the other two use the support-library
 * versions.
 */
package com.talbelio.itcher.productdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void aCastMemberOpensTheirDialog() {
        ProductDetailsActivity details = ProductDetailsDriver.open("1", "Movies", "The Quiet Harbor");
        // find walks the pager's views for a movie_agent_name view whose visible texts include the
        // cast member's name, so the tap lands on that person's entry.
        ProductDetailsDriver.find(details.getViewPager(), R.id.movie_agent_name, "Ana Ruiz").performClick();
        ProductDetailsDriver.settle();

        // The tag is matched exactly as the screen registers it, shortened spelling included.
        DialogFragment dialog = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("MovieAgentDialogFragm");
        List<String> texts = AppDriver.visibleTexts(dialog.getView());
        assertTrue(texts.contains("Ana Ruiz"));
        assertTrue(texts.contains("Stage and screen actor, known for quiet dramas."));
    }

    @Test
    public void anEpisodeOpensItsDialogWithProvidersAndImages() {
        ProductDetailsActivity details = ProductDetailsDriver.open("2", "TV Shows", "Harbor Lights");
        RecyclerView episodes = (RecyclerView) details.findViewById(R.id.overview_episodes_recycler);
        // The first child of the episodes list is the first episode row laid out, here the one
        // titled "1. Return".
        episodes.getChildAt(0).performClick();
        ProductDetailsDriver.settle();

        DialogFragment dialog = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("TVEpisodeDialogFragment");
        List<String> texts = AppDriver.visibleTexts(dialog.getView());
        assertTrue(texts.contains("Harbor Lights"));
        assertTrue(texts.contains("1. Return"));
        assertTrue(texts.contains(details.getString(R.string.action_watch_it_on)));
        // the bar's label and providers take its full width, not a stub that wraps them
        android.view.ViewGroup bar = (android.view.ViewGroup) dialog.getView().findViewById(R.id.ecommerce_providers_bar);
        // The first child must be exactly as wide as the bar; a narrower child would mean the
        // providers are squeezed into part of the row.
        assertEquals(bar.getWidth(), bar.getChildAt(0).getWidth());
        RecyclerView images = (RecyclerView) dialog.getView().findViewById(R.id.tv_episode_gallery_slider);
        // A nonzero item count shows that the episode's images reached the gallery adapter.
        assertTrue(images.getAdapter().getItemCount() > 0);
    }

    @Test
    public void theRecommendersOfACardCanBeFollowedAndUnfollowed() {
        // five TV ratings make TV shows a loved category, which has recommendations
        Activity recommendations = ProductDetailsDriver.openRecommendations("TV Shows", "5102", "5103", "5104", "5121", "5122");
        // A null text lets awaitView match any visible view with this id.
        ProductDetailsDriver.awaitView(recommendations, R.id.powered_by_trigger, null).performClick();
        ProductDetailsDriver.settle();
        android.app.DialogFragment dialog = (android.app.DialogFragment) recommendations.getFragmentManager().findFragmentByTag("RecommendedByFragment");
        View slider = dialog.getView().findViewById(R.id.similar_users_slider);
        assertTrue(AppDriver.visibleTexts(slider).contains("Maya Chen"));
        // With a null text, find returns the first follow button in the slider. The request
        // expected below ties it to user 101.
        TextView follow = (TextView) ProductDetailsDriver.find(slider, R.id.social_listing_item_button, null);
        follow.performClick();
        // User 104 is the tester that ProductDetailsDriver logs in and rates as; each tap toggles
        // between a create and a delete of the same follow.
        ProductDetailsDriver.awaitRequest("POST /api/create/user_followed {user_id=104, followed_user_id=101}");
        ProductDetailsDriver.settle();
        assertEquals("Following", follow.getText().toString());
        follow.performClick();
        ProductDetailsDriver.awaitRequest("POST /api/delete/user_followed {user_id=104, followed_user_id=101}");
        ProductDetailsDriver.settle();
        assertEquals("Follow", follow.getText().toString());
    }
}
