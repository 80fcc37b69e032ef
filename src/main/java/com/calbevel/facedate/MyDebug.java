/*
 * Logs under the FaceDate tag only when BuildConfig.DEBUG is true; with the generated value false,
 * these calls log nothing.
 */
package com.calbevel.facedate;

import android.util.Log;

public class MyDebug {

	public static final boolean DEBUG = BuildConfig.DEBUG;

	public static void i(String message) {
		if (DEBUG) {
			Log.i("FaceDate", message);
		}
	}

	public static void d(String message) {
		if (DEBUG) {
			Log.d("FaceDate", message);
		}
	}

	public static void e(String message) {
		if (DEBUG) {
			Log.e("FaceDate", message);
		}
	}

}
