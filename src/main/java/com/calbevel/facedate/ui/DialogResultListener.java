package com.calbevel.facedate.ui;

import android.os.Bundle;

/**
 * Lets a dialog report its result back to whoever opened it, matched by requestCode.
 */
public interface DialogResultListener {
    /**
     * Called when the dialog exits
     *
     * @param requestCode request code of the dialog
     * @param resultCode result code of the dialog
     * @param data result data, may be {@code null}
     */
    public abstract void onDialogResult(int requestCode, int resultCode, Bundle data);
}
