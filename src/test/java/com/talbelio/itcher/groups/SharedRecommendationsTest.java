/*
 * Tests the shared-recommendations hub under Robolectric: the couples and groups toggle, accepting
 * and declining invitations, and invitations handed over by intent extra or deep link. The @Before
 * reset restores the back end's seed data for every test. Tests then seed extra groups or
 * invitations over HTTP through GroupScreens before openHub logs in and shows the hub. Several
 * tests hold the back end's answer with whileTheBackEndWaits and act in the gap, by recreating the
 * activity or tapping again, to check what happens between a request and its answer.
 */
package com.talbelio.itcher.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.DeepLinkDispatchActivity;
import com.talbelio.itcher.activities.SharedRecommendationsActivity;
import com.talbelio.itcher.managers.NavigationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The shared-recommendations hub: its groups tab, its invitations tab, and invitations it is opened with. */
@RunWith(RobolectricTestRunner.class)
public class SharedRecommendationsTest {

    @Before
    public void setUp() {
        AppDriver.backEnd().reset();
    }

    @Test
    public void groupsTabTogglesBetweenCouplesAndGroups() throws Exception {
        // This creates one couple, with is_couple=true, and one group. The hub opens on couples,
        // so Us two shows and Readers does not.
        GroupScreens.post("/api/create/user_group", "user_id=104&is_couple=true&group_name=Us+two&root_categories=1");
        GroupScreens.post("/api/create/user_group", "user_id=104&is_couple=false&group_name=Readers&root_categories=4");
        SharedRecommendationsActivity hub = GroupScreens.openHub();

        GroupScreens.showing(hub, "Us two");
        assertNull(GroupScreens.find(hub, "Readers"));

        // past the groups' 4 s cache the network is down: the groups fail to load, and the
        // couple's card is no longer offered for a tap
        Thread.sleep(4100);
        // The expected error is formatted with the groups label, as the failure toast is.
        String failed = hub.getString(R.string.error_cannot_load_shared_recommendations_groups, hub.getString(R.string.label_groups));
        // Inside offline, every request times out. The tab tap runs and the wait holds until the
        // failure toast appears, and offline restores the previous cookie handler even if the wait
        // throws.
        GroupScreens.offline(() -> {
            GroupScreens.tap(hub, hub.getString(R.string.label_groups));
            AppDriver.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        });
        // A single 20 ms step lets the list redraw, after which the couple's card is gone.
        GroupScreens.pass(20);
        assertNull(GroupScreens.find(hub, "Us two"));

        // back online, the failed load is retried
        GroupScreens.tap(hub, hub.getString(R.string.label_couples));
        GroupScreens.showing(hub, "Us two");
        GroupScreens.tap(hub, hub.getString(R.string.label_groups));
        GroupScreens.showing(hub, "Readers");
        assertNull(GroupScreens.find(hub, "Us two"));
    }

    @Test
    public void aCardTappedAsTheListReloadsOpensNothing() {
        GroupScreens.post("/api/create/user_group", "user_id=104&is_couple=true&group_name=Us+two&root_categories=1");
        SharedRecommendationsActivity hub = GroupScreens.openHub();
        // The card is captured before the reload by climbing to the ancestor that has the click
        // listener.
        View card = GroupScreens.showing(hub, "Us two");
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }

        // the tap on the card lands just after the tap on the tab, before the list is laid out again
        GroupScreens.tap(hub, hub.getString(R.string.label_groups));
        card.performClick();

        // A null next-started activity shows that the stale card's click launched nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void acceptingAnInvitationJoinsTheGroup() {
        SharedRecommendationsActivity hub = GroupScreens.openHub();
        GroupScreens.showing(hub, hub.getString(R.string.label_pending_invitation_description, "Film Club", "Maya Chen"));

        GroupScreens.tap(hub, hub.getString(R.string.action_accept));

