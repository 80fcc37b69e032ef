/*
 * Holds a place for a face: optional country name, country code and administrative area, plus
 * latitude, longitude and a time value. Faces parses it from JSON and builds its own JSON copy of
 * these fields. getAsJSON here gives a direct JSON form, and getLastSeen gives a readable line.
 */
package com.calbevel.facedate.domain;

import android.content.res.Resources;
import android.text.TextUtils;

import com.calbevel.facedate.FaceDateApplication;
import com.calbevel.facedate.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FacesLocation implements Serializable {
    private String countryName;
    private String countryCode;
    private String adminArea;
    private double latitude;
    private double longitude;
    private long time;

    public FacesLocation() {
    }

    public FacesLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Each text field is set only when its key exists and is not a JSON null, which optString
     * renders as "null"; otherwise it stays null. A missing coordinate becomes NaN through
     * optDouble, and a missing time becomes 0.
     */
    public FacesLocation(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("countryName") && !"null".equals(jsonObject.optString("countryName"))) {
            this.countryName = jsonObject.optString("countryName");
        }
        if (jsonObject.has("countryCode") && !"null".equals(jsonObject.optString("countryCode"))) {
            this.countryCode = jsonObject.optString("countryCode");
        }
        if (jsonObject.has("adminArea") && !"null".equals(jsonObject.optString("adminArea"))) {
            this.adminArea = jsonObject.optString("adminArea");
        }
        this.latitude = jsonObject.optDouble("latitude");
        this.longitude = jsonObject.optDouble("longitude");
        this.time = jsonObject.optLong("time");
    }

    /**
     * Unlike the location object that Faces.getAsJSON builds, this leaves out a text field only
     * when it is null, not when it is empty. put throws JSONException on a NaN latitude or
     * longitude.
     */
    public JSONObject getAsJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("countryCode", getCountryCode());
        object.put("countryName", getCountryName());
        object.put("adminArea", getAdminArea());
        object.put("latitude", getLatitude());
        object.put("longitude", getLongitude());
        object.put("time", getTime());

        return object;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAdminArea() {
        return adminArea;
    }

    public void setAdminArea(String administrativeArea) {
        this.adminArea = administrativeArea;
    }

    /**
     * Starts with the last_seen_in resource and a space, then appends adminArea, a comma only when
     * both parts exist, and countryName. With neither part it appends the literal "unknown". For
     * example, adminArea Ontario and countryName Canada give the prefix followed by "Ontario,
     * Canada".
     */
    public String getLastSeen() {
        Resources resources = FaceDateApplication.getAppContext().getResources();
        StringBuilder builder = new StringBuilder(resources.getString(R.string.last_seen_in) + " ");
        if (!TextUtils.isEmpty(adminArea)) builder.append(adminArea);

        if (!TextUtils.isEmpty(countryName)) {
            if (!TextUtils.isEmpty(adminArea)) builder.append(", ");
            builder.append(countryName);
        }

        if (TextUtils.isEmpty(adminArea) && TextUtils.isEmpty(countryName)) {
            builder.append("unknown");
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return "FacesLocation{" +
                "countryName='" + countryName + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", adminArea='" + adminArea + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", time=" + time +
                '}';
    }
}
