/*
 * Tests editing a group both from its card in the hub and from its own
 * GroupRecommendationsActivity. setUp builds the starting state with direct back-end calls: user
 * 104, the tester, creates "Readers" in category 4, invites user 102, and user 102 accepts, so
 * every test starts with a two-member group whose id is held in groupId. Editors and member lists
 * are DialogFragments found by tag, and results are checked through toasts and through the
 * membership document for user 104, read by readers(). openGroupScreen sets hub to the hub it
 * opened, and later calls to editFromCard in the same test use that hub.
 */
package com.talbelio.itcher.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.GroupRecommendationsActivity;
import com.talbelio.itcher.activities.SharedRecommendationsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Editing a group from its card in the hub or from its own screen: details, mute switch, members and leaving. */
@RunWith(RobolectricTestRunner.class)
public class EditGroupTest {

    private SharedRecommendationsActivity hub;
    /**
     * The id from the create response, used in later direct back-end calls for this group.
     */
    private String groupId;

    /** The tester's own group "Readers", which Omar has joined. */
    @Before
    public void setUp() {
        AppDriver.backEnd().reset();
        // The order matters: the invitation must exist before user 102 can look up its id among
        // their pending invitations and accept it.
        groupId = GroupScreens.post("/api/create/user_group", "user_id=104&is_couple=false&group_name=Readers&group_description=Books&root_categories=4").path("group_id").asText();
        GroupScreens.post("/api/create/user_group_invitation", "user_id=104&group_id=" + groupId + "&target_user_id=102");
        String invitation = GroupScreens.get("/api/get/user_group_invitation/102").at("/pending_invitations/0/invitation_id").asText();
        GroupScreens.post("/api/update/user_group_invitation", "user_id=102&invitation_id=" + invitation + "&accepted=true");
    }

    private View openEditor(String groupName) {
        hub = GroupScreens.openHub();
        GroupScreens.tap(hub, hub.getString(R.string.label_groups));
        return editFromCard(groupName);
    }

    /** The editor opened from the group's card in the hub already open. */
    private View editFromCard(String groupName) {
        View title = GroupScreens.showing(hub, groupName);
        View card = title;
        // Climbs from the title through its parents until it reaches a view that contains the edit
        // button, which is the card.
        while (card.findViewById(R.id.edit_group_button) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.edit_group_button).performClick();
        AppDriver.await(() -> GroupScreens.fragment(hub, "EditGroupFragment") != null);
        return GroupScreens.fragment(hub, "EditGroupFragment").getView();
    }

    /**
     * The group's own screen, opened from its card in the hub. As on a phone, the screen gets the
     * intent as sent, so its group is a copy of the card's, not the card's own object.
     */
    private GroupRecommendationsActivity openGroupScreen(String groupName) {
        hub = GroupScreens.openHub();
        GroupScreens.tap(hub, hub.getString(R.string.label_groups));
        GroupScreens.tapRow(hub, groupName);
        Parcel sent = Parcel.obtain();
        shadowOf(hub.getApplication()).getNextStartedActivity().writeToParcel(sent, 0);
        // Rewinding to the start before reading is needed; without it createFromParcel would start
        // reading at the end of the written data.
        sent.setDataPosition(0);
        return AppDriver.launch(GroupRecommendationsActivity.class, Intent.CREATOR.createFromParcel(sent));
    }

