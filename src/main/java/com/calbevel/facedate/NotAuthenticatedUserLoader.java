package com.calbevel.facedate;

import android.content.Context;

import com.github.kevinsawicki.wishlist.AsyncLoader;

/**
 * Loader whose background work is {@link #load()}; the app's server needs no signed-in user.
 */
public abstract class NotAuthenticatedUserLoader<D> extends AsyncLoader<D> {

    public NotAuthenticatedUserLoader(Context context) {
        super(context);
    }

    @Override
    public final D loadInBackground() {
        return load();
    }

    /**
     * Load the data in the background
     *
     * @return data
     */
    public abstract D load();
}
