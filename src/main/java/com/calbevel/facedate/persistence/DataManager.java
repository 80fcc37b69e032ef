package com.calbevel.facedate.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbevel.facedate.FaceDateApplication;
import com.calbevel.facedate.domain.Faces;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * The search screen's faces, cached per session in the "faces" table through FacesCache.
 */
public class DataManager {

    private final FacesCache facesCache;
    private final SQLiteOpenHelper helper;

    @Inject
    public DataManager(FacesCache facesCache) {
        this.facesCache = facesCache;
        helper = new CacheHelper(FaceDateApplication.getAppContext());
    }

    /**
     * @param firstLoad true for the screen's first load, which gets this session's cached faces
     *                  when there are any
     * @return the cached faces, or else a fresh page from the server, stored first
     */
    public List<Faces> getFacesList(boolean firstLoad) throws Exception {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (firstLoad) {
            List<Faces> cached = new ArrayList<>();
            Cursor cursor = facesCache.getCursor(db);
            try {
                while (cursor.moveToNext()) {
                    cached.add(facesCache.loadFrom(cursor));
                }
            } finally {
                cursor.close();
            }
            if (!cached.isEmpty()) {
                return cached;
            }
        }
        List<Faces> faces = facesCache.request();
        facesCache.store(db, faces);
        return faces;
    }

    /**
     * Stores the face's liked state.
     */
    public void updateFaces(Faces faces) {
        facesCache.update(helper.getWritableDatabase(), faces);
    }

    private static class CacheHelper extends SQLiteOpenHelper {

        CacheHelper(Context context) {
            super(context, "cache.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE faces (id INTEGER PRIMARY KEY AUTOINCREMENT, face_id TEXT,"
                    + " faceUrl TEXT, countryName TEXT, adminArea TEXT, lastAccessTime INTEGER,"
                    + " liked INTEGER, sessionId TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
