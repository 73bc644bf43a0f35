/*
 * Robolectric tests of the connections screen and the ratings screen. Each test puts data in the
 * back end over HTTP through SocialDriver.call, opens the screens, and then checks both what they
 * show and what the back end holds. The first test follows enough users that the news feed needs a
 * second page, then checks the Follow buttons on the followers and following tabs. The second test
 * checks the category chips on one user's ratings. The fixed ids and names hold only against the
 * fresh back end that the @Before method restores.
 */
package com.talbelio.itcher.social;

import static com.talbelio.itcher.social.SocialDriver.awaitText;
import static com.talbelio.itcher.social.SocialDriver.near;
import static com.talbelio.itcher.social.SocialDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.UserActivitiesActivity;
import com.talbelio.itcher.activities.UserFeedsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feeds of followed users, followers and following, and one user's ratings. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    @Before
    public void freshBackEnd() {
        // Clears the follows and ratings each test adds, so counts such as the following count of
        // 11 below start from the same base every time.
        AppDriver.backEnd().reset();
    }

    @Test
    public void feedsShowTheNewsOfFollowedUsersAndFollowButtonsOnFollowingAndFollowers() {
        // The first five followed users rated nothing (four of the seed's and new user 1001); new users 1002 to 1006
        // with one rating each make a short first page of cards; Sam and Maya are on the second
        for (int i = 1; i <= 6; i++) {
            // The rating call below assumes that the i-th registration gets user id 1000 + i, so
            // fan 1 is 1001 and fan 6 is 1006.
            SocialDriver.call("/user/register", "RegisterForm[user_email]", "fan" + i + "@example.com", "RegisterForm[username]",
                    "fan" + i + "@example.com", "RegisterForm[password]", "secret123", "RegisterForm[name]", "Fan " + i);
            // Skipping i == 1 leaves user 1001 without a rating, so it adds no card, as the
            // comment above needs.
            if (i > 1) {
                SocialDriver.call("/api/create/user_rating", "user_id", String.valueOf(1000 + i), "product_id", "5001", "rating", "5");
            }
        }
        // These are twelve follows by the tester, so the following count goes from 0 (as
        // ProfileTest sees it after reset) to 12. The unfollow at the end brings it to the 11
        // asserted there.
        for (String followed : new String[]{"106", "107", "108", "109", "1001", "1002", "1003", "1004", "1005", "1006", "105", "101"}) {
            SocialDriver.call("/api/create/user_followed", "user_id", SocialDriver.OWN_ID, "followed_user_id", followed);
        }
        // Gives the tester a follower with id 102, which is not in the followed list above, so the
        // followers tab has someone the tester doesn't follow back.
        SocialDriver.call("/api/create/user_followed", "user_id", "102", "followed_user_id", SocialDriver.OWN_ID);
        Activity feeds = SocialDriver.openMenuItem(SocialDriver.start(), R.id.side_menu_connections);
        assertEquals(UserFeedsActivity.class, feeds.getClass());
        // Fan 6's card is on the first page, so waiting for it means the feed has loaded before
        // the scroll loop starts.
        awaitText(feeds, "Fan 6 loves it");
        RecyclerView news = (RecyclerView) feeds.findViewById(R.id.feed_news);
        // Each pass scrolls 400 px and lays the window out again, so the RecyclerView binds
        // further rows and can load the next page. The loop ends when Sam's card is among the
        // visible views.
        AppDriver.await(() -> {
            news.scrollBy(0, 400);
            SocialDriver.layOut(feeds.getWindow().getDecorView());
            return SocialDriver.withText(news, "Sam Rivera loves it") != null;
        });

        tap(awaitText(feeds, feeds.getString(R.string.label_followers_tab)));
        TextView omarButton = (TextView) near(awaitText(feeds, "Omar Haddad"), R.id.social_listing_item_button);
        assertEquals(feeds.getString(R.string.action_follow), omarButton.getText().toString());

        // The tester follows Ines, so her button shows the Following label. Tapping it unfollows
        // her, and the wait lets the button turn to Follow once the reply comes back.
        tap(awaitText(feeds, feeds.getString(R.string.label_following)));
        TextView inesButton = (TextView) near(awaitText(feeds, "Ines Duarte"), R.id.social_listing_item_button);
        assertEquals(feeds.getString(R.string.label_following), inesButton.getText().toString());
        tap(inesButton);
        AppDriver.await(() -> feeds.getString(R.string.action_follow).equals(inesButton.getText().toString()));
        // Confirms the unfollow reached the back end: 12 follows made above, less this one, gives
        // 11.
        assertTrue(SocialDriver.call("/api/get/user/104").contains("\"user_following_count\":\"11\""));
    }

    @Test
    public void ratingsScreenFiltersByCategory() {
        // Together with the tester's existing rating, this gives two ratings, one of them a TV
        // show. That is why the chips read "All 2" and "TV Shows 1" below.
        SocialDriver.call("/api/create/user_rating", "user_id", SocialDriver.OWN_ID, "product_id", "5101", "rating", "5");
        Activity profile = SocialDriver.openMenuItem(SocialDriver.start(), R.id.side_menu_own_profile);
        awaitText(profile, "Test User");
        tap(profile.findViewById(R.id.ratings_counter));
        Activity ratings = AppDriver.followStartedActivity();
        assertEquals(UserActivitiesActivity.class, ratings.getClass());
        awaitText(ratings, "The Quiet Harbor");
        awaitText(ratings, "Harbor Lights");
        TextView all = (TextView) awaitText(ratings, "All 2");
        // The chip's background is on the label's parent. getCurrent picks the drawable for the
        // chip's present (selected) state, and its fill must differ from the text color, or the
        // label would not stand out.
        Drawable chip = ((View) all.getParent()).getBackground();
        assertNotNull("the selected All chip's label on nothing", chip);
        assertNotEquals(all.getCurrentTextColor(), ((GradientDrawable) chip.getCurrent()).getColor().getDefaultColor());

        tap(awaitText(ratings, "TV Shows 1"));
        awaitText(ratings, "Harbor Lights");
        // withText skips views that are not visible, so this passes whether the filtered-out card
        // is removed or only hidden.
        assertNull(SocialDriver.withText(ratings.getWindow().getDecorView(), "The Quiet Harbor"));
    }
}
