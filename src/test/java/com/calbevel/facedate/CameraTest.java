/*
 * Exercises the camera activity with one front camera whose pictures are red JPEG bytes. A tap
 * takes and saves a picture and returns OK. The screen wake lock follows the activity's visible
 * lifecycle. A detected face only shoots by itself once the shutter preference is set.
 */
package com.calbevel.facedate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.calbevel.facedate.ui.camera.FaceDateActivity;
import com.calbevel.facedate.ui.camera.SDCardAccess;
import com.calbevel.facedate.ui.camera.SelfPreview;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPowerManager;

public class CameraTest extends FaceDateTestCase {

    @Before
    public void frontCamera() {
        // Camera 0 is registered as front facing, so the activity has a front camera to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // JpegCamera hands these bytes to the picture callback, so the saved file can be compared
        // byte for byte.
        JpegCamera.jpeg = jpeg(Color.RED);
    }

    @Test
    public void aTapSavesThePictureAndReturnsOk() throws Exception {
        FaceDateActivity activity = Robolectric.buildActivity(FaceDateActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (100, 200) is enough to shoot; no ACTION_UP follows.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));

        File picture = new File(SDCardAccess.getPicturePath(activity));
        assertArrayEquals(JpegCamera.jpeg, Files.readAllBytes(picture.toPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theScreenIsKeptOnOnlyWhileTheCameraShows() {
        ActivityController<FaceDateActivity> camera = Robolectric.buildActivity(FaceDateActivity.class).setup();
        // The latest wake lock is the one the activity took during setup.
        PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
        assertTrue(screenOn.isHeld());
        camera.pause().stop();
        assertFalse(screenOn.isHeld());
        // The lock is held again after restart and resume, so it is taken on each return to the
        // screen, not just the first time.
        camera.restart().resume();
        assertTrue(screenOn.isHeld());
        camera.pause().stop().destroy();
        assertFalse(screenOn.isHeld());
    }

    @Test
    public void aFramedFaceShootsOnlyWhenTheShutterSettingSaysSo() throws Exception {
        Camera.Face face = new Camera.Face();
        // Camera face coordinates run from -1000 to 1000 on each axis, so this rectangle covers
        // the middle 600 by 600 of the preview.
        face.rect = new Rect(-300, -300, 300, 300);

        FaceDateActivity manual = Robolectric.buildActivity(FaceDateActivity.class).setup().get();
        ((SelfPreview) manual.findViewById(R.id.PreviewSurfaceView)).onFaceDetection(new Camera.Face[] {face}, null);
        // Without the setting, a detected face does not finish the activity.
        assertFalse(manual.isFinishing());

        // The test writes 0x20 under "shutter"; with it, the same face makes the activity return
        // OK.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("shutter", 0x20).commit();
        FaceDateActivity framed = Robolectric.buildActivity(FaceDateActivity.class).setup().get();
        ((SelfPreview) framed.findViewById(R.id.PreviewSurfaceView)).onFaceDetection(new Camera.Face[] {face}, null);
        assertEquals(Activity.RESULT_OK, shadowOf(framed).getResultCode());
    }
}
