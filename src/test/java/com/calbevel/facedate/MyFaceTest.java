/*
 * Checks the My face screen's figures, colours and empty state. The first test builds a history on
 * the test server: another face searches and likes mine, this device buys a "10like" pack and
 * spends one like on her, and then it reads the header and counters once the header is filled. It
 * also adds a Google account to the shadow AccountManager and expects that address to be stored on
 * the server as social item 29. The other tests cover a face with no likes bought and a device
 * with no face at all.
 */
package com.calbevel.facedate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;
import android.widget.TextView;

import com.calbevel.facedate.ui.MainFragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

public class MyFaceTest extends FaceDateTestCase {

    /**
     * Reads the text of a view under the given root. The id must name a TextView, or the cast
     * throws.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void myFaceShowsMyFiguresAndSavesMyEmail() throws Exception {
        // The account is registered before startMain so that it is already there when the app
        // loads.
        Shadows.shadowOf(AccountManager.get(app)).addAccount(new Account("sam@example.com", "com.google"));
        addFace(device(), "Male", 35);
        JSONObject other = addFace("other", "Female", 30);
        call("other", "GET", "/faces/search", null);
        call("other", "POST", "/faces/" + serverFace().getString("face_id") + "/like",
                new JSONObject().put("liked", true));
        buyLikes(device(), "10like");
        call(device(), "POST", "/faces/" + other.getString("face_id") + "/like", new JSONObject().put("liked", true));

        MainFragmentActivity main = startMain();
        View screen = main.getmContent().getView();
        View header = main.getSupportActionBar().getCustomView();
        // The header is filled asynchronously, so the assertions wait until the gender line has
        // text.
        waitFor("my face", () -> text(header, R.id.tvGender).length() > 0);

        assertEquals("Male, 35", text(header, R.id.tvGender));
        // Each counter comes to 1 after one incoming like and one like spent. The seen and used
        // fields are expected to carry a trailing slash.
        assertEquals("1/", text(screen, R.id.tvSeenYou));
        assertEquals("1", text(screen, R.id.tvLikedYou));
        assertEquals("1/", text(screen, R.id.tvLikedUsed));
        // Ten likes bought minus one spent leaves 9, shown in the normal remaining colour.
        assertEquals("9", text(screen, R.id.tvRemainingYou));
        assertEquals(app.getResources().getColor(R.color.remaining),
                ((TextView) screen.findViewById(R.id.tvRemainingYou)).getCurrentTextColor());
        JSONArray items = serverFace().getJSONArray("socialItems");
        // Item 29 is the e-mail entry, the same id that SocialAppsTest uses for e-mail.
        assertEquals(29, items.getJSONObject(0).getInt("itemId"));
        assertEquals("sam@example.com", items.getJSONObject(0).getString("value"));
    }

    @Test
    public void fewLikesLeftShowInTheirOwnColour() throws Exception {
        addFace(device(), "Male", 35);

        MainFragmentActivity main = startMain();
        TextView remaining = main.getmContent().getView().findViewById(R.id.tvRemainingYou);
        waitFor("my figures", () -> remaining.getText().length() > 0);

        // With no likes bought, the remaining count is 0 and is drawn in the remaining_less
        // colour.
        assertEquals("0", remaining.getText().toString());
        assertEquals(app.getResources().getColor(R.color.remaining_less), remaining.getCurrentTextColor());
    }

    @Test
    public void withoutAFaceMyFaceAsksToAddOne() throws Exception {
        MainFragmentActivity main = startMain();
        View screen = main.getmContent().getView();
        // With no face stored, the instruction panel shows instead of the figures, and the buy row
        // stays hidden.
        waitFor("the prompt", () -> screen.findViewById(R.id.instructionPanel).isShown());

        assertEquals(app.getString(R.string.add_my_face), text(screen, R.id.tvRetake));
        assertTrue(!screen.findViewById(R.id.llBuy).isShown());
    }
}
