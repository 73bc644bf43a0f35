/*
 * Drives group and couple creation from the shared-recommendations hub as the tester, with the
 * back end reset before each test. startCreating taps the create button, picks the group or couple
 * choice and types the name into the CreateGroupFragment. addMembers waits for the
 * AddMembersFragment, which the tests expect only after the create request has succeeded.
 * Fragments are found by tag through GroupScreens, and results are read from toasts and from the
 * back end's membership document for user 104, where the new group is the first active group.
 */
package com.talbelio.itcher.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.fasterxml.jackson.databind.JsonNode;
import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.SharedRecommendationsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Creating a group or a couple from the hub, then inviting members by search or by link. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupTest {

    /**
     * Opened again in setUp before each test, so no fragment or dialog is carried over from an
     * earlier test.
     */
    private SharedRecommendationsActivity hub;

    @Before
    public void setUp() {
        AppDriver.backEnd().reset();
        hub = GroupScreens.openHub();
    }

    private View startCreating(int choice, String name) {
        hub.findViewById(R.id.create_group_button).performClick();
        GroupScreens.tap(hub, hub.getString(choice));
        // The create fragment is looked up by its tag once the choice has been tapped; if it were
        // missing, getView would throw here.
        View form = GroupScreens.fragment(hub, "CreateGroupFragment").getView();
        ((EditText) form.findViewById(R.id.pick_a_group_name)).setText(name);
        return form;
    }

    private View addMembers() {
        // The add-members fragment appears only after the create request returns, so the test
        // waits for it before reading its view.
        AppDriver.await(() -> GroupScreens.fragment(hub, "AddMembersFragment") != null);
        return GroupScreens.fragment(hub, "AddMembersFragment").getView();
    }

    @Test
    public void createsAGroupAndInvitesAUserFoundBySearch() {
        View form = startCreating(R.string.action_create_group, "Book club");
        ((EditText) form.findViewById(R.id.group_description)).setText("Novels on Sundays");
        GridView categories = (GridView) form.findViewById(R.id.group_category_selector_list);
        // Category cells carry their category id as a tag; "4" is the id that must come back in
        // root_categories below.
        View books = categories.findViewWithTag("4");
        AppDriver.assertHasRoom(books);
        categories.performItemClick(books, categories.getPositionForView(books), 0);
        assertNotNull("the picked category looks like the others", books.getBackground());
        // The picked cell's current background drawable must not be the same object as an unpicked
        // cell's, here category "1".
        assertNotSame(categories.findViewWithTag("1").getBackground().getCurrent(), books.getBackground().getCurrent());
        form.findViewById(R.id.create_group_button).performClick();

        View add = addMembers();
        // Done stays disabled until someone has been invited.
        assertFalse(add.findViewById(R.id.add_members_done_button).isEnabled());
        GroupScreens.type((EditText) add.findViewById(R.id.search_user_input), "Sa");
        // A two-letter query shows no match, while the three-letter query below finds the user.
        assertNull(GroupScreens.find(hub, "Sam Rivera"));
        GroupScreens.type((EditText) add.findViewById(R.id.search_user_input), "Sam");
        View sam = (View) GroupScreens.showing(hub, "Sam Rivera").getParent();
        String unlike = "an invited user's card looks like the others";
        // The card's colour is taken before the invite, so it can be compared afterwards to show
        // the card is marked as invited.
        int notInvited = AppDriver.backgroundColor(sam, unlike);
        GroupScreens.tapRow(hub, "Sam Rivera");

        // Done becoming enabled shows that the invitation request went through.
        AppDriver.await(() -> add.findViewById(R.id.add_members_done_button).isEnabled());
        assertNotEquals(unlike, notInvited, AppDriver.backgroundColor(sam, unlike));
        assertEquals(hub.getString(R.string.user_invited), ShadowToast.getTextOfLatestToast());
        JsonNode group = GroupScreens.get("/api/get/user_group_membership/104").at("/active_groups/0");
        assertEquals("Book club", group.path("group_name").asText());
        assertEquals("Novels on Sundays", group.path("group_description").asText());
        assertFalse(group.path("is_couple").asBoolean());
        assertEquals("4", group.at("/root_categories/0").asText());
        // User 105 is the pending member invited through search, and the group's name,
        // description, couple flag and category match the form.
        assertEquals("105", group.at("/pending_members/0/user_id").asText());

        // the invitations tab lists the invitation at once, and its code is sent again on request
        add.findViewById(R.id.add_members_done_button).performClick();
        GroupScreens.showing(hub, hub.getString(R.string.label_sent_invitation_description, "Book club", "Sam Rivera"));
        GroupScreens.tap(hub, hub.getString(R.string.action_resend));
        AppDriver.await(() -> hub.getString(R.string.invitation_resent).equals(ShadowToast.getTextOfLatestToast()));
        // Two invitation posts in all: one from the invite and one from the resend.
        assertEquals(2, AppDriver.backEnd().requestLog().stream().filter(r -> r.startsWith("POST /api/create/user_group_invitation")).count());
    }

    @Test
    public void createsACoupleWhoseDialogClosesOnceThePartnerIsInvited() {
        View form = startCreating(R.string.action_create_couple, "Us two");
        // A couple's form has no description field showing.
        assertTrue(form.findViewById(R.id.group_description_input_wrapper).getVisibility() != View.VISIBLE);
        form.findViewById(R.id.create_group_button).performClick();

        View add = addMembers();
        // A couple's add-members step asks for a partner.
        GroupScreens.showing(hub, hub.getString(R.string.label_add_partner));
        GroupScreens.type((EditText) add.findViewById(R.id.search_user_input), "Omar");
        GroupScreens.tapRow(hub, "Omar Haddad");

        // For a couple, inviting the one partner closes the dialog on its own, with no tap on
        // Done.
        AppDriver.await(() -> GroupScreens.fragment(hub, "AddMembersFragment") == null);
        JsonNode couple = GroupScreens.get("/api/get/user_group_membership/104").at("/active_groups/0");
        assertTrue(couple.path("is_couple").asBoolean());
        // User 102 is the partner found by the "Omar" search and invited.
        assertEquals("102", couple.at("/pending_members/0/user_id").asText());
    }

    @Test
    public void closingTheFormBeforeTheGroupIsCreatedStillListsTheGroup() {
        View form = startCreating(R.string.action_create_group, "Book club");
        form.findViewById(R.id.create_group_button).performClick();
        // whileTheBackEndWaits holds back the create request, so the form is closed before the
        // request is answered; the group must still be created and listed, and the add-members
        // step must not open.
        GroupScreens.whileTheBackEndWaits("POST /api/create/user_group", () -> {
            form.findViewById(R.id.close_dialog_button).performClick();
            AppDriver.await(() -> GroupScreens.fragment(hub, "CreateGroupFragment") == null);
        });

        GroupScreens.tap(hub, hub.getString(R.string.label_groups));
        GroupScreens.showing(hub, "Book club");
        assertNull(GroupScreens.fragment(hub, "AddMembersFragment"));
    }

    @Test
    public void aOneLetterNameIsRefusedAndNothingIsCreated() {
        View form = startCreating(R.string.action_create_group, "B");
        form.findViewById(R.id.create_group_button).performClick();
        AppDriver.await(() -> true);

        // Names must be at least 2 characters long, and that number is formatted into the error
        // text.
        assertEquals(hub.getString(R.string.error_group_name_too_short, 2), ShadowToast.getTextOfLatestToast());
        assertTrue(GroupScreens.fragment(hub, "CreateGroupFragment").isVisible());
        // Nothing was created for the tester.
        assertEquals(0, GroupScreens.get("/api/get/user_group_membership/104").path("active_groups").size());
    }

    @Test
    public void sharesTheInvitationLinkThroughAnAppThatCanShare() throws Exception {
        startCreating(R.string.action_create_group, "Book club").findViewById(R.id.create_group_button).performClick();
        View add = addMembers();
        add.findViewById(R.id.invite_button).performClick();
        AppDriver.await(() -> true);
        // When no app can take a text share, a toast says so and Done stays disabled.
        assertEquals(hub.getString(R.string.error_no_activity_able_to_share), ShadowToast.getTextOfLatestToast());
        assertFalse(add.findViewById(R.id.add_members_done_button).isEnabled());

        // Registers one activity that handles ACTION_SEND with text/plain in the default category,
        // so the share intent now resolves and the share sheet can open.
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.ShareActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packages.addIntentFilterForActivity(chat, filter);
        add.findViewById(R.id.invite_button).performClick();
        AppDriver.await(() -> GroupScreens.fragment(hub, "ShareSheetFragment") != null);
        // Once the share sheet opens, Done is enabled.
        assertTrue(add.findViewById(R.id.add_members_done_button).isEnabled());
        GridView apps = (GridView) GroupScreens.fragment(hub, "ShareSheetFragment").getView().findViewById(R.id.share_grid);
        // The cell's view is taken from the adapter at position 0, which is the one registered
        // app.
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);

        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String link = GroupScreens.get("/api/get/user_group_membership/104").at("/active_groups/0/invitation_link_url").asText();
        assertEquals(chat, shared.getComponent());
        // The shared text must contain the invitation link URL that the back end stored for the
        // group.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(link));
    }
}
