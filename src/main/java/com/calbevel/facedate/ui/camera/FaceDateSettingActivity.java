package com.calbevel.facedate.ui.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The camera settings, read from the default shared preferences. The app opens no screen to change
 * them, so each one is at its default unless something else has saved it.
 */
public class FaceDateSettingActivity {

	public static String getAngle(Context context, String defaultValue) {
		return preferences(context).getString("angle", defaultValue);
	}

	/**
	 * @param values the voices to choose from; the first is the default
	 */
	public static String getVoice(Context context, String[] values) {
		return preferences(context).getString("voice", values[0]);
	}

	/**
	 * Shutter flags; bit 0x20 shoots once a face is framed.
	 */
	public static int getShutterButton(Context context) {
		return preferences(context).getInt("shutter", 0);
	}

	private static SharedPreferences preferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
