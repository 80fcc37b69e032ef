/*
 * Reports whether the device has a connected network right now, by asking the connectivity
 * service, got through the application context, for its active network.
 */
package com.calbevel.facedate.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calbevel.facedate.FaceDateApplication;

public class NetworkUtils {

    /**
     * @return true while the device has a connected network
     */
    public static boolean collectionAllowed() {
        ConnectivityManager manager = (ConnectivityManager) FaceDateApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which reads as false.
        return info != null && info.isConnected();
    }
}
