/*
 * Checks SocialActivity's grid of social networks. In edit mode, tapping a network opens a dialog
 * whose text field and buttons add, change or delete this device's entry on the test server.
 * Entries that fail their check show a not-valid toast and are not saved. In view mode, another
 * face is passed in the "faces" extra, only its filled entries appear, and tapping one starts a
 * VIEW intent for its link. The waits name the ids used: 29 for e-mail, 1 for Facebook and 18 for
 * Tumblr, while 2 links to Twitter.
 */
package com.calbevel.facedate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.calbevel.facedate.domain.Faces;
import com.calbevel.facedate.domain.SocialItem;
import com.calbevel.facedate.ui.SocialActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SocialAppsTest extends FaceDateTestCase {

    private SocialActivity open(boolean editMode, Faces faces) {
        // The faces extra is added only when one is given, so the edit-mode tests depend on the
        // face set on FaceDateApplication instead.
        Intent intent = new Intent(app, SocialActivity.class).putExtra("editMode", editMode);
        if (faces != null) {
            intent.putExtra("faces", faces);
        }
        return Robolectric.buildActivity(SocialActivity.class, intent).setup().get();
    }

    /** Taps the network's button in the grid. */
    private static void tap(SocialActivity activity, int id) throws Exception {
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches on the SocialItem id rather than the position, then gets the row's view from
            // the adapter and clicks its button.
            if (((SocialItem) adapter.getItem(i)).getId() == id) {
                click(adapter.getView(i, null, grid).findViewById(R.id.btnSocial));
                return;
            }
        }
        // An id that is not in the grid fails the test.
        throw new AssertionError("No network " + id);
    }

    /** Types the entry into the dialog the tap opened, then presses the button. */
    private static void enter(String text, int button) throws Exception {
        // Takes the most recent alert dialog, so this must follow the tap that opened it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        dialog.getButton(button).performClick();
        idle(2);
    }

    /**
     * Finds this device's entry with the given itemId on the server face. Returns null when it is
     * absent, which the deletion wait relies on.
     */
    private JSONObject item(int id) throws Exception {
        JSONArray items = serverFace().getJSONArray("socialItems");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("itemId") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void editModeAddsUpdatesAndDeletesMyEntries() throws Exception {
        addFace(device(), "Male", 35);
        // Sets the app's face from the server copy so that edit mode has a face to edit.
        FaceDateApplication.setMyFaces(new Faces(serverFace()));
        // Registers the Facebook name "sam.lee" with id 42 on the test server, and the saved entry
        // is expected to carry profileId 42.
        server.addFacebookProfile("sam.lee", 42);
        SocialActivity activity = open(true, null);

        tap(activity, 29);
        // In this dialog, the negative button saves the entry.
        enter("sam@example.com", DialogInterface.BUTTON_NEGATIVE);
        waitFor("the e-mail", () -> item(29) != null);
        tap(activity, 1);
        enter("sam.lee", DialogInterface.BUTTON_NEGATIVE);
        waitFor("the Facebook profile", () -> item(1) != null);
        assertEquals(42, item(1).getLong("profileId"));

        tap(activity, 29);
        enter("sam@example.org", DialogInterface.BUTTON_NEGATIVE);
        waitFor("the new e-mail", () -> "sam@example.org".equals(item(29).getString("value")));
        tap(activity, 1);
        // For an existing entry, the positive button deletes it. Afterwards only the e-mail entry
        // remains, on the server and in the app's face alike (size 1).
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> item(1) == null && FaceDateApplication.getMyFaces().getSocialItems().size() == 1);
    }

    @Test
    public void entriesThatFailTheirCheckAreNotSaved() throws Exception {
        addFace(device(), "Male", 35);
        FaceDateApplication.setMyFaces(new Faces(serverFace()));
        SocialActivity activity = open(true, null);
        String notValid = app.getString(R.string.error_profile_is_not_valid);

        tap(activity, 29);
        // Without an @, the e-mail check fails.
        enter("sam.example.com", DialogInterface.BUTTON_NEGATIVE);
        waitFor("the e-mail check", () -> notValid.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting the toasts makes the next wait see a new toast rather than the previous one.
        ShadowToast.reset();
        tap(activity, 1);
        // "nobody" is not a registered profile on the test server, so the Facebook check fails.
        enter("nobody", DialogInterface.BUTTON_NEGATIVE);
        waitFor("the Facebook check", () -> notValid.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // The link of this Tumblr name leads to the replacement server, which has no such page.
        tap(activity, 18);
        enter("127.0.0.1:8765/nobody", DialogInterface.BUTTON_NEGATIVE);
        waitFor("the link check", () -> notValid.equals(ShadowToast.getTextOfLatestToast()));

        // None of the three rejected entries reached the server.
        assertEquals(0, serverFace().getJSONArray("socialItems").length());
    }

    @Test
    public void viewModeShowsTheFilledEntriesWhichOpenTheirLinks() throws Exception {
        JSONObject anna = addFace("anna", "Female", 30);
        // The Twitter entry is added to the JSON before the Faces is built from it.
        anna.put("socialItems", new JSONArray().put(new JSONObject().put("itemId", 2).put("value", "anna")));
        SocialActivity activity = open(false, new Faces(anna));

        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // Only the one filled entry is listed in view mode.
        assertEquals(1, grid.getAdapter().getCount());
        tap(activity, 2);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link is the Twitter base URL followed by the stored value.
        assertEquals("https://twitter.com/anna", link.getDataString());
    }
}
