/*
 * Checks the mutual likes screen against the test server. Each helper call creates a woman's face
 * under another device id, and then she and this device like each other. With two such pairs, the
 * pager opens on the last one (index 1), and tapping its status icon starts SocialActivity in
 * read-only mode with that face's social entries. When one side withdraws her like, the action bar
 * shows the empty message instead.
 */
package com.calbevel.facedate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.calbevel.facedate.domain.Faces;
import com.calbevel.facedate.ui.MainFragmentActivity;
import com.calbevel.facedate.ui.SocialActivity;

import org.json.JSONObject;
import org.junit.Test;

public class MutualLikesTest extends FaceDateTestCase {

    /**
     * Adds a face for the given device, then posts a like from that device on this device's face
     * and a like from this device on hers. Both directions are needed for the match to count as
     * mutual.
     */
    private void likeEachOther(String device) throws Exception {
        String face = addFace(device, "Female", 30).getString("face_id");
        call(device, "POST", "/faces/" + serverFace().getString("face_id") + "/like", new JSONObject().put("liked", true));
        call(device(), "POST", "/faces/" + face + "/like", new JSONObject().put("liked", true));
    }

    @Test
    public void mutualLikesOpenOnTheLastWithItsSocialApps() throws Exception {
        addFace(device(), "Male", 35);
        likeEachOther("anna");
        likeEachOther("beth");
        // Only beth gets a social entry (itemId 2), so finding "beth" as the first social item
        // proves that the opened face is the second match, the one added last.
        call("beth", "POST", "/faces/me/social", new JSONObject().put("itemId", 2).put("value", "beth"));
        MainFragmentActivity main = startMain();

        main.startMutualFaces();
        // Two mutual matches give pages 0 and 1, and the pager is expected to land on 1.
        assertEquals(1, pager(main, 2).getCurrentItem());

        click(main.findViewById(R.id.ivStatus));
        Intent social = shadowOf(main).getNextStartedActivity();
        assertEquals(SocialActivity.class.getName(), social.getComponent().getClassName());
        // The default of true makes this fail if the extra is missing, not only if it is set to
        // true.
        assertFalse(social.getBooleanExtra("editMode", true));
        Faces beth = (Faces) social.getSerializableExtra("faces");
        assertEquals("beth", beth.getSocialItems().get(0).getValue());
    }

    @Test
    public void withoutMutualLikesTheScreenSaysSo() throws Exception {
        addFace(device(), "Male", 35);
        likeEachOther("anna");
        // anna withdraws her like by posting liked=false, which leaves only this device's like, a
        // one-sided one.
        call("anna", "POST", "/faces/" + serverFace().getString("face_id") + "/like", new JSONObject().put("liked", false));
        MainFragmentActivity main = startMain();

        main.startMutualFaces();
        // The message is read from the location field in the action bar's custom view. It is
        // polled because the list loads asynchronously.
        waitFor("the message", () -> app.getString(R.string.empty_no_mutual_likes).equals(((TextView) main
                .getSupportActionBar().getCustomView().findViewById(R.id.tvLocation)).getText().toString()));
    }
}
