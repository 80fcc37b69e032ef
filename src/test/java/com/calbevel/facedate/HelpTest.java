/*
 * Checks that the help screen shows the bundled HTML asset, both when it is reached from the main
 * activity's side menu and when HelpActivity is started on its own. The menu helper opens the menu
 * with the home button and then taps a row by its position, so the test depends on the row order:
 * row 4 opens help and row 0 goes back to My faces. The last step reads the asset directly and
 * checks that its text contains the app's name.
 */
package com.calbevel.facedate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.calbevel.facedate.ui.HelpActivity;
import com.calbevel.facedate.ui.HelpFragment;
import com.calbevel.facedate.ui.MainFragmentActivity;
import com.calbevel.facedate.ui.user.MyFacesFragment;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpTest extends FaceDateTestCase {

    /**
     * Asset URL that each help screen's WebView is expected to have loaded last.
     */
    private static final String PAGE = "file:///android_asset/aboutprogram.html";

    /**
     * Opens the menu first so that the list can be found, then passes the row's child view, its
     * position and its adapter id to performItemClick, as a real tap would. idle(5) lets the
     * fragment swap finish before the caller checks the content.
     */
    private static void tapMenuRow(MainFragmentActivity main, int row) throws Exception {
        shadowOf(main).clickMenuItem(android.R.id.home);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        idle(5);
    }

    @Test
    public void helpShowsTheBundledPage() throws Exception {
        // A face is stored before the start because, as SlidingMenuTest shows, the menu opens only
        // once a face is loaded.
        addFace(device(), "Female", 28);
        MainFragmentActivity main = startMain();
        tapMenuRow(main, 4);
        assertTrue(main.getmContent() instanceof HelpFragment);
        assertEquals("Help", main.getSupportActionBar().getTitle());
        WebView page = (WebView) main.findViewById(R.id.about_WebView);
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
        tapMenuRow(main, 0);
        assertTrue(main.getmContent() instanceof MyFacesFragment);

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        page = (WebView) help.findViewById(R.id.about_WebView);
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
        InputStream asset = app.getAssets().open("aboutprogram.html");
        // The "\\A" delimiter makes the Scanner return the whole stream as a single token.
        assertTrue(new Scanner(asset).useDelimiter("\\A").next().contains("FaceDate"));
    }
}
