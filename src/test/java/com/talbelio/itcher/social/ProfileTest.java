/*
 * Tests of the own profile, another user's profile with follow and unfollow, and the edit-profile
 * dialog, each run against a back end reset by @Before. openMayasProfile makes user 101 a follower
 * of the tester and reaches her profile through the tester's followers list, and several tests
 * start there. Checks combine what the screens show with back end state read through
 * SocialDriver.call and the request log. Robolectric shadows give access to popup windows, started
 * intents, activity results and toasts.
 */
package com.talbelio.itcher.social;

import static com.talbelio.itcher.social.SocialDriver.awaitText;
import static com.talbelio.itcher.social.SocialDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ChangeEmailActivity;
import com.talbelio.itcher.activities.ChangePasswordActivity;
import com.talbelio.itcher.activities.DeepLinkDispatchActivity;
import com.talbelio.itcher.activities.DeleteAccountActivity;
import com.talbelio.itcher.activities.ProfileActivity;
import com.talbelio.itcher.activities.UserListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The own profile, another user's profile with follow, and editing the profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void freshBackEnd() {
        // Without this, follows, reviews and lists from other tests would change the counters
        // asserted here, such as the tester's following count of 0.
        AppDriver.backEnd().reset();
    }

    /**
     * Returns the counter's text as shown, so it is compared with strings such as "2", not
     * numbers.
     */
    private static String counter(Activity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** Maya follows the tester; her profile is opened from the tester's followers. */
    private static Activity openMayasProfile() {
        // Made through the back end, so this counts as one POST /api/create/user_followed in the
        // request log, which followRequests counts later.
        SocialDriver.call("/api/create/user_followed", "user_id", "101", "followed_user_id", SocialDriver.OWN_ID);
        Activity own = SocialDriver.openMenuItem(SocialDriver.start(), R.id.side_menu_own_profile);
        awaitText(own, "Test User");
        tap(own.findViewById(R.id.followers_counter));
        // The counter tap starts the followers screen, and tapping Maya's row there starts her
        // profile.
        tap(awaitText(AppDriver.followStartedActivity(), "Maya Chen"));
        Activity profile = AppDriver.followStartedActivity();
        awaitText(profile, "Lisbon");
        return profile;
    }

    @Test
    public void ownProfileFromTheDrawerShowsDetailsCountersAndLists() {
        // Gives the tester one review, so the reviews page has a single card to delete.
        SocialDriver.call("/api/create/product_review", "user_id", SocialDriver.OWN_ID, "product_id", "5001", "review_note", "A slow winter story.");
        Activity profile = SocialDriver.openMenuItem(SocialDriver.start(), R.id.side_menu_own_profile);
        assertEquals(ProfileActivity.class, profile.getClass());
        awaitText(profile, "Test User");
        awaitText(profile, "Itchlist");
        // The tester has one rating after reset. Later tests rely on this, such as the count of 2
        // after one more rating.
        assertEquals("1", counter(profile, R.id.ratings_counter));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_profile_widget_edit_profile_button).getVisibility());
        // isShown also needs every ancestor to be visible, so the create-list button must be
        // really on screen, not only set to visible.
        assertTrue(profile.findViewById(R.id.create_list_button).isShown());

        // the own reviews page: the card shows its title and the review's menu, whose Delete leaves no filter
        tap(profile.findViewById(R.id.reviews_counter));
        Activity reviews = AppDriver.followStartedActivity();
        awaitText(reviews, "A slow winter story.");
        AppDriver.assertHasRoom(awaitText(reviews, "The Quiet Harbor"));
        View menu = reviews.findViewById(R.id.review_context_menu);
        AppDriver.assertHasRoom(menu);
        tap(menu);
        // The review menu opens in a popup window outside the activity's views, so Delete is
        // looked up in the content of the latest popup that the application shadow recorded.
        View delete = SocialDriver.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Delete");
        AppDriver.assertHasRoom(delete);
        View item = delete;
        // ListView item clicks take the row and its position, so this climbs from the Delete label
        // to the row that is the ListView's direct child.
        while (!(item.getParent() instanceof ListView)) {
            item = (View) item.getParent();
        }
        ((ListView) item.getParent()).performItemClick(item, ((ListView) item.getParent()).getPositionForView(item), 0);
        // Waits until the delete request appears in the request log.
        AppDriver.await(() -> AppDriver.backEnd().requestLog().toString().contains("POST /api/delete/product_review"));
        // With the only review gone, the "Movies 1" chip goes away, and no "Filter by category"
        // heading is left.
        AppDriver.await(() -> !AppDriver.visibleTexts(reviews.getWindow().getDecorView()).contains("Movies 1"));
        assertFalse(AppDriver.visibleTexts(reviews.getWindow().getDecorView()).contains("Filter by category"));
    }

    @Test
    public void followingAnotherUserFromHerProfileUpdatesBothUsersCounters() {
        Activity profile = openMayasProfile();
        // Maya's follower count before the tester follows her.
        assertEquals("2", counter(profile, R.id.followers_counter));

        TextView follow = (TextView) profile.findViewById(R.id.user_profile_widget_follow_button);
        assertEquals(profile.getString(R.string.action_follow), follow.getText().toString());
        tap(follow);
        // The label changes once the back end replies. Her count then rises from 2 to 3, and the
        // tester's following count from 0 to 1.
        AppDriver.await(() -> profile.getString(R.string.label_following).equals(follow.getText().toString()));
        assertEquals("3", counter(profile, R.id.followers_counter));
        assertTrue(SocialDriver.call("/api/get/user/104").contains("\"user_following_count\":\"1\""));

        // A second tap unfollows her, and both counts return: hers to 2 and the tester's to 0.
        tap(follow);
        AppDriver.await(() -> profile.getString(R.string.action_follow).equals(follow.getText().toString()));
        assertEquals("2", counter(profile, R.id.followers_counter));
        assertTrue(SocialDriver.call("/api/get/user/104").contains("\"user_following_count\":\"0\""));
    }

    @Test
    public void ratingAndMakingAListFromHerRatingsLeaveHerCountsAndListsAndRebuildTheOwnProfileBeneath() {
        Activity profile = openMayasProfile();
        // Keeps her count as shown, to prove that the tester rating from her list leaves it
        // unchanged.
        String ratings = counter(profile, R.id.ratings_counter);
        tap(profile.findViewById(R.id.ratings_counter));
        Activity hers = AppDriver.followStartedActivity();
        AppDriver.assertHasRoom(awaitText(hers, "Paper Lanterns"));
        // The bulb on her ratings screen rates as the tester, so the tester's count goes from 1 to
        // 2.
        tap(SocialDriver.near(awaitText(hers, "Paper Lanterns"), R.id.rating_bulb));
        AppDriver.await(() -> SocialDriver.call("/api/get/user/104").contains("\"user_ratings_count\":\"2\""));
        assertEquals(ratings, counter(profile, R.id.ratings_counter));

        // the list is the tester's own: her list grid beneath doesn't take it
        tap(SocialDriver.near(awaitText(hers, "Harbor Lights"), R.id.list_button));
        // The list button on a card in her ratings opens the add-to-list dialog on that screen,
        // and its create button leads to the form.
        View create = SocialDriver.awaitDialog((AppCompatActivity) hers, "AddToListFragment").findViewById(R.id.create_list_button);
        tap(create);
        View form = SocialDriver.awaitDialog((AppCompatActivity) hers, "CreateListFragment");
        ((EditText) form.findViewById(R.id.pick_a_list_name)).setText("Weekend");
        tap(form.findViewById(R.id.create_list_button));
        // The list belongs to the tester, so it is read from the tester's lists in the back end.
        AppDriver.await(() -> SocialDriver.ownList("Weekend") != null);
        // Waiting for her own list first means her grid has drawn before Weekend's absence is
        // checked.
        awaitText(profile, "Rainy day picks");
        assertNull(SocialDriver.withText(profile.getWindow().getDecorView(), "Weekend"));
    }

    @Test
    public void sharingHerListFromHerProfileGivesALinkThatOpensHerList() throws Exception {
        // Adds an app that accepts text/plain ACTION_SEND, so the share grid has an entry to tap
        // at position 0.
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.ShareActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chat,
                IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
        Activity profile = openMayasProfile();
        ImageView share = (ImageView) SocialDriver.near(awaitText(profile, "Rainy day picks"), R.id.share_button);
        AppDriver.assertHasRoom(share);
        // The icon must have a tint set, and it must not be white.
        assertTrue("a white share icon on the white card", share.getImageTintList() != null
                && share.getImageTintList().getDefaultColor() != Color.WHITE);

        tap(share);
        GridView apps = (GridView) SocialDriver.awaitDialog((AppCompatActivity) profile, "ShareSheetFragment").findViewById(R.id.share_grid);
        // The item click uses a fresh view from the adapter for position 0, since the grid may not
        // have laid out its children.
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        // EXTRA_TEXT holds the message, a newline, and then the link, so both asserts below split
        // at the last newline.
        String text = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // the list is hers, not the sharer's
        assertEquals("Have a look at this list Rainy day picks on Itcher", text.substring(0, text.lastIndexOf('\n')));
        // the link, followed, opens her list
        AppDriver.launch(DeepLinkDispatchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.lastIndexOf('\n') + 1)),
                RuntimeEnvironment.getApplication(), DeepLinkDispatchActivity.class));
        // The deep link activity starts another screen, so this waits for that start before
        // following it.
        AppDriver.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity list = AppDriver.followStartedActivity();
        assertEquals(UserListActivity.class, list.getClass());
        awaitText(list, "Rainy day picks");
    }

    @Test
    public void editProfileSavesDetailsAndAvatarAndOpensTheAccountScreens() {
        Activity profile = SocialDriver.openMenuItem(SocialDriver.start(), R.id.side_menu_own_profile);
        awaitText(profile, "Test User");
        tap(profile.findViewById(R.id.user_profile_widget_edit_profile_button));
        DialogFragment edit = (DialogFragment) profile.getFragmentManager().findFragmentByTag("EditProfileFragment");
        View form = edit.getView();
        // The fields fill in after the dialog shows, so the test waits for the tester's first name
        // before typing.
        AppDriver.await(() -> "Test".equals(((EditText) form.findViewById(R.id.settings_first_name)).getText().toString()));
        for (int id : new int[] {R.id.settings_location, R.id.settings_bio, R.id.button_save_settings, R.id.button_update_image,
                R.id.button_change_email, R.id.button_change_password, R.id.button_delete_account}) {
            AppDriver.assertHasRoom(form.findViewById(id));
        }

        ((EditText) form.findViewById(R.id.settings_screen_name)).setText("Tess Tester");
        ((EditText) form.findViewById(R.id.settings_location)).setText("Porto");
        SocialDriver.layOut(form);
        form.findViewById(R.id.settings_bio).requestFocus();
        ((EditText) form.findViewById(R.id.settings_bio)).setText("Quiet films.");
        // The bio counter shows the characters left: 300 minus the 12 of "Quiet films." is 288.
        awaitText(form, String.valueOf(300 - "Quiet films.".length()));
        tap(form.findViewById(R.id.button_save_settings));
        // Waits for the saved location to reach the back end, then checks the bio from the same
        // save.
        AppDriver.await(() -> SocialDriver.call("/api/get/user/104").contains("Porto"));
        assertTrue(SocialDriver.call("/api/get/user/104").contains("Quiet films."));
        // the profile beneath shows the saved name
        awaitText(profile, "Tess Tester");

        tap(form.findViewById(R.id.button_update_image));
        // The update button starts an ACTION_PICK intent. The picked file goes back as that
        // intent's result to the profile activity that hosts the dialog.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(SocialDriver.pictureFile()));
        AppDriver.await(() -> profile.getString(R.string.info_save_user_image).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppDriver.backEnd().requestLog().toString().contains("POST /api/update/user_image"));

        // followStartedActivity takes each started screen in turn, so every button's target is
        // checked on its own.
        tap(form.findViewById(R.id.button_change_email));
        assertEquals(ChangeEmailActivity.class, AppDriver.followStartedActivity().getClass());
        tap(form.findViewById(R.id.button_change_password));
        assertEquals(ChangePasswordActivity.class, AppDriver.followStartedActivity().getClass());
        tap(form.findViewById(R.id.button_delete_account));
        assertEquals(DeleteAccountActivity.class, AppDriver.followStartedActivity().getClass());
        // and passes it on, with the saved picture
        tap(profile.findViewById(R.id.followers_counter));
        Intent followers = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Tess Tester", followers.getStringExtra("userName"));
        assertTrue(SocialDriver.call("/api/get/user/104").contains("\"user_profile_picture\":\"" + followers.getStringExtra("userAvatarUrl") + "\""));
    }

    @Test
    public void aFollowTheBackEndRefusesShowsItsErrorAndLeavesTheButtonAsItWas() {
        Activity profile = openMayasProfile();
        // Deletes Maya's account through the back end's two-step flow, using the verification code
        // the back end recorded, while her profile stays open.
        SocialDriver.call("/user/deleteAccount", "DeleteAccount[user_email]", "maya@example.com");
        SocialDriver.call("/user/completeDeleteAccount", "CompleteDeleteAccount[user_email]", "maya@example.com",
                "CompleteDeleteAccount[verification_code]", AppDriver.backEnd().lastVerificationCode("maya@example.com"));

        TextView follow = (TextView) profile.findViewById(R.id.user_profile_widget_follow_button);
        tap(follow);
        AppDriver.await(() -> profile.getString(R.string.error_follow_user).equals(ShadowToast.getTextOfLatestToast()));
        // After the refused follow, the button still shows Follow, not Following.
        assertEquals(profile.getString(R.string.action_follow), follow.getText().toString());
        // no follow is left in progress: the next tap asks again
        tap(follow);
        // Three follow requests: the setup follow in openMayasProfile, the refused tap, and this
        // second tap.
        AppDriver.await(() -> followRequests() == 3);
    }

    /**
     * Counts the follow POSTs in the back end's request log by their prefix.
     */
    private static long followRequests() {
        return AppDriver.backEnd().requestLog().stream().filter(line -> line.startsWith("POST /api/create/user_followed")).count();
    }

    @Test
    public void editProfileRefusesAnEmptyOrInvalidScreenName() {
        Activity profile = SocialDriver.openMenuItem(SocialDriver.start(), R.id.side_menu_own_profile);
        awaitText(profile, "Test User");
        tap(profile.findViewById(R.id.user_profile_widget_edit_profile_button));
        View form = ((DialogFragment) profile.getFragmentManager().findFragmentByTag("EditProfileFragment")).getView();
        EditText screenName = (EditText) form.findViewById(R.id.settings_screen_name);
        // The form fills in after it shows, so the test waits for the current screen name before
        // changing it.
        AppDriver.await(() -> "Test User".equals(screenName.getText().toString()));

        screenName.setText("");
        tap(form.findViewById(R.id.button_save_settings));
        awaitText(form, profile.getString(R.string.error_field_required));
        screenName.setText("no");
        tap(form.findViewById(R.id.button_save_settings));
        awaitText(form, profile.getString(R.string.error_invalid_screenname));
        // The trailing space in the prefix matches only /api/update/user, not paths such as
        // /api/update/user_image. Neither refused save may send it.
        assertFalse(AppDriver.backEnd().requestLog().stream().anyMatch(line -> line.startsWith("POST /api/update/user ")));
    }
}
