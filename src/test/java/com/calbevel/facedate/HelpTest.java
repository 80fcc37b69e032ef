package com.calbevel.facedate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.calbevel.facedate.ui.HelpActivity;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpTest extends FaceDateTestCase {

    @Test
    public void helpShowsTheBundledPage() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();

        WebView page = (WebView) help.findViewById(R.id.about_WebView);
        assertEquals("file:///android_asset/aboutprogram.html", shadowOf(page).getLastLoadedUrl());
        InputStream asset = app.getAssets().open("aboutprogram.html");
        assertTrue(new Scanner(asset).useDelimiter("\\A").next().contains("FaceDate"));
    }
}
