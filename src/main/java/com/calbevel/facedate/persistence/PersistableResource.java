package com.calbevel.facedate.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Contract for a table-backed cache of E. getCursor and loadFrom read rows, store, update and
 * removeItem write them, and request fetches fresh items from the source. loadFrom must read
 * columns in the order getCursor projects them. The return value of the single-item store depends
 * on which write the implementation performs.
 */
public interface PersistableResource<E> {
    /**
     * @param connection Represents a database connection that can be reused for
     * writes.
     * @return A cursor to query against the items in the data table.
     */
    public Cursor getCursor(final SQLiteDatabase connection);

    /**
     * Load item from given cursor.
     *
     * @param cursor
     * @return item The currently queried item from the cache.
     */
    public E loadFrom(Cursor cursor);

    /**
     * Store the items in the cache.
     *
     * @param connection
     * @param items
     */
    public void store(SQLiteDatabase connection, List<E> items);

    /**
     * Store a single item in the cache
     *
     * @param connection
     * @param item
     * @return the result of the underlying insert or update
     */
    public long store(SQLiteDatabase connection, E item);

    /**
     * Update a single item in the cache
     *
     * @param connection
     * @param item
     * @return count of the updated rows
     */
    public long update(SQLiteDatabase connection, E item);

    /**
     * Remove the item from the cache.
     *
     * @param connection
     * @param localId    the identifier of the record to remove.
     * @return true if exactly one record was deleted
     */
    public Boolean removeItem(SQLiteDatabase connection, String localId);

    /**
     * @return Get a collection of items fetched from the source.
     * @throws Exception
     */
    public List<E> request() throws Exception;

}
