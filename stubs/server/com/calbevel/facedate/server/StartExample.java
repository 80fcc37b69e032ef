/*
 * The start example (see README): under Robolectric it starts the replacement server, plays the
 * device's part (a connected network, a last known location and its address, and a face this
 * device added before), launches WelcomeActivity as Android would, follows it to
 * MainFragmentActivity, prints what the screen shows and writes target/start-screen.png.
 * It is kept out of the normal test run: mvn -q test -Dtest=StartExample
 */
package com.calbevel.facedate.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbevel.facedate.core.service.UdidProvider;
import com.calbevel.facedate.ui.MainFragmentActivity;
import com.calbevel.facedate.ui.WelcomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        ReplacementServer server = ReplacementServer.start(10, "1.0");
        try {
            Application app = RuntimeEnvironment.getApplication();
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(52.52);
            location.setLongitude(13.40);
            location.setTime(System.currentTimeMillis());
            shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
            Address address = new Address(Locale.GERMANY);
            address.setCountryCode("DE");
            address.setCountryName("Germany");
            address.setLocality("Berlin");
            DeviceGeocoder.setAddress(address);

            // This device added its face before.
            String device = new UdidProvider().getUdid();
            server.request(device, "POST", "/faces/me/picture", jpeg(Color.rgb(230, 190, 160)));
            server.request(device, "PUT", "/faces/me", "{\"age\":29,\"gender\":\"Female\"}".getBytes("UTF-8"));

            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                    app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
            Intent next = null;
            for (int i = 0; i < 500 && next == null; i++) {
                idle();
                next = shadowOf(welcome).getNextStartedActivity();
            }
            System.out.println("WelcomeActivity started " + next.getComponent().getShortClassName());

            MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
            for (int i = 0; i < 300; i++) {
                idle();
            }
            System.out.println("The screen shows:");
            print(main.getWindow().getDecorView());

            View decor = main.getWindow().getDecorView();
            Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(screen));
            File file = new File(System.getProperty("screenshot.dir", "target"), "start-screen.png");
            FileOutputStream out = new FileOutputStream(file);
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screenshot: " + file);
        } finally {
            server.stop();
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /** Prints the texts shown, in screen order. */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawOval(60, 60, 240, 300, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
