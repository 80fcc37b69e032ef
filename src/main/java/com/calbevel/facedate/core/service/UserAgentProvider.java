package com.calbevel.facedate.core.service;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * User agent of the app's requests: its name and version and the Android version.
 */
public class UserAgentProvider implements Provider<String> {

    @Inject
    protected PackageInfo info;

    @Override
    public String get() {
        return "FaceDate/" + info.versionName + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
