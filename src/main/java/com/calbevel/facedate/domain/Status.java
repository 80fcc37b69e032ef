/*
 * Holds four counters for a face, seenYou, likedYou, likesUsed and totalLikes, read from the
 * status object inside a face's JSON.
 */
package com.calbevel.facedate.domain;

import java.io.Serializable;

import org.json.JSONObject;

public class Status implements Serializable {
    private long seenYou;
    private long likedYou;
    private long likesUsed;
    private long totalLikes;

    public Status() {
    }

    /**
     * Each counter falls back to 0 through optLong when its key is missing or not numeric. No key
     * is required, so unlike the other JSON constructors this one declares no JSONException.
     */
    public Status(JSONObject jsonObject) {
        seenYou = jsonObject.optLong("seenYou");
        likedYou = jsonObject.optLong("likedYou");
        likesUsed = jsonObject.optLong("likesUsed");
        totalLikes = jsonObject.optLong("totalLikes");
    }

    public long getSeenYou() {
        return seenYou;
    }

    public void setSeenYou(long seenYou) {
        this.seenYou = seenYou;
    }

    public long getLikedYou() {
        return likedYou;
    }

    public void setLikedYou(long likedYou) {
        this.likedYou = likedYou;
    }

    public long getLikesUsed() {
        return likesUsed;
    }

    public void setLikesUsed(long likesUsed) {
        this.likesUsed = likesUsed;
    }

    public long getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(long totalLikes) {
        this.totalLikes = totalLikes;
    }

    @Override
    public String toString() {
        return "Status{" +
                "seenYou=" + seenYou +
                ", likedYou=" + likedYou +
                ", likesUsed=" + likesUsed +
                ", totalLikes=" + totalLikes +
                '}';
    }
}
