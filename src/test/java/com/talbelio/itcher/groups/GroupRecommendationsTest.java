/*
 * Drives the group recommendations screen end to end under Robolectric. Each scenario resets the
 * back end, seeds it over HTTP through GroupScreens, and reaches the screen from its card in the
 * shared-recommendations hub. It then taps views and checks both the UI and what the back end now
 * holds. The open helper fills the recs and pages fields that page, selectorOf and the tests read,
 * so it runs before them in all but the muting test, which sets recs itself.
 */
package com.talbelio.itcher.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.BrowseActivity;
import com.talbelio.itcher.activities.GroupRecommendationsActivity;
import com.talbelio.itcher.activities.SharedRecommendationsActivity;
import com.talbelio.itcher.adapters.GroupRecommendationsPagerAdapter;
import com.talbelio.itcher.managers.NavigationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A group's recommendations and selection, opened from its card in the hub. */
@RunWith(RobolectricTestRunner.class)
public class GroupRecommendationsTest {

    /**
     * The activity started from the hub's row tap. It is null until open or a test assigns it.
     */
    private GroupRecommendationsActivity recs;
    private ViewPager pages;

    /** The tester joins Film Club, rates the movies and opens the group from its card in the hub. */
    private void open(String... movies) {
        // Resetting first restores the back end's seed data, so ratings, selections and
        // memberships from earlier tests never leak in.
        AppDriver.backEnd().reset();
        // The tester's first pending invitation is accepted over HTTP before the app loads, so the
        // hub already lists Film Club as one of the tester's groups.
        String invitation = GroupScreens.get("/api/get/user_group_invitation/104").at("/pending_invitations/0/invitation_id").asText();
        GroupScreens.post("/api/update/user_group_invitation", "user_id=104&invitation_id=" + invitation + "&accepted=true");
        // Each id is rated 4. With no ids, as in the locked-category test, only the seed's rating
        // remains.
        for (String movie : movies) {
            GroupScreens.post("/api/create/user_rating", "user_id=104&product_id=" + movie + "&rating=4");
        }
        SharedRecommendationsActivity hub = GroupScreens.openHub();
        GroupScreens.tap(hub, hub.getString(R.string.label_groups));
        GroupScreens.tapRow(hub, "Film Club");
        // followStartedActivity turns the intent that the row tap started into a running activity.
        // The cast fails if the tap opened some other screen.
        recs = (GroupRecommendationsActivity) AppDriver.followStartedActivity();
        pages = (ViewPager) recs.findViewById(R.id.group_recommendations_viewpager);
    }

    /** With the seed's rating, five movies: enough for recommendations. */
    private void openLovingMovies() {
        open("5002", "5003", "5004", "5005");
    }

    /**
     * Maps the section to its tab index through the adapter and reads the view of the fragment
     * cached there. It therefore works only once the pager has built that page.
     */
    private View page(GroupRecommendationsActivity.Section section) {
        GroupRecommendationsPagerAdapter adapter = (GroupRecommendationsPagerAdapter) pages.getAdapter();
        return adapter.getCachedFragment(adapter.indexOf(section)).getView();
    }

    private View selectorOf(final String title) {
        // Each attempt advances the main looper by 20 ms so delayed loads can finish. The wait
        // ends once the title appears on the recommendations page.
        AppDriver.await(() -> {
            GroupScreens.pass(20);
            return GroupScreens.find(page(GroupRecommendationsActivity.Section.RECOMMENDATIONS), title) != null;
        });
        View card = GroupScreens.find(page(GroupRecommendationsActivity.Section.RECOMMENDATIONS), title);
        // Climbs from the title's text view through its parents until one holds a
        // product_selector, which is the card carrying that title.
        while (card.findViewById(R.id.product_selector) == null) {
            card = (View) card.getParent();
        }
        return card.findViewById(R.id.product_selector);
    }

