/*
 * Pairs a candidate id with a similarity score and a tag, and can carry the candidate's full Faces
 * record; Faces builds one Similar per element of its similars array.
 */
package com.calbevel.facedate.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Similar implements Serializable {
    private String id;
    private String candidate;
    private Double similarity;
    private String tag;
    private Faces candidateFaces;

    public Similar() {
    }

    /**
     * candidate, tag and similarity are read with getters that throw JSONException when the key is
     * missing, so each element needs all three. id is never read here and stays null.
     */
    public Similar(JSONObject jsonObject) throws JSONException {
        this.candidate = jsonObject.getString("candidate");
        this.tag = jsonObject.getString("tag");
        this.similarity = jsonObject.getDouble("similarity");
        if (jsonObject.has("candidateFaces") && !jsonObject.isNull("candidateFaces")) {
            this.candidateFaces = new Faces(jsonObject.getJSONObject("candidateFaces"));
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCandidate() {
        return candidate;
    }

    public void setCandidate(String candidate) {
        this.candidate = candidate;
    }

    public Double getSimilarity() {
        return similarity;
    }

    public void setSimilarity(Double similarity) {
        this.similarity = similarity;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Faces getCandidateFaces() {
        return candidateFaces;
    }

    public void setCandidateFaces(Faces candidateFaces) {
        this.candidateFaces = candidateFaces;
    }

    @Override
    public String toString() {
        return "Similar{" +
                "id='" + id + '\'' +
                ", candidate='" + candidate + '\'' +
                ", similarity=" + similarity +
                ", tag='" + tag + '\'' +
                ", candidateFaces=" + candidateFaces +
                '}';
    }
}
