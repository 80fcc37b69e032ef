/*
 * Checks GCMIntentService's handling of registration, incoming messages, deleted-message counts
 * and errors. Messages arrive as c2dm RECEIVE intents with a "message" extra, and the results are
 * read back from the shadow NotificationManager and from the broadcasts the app recorded.
 * Registration saves an id in preferences and broadcasts a display message, and the next start of
 * the main activity sends that id to the server. Only JSON messages that pass the version check
 * produce notifications, and a like notification opens the main activity on search.
 */
package com.calbevel.facedate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.calbevel.facedate.ui.MainFragmentActivity;
import com.calbevel.facedate.ui.SearchFacesFragment;
import com.calbevel.facedate.util.PreferenceUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends FaceDateTestCase {

    /**
     * Builds the intent shape that the service reads, with the payload under "message".
     */
    private static Intent message(String message) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Walks every recorded broadcast in order and keeps the message of the last one whose action
     * matches. Returns null when none match.
     */
    private String lastBroadcast(String action) {
        String message = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                message = intent.getStringExtra("message");
            }
        }
        return message;
    }

    @Test
    public void registrationSavesTheIdAndTheNextStartSendsIt() throws Exception {
        addFace(device(), "Male", 35);
        startMain();
        // The service request that startMain made is taken as the registration and run by hand
        // through buildService and startCommand.
        Intent registration = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        // Polled until the registration id appears in preferences.
        waitFor("the id", () -> !PreferenceUtils.getGcmRegId().isEmpty());
        assertEquals(app.getString(R.string.gcm_registered), lastBroadcast("com.calbevel.facedate.DISPLAY_MESSAGE"));

        // A second start is what sends the saved id, so the server face's gcmRegId must end up
        // equal to the stored one.
        startMain();
        waitFor("the id on the server", () -> PreferenceUtils.getGcmRegId().equals(serverFace().getString("gcmRegId")));
    }

    @Test
    public void aLikeBecomesANotificationThatOpensSearch() throws Exception {
        addFace(device(), "Male", 35);
        GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
        // Two like messages for different faces must give two notifications.
        service.onMessage(app, message("{\"like\":true,\"faceId\":\"f1\"}"));
        service.onMessage(app, message("{\"like\":true,\"faceId\":\"f2\"}"));

        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        Intent newer = shadowOf(notifications().get(1).contentIntent).getSavedIntent();
        // The face ids are compared as sets, so the order of the notifications does not matter.
        assertEquals(new HashSet<>(Arrays.asList("f1", "f2")), new HashSet<>(Arrays.asList(
                open.getStringExtra("mutual_face_id"), newer.getStringExtra("mutual_face_id"))));
        assertEquals(app.getString(R.string.on_facedate), lastBroadcast("com.calbevel.facedate.NewMessage"));
        // An activity built from the notification's saved intent must open on SearchFacesFragment.
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, open).setup().get();
        assertTrue(main.getmContent() instanceof SearchFacesFragment);
    }

    @Test
    public void onlyJsonMessagesForThisVersionAreShown() throws Exception {
        GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
        // Neither a message with versionCode 11 nor a plain, non-JSON string produces a
        // notification.
        service.onMessage(app, message("{\"like\":true,\"versionCode\":11}"));
        service.onMessage(app, message("a like"));
        assertTrue(notifications().isEmpty());

        // A message with versionCode 10 passes. With like=false, its intent carries a
        // "mutual_face" extra whose value is "mutual_face".
        service.onMessage(app, message("{\"like\":false,\"versionCode\":10,\"faceId\":\"f2\"}"));
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals("mutual_face", open.getStringExtra("mutual_face"));
    }

    @Test
    public void deletedMessagesAndErrorsAreShown() throws Exception {
        GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
        // The count of 5 is formatted into gcm_deleted and broadcast, and exactly one notification
        // is posted.
        service.onDeletedMessages(app, 5);
        assertEquals(app.getString(R.string.gcm_deleted, 5), lastBroadcast("com.calbevel.facedate.DISPLAY_MESSAGE"));
        assertEquals(1, notifications().size());

        // The error id is formatted into gcm_error and sent as a display broadcast.
        service.onError(app, "SERVICE_NOT_AVAILABLE");
        assertEquals(app.getString(R.string.gcm_error, "SERVICE_NOT_AVAILABLE"),
                lastBroadcast("com.calbevel.facedate.DISPLAY_MESSAGE"));
    }
}
