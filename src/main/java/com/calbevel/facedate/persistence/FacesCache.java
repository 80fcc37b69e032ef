/*
 * Caches face records in the SQLite table "faces", scoped to the session id that PreferenceUtils
 * reports. getCursor selects only the current session's rows, and loadFrom turns one cursor row
 * into a Faces by column position, so both depend on the same column order. Storing a list first
 * deletes the rows of every other session and then inserts the new items. Single items are updated
 * by local id or inserted; the liked flag is updated by face_id; removal also matches face_id.
 * Fresh items come from FacesService through request().
 */
package com.calbevel.facedate.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.calbevel.facedate.core.service.FacesService;
import com.calbevel.facedate.domain.Faces;
import com.calbevel.facedate.domain.FacesLocation;
import com.calbevel.facedate.util.PreferenceUtils;
import com.google.inject.Inject;

import java.util.List;

public class FacesCache implements PersistableResource<Faces> {


    private final FacesService facesService;

    @Inject
    public FacesCache(FacesService facesService) {
        this.facesService = facesService;
    }

    /**
     * @param connection Represents a database connection that can be reused for
     * writes.
     * @return A cursor to query against the items of the current session in the data table.
     */
    @Override
    public Cursor getCursor(final SQLiteDatabase connection) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("faces");
        // The column order here sets the indexes that loadFrom reads: 0 id, 1 face_id, 2 faceUrl,
        // 3 countryName, 4 adminArea, 5 lastAccessTime, 6 liked, 7 sessionId.
        return builder.query(connection, new String[] {
                "faces.id",
                "faces.face_id",
                "faces.faceUrl",
                "faces.countryName",
                "faces.adminArea",
                "faces.lastAccessTime",
                "faces.liked",
                "faces.sessionId" },
                "sessionId = ? ",
                new String[] { PreferenceUtils.getSessionId() }, null, null, null);
    }

    /**
     * Load item from given cursor.
     *
     * @param cursor
     * @return item The currently queried item from the cache.
     */
    @Override
    public Faces loadFrom(Cursor cursor) {
        // Reads by position, so it must match getCursor's projection; sessionId at index 7 is not
        // read.
        Faces item = new Faces();
        item.setLocalId(cursor.getLong(0));
        item.setFace_id(cursor.getString(1));
        item.setFaceUrl(cursor.getString(2));
        // A location is always attached, even when both of its columns are empty.
        FacesLocation loc = new FacesLocation();
        loc.setCountryName(cursor.getString(3));
        loc.setAdminArea(cursor.getString(4));
        item.setLocation(loc);
        item.setLastAccessTime(cursor.getLong(5));
        item.setLiked(cursor.getInt(6));
        return item;
    }

    @Override
    public void store(SQLiteDatabase db, List<Faces> items) {
        String sessionId = PreferenceUtils.getSessionId();
        // Rows from other sessions are dropped before the new items are inserted
        db.delete("faces", "sessionId != ?",
                new String[]{sessionId});
        // The delete above runs even for an empty list, so an empty list still clears other
        // sessions' rows. Rows of the current session stay and the new items are added beside
        // them.
        if (!items.isEmpty()) {
            // One ContentValues is reused and cleared on each pass, so each insert carries only
            // that item's values.
            ContentValues values = new ContentValues(7);
            for (Faces item : items) {
                values.clear();
                values.put("face_id", item.getFace_id());
                values.put("faceUrl", item.getFaceUrl());
                // A missing location is stored as empty strings rather than null.
                values.put("countryName", item.getLocation()!=null?item.getLocation().getCountryName():"");
                values.put("adminArea", item.getLocation()!=null?item.getLocation().getAdminArea():"");
                values.put("lastAccessTime", item.getLastAccessTime());
                values.put("liked", item.getLiked());
                values.put("sessionId", sessionId);
                db.insert("faces", null, values);
            }
        }
    }

    @Override
    public long store(SQLiteDatabase connection, Faces item) {
        ContentValues values = new ContentValues(7);
        values.put("face_id", item.getFace_id());
        values.put("faceUrl", item.getFaceUrl());
        values.put("countryName", item.getLocation()!=null?item.getLocation().getCountryName():"");
        values.put("adminArea", item.getLocation()!=null?item.getLocation().getAdminArea():"");
        values.put("lastAccessTime", item.getLastAccessTime());
        values.put("liked", item.getLiked());
        values.put("sessionId", PreferenceUtils.getSessionId());
        // A positive local id updates that row and returns the count of changed rows; otherwise it
        // inserts and returns the new row id (SQLiteDatabase gives -1 if the insert fails).
        // Example: local id 5 updates where id = "5"; local id 0 inserts.
        return (item.getLocalId() > 0)
                ? connection.update("faces", values, "id = ?",
                new String[] { String.valueOf(item.getLocalId()) })
                : connection.insert("faces", null,
                values);
    }

    @Override
    public long update(SQLiteDatabase connection, Faces item) {
        // Only liked is written, and it goes to every row with that face_id, whatever its session.
        ContentValues values = new ContentValues(1);
        values.put("liked", item.getLiked());

        return connection.update("faces", values, "face_id = ?",
                new String[] { String.valueOf(item.getFace_id()) });
    }

    @Override
    public Boolean removeItem(SQLiteDatabase db, String localId) {
        // The argument is matched against face_id, not id; the result is true only when exactly
        // one row was deleted, so zero or several matches give false.
        int status = db.delete("faces", "faces.face_id = ?", new String[] {localId});
        return status == 1;
    }

    @Override
    public List<Faces> request() throws Exception {
        // Exceptions from the service propagate to the caller.
        return facesService.searchFaces();
    }
}
