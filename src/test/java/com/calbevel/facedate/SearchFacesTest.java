/*
 * Checks the search screen's pager of faces against the test server. The main test prepares this
 * device with bought likes and two social entries and creates three other faces, one of which
 * already likes it. It then walks the pager: a like on the first page shows the mutual-like
 * dialog, a skip on the second records liked=false and moves on, and a report on the third files a
 * report, moves on and loads another page. The other tests cover recreating the activity, the
 * conditions a like needs, and the empty and failed-load states.
 */
package com.calbevel.facedate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.calbevel.facedate.ui.MainFragmentActivity;
import com.calbevel.facedate.ui.SearchFacesFragment;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SearchFacesTest extends FaceDateTestCase {

    /** Me with likes and two social apps, ready to like. */
    private void readyToLike() throws Exception {
        addFace(device(), "Male", 35);
        buyLikes(device(), "10like");
        // Entries 2 and 29 supply the two social apps that aLikeNeedsLikesLeftAndTwoSocialApps
        // shows a like requires.
        call(device(), "POST", "/faces/me/social", new JSONObject().put("itemId", 2).put("value", "sam"));
        call(device(), "POST", "/faces/me/social", new JSONObject().put("itemId", 29).put("value", "sam@example.com"));
    }

    /**
     * Starts the search fragment and hands the expected page count to pager. Across these tests
     * the pages number one more than the faces: 3 faces give 4, 1 face gives 2, and none gives 1.
     */
    private ViewPager search(MainFragmentActivity main, int pages) throws Exception {
        main.startSearchFaces();
        return pager(main, pages);
    }

    /**
     * Finds this device's like of a face by liked_face_id in the server face's likes array.
     * Returns null when there is none, which lets callers wait for it to appear.
     */
    private static JSONObject myLike(JSONArray likes, String faceId) throws Exception {
        for (int i = 0; i < likes.length(); i++) {
            if (likes.getJSONObject(i).getString("liked_face_id").equals(faceId)) {
                return likes.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void likeSkipReportAndLoadMore() throws Exception {
        readyToLike();
        String likesMe = addFace("anna", "Female", 30).getString("face_id");
        String skipped = addFace("beth", "Female", 31).getString("face_id");
        String reported = addFace("cleo", "Female", 32).getString("face_id");
        // anna searches and then likes this device, so this device's like on her turns out mutual.
        call("anna", "GET", "/faces/search", null);
        call("anna", "POST", "/faces/" + serverFace().getString("face_id") + "/like",
                new JSONObject().put("liked", true));
        MainFragmentActivity main = startMain();
        ViewPager pager = search(main, 4);

        click(main.findViewById(R.id.btnLike));
        waitForDialog(app.getString(R.string.its_mutual_like));
        assertTrue(myLike(serverFace().getJSONArray("likes"), likesMe).getBoolean("liked"));

        pager.setCurrentItem(1);
        idle(2);
        click(main.findViewById(R.id.btnDislike));
        waitFor("the skip", () -> myLike(serverFace().getJSONArray("likes"), skipped) != null);
        assertFalse(myLike(serverFace().getJSONArray("likes"), skipped).getBoolean("liked"));
        // Idling the main looper for 600 ms lets the delayed move to page 2 run after the skip.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(2, pager.getCurrentItem());

        // dora is added before the report so that the next load has a face to bring in, which
        // grows the adapter from 4 to 5 pages.
        addFace("dora", "Female", 33);
        click(main.findViewById(R.id.btnReport));
        // In the report dialog, the negative button confirms the report, which is sent with the
        // reason report_photo.
        click(waitForDialog(app.getString(R.string.message_report)), DialogInterface.BUTTON_NEGATIVE);
        waitFor("the report", () -> server.getReports().size() == 1);
        assertEquals(reported, server.getReports().get(0).getString("face_id"));
        assertEquals(app.getString(R.string.report_photo), server.getReports().get(0).getString("reason"));

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(3, pager.getCurrentItem());
        // Four faces are now known, plus the extra page, which gives 5.
        waitFor("the next page", () -> pager.getAdapter().getCount() == 5);
    }

    @Test
    public void aRecreatedActivityShowsSearchAgain() throws Exception {
        addFace(device(), "Male", 35);
        addFace("anna", "Female", 30);
        ActivityController<MainFragmentActivity> controller = startMainController();
        search(controller.get(), 2);
        // recreate destroys and rebuilds the activity, and the content must come back as search
        // with the same 2 pages.
        controller.recreate();
        assertTrue(controller.get().getmContent() instanceof SearchFacesFragment);
        pager(controller.get(), 2);
    }

    @Test
    public void aLikeNeedsLikesLeftAndTwoSocialApps() throws Exception {
        addFace(device(), "Male", 35);
        addFace("anna", "Female", 30);
        MainFragmentActivity main = startMain();
        search(main, 2);
        click(main.findViewById(R.id.btnLike));
        // With no likes bought, the like is refused with the oops dialog and the buy-like message.
        waitForDialog(app.getString(R.string.oops));
        assertEquals(app.getString(R.string.message_buy_like), latestMessage());

        // Setting total likes to 1 on the app-held status passes the likes check. With no social
        // entries, the next refusal is about social apps, and the server records no like.
        FaceDateApplication.getMyFaces().getStatus().setTotalLikes(1);
        click(main.findViewById(R.id.btnLike));
        assertEquals(app.getString(R.string.message_social_apps), latestMessage());
        assertEquals(0, serverFace().getJSONArray("likes").length());
    }

    @Test
    public void noNewFacesAndFailedLoadsAreShown() throws Exception {
        addFace(device(), "Male", 35);
        MainFragmentActivity main = startMain();
        search(main, 1);
        TextView header = main.getSupportActionBar().getCustomView().findViewById(R.id.tvLocation);
        waitFor("no new faces", () -> app.getString(R.string.no_new_faces).equals(header.getText().toString()));
        assertTrue(main.findViewById(android.R.id.empty).isShown());

        // Stopping the server makes the next search load fail, which is reported with a toast.
        server.stop();
        main.startSearchFaces();
        waitFor("the error", () -> app.getString(R.string.error_search_load).equals(ShadowToast.getTextOfLatestToast()));
    }
}
