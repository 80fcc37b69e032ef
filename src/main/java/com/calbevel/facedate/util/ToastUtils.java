/*
 * Shows a long toast over the given activity, from either a string resource id or message text,
 * through the Toaster helper library.
 */
package com.calbevel.facedate.util;

import android.app.Activity;

import com.github.kevinsawicki.wishlist.Toaster;

public class ToastUtils {

    public static void show(Activity activity, int messageId) {
        Toaster.showLong(activity, messageId);
    }

    /**
     * An empty message shows nothing.
     */
    public static void show(Activity activity, String message) {
        Toaster.showLong(activity, message);
    }
}
