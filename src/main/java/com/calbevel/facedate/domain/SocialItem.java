/*
 * Describes one social entry, built either from an id, name and resource numbers or from JSON
 * carrying itemId, value and profileId. Entries sort by a weight derived from the id and from
 * whether a value is filled in.
 */
package com.calbevel.facedate.domain;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialItem implements Serializable, Comparable<SocialItem> {
    private int id;
    private int resourceId;
    private String name;
    private int activeResourceId;
    private long profileId;
    private String value;
    private String tmpValue;

    public SocialItem() {
    }

    public SocialItem(int id, String name, int resourceId, int activeResourceId, long profileId) {
        this.id = id;
        this.resourceId = resourceId;
        this.activeResourceId = activeResourceId;
        this.name = name;
        this.profileId = profileId;
    }

    public SocialItem(int id, String name, int resourceId, int activeResourceId) {
        this.id = id;
        this.resourceId = resourceId;
        this.activeResourceId = activeResourceId;
        this.name = name;
    }

    /**
     * Reads only id, value and profileId; name and both resource ids keep their defaults. value is
     * assigned directly, so tmpValue stays null, unlike after setValue. A missing value key gives
     * an empty string.
     */
    public SocialItem(JSONObject jsonObject) {
        id = jsonObject.optInt("itemId");
        value = jsonObject.optString("value");
        profileId = jsonObject.optLong("profileId");
    }

    /**
     * A null value leaves out the value key, since put removes a name given null.
     */
    public JSONObject getAsJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("itemId", getId());
        jsonObject.put("value", getValue());
        jsonObject.put("profileId", getProfileId());

        return jsonObject;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getActiveResourceId() {
        return activeResourceId;
    }

    public void setActiveResourceId(int activeResourceId) {
        this.activeResourceId = activeResourceId;
    }

    public String getValue() {
        return value;
    }

    /**
     * Also resets tmpValue to the same value, discarding whatever tmpValue held before.
     */
    public void setValue(String value) {
        this.value = value;
        this.tmpValue = value;
    }

    public long getProfileId() {
        return profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public String getTmpValue() {
        return tmpValue;
    }

    public void setTmpValue(String tmpValue) {
        this.tmpValue = tmpValue;
    }

    /**
     * The id, minus 1000 when value is non-empty. For example, id 3 without a value weighs 3, and
     * id 5 with a value weighs -995.
     */
    public int getWeight() {
        int weight = 0;
        weight += id;
        if (!TextUtils.isEmpty(value)) weight += -1000;

        return weight;
    }

    /**
     * Sorts by descending weight, so in the example above id 3 comes before id 5. Within the same
     * group, the larger id comes first.
     */
    @Override
    public int compareTo(final SocialItem item) {
        return item.getWeight() - this.getWeight();
    }

}