        GroupScreens.tap(hub, hub.getString(R.string.label_groups));
        GroupScreens.showing(hub, "Film Club");
        // Group 9001, the seed's Film Club, must now be the tester's first active group on the
        // back end as well.
        assertEquals("9001", GroupScreens.get("/api/get/user_group_membership/104").at("/active_groups/0/group_id").asText());
    }

    @Test
    public void acceptingAnInvitationThenTurningThePhoneBeforeTheAnswerStillJoinsTheGroup() {
        SharedRecommendationsActivity hub = GroupScreens.openHub();
        GroupScreens.showing(hub, hub.getString(R.string.action_accept)).performClick();
        // The accept request reaches the back end, and the activity is recreated while the answer
        // is held. The answer therefore lands after the original instance has been replaced.
        GroupScreens.whileTheBackEndWaits("POST /api/update/user_group_invitation", hub::recreate);

        // The wait needs a hub that is not the old instance, proving that the recreated activity
        // is the one in front.
        AppDriver.await(() -> NavigationManager.getInstance().getActivity() instanceof SharedRecommendationsActivity
                && NavigationManager.getInstance().getActivity() != hub);
        SharedRecommendationsActivity turned = (SharedRecommendationsActivity) NavigationManager.getInstance().getActivity();
        GroupScreens.tap(turned, turned.getString(R.string.label_groups));
        GroupScreens.showing(turned, "Film Club");
    }

    @Test
    public void decliningInvitationsLeavesTheGroupsAlone() {
        // User 105 creates Jazz and invites the tester. Together with the seed's Film Club
        // invitation, this leaves two pending invitations and two decline buttons.
        String jazz = GroupScreens.post("/api/create/user_group", "user_id=105&is_couple=false&group_name=Jazz&root_categories=3").path("group_id").asText();
        GroupScreens.post("/api/create/user_group_invitation", "user_id=105&group_id=" + jazz + "&target_user_id=104");
        SharedRecommendationsActivity hub = GroupScreens.openHub();

        GroupScreens.showing(hub, hub.getString(R.string.action_decline)).performClick();
        // once the answer is in, the list reloads: until the back end answers, the cards of the
        // old list are no longer offered for a tap
        GroupScreens.whileTheBackEndWaits("POST /api/update/user_group_invitation", () -> {
            AppDriver.await(() -> hub.getString(R.string.invitation_rejected).equals(ShadowToast.getTextOfLatestToast()));
            GroupScreens.pass(20);
            assertNull(GroupScreens.find(hub, hub.getString(R.string.action_decline)));
        });
        // Once the hold ends, the reloaded list shows the remaining invitation, which is declined
        // too.
        GroupScreens.tap(hub, hub.getString(R.string.action_decline));

        // With both invitations declined, no decline button remains and the back end lists neither
        // an active group nor a pending invitation.
        AppDriver.await(() -> GroupScreens.find(hub, hub.getString(R.string.action_decline)) == null);
        assertEquals(hub.getString(R.string.invitation_rejected), ShadowToast.getTextOfLatestToast());
        assertEquals(0, GroupScreens.get("/api/get/user_group_membership/104").path("active_groups").size());
        assertEquals(0, GroupScreens.get("/api/get/user_group_invitation/104").path("pending_invitations").size());
    }

    @Test
    public void aSecondTapOnDeclineAsTheListReloadsIsIgnored() {
        SharedRecommendationsActivity hub = GroupScreens.openHub();
        View decline = GroupScreens.showing(hub, hub.getString(R.string.action_decline));

        // The same view object is clicked twice. The second click lands on the old list's card
        // while the first decline's reload is held back. The test passes only if this causes no
        // failure and the pending list ends up empty.
        decline.performClick();
        GroupScreens.whileTheBackEndWaits("POST /api/update/user_group_invitation", () -> {
            AppDriver.await(() -> hub.getString(R.string.invitation_rejected).equals(ShadowToast.getTextOfLatestToast()));
            decline.performClick();
        });

        AppDriver.await(() -> GroupScreens.find(hub, hub.getString(R.string.action_decline)) == null);
        assertEquals(0, GroupScreens.get("/api/get/user_group_invitation/104").path("pending_invitations").size());
    }

    @Test
    public void openedWithAnInvitationIdItAcceptsThatInvitation() {
        SharedRecommendationsActivity hub = GroupScreens.openHub();
        // The id is read from the back end and put in the invitation:id extra of a fresh hub
        // intent, which the new hub accepts on start.
        String invitationId = GroupScreens.get("/api/get/user_group_invitation/104").at("/pending_invitations/0/invitation_id").asText();

        hub.startActivity(hubIntent().putExtra("invitation:id", invitationId));
        SharedRecommendationsActivity opened = (SharedRecommendationsActivity) AppDriver.followStartedActivity();

        GroupScreens.tap(opened, opened.getString(R.string.label_groups));
        GroupScreens.showing(opened, "Film Club");
        // After the groups load, the latest toast must still be the acceptance.
        assertEquals(opened.getString(R.string.invitation_accepted), ShadowToast.getTextOfLatestToast());
        assertEquals("9001", GroupScreens.get("/api/get/user_group_membership/104").at("/active_groups/0/group_id").asText());
    }

    @Test
    public void openedWithAnUnknownInvitationIdItSaysSoAndStillShowsTheTabs() {
        SharedRecommendationsActivity hub = GroupScreens.openHub();

        // An id that the back end holds no pending invitation for must produce the bad-invitation
        // toast. The tabs are still built and no membership is created.
        hub.startActivity(hubIntent().putExtra("invitation:id", "1"));
        SharedRecommendationsActivity opened = (SharedRecommendationsActivity) AppDriver.followStartedActivity();

        GroupScreens.showing(opened, opened.getString(R.string.label_couples));
        assertEquals(opened.getString(R.string.deep_linking_bad_invitation), ShadowToast.getTextOfLatestToast());
        assertEquals(0, GroupScreens.get("/api/get/user_group_membership/104").path("active_groups").size());
    }

    @Test
    public void anInvitationLinkOpensTheHubWhichRedeemsItsToken() {
        // The link comes from user 101's first active group. The logged-in tester, user 104, opens
        // it.
        String link = GroupScreens.get("/api/get/user_group_membership/101").at("/active_groups/0/invitation_link_url").asText();
        GroupScreens.openHub();

        // The link arrives as an ACTION_VIEW intent at DeepLinkDispatchActivity. The wait polls
        // until that activity queues the hub's start.
        AppDriver.launch(DeepLinkDispatchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        AppDriver.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        SharedRecommendationsActivity opened = (SharedRecommendationsActivity) AppDriver.followStartedActivity();

        GroupScreens.tap(opened, opened.getString(R.string.label_groups));
        GroupScreens.showing(opened, "Film Club");
        assertEquals("9001", GroupScreens.get("/api/get/user_group_membership/104").at("/active_groups/0/group_id").asText());
    }

    @Test
    public void openedWithABadTokenItShowsTheServersReasonAndStillShowsTheTabs() {
        SharedRecommendationsActivity hub = GroupScreens.openHub();

        // The hub tries to redeem the token "nope" and the server refuses it. The toast then
        // begins with the failure text naming that token.
        hub.startActivity(hubIntent().putExtra("invitation:token", "nope"));
        SharedRecommendationsActivity opened = (SharedRecommendationsActivity) AppDriver.followStartedActivity();

        GroupScreens.showing(opened, opened.getString(R.string.label_couples));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to redeem invitation token nope"));
        assertEquals(0, GroupScreens.get("/api/get/user_group_membership/104").path("active_groups").size());
    }

    private static Intent hubIntent() {
        // Builds the intent the hub expects, with its custom action and the MATCHES tab. Each test
        // adds its own invitation extra.
        return new Intent(RuntimeEnvironment.getApplication(), SharedRecommendationsActivity.class)
                .setAction("itcher:shared_recommendations")
                .putExtra("sharedTab", SharedRecommendationsActivity.SharedTab.MATCHES);
    }
}
