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
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private static void awaitRequest(final String request) {
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.backEnd().requestLog().toString().contains(request);
            }
        });
    }

    @Test
    public void aCastMemberOpensTheirDialog() {
        ProductDetailsActivity details = ProductDetailsDriver.open("1", "Movies", "The Quiet Harbor");
        ProductDetailsDriver.find(details.getViewPager(), R.id.movie_agent_name, "Ana Ruiz").performClick();
        ProductDetailsDriver.settle();

        DialogFragment dialog = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("MovieAgentDialogFragm");
        List<String> texts = AppDriver.visibleTexts(dialog.getView());
        assertTrue(texts.contains("Ana Ruiz"));
        assertTrue(texts.contains("Stage and screen actor, known for quiet dramas."));
    }

    @Test
    public void anEpisodeOpensItsDialogWithProvidersAndImages() {
        ProductDetailsActivity details = ProductDetailsDriver.open("2", "TV Shows", "Harbor Lights");
        RecyclerView episodes = (RecyclerView) details.findViewById(R.id.overview_episodes_recycler);
        episodes.getChildAt(0).performClick();
        ProductDetailsDriver.settle();

        DialogFragment dialog = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("TVEpisodeDialogFragment");
        List<String> texts = AppDriver.visibleTexts(dialog.getView());
        assertTrue(texts.contains("Harbor Lights"));
        assertTrue(texts.contains("1. Return"));
        assertTrue(texts.contains(details.getString(R.string.action_watch_it_on)));
        RecyclerView images = (RecyclerView) dialog.getView().findViewById(R.id.tv_episode_gallery_slider);
        assertTrue(images.getAdapter().getItemCount() > 0);
    }

    @Test
    public void theRecommendersOfACardCanBeFollowedAndUnfollowed() {
        AppDriver.backEnd().reset();
        // five TV ratings make TV shows a loved category, which has recommendations
        ProductDetailsDriver.rateBeforeStart("5102", "5103", "5104", "5121", "5122");
        final Activity recommendations = AppDriver.startLoggedIn(ProductDetailsDriver.EMAIL, ProductDetailsDriver.PASSWORD);
        ProductDetailsDriver.settle();
        ProductDetailsDriver.tapText(recommendations.getWindow().getDecorView(), "TV Shows");
        final View[] trigger = new View[1];
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View root = recommendations.getWindow().getDecorView();
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 1920);
                trigger[0] = ProductDetailsDriver.find(root, R.id.powered_by_trigger, null);
                return trigger[0] != null;
            }
        });
        trigger[0].performClick();
        ProductDetailsDriver.settle();
        android.app.DialogFragment dialog = (android.app.DialogFragment) recommendations.getFragmentManager().findFragmentByTag("RecommendedByFragment");
        View slider = dialog.getView().findViewById(R.id.similar_users_slider);
        assertTrue(AppDriver.visibleTexts(slider).contains("Maya Chen"));
        TextView follow = (TextView) ProductDetailsDriver.find(slider, R.id.social_listing_item_button, null);
        follow.performClick();
        awaitRequest("POST /api/create/user_followed {user_id=104, followed_user_id=101}");
        ProductDetailsDriver.settle();
        assertEquals("Following", follow.getText().toString());
        follow.performClick();
        awaitRequest("POST /api/delete/user_followed {user_id=104, followed_user_id=101}");
        ProductDetailsDriver.settle();
        assertEquals("Follow", follow.getText().toString());
    }
}
