package com.calbevel.facedate.core.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calbevel.facedate.FaceDateApplication;

import java.util.UUID;

/**
 * The device id the server knows this install by: made once, then kept in the preferences.
 */
public class UdidProvider {

    public String getUdid() {
        synchronized (UdidProvider.class) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(FaceDateApplication.getAppContext());
            String udid = preferences.getString("udid", null);
            if (udid == null) {
                udid = UUID.randomUUID().toString();
                preferences.edit().putString("udid", udid).commit();
            }
            return udid;
        }
    }
}
