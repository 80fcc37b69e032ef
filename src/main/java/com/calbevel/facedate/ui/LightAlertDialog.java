package com.calbevel.facedate.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

/**
 * Alert dialog that uses the Holo dark theme if running on Ice Cream Sandwich or
 * higher, otherwise the default theme
 */
public class LightAlertDialog extends AlertDialog {

    /**
     * Create a new alert dialog
     * @param context
     * @return dialog
     */
    public static AlertDialog create(final Context context) {
        // Uses the dark Holo theme only on Ice Cream Sandwich and above. Older versions get the
        // default theme.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? new LightAlertDialog(
                context, THEME_HOLO_DARK) : new LightAlertDialog(context);
    }

    /**
     * The constructors are private, so create is the only way to obtain an instance.
     */
    private LightAlertDialog(final Context context, final int theme) {
        super(context, theme);
    }

    private LightAlertDialog(final Context context) {
        super(context);
    }

    /**
     * Builder which is used to construct a Holo themed dialog on Ice Cream Sandwich or higher
     */
    public static class Builder extends AlertDialog.Builder {

        public static Builder create(final Context context) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? new Builder(
                    context, THEME_HOLO_DARK) : new Builder(context);
        }

        /**
         * The theme-taking AlertDialog.Builder constructor exists only from API 11. create reaches
         * it only on Ice Cream Sandwich or later.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private Builder(final Context context, final int theme) {
            super(context, theme);
        }

        private Builder(final Context context) {
            super(context);
        }
    }
}
