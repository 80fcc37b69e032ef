/*
 * Handles Google Cloud Messaging callbacks. Registration stores the id through PreferenceUtils,
 * and unregistration clears it. Each push message is parsed as JSON and dropped if it targets a
 * newer app version. Otherwise it becomes a notification that opens MainFragmentActivity on a like
 * or mutual-like screen, followed by a NewMessage broadcast. Honeycomb and later use
 * Notification.Builder with a downloaded thumbnail and a distinct id per message, while older
 * releases reuse id 0, as the deleted-messages notification does. The static count is shared by
 * both notification paths.
 */
package com.calbevel.facedate;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.calbevel.facedate.ui.MainFragmentActivity;
import com.calbevel.facedate.util.CommonUtilities;
import com.calbevel.facedate.util.PreferenceUtils;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Shared by every message in the process. The legacy path reads it and then increments it for
	 * the badge number. The Honeycomb path increments it first and uses the result as request code
	 * and id, so its first notification gets 1.
	 */
	private static int count = 0;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMBaseIntentService";

	/**
	 * The instance is fetched when the service is created; loadImageSync below relies on the
	 * configuration done in FaceDateApplication.initImageLoader.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d(TAG, "Device registered: regId = " + registrationId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_registered));
		PreferenceUtils.saveGcmRegId(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d(TAG, "Device unregistered");
		CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
		// The stored id is cleared only while GCMRegistrar still records the device as registered
		// on the server; otherwise the callback is just logged.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			PreferenceUtils.saveGcmRegId("");
		} else {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		String response = intent.getStringExtra("message");
		Log.d(TAG, "Received message response:" + response);

		// Both default to 10. If the package lookup fails, the local version stays 10, and a
		// message without versionCode also counts as 10, so it is shown. A message carrying 11
		// would then be dropped.
		int versionCode  = 10;
		int serverVersionCode = 10;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Assigned only inside the try block; the path that skips the assignment returns, so it is
		// set whenever it is used below.
		String thumbnail;
		String mutualFaceId = "";
		boolean like = false;

		try {
			JSONObject responseObject = new JSONObject(response);
			responseObject.optString("message");
			mutualFaceId = responseObject.optString("faceId");
			thumbnail = responseObject.optString("faceThumbnail");
			// A missing like flag means false, which selects the mutual-like title and the
			// mutual_face screen; true selects new_like and search_faces.
			like = responseObject.optBoolean("like", false);
			serverVersionCode = responseObject.optInt("versionCode", 10);
			// messages meant for a newer app version are ignored
			if (serverVersionCode > versionCode) {
				return;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// Notification.Builder needs API 11, so older devices take the legacy constructor path,
		// which shows no thumbnail.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (like) {
				createMutualLikeNotification11(context, getString(R.string.new_like), getString(R.string.on_facedate), mutualFaceId, thumbnail, "search_faces");
			} else {
				createMutualLikeNotification11(context, getString(R.string.new_mutual_like), getString(R.string.on_facedate), mutualFaceId, thumbnail, "mutual_face");
			}
		} else {
			if (like) {
				createMutualLikeNotification(context, getString(R.string.new_like), getString(R.string.on_facedate), mutualFaceId, "search_faces");
			} else {
				createMutualLikeNotification(context, getString(R.string.new_mutual_like), getString(R.string.on_facedate), mutualFaceId, "mutual_face");
			}				
		}
		
	}

	private void createMutualLikeNotification(Context context, String title, String message, String mutualFaceId, String fragment) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification note = new Notification(R.drawable.ico_launcher, title, System.currentTimeMillis());

		Intent notificationIntent = new Intent(context, MainFragmentActivity.class);
		// The fragment name is both key and value, e.g. "search_faces" -> "search_faces";
		// mutual_face_id carries the face id from the message.
		notificationIntent.putExtra(fragment, fragment);
		notificationIntent.putExtra("mutual_face_id", mutualFaceId);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainFragmentActivity at the top of the task
		// instead of stacking a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		note.setLatestEventInfo(context, title, message, intent);

		// Post-increment: the first legacy notification shows number 0 and the next shows 1.
		note.number = count ++;

		note.defaults |= Notification.DEFAULT_SOUND;
		note.defaults |= Notification.DEFAULT_VIBRATE;
		note.defaults |= Notification.DEFAULT_LIGHTS;

		note.flags |= Notification.FLAG_AUTO_CANCEL;

		// Id 0 and request code 0 make each legacy message replace the previous notification,
		// including its pending-intent extras, and the deleted-messages notification.
		notificationManager.notify(0, note);

		// Sent after notifying; the broadcast carries the message text, not the title, plus the
		// face id.
		Intent i = new Intent();
		i.setAction("com.calbevel.facedate.NewMessage");
		i.putExtra("message", message);
		i.putExtra("mutual_face", mutualFaceId);
		sendBroadcast(i);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB) private void createMutualLikeNotification11(Context context, String title, String message, String mutualFaceId, String faceThumbnail, String fragment) {
		Bitmap thumbBitmap = null;
		if (!TextUtils.isEmpty(faceThumbnail)) {
			// Blocks this IntentService worker thread until the image is loaded and scaled toward
			// 300x300. An empty URL or a failed load leaves the bitmap null, so the notification
			// has no large icon.
			thumbBitmap = imageLoader.loadImageSync(faceThumbnail, new ImageSize(300, 300), null);
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(context, MainFragmentActivity.class);
		notificationIntent.putExtra(fragment, fragment);
		notificationIntent.putExtra("mutual_face_id", mutualFaceId);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Each stacked notification gets its own request code, so it keeps its own face and fragment.
		PendingIntent intent = PendingIntent.getActivity(context, ++count, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder = new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(message)
				.setSmallIcon(R.drawable.ico_launcher)
				.setLargeIcon(thumbBitmap)
				.setContentIntent(intent);

		Notification notification = builder.getNotification();

		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		/* a new id each time, to stack them; from 1, as id 0 is the deleted-messages notification's */
		notificationManager.notify(count, notification);

		Intent i = new Intent();
		i.setAction("com.calbevel.facedate.NewMessage");
		i.putExtra("message", message);
		i.putExtra("mutual_face", mutualFaceId);
		sendBroadcast(i);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		// Formats the number of messages the server discarded into the gcm_deleted string.
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);
		Intent intent = new Intent(context, MainFragmentActivity.class);
		generateNotification(context, intent, message, System.currentTimeMillis());
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.e(TAG, "Received error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.e(TAG, "Received recoverable error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error, errorId));
		// Whether to retry is left to the base class's answer.
		return super.onRecoverableError(context, errorId);
	}

	private static void generateNotification(Context context, Intent intent, String message, long when) {
		int icon = R.drawable.ico_launcher;
		// The time is appended after a newline, using Date.toString() of when.
		String msg = message + "\n" + new Date(when);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(icon, msg, when);

		String title = context.getString(R.string.app_name);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Tags the intent with action=notification. Request code 0 with FLAG_UPDATE_CURRENT
		// overwrites the extras of any earlier code-0 pending intent.
		intent.putExtra("action", "notification");
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, title, msg, pendingIntent);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(0, notification);

	}	

}
