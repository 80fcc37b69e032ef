/*
 * Checks the connectivity watch while the main activity runs. Clearing the active network and
 * broadcasting CONNECTIVITY_ACTION makes the activity start NetworkActivity for a result. That
 * screen's button keeps it open while offline and finishes it with RESULT_OK once a network is
 * back. A cancelled result delivered to the main activity then finishes the main activity.
 */
package com.calbevel.facedate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calbevel.facedate.ui.MainFragmentActivity;
import com.calbevel.facedate.ui.NetworkActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class NetworkWatchTest extends FaceDateTestCase {

    @Test
    public void aLostConnectionOpensTheNetworkScreenAndNoOkCloses() throws Exception {
        addFace(device(), "Male", 35);
        MainFragmentActivity main = startMain();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The connected info is kept so that it can be restored later to simulate reconnecting.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling lets the broadcast reach its receiver and the start request get recorded.
        idle(2);

        ShadowActivity.IntentForResult network = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NetworkActivity.class.getName(), network.intent.getComponent().getClassName());
        // Robolectric only records started activities, so the network screen is built from the
        // captured intent.
        NetworkActivity screen = Robolectric.buildActivity(NetworkActivity.class, network.intent).setup().get();
        click(screen.findViewById(R.id.button));
        // While still offline, pressing the button leaves the screen open.
        assertFalse(screen.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        click(screen.findViewById(R.id.button));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // The cancelled result is delivered by hand, and in response the main activity must
        // finish.
        shadowOf(main).receiveResult(network.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }
}
