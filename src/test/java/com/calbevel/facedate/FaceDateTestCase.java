/*
 * Base for the app's Robolectric tests. It runs with a geocoder shadow and a camera that delivers
 * set JPEG bytes, and starts a ReplacementServer before each test and stops it after. Helpers call
 * that server as any device, start the main screen with this device's face, and drive dialogs and
 * clicks. The app's work runs on the main looper or in the background, so the helpers advance the
 * looper in short rounds with sleeps until a condition holds or a timeout fails the test. Static
 * app state is reset before each test.
 */
package com.calbevel.facedate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calbevel.facedate.core.service.UdidProvider;
import com.calbevel.facedate.domain.Faces;
import com.calbevel.facedate.server.DeviceGeocoder;
import com.calbevel.facedate.server.ReplacementServer;
import com.calbevel.facedate.ui.MainFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/**
 * The app on a device under Robolectric, against the replacement server on this machine's loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceGeocoder.class, FaceDateTestCase.JpegCamera.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class FaceDateTestCase {

    // The Robolectric application, set again in each @Before.
    protected Application app;
    // Started for each test; a test may stop it early to make the app's requests fail.
    protected ReplacementServer server;

    /** The device's camera, delivering the JPEG bytes the test gives it. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static, so a test can set it before the activity exists; a null value is passed on as it
         * is.
         */
        static byte[] jpeg;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpegCallback) {
            // Called at once on the calling thread; the shutter and raw callbacks are never
            // called.
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // My faces and the geocoder address are held statically, so both are cleared here, or the
        // previous test's values would remain.
        FaceDateApplication.setMyFaces(null);
        DeviceGeocoder.setAddress(null);
        server = ReplacementServer.start(10, "1.0");
    }

    @After
    public void stopServer() {
        server.stop();
        // ImageLoader is a singleton; destroying it lets the next test's app set it up again.
        ImageLoader.getInstance().destroy();
    }

    protected static String device() {
        // The id this device's requests are made with, so serverFace and addFace(device(), ...)
        // see the same face the app does.
        return new UdidProvider().getUdid();
    }

    /** A last known location, in Berlin. */
    protected void setLocation() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.52);
        location.setLongitude(13.40);
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.GERMANY);
        address.setCountryCode("DE");
        address.setCountryName("Germany");
        address.setLocality("Berlin");
        // The geocoder returns this address for lookups until startServer clears it.
        DeviceGeocoder.setAddress(address);
    }

    /** Adds a face for the device on the server, as the app does. */
    protected JSONObject addFace(String device, String gender, int age) throws Exception {
        // The picture upload comes first, then the PUT with gender and age returns the saved face.
        call(device, "POST", "/faces/me/picture", jpeg(Color.LTGRAY));
        return new JSONObject(call(device, "PUT", "/faces/me", new JSONObject().put("gender", gender).put("age", age)));
    }

    /** Another device's request, or this one's that the app does not make itself. */
    protected String call(String device, String method, String path, Object body) throws Exception {
        // A null body sends no body, a byte array is sent as is, and anything else, such as a
        // JSONObject, is sent as its UTF-8 text.
        byte[] bytes = body == null ? null : body instanceof byte[] ? (byte[]) body
                : body.toString().getBytes("UTF-8");
        return server.request(device, method, path, bytes);
    }

    /** This device's face on the server, or null. */
    protected JSONObject serverFace() throws Exception {
        String face = call(device(), "GET", "/faces/me", null);
        // A null response, as when no face is stored, gives null instead of a parse error.
        return face == null ? null : new JSONObject(face);
    }

    /** Buys likes for the device, with the payload the server gave it. */
    protected void buyLikes(String device, String sku) throws Exception {
        // The purchase carries the payload the server has just handed to this device.
        String payload = new JSONObject(call(device, "GET", "/payload", null)).getString("payload");
        call(device, "POST", "/purchase", new JSONObject().put("sku", sku).put("developerPayload", payload));
    }

    /** MainFragmentActivity as WelcomeActivity opens it, with this device's face from the server. */
    protected MainFragmentActivity startMain() throws Exception {
        return startMainController().get();
    }

    protected ActivityController<MainFragmentActivity> startMainController() throws Exception {
        JSONObject face = serverFace();
        Faces faces = face == null ? null : new Faces(face);
        FaceDateApplication.setMyFaces(faces);
        // The "myfaces" extra opens my face's screen; the faces extra is added only when the
        // server has a face.
        Intent intent = new Intent(app, MainFragmentActivity.class).putExtra("fragment", "myfaces");
        if (faces != null) {
            intent.putExtra("faces", faces);
        }
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup();
        // setup() runs create, start and resume; twenty looper rounds then let the screen's first
        // loads arrive.
        idle(20);
        return main;
    }

    /** The pager of the search or mutual likes screen, once it holds that many pages. */
    protected static ViewPager pager(MainFragmentActivity main, int pages) throws Exception {
        // Waits for that exact page count, because the adapter fills only after background
        // loading.
        waitFor(pages + " pages", () -> {
            ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() == pages;
        });
        return (ViewPager) main.findViewById(R.id.pager);
    }

    protected static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            // Each round runs the tasks queued on the main looper, then sleeps 10 ms so background
            // threads can post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the condition holds, as the app's background work ends. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds with a 10 ms sleep, about ten seconds plus looper time, before
        // failing. A condition that already holds returns after the first idle, without sleeping.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("Timed out waiting for " + what);
    }

    protected static Intent waitForStarted(Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand the intent out. getNextStartedActivity also
        // takes it off the queue, so each started intent is read only once.
        waitFor("an activity to start", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static AlertDialog waitForDialog(String title) throws Exception {
        waitFor("the dialog " + title, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only the most recent dialog counts, and only while it is showing with exactly this
            // title.
            return dialog != null && dialog.isShowing() && title.contentEquals(shadowOf(dialog).getTitle());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static void click(AlertDialog dialog, int button) throws InterruptedException {
        dialog.getButton(button).performClick();
        // Two looper rounds let the click's immediate effects run before the test goes on.
        idle(2);
    }

    protected static void click(View view) throws InterruptedException {
        view.performClick();
        idle(2);
    }

    protected static byte[] jpeg(int color) {
        // 60 by 80 pixels in one colour, encoded at quality 90; AddFaceTest checks the 60 width.
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
