/*
 * Reads and writes a few values in the application's default shared preferences, each under a
 * fixed key: the device's registration id, a session id, a saved search position and a saved
 * location. Every writer commits synchronously. The session id and the search position share
 * state, because starting a new session also resets the position. The location is stored as JSON
 * text and parsed back on each read.
 */
package com.calbevel.facedate.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calbevel.facedate.FaceDateApplication;
import com.calbevel.facedate.domain.FacesLocation;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values kept in the app's default shared preferences.
 */
public class PreferenceUtils {

    /**
     * Looked up again on every call, through the application context.
     */
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(FaceDateApplication.getAppContext());
    }

    public static void saveGcmRegId(String gcmRegId) {
        preferences().edit().putString("gcmRegId", gcmRegId).commit();
    }

    public static String getGcmRegId() {
        // An id that was never saved reads as an empty string, and so does a missing session id.
        return preferences().getString("gcmRegId", "");
    }

    public static String getSessionId() {
        return preferences().getString("sessionId", "");
    }

    /**
     * Starts a new session. The saved search position points into the old session's cache, so it
     * goes back to 0.
     */
    public static void updateSessionId() {
        preferences().edit().putString("sessionId", UUID.randomUUID().toString())
                .putInt("searchFacesPosition", 0).commit();
    }

    public static int getSearchFacesPosition() {
        return preferences().getInt("searchFacesPosition", 0);
    }

    public static void updateSearchFacesPosition(int position) {
        preferences().edit().putInt("searchFacesPosition", position).commit();
    }

    /**
     * @return the saved location, or an empty one when none is saved
     */
    public static FacesLocation getFacesLocation() {
        // The null default tells a location that was never saved apart from a saved one. Saved
        // text that is not valid JSON is logged and also falls back to an empty location.
        String saved = preferences().getString("facesLocation", null);
        if (saved != null) {
            try {
                return new FacesLocation(new JSONObject(saved));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new FacesLocation();
    }

    public static void saveFacesLocation(FacesLocation facesLocation) {
        try {
            // If the JSON conversion fails, the error is logged and nothing is written, so any
            // earlier saved location stays in place.
            preferences().edit().putString("facesLocation", facesLocation.getAsJSON().toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
