/*
 * Stand-in for Google's push service registration (com.google.android.gcm), which no registry
 * serves: a plain stand-in. register gives the device a registration id and delivers it to the
 * app's GCMIntentService, as the push service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";

	private GCMRegistrar() {
	}

	/** The stand-in needs nothing from the manifest beyond the app's GCMIntentService. */
	public static void checkManifest(Context context) {
	}

	/** The id this device was given, or "" until it is registered. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
		String registrationId = UUID.randomUUID().toString();
		preferences(context).edit().putString("regId", registrationId).commit();
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
		context.startService(intent);
	}

	/** Nothing in this app marks the id as sent to its server, so it never is. */
	public static boolean isRegisteredOnServer(Context context) {
		return false;
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