    /** A button on the member's row of the members list shown. */
    private static View memberButton(FragmentActivity activity, String name, int button) {
        View row = GroupScreens.showing(activity, name);
        // The same climb as on the card, from the name up to the row that holds the wanted button.
        while (row.findViewById(button) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(button);
    }

    private JsonNode readers() {
        // Readers is expected to be the tester's first active group.
        return GroupScreens.get("/api/get/user_group_membership/104").at("/active_groups/0");
    }

    @Test
    public void theAdminRenamesTheGroupAndChangesItsPicture() throws Exception {
        View editor = openEditor("Readers");
        // the hub's button of the list shown, Groups, looks unlike Couples
        View groups = hub.findViewById(R.id.select_group_button), couples = hub.findViewById(R.id.select_couple_button);
        AppDriver.assertHasRoom(groups);
        AppDriver.assertHasRoom(couples);
        String unlike = "the chosen list's button looks like the other";
        assertNotEquals(unlike, AppDriver.backgroundColor(groups, unlike), AppDriver.backgroundColor(couples, unlike));
        // The old image URL is kept so the test can prove the save stored a new picture.
        String oldImage = readers().path("group_image_url").asText();
        ((EditText) editor.findViewById(R.id.edit_group_name)).setText("Readers club");
        ((EditText) editor.findViewById(R.id.edit_group_description)).setText("Novels only");

        editor.findViewById(R.id.change_group_picture_text).performClick();
        // The tap starts a pick for a result, and receiveResult below answers it with a 300 by 300
        // PNG.
        Intent pick = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Save sends the name, the description and the picture, and the dialog closes once the
        // update succeeds.
        editor.findViewById(R.id.edit_group_save_button).performClick();

        AppDriver.await(() -> GroupScreens.fragment(hub, "EditGroupFragment") == null);
        assertEquals(hub.getString(R.string.info_group_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("Readers club", readers().path("group_name").asText());
        assertEquals("Novels only", readers().path("group_description").asText());
        assertNotEquals(oldImage, readers().path("group_image_url").asText());
    }

    @Test
    public void aOneLetterNameShowsTheFormattedErrorAndSavesNothing() {
        View editor = openEditor("Readers");
        ((EditText) editor.findViewById(R.id.edit_group_name)).setText("R");

        editor.findViewById(R.id.edit_group_save_button).performClick();
        AppDriver.await(() -> true);

        // The same 2-character minimum as at creation, formatted into the error text.
        assertEquals(hub.getString(R.string.error_group_name_too_short, 2), ShadowToast.getTextOfLatestToast());
        // The back end still holds the old name.
        assertEquals("Readers", readers().path("group_name").asText());
    }

    @Test
    public void aMemberSeesTheGroupReadOnly() {
        // Accepting the tester's first pending invitation makes the tester a member of "Film
        // Club", a group they did not create.
        String invitation = GroupScreens.get("/api/get/user_group_invitation/104").at("/pending_invitations/0/invitation_id").asText();
        GroupScreens.post("/api/update/user_group_invitation", "user_id=104&invitation_id=" + invitation + "&accepted=true");
        View editor = openEditor("Film Club");

        // For this member the name cannot be edited, and Save and the admin change are both
        // hidden.
        assertFalse(editor.findViewById(R.id.edit_group_name).isEnabled());
        assertTrue(editor.findViewById(R.id.edit_group_save_button).getVisibility() != View.VISIBLE);
        assertTrue(editor.findViewById(R.id.change_admin_text).getVisibility() != View.VISIBLE);
    }

    @Test
    public void theMuteSwitchIsStoredAndAFailedChangeIsUndoneWithoutAnotherRequest() {
        GroupRecommendationsActivity screen = openGroupScreen("Readers");
        // the one category is picked at open, and the group's name moves beside the picture
        AppDriver.assertHasRoom(GroupScreens.showing(screen, "Readers"));
        screen.findViewById(R.id.edit_group_button).performClick();
        AppDriver.await(() -> GroupScreens.fragment(screen, "EditGroupFragment") != null);
        View editor = GroupScreens.fragment(screen, "EditGroupFragment").getView();
        // the tester makes Omar admin from the editor, then mutes the group and saves
        GroupScreens.tap(screen, screen.getString(R.string.action_change_admin));
        memberButton(screen, "Omar Haddad", R.id.toggle_admin_button).performClick();
        AppDriver.await(() -> screen.getString(R.string.info_is_now_admin, "Omar Haddad").equals(ShadowToast.getTextOfLatestToast()));
        GroupScreens.fragment(screen, "ManageMembersFragment").getView().findViewById(R.id.close_dialog_button).performClick();
        CompoundButton notifications = (CompoundButton) editor.findViewById(R.id.mute_notifications_button);
        // On while the group's notifications are on, so its label names them, not muting them.
        assertEquals("Notifications", ((TextView) ((ViewGroup) notifications.getParent()).getChildAt(0)).getText().toString());
        assertTrue(notifications.isChecked());

        notifications.performClick();
        // The switch sends its own update at once, before Save is tapped, so the test waits for
        // the back end's flag and the toast together.
        AppDriver.await(() -> !readers().path("per_group_notifications_enabled").asBoolean()
                && screen.getString(R.string.info_group_updated).equals(ShadowToast.getTextOfLatestToast()));
        editor.findViewById(R.id.edit_group_save_button).performClick();
        AppDriver.await(() -> GroupScreens.fragment(screen, "EditGroupFragment") == null);

        // the editor opened again shows the group muted
        screen.findViewById(R.id.edit_group_button).performClick();
        AppDriver.await(() -> GroupScreens.fragment(screen, "EditGroupFragment") != null);
        notifications = (CompoundButton) GroupScreens.fragment(screen, "EditGroupFragment").getView().findViewById(R.id.mute_notifications_button);
        assertFalse(notifications.isChecked());

        // Omar removes the tester meanwhile, so the next change is refused.
        GroupScreens.post("/api/delete/user_group_membership", "user_id=102&group_id=" + groupId + "&target_user_id=104");
        notifications.performClick();
        AppDriver.await(() -> screen.getString(R.string.error_update_user_push_notifications).equals(ShadowToast.getTextOfLatestToast()));

        // The refused change is undone on the switch itself, so it shows the group muted again.
        assertFalse(notifications.isChecked());
        int updates = 0;
        for (String request : AppDriver.backEnd().requestLog()) {
            updates += request.startsWith("POST /api/update/user_per_group_push_notifications_status") ? 1 : 0;
        }
        // Exactly two updates: the mute and the refused unmute; undoing the switch must not send a
        // third request.
        assertEquals(2, updates);
    }

    @Test
    public void notificationsSwitchedOnOnTheGroupScreenShowOnInTheHubCardsEditor() {
        // Mutes the group through the back end first, so the switch starts off on the group
        // screen.
        GroupScreens.post("/api/update/user_per_group_push_notifications_status", "user_id=104&group_id=" + groupId + "&enabled=false");
        GroupRecommendationsActivity screen = openGroupScreen("Readers");
        screen.findViewById(R.id.edit_group_button).performClick();
        AppDriver.await(() -> GroupScreens.fragment(screen, "EditGroupFragment") != null);
        View editor = GroupScreens.fragment(screen, "EditGroupFragment").getView();
        // Turns notifications back on from the group screen's editor.
        editor.findViewById(R.id.mute_notifications_button).performClick();
        AppDriver.await(() -> screen.getString(R.string.info_group_updated).equals(ShadowToast.getTextOfLatestToast()));
        editor.findViewById(R.id.close_dialog_button).performClick();

        // Back returns to the hub from openGroupScreen, whose card editor must now show
        // notifications on, even though the group screen worked on a copy of the group.
        screen.onBackPressed();
        assertTrue(((CompoundButton) editFromCard("Readers").findViewById(R.id.mute_notifications_button)).isChecked());
    }

    @Test
    public void theAdminMakesAMemberAdminThenRemovesThem() {
        // Sam has joined too; on the group screen the tester removes him, then makes Omar admin
        GroupScreens.post("/api/create/user_group_invitation", "user_id=104&group_id=" + groupId + "&target_user_id=105");
        String invitation = GroupScreens.get("/api/get/user_group_invitation/105").at("/pending_invitations/0/invitation_id").asText();
        GroupScreens.post("/api/update/user_group_invitation", "user_id=105&invitation_id=" + invitation + "&accepted=true");
        GroupRecommendationsActivity screen = openGroupScreen("Readers");
        // Tapping the members count opens the ManageMembersFragment members list.
        screen.findViewById(R.id.group_members_count).performClick();
        memberButton(screen, "Sam Rivera", R.id.kick_user_button).performClick();
        AppDriver.await(() -> screen.getString(R.string.info_removed_from_group, "Sam Rivera").equals(ShadowToast.getTextOfLatestToast()));

        memberButton(screen, "Omar Haddad", R.id.toggle_admin_button).performClick();
        AppDriver.await(() -> screen.getString(R.string.info_is_now_admin, "Omar Haddad").equals(ShadowToast.getTextOfLatestToast()));
        // After user 105 is removed, the second member entry must be marked admin, as "1".
        assertEquals("1", readers().at("/members/1/is_admin").asText());

        // the members list opened again offers to remove the admin
        GroupScreens.fragment(screen, "ManageMembersFragment").getView().findViewById(R.id.close_dialog_button).performClick();
        AppDriver.await(() -> GroupScreens.fragment(screen, "ManageMembersFragment") == null);
        screen.findViewById(R.id.group_members_count).performClick();
        // For an admin, the toggle button's text becomes the remove-admin action.
        assertEquals(screen.getString(R.string.action_remove_admin), ((TextView) memberButton(screen, "Omar Haddad", R.id.toggle_admin_button)).getText().toString());

        // back in the hub, the group card's editor offers the same, and removes Omar
        screen.onBackPressed();
        editFromCard("Readers");
        GroupScreens.tap(hub, hub.getString(R.string.action_change_admin));
        assertEquals(hub.getString(R.string.action_remove_admin), ((TextView) memberButton(hub, "Omar Haddad", R.id.toggle_admin_button)).getText().toString());
        memberButton(hub, "Omar Haddad", R.id.kick_user_button).performClick();
        AppDriver.await(() -> hub.getString(R.string.info_removed_from_group, "Omar Haddad").equals(ShadowToast.getTextOfLatestToast()));
        // Only the tester is left in the group.
        assertEquals(1, readers().path("members").size());
    }

    @Test
    public void leavingTheGroupAfterConfirmingRemovesTheTester() {
        View editor = openEditor("Readers");
        EditText name = (EditText) editor.findViewById(R.id.edit_group_name);
        name.setText("Readers club");

        // cancelling closes only the question: the editor stays, with its unsaved edit
        editor.findViewById(R.id.leave_group_button).performClick();
        // getLatestDialog returns the confirmation question that the tap has just shown.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.await(() -> true);
        assertFalse(question.isShowing());
        DialogFragment editing = (DialogFragment) GroupScreens.fragment(hub, "EditGroupFragment");
        // The editor dialog must still be showing after the question is cancelled.
        assertTrue(editing != null && editing.getDialog().isShowing());
        assertEquals("Readers club", name.getText().toString());

        editor.findViewById(R.id.leave_group_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Leaving must first remove the group from the tester's memberships, and then show the
        // "left" toast with the group's name.
        AppDriver.await(() -> GroupScreens.get("/api/get/user_group_membership/104").path("active_groups").size() == 0);
        AppDriver.await(() -> hub.getString(R.string.info_group_left, "Readers").equals(ShadowToast.getTextOfLatestToast()));
        // Readers is user 102's second active group, and after the tester leaves it must still
        // exist with only one member.
        JsonNode leftBehind = GroupScreens.get("/api/get/user_group_membership/102").at("/active_groups/1");
        assertEquals(groupId, leftBehind.path("group_id").asText());
        assertEquals(1, leftBehind.path("members").size());
    }
}