    private static JsonNode selectors(String productId) {
        // Reads group 9001's selection as the app would request it. It returns the users selecting
        // the product, or null when the product is absent; the tests read null as removed.
        for (JsonNode product : GroupScreens.get("/api/get/group_selection/9001/0/30").path("selected_products")) {
            if (product.path("product_id").asText().equals(productId)) {
                return product.path("selecting_users");
            }
        }
        return null;
    }

    @Test
    public void addsARecommendationToTheSelectionAndRemovesIt() {
        openLovingMovies();
        // The first tap adds product 5103. The wait polls the back end until it lists the product,
        // then checks that the tester, user 104, is its first selector.
        selectorOf("Deep Blue Planet").performClick();
        AppDriver.await(() -> selectors("5103") != null);
        assertEquals("104", selectors("5103").get(0).asText());

        // A second tap on the same card's selector toggles it off. The removal toast is awaited
        // before the back end is read again.
        selectorOf("Deep Blue Planet").performClick();
        String removed = recs.getString(R.string.info_removed_from_group_selection, "Deep Blue Planet");
        AppDriver.await(() -> removed.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(selectors("5103"));
    }

    @Test
    public void afterTurningThePhoneAPullToRefreshOnTheRecommendationsDoesNotCrash() throws Exception {
        openLovingMovies();
        selectorOf("Deep Blue Planet");
        // recreate replaces the activity as a rotation does. The test waits until
        // NavigationManager reports a new instance and continues with that one.
        recs.recreate();
        AppDriver.await(() -> NavigationManager.getInstance().getActivity() != recs);
        GroupRecommendationsActivity turned = (GroupRecommendationsActivity) NavigationManager.getInstance().getActivity();

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) turned.findViewById(R.id.swipeRefreshLayout);
        // No public call fires the refresh listener, so reflection reads SwipeRefreshLayout's
        // private mListener and calls onRefresh as a pull gesture would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refresh counts as done once the loading panel next to the swipe layout is hidden.
        // Midnight Protocol, a selection title, must then be absent from the recommendations list.
        View loading = ((View) swipe.getParent()).findViewById(R.id.loading_panel);
        AppDriver.await(() -> loading.getVisibility() != View.VISIBLE);
        assertNull(GroupScreens.find(swipe, "Midnight Protocol"));
    }

    @Test
    public void theRatedToggleBelongsToTheSelectionPageAndTheNavPanelToTheRecommendations() {
        openLovingMovies();
        // Both views are looked up once, so the same instances are checked after every tab switch.
        View ratedToggle = recs.findViewById(R.id.icon);
        View navPanel = recs.findViewById(R.id.recommendations_nav_widget);
        assertEquals(View.GONE, ratedToggle.getVisibility());
        // Tab 1 is the selection tab. assertSame proves that the toggle found by id lives in that
        // tab's custom view.
        TabLayout.Tab selectedTab = ((TabLayout) recs.findViewById(R.id.group_recommendations_tabs)).getTabAt(1);
        assertSame(ratedToggle, selectedTab.getCustomView().findViewById(R.id.icon));
        selectedTab.select();
        AppDriver.await(() -> true);
        assertEquals(View.VISIBLE, ratedToggle.getVisibility());
        assertEquals(View.GONE, navPanel.getVisibility());
        GroupScreens.showing(recs, "Midnight Protocol");

        AppDriver.assertHasRoom(ratedToggle);
        // Tapping the toggle hides rated items. The toast confirms this, and the selection page no
        // longer lists Midnight Protocol.
        ratedToggle.performClick();
        AppDriver.await(() -> true);
        assertEquals(recs.getString(R.string.msg_rated_items_hidden), ShadowToast.getTextOfLatestToast());
        assertNull(GroupScreens.find(page(GroupRecommendationsActivity.Section.SELECTION), "Midnight Protocol"));

        // Back on page 0, the recommendations, the two visibilities swap back.
        pages.setCurrentItem(0);
        AppDriver.await(() -> true);
        assertEquals(View.GONE, ratedToggle.getVisibility());
        assertEquals(View.VISIBLE, navPanel.getVisibility());
    }

