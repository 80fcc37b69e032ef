/*
 * A version the server still supports, read from one JSON object of its version list; versionCode
 * must be present as an int, or getInt throws JSONException, while a missing versionName does not
 * fail the parse.
 */
package com.calbevel.facedate.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A version of the app that the server still supports.
 */
public class AppVersion implements Serializable {
    private int versionCode;
    private String versionName;

    public AppVersion(JSONObject jsonObject) throws JSONException {
        versionCode = jsonObject.getInt("versionCode");
        versionName = jsonObject.optString("versionName");
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
