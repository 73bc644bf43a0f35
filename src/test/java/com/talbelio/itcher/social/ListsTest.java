/*
 * Tests of the add-to-list dialog, the create-list form, and a list's own screen, each run against
 * a back end reset by @Before. openAddToList reaches the dialog from The Quiet Harbor's card on
 * the Movies browse screen. openOwnList reaches a list's screen through the own profile. Both wait
 * on the UI instead of sleeping. Results are checked in the back end: LISTS_WITH_QUIET_HARBOR
 * shows which lists hold the film, and SocialDriver.ownList shows names, ids and privacy.
 */
package com.talbelio.itcher.social;

import static com.talbelio.itcher.social.SocialDriver.awaitDialog;
import static com.talbelio.itcher.social.SocialDriver.awaitText;
import static com.talbelio.itcher.social.SocialDriver.near;
import static com.talbelio.itcher.social.SocialDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.BrowseActivity;
import com.talbelio.itcher.activities.UserListActivity;
import com.talbelio.itcher.fragments.CategoryWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Adding a product to lists, and one list's screen. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void freshBackEnd() {
        // Drops lists made by earlier tests, so names such as "Weekend" are free again and
        // Itchlist is the tester's starting list.
        AppDriver.backEnd().reset();
    }

    /**
     * Back end path for the lists of user 104 (the tester) that hold product 5001, The Quiet
     * Harbor. The -1 segment is passed as it stands.
     */
    private static final String LISTS_WITH_QUIET_HARBOR = "/api/get/user_product_list_by_product/5001&104/-1";

    /**
     * Selects Movies by calling onCategorySelected directly, then finds the list button in The
     * Quiet Harbor's card. It waits until that button has a click listener, because tap would
     * otherwise climb to an ancestor that takes clicks. It returns the view of the add-to-list
     * dialog.
     */
    private static View openAddToList(AppCompatActivity browse) {
        ((BrowseActivity) browse).onCategorySelected(CategoryWidget.createDescriptor("1", "Movies", 0));
        final View listButton = near(awaitText(browse, "The Quiet Harbor"), R.id.list_button);
        AppDriver.await(() -> listButton.hasOnClickListeners());
        tap(listButton);
        return awaitDialog(browse, "AddToListFragment");
    }

    @Test
    public void addToListCreatesAListThenCheckingAddsAndUncheckingRemoves() {
        AppCompatActivity browse = (AppCompatActivity) SocialDriver.start();
        View dialog = openAddToList(browse);
        awaitText(dialog, "Itchlist");

        tap(dialog.findViewById(R.id.create_list_button));
        View create = awaitDialog(browse, "CreateListFragment");
        ((EditText) create.findViewById(R.id.pick_a_list_name)).setText("Weekend");
        // Toggling the switch makes the list private, which the back end stores as
        // privacy_setting_id 2. makeList sends 1 for a public list.
        tap(create.findViewById(R.id.privacy_switch_button));
        tap(create.findViewById(R.id.create_list_button));
        // The create dialog closes back to the still-open add-to-list dialog. Tapping the new list
        // there adds the film, and the wait covers the request round trip.
        tap(awaitText(dialog, "Weekend"));
        AppDriver.await(() -> SocialDriver.call(LISTS_WITH_QUIET_HARBOR).contains("Weekend"));
        assertEquals("2", SocialDriver.ownList("Weekend").get("privacy_setting_id").asText());

        // Reopening the dialog builds it from fresh data. A list that already holds the film shows
        // the disabled overlay, so Weekend has it and Itchlist does not.
        dialog = openAddToList(browse);
        View weekend = awaitText(dialog, "Weekend");
        AppDriver.await(() -> near(weekend, R.id.user_list_item_disabled_overlay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, near(awaitText(dialog, "Itchlist"), R.id.user_list_item_disabled_overlay).getVisibility());
        // Tapping a list that already holds the film removes it. The toast confirms this, and then
        // so does the back end.
        tap(weekend);
        AppDriver.await(() -> browse.getString(R.string.info_removed_from_user_list, "Weekend").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SocialDriver.call(LISTS_WITH_QUIET_HARBOR).contains("Weekend"));
    }

    @Test
    public void listNamesTheCodeRefusesShowTheirErrors() {
        AppCompatActivity browse = (AppCompatActivity) SocialDriver.start();
        View dialog = openAddToList(browse);
        tap(dialog.findViewById(R.id.create_list_button));
        View create = awaitDialog(browse, "CreateListFragment");
        EditText name = (EditText) create.findViewById(R.id.pick_a_list_name);

        // The toast is read straight after the tap, without a wait, so this length check (minimum
        // 2, passed as the format argument) runs before any reply is needed.
        name.setText("A");
        tap(create.findViewById(R.id.create_list_button));
        assertEquals(browse.getString(R.string.error_list_name_too_short, 2), ShadowToast.getTextOfLatestToast());

        // Itchlist is a name the tester already has. The wait allows for the refusal to come back
        // before the generic failure toast shows.
        name.setText("Itchlist");
        tap(create.findViewById(R.id.create_list_button));
        AppDriver.await(() -> browse.getString(R.string.error_create_list_generic_failure).equals(ShadowToast.getTextOfLatestToast()));
        // The refused one-letter name must not have created a list either.
        assertNull(SocialDriver.ownList("A"));
    }

    /**
     * Waiting for The Quiet Harbor means the caller must have put product 5001 in the named list,
     * as the makeList calls below do.
     */
    private static UserListActivity openOwnList(String name) {
        Activity profile = SocialDriver.openMenuItem(SocialDriver.start(), R.id.side_menu_own_profile);
        tap(awaitText(profile, name));
        UserListActivity list = (UserListActivity) AppDriver.followStartedActivity();
        awaitText(list, "The Quiet Harbor");
        return list;
    }

    @Test
    public void listScreenShowsItsProductsAndRenamingItAsPrivateClosesIt() {
        // The list is made straight in the back end as a public list. Its id lets the rename check
        // confirm that the same list was renamed and no new list was made.
        String id = SocialDriver.makeList("Weekend", "5001");
        UserListActivity list = openOwnList("Weekend");
        tap(list.findViewById(R.id.action_share));
        awaitDialog(list, "ShareSheetFragment");

        tap(list.findViewById(R.id.edit_list_button));
        View edit = awaitDialog(list, "EditListFragment");
        EditText name = (EditText) edit.findViewById(R.id.edit_list_name);
        assertEquals("Weekend", name.getText().toString());
        name.setText("Sundays");
        tap(edit.findViewById(R.id.privacy_switch_button));
        // Saving a rename that also makes the list private finishes the list screen. The wait is
        // on isFinishing, because the activity is never actually destroyed here.
        tap(edit.findViewById(R.id.edit_list_button));
        AppDriver.await(() -> list.isFinishing());
        assertEquals(id, SocialDriver.ownList("Sundays").get("user_product_list_id").asText());
        assertEquals("2", SocialDriver.ownList("Sundays").get("privacy_setting_id").asText());
    }

    @Test
    public void deletingAListClosesItsScreen() {
        SocialDriver.makeList("Weekend", "5001");
        UserListActivity list = openOwnList("Weekend");
        tap(list.findViewById(R.id.edit_list_button));
        // Deleting from the edit dialog also finishes the screen, and the list must then be gone
        // from the back end.
        tap(awaitDialog(list, "EditListFragment").findViewById(R.id.delete_list_button));
        AppDriver.await(() -> list.isFinishing());
        assertNull(SocialDriver.ownList("Weekend"));
    }
}
