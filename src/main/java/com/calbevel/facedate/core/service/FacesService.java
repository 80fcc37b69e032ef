package com.calbevel.facedate.core.service;

import com.calbevel.facedate.core.client.DefaultClient;
import com.calbevel.facedate.domain.AppVersion;
import com.calbevel.facedate.domain.Faces;
import com.calbevel.facedate.domain.FacesLocation;
import com.calbevel.facedate.domain.SocialItem;
import com.calbevel.facedate.payment.Purchase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's server: this device's face, the faces it may like and its likes. A failed request
 * throws HttpRequestException.
 */
public class FacesService {

    private final DefaultClient client;

    public FacesService(DefaultClient client) {
        this.client = client;
    }

    /**
     * @return this device's face, or null when it has none
     */
    public Faces getMyFaces() throws JSONException {
        String body = client.get("/faces/me");
        return body == null ? null : new Faces(new JSONObject(body));
    }

    /**
     * Uploads the JPEG as this device's face picture.
     */
    public Faces addFace(String picturePath) throws JSONException {
        return new Faces(new JSONObject(client.upload("/faces/me/picture", new File(picturePath))));
    }

    public Faces updateFace(Faces faces) throws JSONException {
        return new Faces(new JSONObject(client.put("/faces/me", faces.getAsJSON())));
    }

    public boolean deleteMyFaces() throws JSONException {
        return result(client.delete("/faces/me"));
    }

    public FacesLocation updateLocation(FacesLocation location) throws JSONException {
        return new FacesLocation(new JSONObject(client.post("/faces/me/location", location.getAsJSON())));
    }

    /**
     * @return the app versions the server offers
     */
    public List<AppVersion> checkVersion() throws JSONException {
        JSONArray array = new JSONArray(client.get("/versions"));
        List<AppVersion> versions = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            versions.add(new AppVersion(array.getJSONObject(i)));
        }
        return versions;
    }

    /**
     * @return the next page of faces this device has not been shown
     */
    public List<Faces> searchFaces() throws JSONException {
        return facesList(client.get("/faces/search"));
    }

    /**
     * Likes (true) or skips (false) the face.
     *
     * @return the face with its own likes
     */
    public Faces likeFaces(Faces faces, boolean liked) throws JSONException {
        JSONObject like = new JSONObject().put("liked", liked);
        return new Faces(new JSONObject(client.post("/faces/" + faces.getFace_id() + "/like", like)));
    }

    public List<Faces> mutualFaces() throws JSONException {
        return facesList(client.get("/faces/mutual"));
    }

    public boolean abuseLog(Faces faces, String reason) throws JSONException {
        JSONObject report = new JSONObject().put("reason", reason);
        return result(client.post("/faces/" + faces.getFace_id() + "/abuse", report));
    }

    /**
     * Saves the item on this device's face; an empty value removes it.
     */
    public boolean updateSocialItem(SocialItem socialItem) throws JSONException {
        return result(client.post("/faces/me/social", socialItem.getAsJSON()));
    }

    /**
     * @return the Facebook profile of that name, or null when there is none
     */
    public SocialItem getFacebookProfile(String name) throws JSONException {
        String body = client.get("/facebook", "name", name);
        return body == null ? null : new SocialItem(new JSONObject(body));
    }

    public boolean updateGcmRegId(String gcmRegId) throws JSONException {
        return result(client.post("/faces/me/gcm", new JSONObject().put("gcmRegId", gcmRegId)));
    }

    /**
     * @return the payload the next purchase has to carry
     */
    public String getDeveloperPayload() throws JSONException {
        return new JSONObject(client.get("/payload")).optString("payload");
    }

    public boolean updatePurchase(Purchase purchase) throws JSONException {
        JSONObject json = new JSONObject()
                .put("sku", purchase.getSku())
                .put("orderId", purchase.getOrderId())
                .put("token", purchase.getToken())
                .put("developerPayload", purchase.getDeveloperPayload());
        return result(client.post("/purchase", json));
    }

    private List<Faces> facesList(String body) throws JSONException {
        JSONArray array = new JSONArray(body);
        List<Faces> faces = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            faces.add(new Faces(array.getJSONObject(i)));
        }
        return faces;
    }

    private boolean result(String body) throws JSONException {
        return new JSONObject(body).getBoolean("result");
    }
}
