/*
 * Checks the start-up path that begins at the launcher's WelcomeActivity. With a location set and
 * a face stored, it resolves the place, records it in preferences and on the server, opens the
 * main activity with the face, and finishes. Without a connection, it asks NetworkActivity for a
 * result with request code 3 and finishes on cancel. A newer version listed on the server opens
 * UpgradeActivity, a server that answers only the version check makes it close, and with no
 * location fix an oops dialog offers the location settings.
 */
package com.calbevel.facedate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.calbevel.facedate.domain.Faces;
import com.calbevel.facedate.server.ReplacementServer;
import com.calbevel.facedate.ui.MainFragmentActivity;
import com.calbevel.facedate.ui.NetworkActivity;
import com.calbevel.facedate.ui.UpgradeActivity;
import com.calbevel.facedate.ui.WelcomeActivity;
import com.calbevel.facedate.util.PreferenceUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class StartUpTest extends FaceDateTestCase {

    private WelcomeActivity launch() {
        // Uses the package's launcher intent so that the activity gets the same intent as a real
        // launch.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (WelcomeActivity) Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
    }

    @Test
    public void startUpLocatesTheDeviceAndOpensMyFace() throws Exception {
        // The location is set before the launch so that a fix is available.
        setLocation();
        addFace(device(), "Female", 29);

        WelcomeActivity welcome = launch();
        Intent main = waitForStarted(welcome);

        assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
        Faces faces = (Faces) main.getSerializableExtra("faces");
        // The same place must show up in three spots: the face passed to the main activity, the
        // saved preference and the server's stored face.
        assertEquals("Berlin", faces.getLocation().getAdminArea());
        assertEquals("DE", PreferenceUtils.getFacesLocation().getCountryCode());
        assertEquals("Germany", serverFace().getJSONObject("location").getString("countryName"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void withoutAConnectionTheNetworkScreenDecides() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        WelcomeActivity welcome = launch();
        ShadowActivity.IntentForResult network = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(NetworkActivity.class.getName(), network.intent.getComponent().getClassName());
        assertEquals(3, network.requestCode);

        // Cancelling the network screen must finish the welcome screen.
        shadowOf(welcome).receiveResult(network.intent, Activity.RESULT_CANCELED, null);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void aNewerListedVersionOpensUpgrade() throws Exception {
        // The server lists version 12, named 1.2, which must lead to the upgrade screen with that
        // name passed as versionName.
        server.addVersion(12, "1.2");

        Intent upgrade = waitForStarted(launch());

        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("1.2", upgrade.getStringExtra("versionName"));
    }

    @Test
    public void aFailedRequestAfterTheVersionCheckClosesTheScreen() throws Exception {
        server.stop();
        // A bare HttpServer on the same loopback port answers only /versions. Its entry with code
        // 10 lets the check pass, and any later request gets a 404 because no other context
        // exists.
        HttpServer versionsOnly = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), ReplacementServer.PORT), 0);
        versionsOnly.createContext("/versions", exchange -> {
            byte[] versions = "[{\"versionCode\":10,\"versionName\":\"1.0\"}]".getBytes("UTF-8");
            // The declared length must match the bytes written, and the headers go out before the
            // body.
            exchange.sendResponseHeaders(200, versions.length);
            exchange.getResponseBody().write(versions);
            exchange.close();
        });
        versionsOnly.start();
        try {
            WelcomeActivity welcome = launch();
            waitFor("the screen to close", welcome::isFinishing);
        } finally {
            // Stopped in finally so that the port is freed even if the wait fails.
            versionsOnly.stop(0);
        }
    }

    @Test
    public void withoutALocationFixTheLocationSettingsOpen() throws Exception {
        WelcomeActivity welcome = launch();
        // No location was set, so there is no fix and the oops dialog appears. Its neutral button
        // opens the location settings.
        AlertDialog dialog = waitForDialog(app.getString(R.string.oops));
        click(dialog, DialogInterface.BUTTON_NEUTRAL);

        ShadowActivity.IntentForResult settings = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.intent.getAction());
    }
}
