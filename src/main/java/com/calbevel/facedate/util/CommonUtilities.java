package com.calbevel.facedate.util;

import android.content.Context;
import android.content.Intent;

public class CommonUtilities {

    /**
     * Broadcasts a push status message to the screens that listen for it.
     */
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent("com.calbevel.facedate.DISPLAY_MESSAGE");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }
}
