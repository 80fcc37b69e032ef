/*
 * Records one like aimed at another face, identified by liked_face_id, with its liked flag, its
 * date and, optionally, the full liked face. Faces.isMutual matches these entries on id and flag.
 */
package com.calbevel.facedate.domain;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Likes implements Serializable {
    private String id;
    private String liked_face_id;
    private java.util.Date last_liked_date;
    private boolean liked;
    private Faces likedFace;

    public Likes() {
    }

    /**
     * A missing last_liked_date becomes new Date(0), the epoch, and a missing liked flag becomes
     * false. A nested likedFace is parsed by the Faces constructor, and its JSONException for
     * absent required keys propagates out of this one.
     */
    public Likes(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.optString("id");
        this.liked_face_id = jsonObject.optString("liked_face_id");
        this.last_liked_date = new Date(jsonObject.optLong("last_liked_date"));
        this.liked = jsonObject.optBoolean("liked");

        if (jsonObject.has("likedFace") && !jsonObject.isNull("likedFace")) {
            this.likedFace = new Faces(jsonObject.getJSONObject("likedFace"));
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLiked_face_id() {
        return liked_face_id;
    }

    public void setLiked_face_id(String liked_face_id) {
        this.liked_face_id = liked_face_id;
    }

    public Date getLast_liked_date() {
        return last_liked_date;
    }

    public void setLast_liked_date(Date last_liked_date) {
        this.last_liked_date = last_liked_date;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public Faces getLikedFace() {
        return likedFace;
    }

    public void setLikedFace(Faces likedFace) {
        this.likedFace = likedFace;
    }

    @Override
    public String toString() {
        return "Likes{" +
                "id='" + id + '\'' +
                ", liked_face_id='" + liked_face_id + '\'' +
                ", last_liked_date=" + last_liked_date +
                ", liked=" + liked +
                ", likedFace=" + likedFace +
                '}';
    }
}
