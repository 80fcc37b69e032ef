/*
 * Models one face record read from a JSONObject, together with its nested location, status, likes,
 * similar faces and social items, and writes part of it back to JSON. The JSON constructor hands
 * each nested object to that class's own constructor. Likes and Similar can each hold a full
 * Faces, so one JSON tree can nest faces several levels deep, and a JSONException anywhere inside
 * aborts the outermost parse. getAsJSON reads the fields back through the getters but sends only
 * identity, demographic, location and social data, and takes the registration id from preferences
 * rather than from this object.
 */
package com.calbevel.facedate.domain;

import android.app.Activity;
import android.text.TextUtils;

import com.calbevel.facedate.R;
import com.calbevel.facedate.util.PreferenceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Faces implements Serializable {
    private String id;
    private String uuid;

    private String face_id;
    private String faceUrl;
    private String faceThumbnail;

    private String person_id;
    private String gender;
    /**
     * Boxed, yet the JSON constructor never leaves these three Double fields null: optDouble
     * returns NaN for a missing or non-numeric key, which is why getAsJSON filters NaN before
     * writing.
     */
    private Double gender_confidence;
    /**
     * optInt gives 0 for a missing or non-numeric age, so a parsed face always has an age; only
     * the no-argument constructor leaves it null.
     */
    private Integer age;
    private Double age_range;
    private String race;
    private Double race_confidence;
    private String faceset;
    private long created_date;
    private String deviceId;
    private String gcmRegId;

    private FacesLocation location;
    private List<Likes> likesList;
    private List<Similar> similars;
    /**
     * Starts as an empty list, so a face parsed without socialItems still returns an empty list,
     * while likesList and similars stay null in that case.
     */
    private List<SocialItem> socialItems = new ArrayList<SocialItem>();
    private long lastAccessTime;
    private Status status;
    /**
     * The JSON constructor sets -1, while a face made with the no-argument constructor starts at
     * 0.
     */
    private int liked;
    /**
     * localId and loaded are never read from or written to JSON; only their setters change them.
     */
    private long localId;
    private boolean loaded;
    private boolean emailDone;

    public Faces() {
    }

    /**
     * Optional keys fall back to what the opt getters return: an empty string, NaN, 0 or false.
     * faceset, deviceId and gcmRegId are read with getString, which throws JSONException when the
     * key is absent.
     */
    public Faces(JSONObject jsonObject) throws JSONException {
        this.liked = -1;
        // optString without a default also returns an empty string for a missing key, and for a
        // JSON null it returns the text "null", which getAsJSON checks for.
        id = jsonObject.optString("id", "");
        uuid = jsonObject.optString("uuid");
        face_id = jsonObject.optString("face_id");
        faceUrl = jsonObject.optString("faceUrl");
        faceThumbnail = jsonObject.optString("faceThumbnail");
        person_id = jsonObject.optString("person_id");
        gender = jsonObject.optString("gender");
        gender_confidence = jsonObject.optDouble("gender_confidence");
        age = jsonObject.optInt("age");
        age_range = jsonObject.optDouble("age_range");
        race = jsonObject.optString("race");
        race_confidence = jsonObject.optDouble("race_confidence");
        faceset = jsonObject.getString("faceset");
        created_date = jsonObject.optLong("created_date");
        lastAccessTime = jsonObject.optLong("lastAccessTime");
        emailDone = jsonObject.optBoolean("emailDone", false);

        // getString turns a JSON null into the text "null", so the field is set only for a real
        // value and otherwise stays null; a missing key throws instead.
        if (!"null".equals(jsonObject.getString("deviceId"))) {
            deviceId = jsonObject.getString("deviceId");
        }

        // Same rule as deviceId, but getAsJSON does not send this parsed value.
        if (!"null".equals(jsonObject.getString("gcmRegId"))) {
            gcmRegId = jsonObject.getString("gcmRegId");
        }

        // has alone would accept a JSON null, so optJSONArray is checked as well. Every element
        // must be an object or getJSONObject throws. Without the array the field stays null.
        if (jsonObject.has("similars") && jsonObject.optJSONArray("similars") != null) {
            List<Similar> similars = new ArrayList<>();
            JSONArray similarsArray = jsonObject.optJSONArray("similars");
            for (int i = 0; i < similarsArray.length(); i++) {
                similars.add(new Similar(similarsArray.getJSONObject(i)));
            }
            this.similars = similars;
        }

        // Replaces the initial empty list only when an array is present.
        if (jsonObject.has("socialItems") && jsonObject.optJSONArray("socialItems") != null) {
            List<SocialItem> socialItems = new ArrayList<>();
            JSONArray socialArray = jsonObject.optJSONArray("socialItems");
            for (int i = 0; i < socialArray.length(); i++) {
                socialItems.add(new SocialItem(socialArray.getJSONObject(i)));
            }
            this.socialItems = socialItems;
        }

        // These entries are what isMutual scans; the list stays null when the key is absent or
        // null.
        if (jsonObject.has("likes") && jsonObject.optJSONArray("likes") != null) {
            List<Likes> likesList = new ArrayList<>();
            JSONArray lArray = jsonObject.optJSONArray("likes");
            for (int i = 0; i < lArray.length(); i++) {
                likesList.add(new Likes(lArray.getJSONObject(i)));
            }
            this.likesList = likesList;
        }

        // Location and status stay null when their key is missing or holds a JSON null.
        if (jsonObject.has("location") && !jsonObject.isNull("location")) {
            this.location = new FacesLocation(jsonObject.getJSONObject("location"));
        }

        if (jsonObject.has("status") && !jsonObject.isNull("status")) {
            this.status = new Status(jsonObject.getJSONObject("status"));
        }
    }

    /**
     * put drops a key whose value is null, so an unset uuid, deviceId or similar field produces no
     * entry rather than a null one.
     */
    public JSONObject getAsJSON() {
        JSONObject jsonObject = new JSONObject();
        // A NaN left by a missing JSON field is left out, as put throws on it. If any put throws,
        // the remaining keys are skipped. The partly filled object is still returned.
        try {
            // An id that is empty or the text "null", both of which the constructor can produce,
            // is left out.
            if (!TextUtils.isEmpty(getId()) && !"null".equals(getId())) {
                jsonObject.put("id", getId());
            }
            jsonObject.put("uuid", getUuid());
            jsonObject.put("face_id", getFace_id());
            jsonObject.put("faceUrl", getFaceUrl());
            jsonObject.put("faceThumbnail", getFaceThumbnail());
            jsonObject.put("person_id", getPerson_id());
            jsonObject.put("gender", getGender());
            jsonObject.put("gender_confidence", notNaN(getGender_confidence()));
            jsonObject.put("age", getAge());
            jsonObject.put("age_range", notNaN(getAge_range()));
            jsonObject.put("race", getRace());
            jsonObject.put("race_confidence", notNaN(getRace_confidence()));
            jsonObject.put("faceset", getFaceset());
            jsonObject.put("created_date", getCreated_date());
            jsonObject.put("deviceId", getDeviceId());
            // Reads the id from PreferenceUtils, not from the gcmRegId field the constructor
            // parsed, so the output reflects what is stored in preferences when this runs.
            jsonObject.put("gcmRegId", PreferenceUtils.getGcmRegId());

            // The three text fields are written only when non-empty. Latitude, longitude and time
            // are always written, and a NaN coordinate from a location parsed without one makes
            // put throw.
            JSONObject object = new JSONObject();
            if (!TextUtils.isEmpty(getLocation().getCountryName()))
                object.put("countryName", getLocation().getCountryName());
            if (!TextUtils.isEmpty(getLocation().getCountryCode()))
                object.put("countryCode", getLocation().getCountryCode());
            if (!TextUtils.isEmpty(getLocation().getAdminArea()))
                object.put("adminArea", getLocation().getAdminArea());
            object.put("latitude", getLocation().getLatitude());
            object.put("longitude", getLocation().getLongitude());
            object.put("time", getLocation().getTime());
            jsonObject.put("location", object);

            // The same coordinates again as a two-element array in latitude, longitude order, for
            // example [48.1, 11.6].
            JSONArray coordinatesArray = new JSONArray();
            coordinatesArray.put(getLocation().getLatitude());
            coordinatesArray.put(getLocation().getLongitude());
            jsonObject.put("coordinate", coordinatesArray);

            // Written only when at least one item exists; each item contributes its itemId, value
            // and profileId.
            if (socialItems != null && !socialItems.isEmpty()) {
                JSONArray socialArray = new JSONArray();
                for (SocialItem socialItem : socialItems) {
                    socialArray.put(socialItem.getAsJSON());
                }
                jsonObject.put("socialItems", socialArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Likes, similars, status, lastAccessTime and emailDone are never written here, so they do
        // not survive a write followed by a new parse.
        return jsonObject;
    }

    /** null for NaN, so that put leaves the key out. */
    private static Double notNaN(Double value) {
        return value == null || value.isNaN() ? null : value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFace_id() {
        return face_id;
    }

    public void setFace_id(String face_id) {
        this.face_id = face_id;
    }

    public String getPerson_id() {
        return person_id;
    }

    public void setPerson_id(String person_id) {
        this.person_id = person_id;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Picks the string resource for the opposite gender. Only the exact text "Male" gives
     * R.string.women; anything else, including null, "male" or "Female", gives R.string.men.
     */
    public String getSuggesedGenderValue(Activity context) {
        return "Male".equals(gender) ? context.getString(R.string.women) : context.getString(R.string.men);
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Double getGender_confidence() {
        return gender_confidence;
    }

    public void setGender_confidence(Double gender_confidence) {
        this.gender_confidence = gender_confidence;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Double getAge_range() {
        return age_range;
    }

    public void setAge_range(Double age_range) {
        this.age_range = age_range;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public Double getRace_confidence() {
        return race_confidence;
    }

    public void setRace_confidence(Double race_confidence) {
        this.race_confidence = race_confidence;
    }

    public String getFaceset() {
        return faceset;
    }

    public void setFaceset(String faceset) {
        this.faceset = faceset;
    }

    public long getCreated_date() {
        return created_date;
    }

    public void setCreated_date(long created_date) {
        this.created_date = created_date;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public List<Similar> getSimilars() {
        return similars;
    }

    public void setSimilars(List<Similar> similars) {
        this.similars = similars;
    }

    public FacesLocation getLocation() {
        return location;
    }

    public void setLocation(FacesLocation location) {
        this.location = location;
    }

    public List<Likes> getLikesList() {
        return likesList;
    }

    public void setLikesList(List<Likes> likesList) {
        this.likesList = likesList;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(long lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public List<SocialItem> getSocialItems() {
        return socialItems;
    }

    public void setSocialItems(List<SocialItem> socialItems) {
        this.socialItems = socialItems;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getGcmRegId() {
        return gcmRegId;
    }

    public void setGcmRegId(String gcmRegId) {
        this.gcmRegId = gcmRegId;
    }

    public String getFaceThumbnail() {
        return faceThumbnail;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isEmailDone() {
        return emailDone;
    }

    public void setEmailDone(boolean emailDone) {
        this.emailDone = emailDone;
    }

    /**
     * True when some like in likesList has liked_face_id equal to myFaceId and its liked flag set.
     * The scan stops at the first match and returns false for a null or empty list. For example,
     * likes (A, not liked) and (B, liked) give true for B and false for A.
     */
    public boolean isMutual(String myFaceId) {
        boolean isMutual = false;
        if (likesList != null) {
            for (Likes req : getLikesList()) {
                if (req.getLiked_face_id().equals(myFaceId) && req.isLiked()) {
                    isMutual = true;
                    break;
                }
            }
        }

        return isMutual;
    }

    /**
     * Leaves out faceThumbnail, loaded and emailDone.
     */
    @Override
    public String toString() {
        return "Faces{" +
                "id='" + id + '\'' +
                ", uuid='" + uuid + '\'' +
                ", face_id='" + face_id + '\'' +
                ", faceUrl='" + faceUrl + '\'' +
                ", person_id='" + person_id + '\'' +
                ", gender='" + gender + '\'' +
                ", gender_confidence=" + gender_confidence +
                ", age=" + age +
                ", age_range=" + age_range +
                ", race='" + race + '\'' +
                ", race_confidence=" + race_confidence +
                ", faceset='" + faceset + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", gcmRegId='" + gcmRegId + '\'' +
                ", created_date=" + created_date +
                ", location=" + location +
                ", likesList=" + likesList +
                ", similars=" + similars +
                ", socialItems=" + socialItems +
                ", lastAccessTime=" + lastAccessTime +
                ", status=" + status +
                ", liked=" + liked +
                ", localId=" + localId +
                '}';
    }
}
