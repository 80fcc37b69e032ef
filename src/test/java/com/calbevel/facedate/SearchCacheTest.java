/*
 * Checks the local faces cache behind DataManager: a SQLite database, cache.db, with a faces table
 * whose rows are tied to the session id kept in preferences. Cached edits are read back within a
 * session, a new session id hides the earlier rows, and a later load leaves a single row in the
 * table. FacesCache.removeItem reports whether a row with the given face id was deleted.
 */
package com.calbevel.facedate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.calbevel.facedate.domain.Faces;
import com.calbevel.facedate.persistence.DataManager;
import com.calbevel.facedate.persistence.FacesCache;
import com.calbevel.facedate.util.PreferenceUtils;

import java.util.List;

import org.junit.Test;

import roboguice.RoboGuice;

public class SearchCacheTest extends FaceDateTestCase {

    @Test
    public void eachSessionReadsOnlyItsOwnCachedFaces() throws Exception {
        addFace(device(), "Male", 35);
        String anna = addFace("anna", "Female", 30).getString("face_id");
        // A session is started before the first load so that the cached rows belong to it.
        PreferenceUtils.updateSessionId();
        DataManager dataManager = RoboGuice.getInjector(app).getInstance(DataManager.class);

        Faces first = dataManager.getFacesList(true).get(0);
        first.setLiked(1);
        // updateFaces writes liked=1 into the cached row, and the next read returning 1 shows that
        // the list comes from the cache.
        dataManager.updateFaces(first);
        List<Faces> cached = dataManager.getFacesList(true);
        assertEquals(anna, cached.get(0).getFace_id());
        assertEquals(1, cached.get(0).getLiked());

        // A new session id makes the rows from the earlier session unreadable.
        PreferenceUtils.updateSessionId();
        assertTrue(dataManager.getFacesList(true).isEmpty());
        addFace("beth", "Female", 31);
        // After beth is added, the load returns one face, and the table holds exactly one row, so
        // anna's row from the earlier session is not kept alongside it.
        assertEquals(1, dataManager.getFacesList(false).size());
        SQLiteDatabase db = app.openOrCreateDatabase("cache.db", 0, null);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "faces"));
    }

    @Test
    public void removeItemDeletesOneFaceById() throws Exception {
        addFace(device(), "Male", 35);
        String anna = addFace("anna", "Female", 30).getString("face_id");
        // Loads the list first so that anna's row exists in the cache before the removal.
        RoboGuice.getInjector(app).getInstance(DataManager.class).getFacesList(true);
        FacesCache cache = RoboGuice.getInjector(app).getInstance(FacesCache.class);
        SQLiteDatabase db = app.openOrCreateDatabase("cache.db", 0, null);

        // The first removal finds the row and returns true. The second finds nothing and returns
        // false.
        assertTrue(cache.removeItem(db, anna));
        assertFalse(cache.removeItem(db, anna));
    }
}
