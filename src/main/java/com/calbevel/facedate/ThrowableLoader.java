package com.calbevel.facedate;

import android.content.Context;
import android.util.Log;

/**
 * A loader capable of loading data, but also capable of holding and delivering
 * onto its clients exceptions that occur in the background.
 */
public abstract class ThrowableLoader<D> extends NotAuthenticatedUserLoader<D> {

    private static final String TAG = "ThrowableLoader";

    /**
     * Seed value returned when loadData throws.
     */
    private final D data;

    private Exception exception;

    /**
     * Create loader for context and seed data
     *
     * @param context
     * @param data
     */
    public ThrowableLoader(Context context, D data) {
        super(context);
        this.data = data;
    }

    @Override
    public D load() {
        // Reset first, so an error from an earlier load does not outlive a successful one.
        exception = null;
        D result;

        try {
            result = loadData();
        } catch (Exception e) {
            Log.d(TAG, "Exception loading data", e);
            exception = e;
            // On failure callers get the seed data; only getException tells this apart from a real
            // result.
            result = data;
        }

        return result;
    }

    /**
     * Get exception that occurred during load
     *
     * @return exception
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Clear currently tracked exception
     *
     * @return cleared exception
     */
    public Exception clearException() {
        // Returns and clears the error, so it is reported only once.
        Exception throwable = exception;
        exception = null;
        return throwable;
    }

    /**
     * Load the data for this loader
     *
     * @return data
     * @throws Exception
     */
    public abstract D loadData() throws Exception;

}