    @Test
    public void aCategoryNarrowsTheRecommendationsToItAfterAVisitToTheSelection() {
        openLovingMovies();
        // The recommendations are loaded before the visit to the selection, page 1, and the
        // return. Afterwards the edit button and the Movies category must still be shown with room
        // to tap.
        selectorOf("Deep Blue Planet");
        AppDriver.assertHasRoom(GroupScreens.showing(recs, "Film Club"));
        pages.setCurrentItem(1);
        GroupScreens.showing(recs, "Midnight Protocol");
        pages.setCurrentItem(0);
        View movies = GroupScreens.showing(recs, "Movies");
        AppDriver.assertHasRoom(recs.findViewById(R.id.edit_group_button));
        AppDriver.assertHasRoom(movies);

        GroupScreens.tapRow(recs, "Movies");
        // Tapping Movies narrows the list. The wait runs until Deep Blue Planet drops out, then
        // selectorOf waits for Paper Lanterns and its selector.
        AppDriver.await(() -> {
            GroupScreens.pass(20);
            return GroupScreens.find(page(GroupRecommendationsActivity.Section.RECOMMENDATIONS), "Deep Blue Planet") == null;
        });
        selectorOf("Paper Lanterns");
    }

    @Test
    public void anotherGroupMutedInTheHubLeavesTheScreenOnItsOwnGroup() {
        AppDriver.backEnd().reset();
        // Both groups belong to the tester and share category 4, so they differ only by name.
        GroupScreens.post("/api/create/user_group", "user_id=104&is_couple=false&group_name=Readers&group_description=Books&root_categories=4");
        GroupScreens.post("/api/create/user_group", "user_id=104&is_couple=false&group_name=Poets&group_description=Verse&root_categories=4");
        SharedRecommendationsActivity hub = GroupScreens.openHub();
        GroupScreens.tap(hub, hub.getString(R.string.label_groups));
        // Readers is opened first. The hub instance stays reachable, so Poets can be muted from it
        // afterwards.
        GroupScreens.tapRow(hub, "Readers");
        recs = (GroupRecommendationsActivity) AppDriver.followStartedActivity();

        // back in the hub, the tester mutes the other group from its card
        View card = GroupScreens.showing(hub, "Poets");
        // As in selectorOf, climbs from the title to the card that carries the edit button.
        while (card.findViewById(R.id.edit_group_button) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.edit_group_button).performClick();
        // The edit fragment is found by tag across nested fragment managers, and the update toast
        // marks the mute as finished.
        AppDriver.await(() -> GroupScreens.fragment(hub, "EditGroupFragment") != null);
        GroupScreens.fragment(hub, "EditGroupFragment").getView().findViewById(R.id.mute_notifications_button).performClick();
        AppDriver.await(() -> hub.getString(R.string.info_group_updated).equals(ShadowToast.getTextOfLatestToast()));

        // The open screen must still describe Readers and show nothing of Poets.
        assertEquals("Readers", recs.getGroupDetails().getGroupName());
        assertNull(GroupScreens.find(recs, "Poets"));
    }

    @Test
    public void withNoLovedCategoryALockedCategoryOpensInBrowse() {
        open();
        // With only the seed's rating, Movies stays locked. Tapping its row leaves for
        // BrowseActivity, which shows the unlock count in its own wording.
        View locked = GroupScreens.showing(recs, "Rate 4 more to unlock Movies");
        AppDriver.assertHasRoom(locked);

        GroupScreens.tapRow(recs, "Rate 4 more to unlock Movies");
        BrowseActivity browse = (BrowseActivity) AppDriver.followStartedActivity();
        GroupScreens.showing(browse, "Rate 4 more movies to unlock recommendations");
    }
}
