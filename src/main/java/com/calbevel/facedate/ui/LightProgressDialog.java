package com.calbevel.facedate.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

/**
 * Indeterminate progress dialog that uses the Holo dark theme if running on Ice Cream Sandwich or
 * higher, like {@link LightAlertDialog}
 */
public class LightProgressDialog extends ProgressDialog {

    /**
     * Create a new progress dialog showing the message
     *
     * @param context
     * @param resId
     * @return dialog
     */
    public static AlertDialog create(final Context context, final int resId) {
        ProgressDialog dialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                ? new LightProgressDialog(context, THEME_HOLO_DARK) : new LightProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(context.getString(resId));
        return dialog;
    }

    private LightProgressDialog(final Context context, final int theme) {
        super(context, theme);
    }

    private LightProgressDialog(final Context context) {
        super(context);
    }
}
