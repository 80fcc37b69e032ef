/*
 * Checks how Faces, FacesLocation and SocialItem read and write JSON, and how social items sort.
 * The tests cover which keys are required, how JSON nulls and missing values read, what getAsJSON
 * leaves out, and the sort order. face() builds a record that the Faces constructor accepts.
 */
package com.calbevel.facedate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calbevel.facedate.domain.Faces;
import com.calbevel.facedate.domain.FacesLocation;
import com.calbevel.facedate.domain.SocialItem;
import com.calbevel.facedate.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class DomainJsonTest extends FaceDateTestCase {

    private static JSONObject face() throws JSONException {
        // gcmRegId is present but JSON null, and countryCode is an empty string, so both the null
        // case and the empty case are exercised.
        return new JSONObject().put("faceset", "faces").put("deviceId", "d1").put("gcmRegId", JSONObject.NULL)
                .put("gender_confidence", 80).put("age_range", 5).put("race_confidence", 70)
                .put("location", new JSONObject().put("countryName", "Germany").put("countryCode", "")
                        .put("latitude", 52.5).put("longitude", 13.4));
    }

    @Test
    public void facesNeedFacesetDeviceIdAndGcmRegId() throws Exception {
        // Each key is removed from a fresh copy, so only one key is missing per try. A JSON null
        // gcmRegId still parses, but a missing key throws.
        for (String key : Arrays.asList("faceset", "deviceId", "gcmRegId")) {
            JSONObject json = face();
            json.remove(key);
            try {
                new Faces(json);
                fail("parsed without " + key);
            } catch (JSONException expected) {
            }
        }
    }

    @Test
    public void jsonNullsAndMissingValuesReadAsNothing() throws Exception {
        Faces faces = new Faces(face().put("deviceId", JSONObject.NULL).put("status", JSONObject.NULL)
                .put("likes", new JSONArray().put(new JSONObject().put("liked_face_id", "me").put("liked", true))));
        assertNull(faces.getDeviceId());
        assertNull(faces.getGcmRegId());
        assertNull(faces.getStatus());
        // A missing liked key reads as -1, and a like without last_liked_date gets the epoch time
        // 0.
        assertEquals(-1, faces.getLiked());
        assertEquals(0, faces.getLikesList().get(0).getLast_liked_date().getTime());
        // "me" is mutual because that entry's liked is true; an id with no entry is not mutual.
        assertTrue(faces.isMutual("me"));
        assertFalse(faces.isMutual("you"));

        FacesLocation location = new FacesLocation(new JSONObject().put("adminArea", JSONObject.NULL));
        assertNull(location.getAdminArea());
        // A location without a latitude reads it as NaN rather than 0.
        assertTrue(Double.isNaN(location.getLatitude()));
    }

    @Test
    public void getAsJsonLeavesOutWhatIsEmptyAndNaNConfidences() throws Exception {
        // The input's gcmRegId is JSON null, so "reg-1" in the output shows that getAsJSON takes
        // the id from preferences.
        PreferenceUtils.saveGcmRegId("reg-1");
        // An id holding the text "null" is treated as no id and left out.
        Faces faces = new Faces(face().put("id", "null"));
        JSONObject json = faces.getAsJSON();
        assertFalse(json.has("id"));
        assertFalse(json.has("socialItems"));
        assertFalse(json.getJSONObject("location").has("countryCode"));
        assertEquals("reg-1", json.getString("gcmRegId"));
        // Index 1 of the coordinate array holds the longitude 13.4.
        assertEquals(13.4, json.getJSONArray("coordinate").getDouble(1), 0);

        JSONObject noConfidence = face();
        noConfidence.remove("gender_confidence");
        json = new Faces(noConfidence).getAsJSON();
        assertFalse(json.has("gender_confidence"));
        assertEquals("faces", json.getString("faceset"));
        assertEquals("d1", json.getString("deviceId"));
        try {
            // org.json's JSONObject rejects NaN numbers, so a location with a NaN latitude cannot
            // be written.
            new FacesLocation(Double.NaN, 0).getAsJSON();
            fail("NaN written");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void socialItemsSortEmptyOnesFirstAndHigherIdsFirst() {
        SocialItem filled = new SocialItem(3, "GOOGLE +", 0, 0);
        filled.setValue("+sam");
        List<SocialItem> items = new ArrayList<>(Arrays.asList(filled, new SocialItem(2, "TWITTER", 0, 0),
                new SocialItem(5, "INSTAGRAM", 0, 0)));
        // The filled item 3 sorts last, and the empty items 5 and 2 come first, higher id first.
        Collections.sort(items);
        assertEquals(Arrays.asList(5, 2, 3), Arrays.asList(items.get(0).getId(), items.get(1).getId(),
                items.get(2).getId()));
    }
}
