/*
 * Drives adding my face from the main screen. Retake opens the camera for a result, and a blue
 * picture is written where the camera would leave it. The picture viewer then leads through the
 * age and gender dialogs to saving on the server. The tests cover a plain save, confirming a
 * gender change, a save that fails because the server is stopped, and the cancel and try-again
 * buttons.
 */
package com.calbevel.facedate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.calbevel.facedate.ui.MainFragmentActivity;
import com.calbevel.facedate.ui.camera.FaceDateActivity;
import com.calbevel.facedate.ui.camera.PictureViewerFragment;
import com.calbevel.facedate.ui.camera.SDCardAccess;
import com.calbevel.facedate.ui.user.MyFacesFragment;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AddFaceTest extends FaceDateTestCase {

    /** My face's Add / Retake button, and the camera's picture coming back. */
    private MainFragmentActivity takePicture() throws Exception {
        MainFragmentActivity main = startMain();
        click(main.getmContent().getView().findViewById(R.id.btnRetake));
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FaceDateActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The file has to be in place before receiveResult, since the viewer then shows whatever
        // is at this path.
        FileOutputStream out = new FileOutputStream(SDCardAccess.getPicturePath(app));
        out.write(jpeg(Color.BLUE));
        out.close();
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Five looper rounds give the result handling time to swap in the viewer fragment.
        idle(5);
        assertTrue(main.getmContent() instanceof PictureViewerFragment);
        return main;
    }

    private void chooseGender(int radioButton) throws Exception {
        // The gender dialog's title is built with the female string, so the wait matches only that
        // exact text.
        AlertDialog gender = waitForDialog(app.getString(R.string.message_you_look_like_gender,
                app.getString(R.string.female)));
        ((RadioButton) gender.findViewById(radioButton)).setChecked(true);
        click(gender, DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void anAcceptedPictureIsSavedWithMyAgeAndGender() throws Exception {
        MainFragmentActivity main = takePicture();
        ImageView picture = main.getmContent().getView().findViewById(R.id.PictureViewMain);
        // 60 is the width of the 60 by 80 bitmap that jpeg() encodes, so the viewer shows the
        // written picture unscaled.
        assertEquals(60, picture.getDrawable().getIntrinsicWidth());

        click(main.getmContent().getView().findViewById(R.id.btnYes));
        // The age dialog's title comes out formatted with 0. The picker is then set to 30, which
        // is the age the server must hold at the end.
        AlertDialog age = waitForDialog(app.getString(R.string.message_how_old_are_you, 0));
        ((NumberPicker) age.findViewById(R.id.numberPicker)).setValue(30);
        click(age, DialogInterface.BUTTON_NEUTRAL);
        chooseGender(R.id.rbMale);
        waitFor("my face", () -> main.getmContent() instanceof MyFacesFragment);

        JSONObject face = serverFace();
        assertEquals("Male", face.getString("gender"));
        assertEquals(30, face.getInt("age"));
        // The picture saved locally under the server's faceUrl must load back as a bitmap.
        assertNotNull(SDCardAccess.getMyFaceBitmap(face.getString("faceUrl"), app));
        assertEquals("Male", FaceDateApplication.getMyFaces().getGender());
    }

    @Test
    public void anotherGenderThanMyFaceNeedsConfirming() throws Exception {
        // A female face already on the server is what makes choosing male bring up the
        // confirmation.
        addFace(device(), "Female", 25);
        MainFragmentActivity main = takePicture();
        click(main.getmContent().getView().findViewById(R.id.btnYes));
        click(waitForDialog(app.getString(R.string.message_how_old_are_you, 0)), DialogInterface.BUTTON_NEUTRAL);
        chooseGender(R.id.rbMale);

        // The confirmation only has the app name as its title, so its message is checked too.
        AlertDialog confirm = waitForDialog(app.getString(R.string.app_name));
        assertEquals(app.getString(R.string.message_gender_change), shadowOf(confirm).getMessage().toString());
        // The negative button goes ahead with the change, as the server's Male gender then shows.
        click(confirm, DialogInterface.BUTTON_NEGATIVE);
        waitFor("my face", () -> main.getmContent() instanceof MyFacesFragment);
        assertEquals("Male", serverFace().getString("gender"));
    }

    @Test
    public void aFailedSaveIsShownAndReturnsToTheCamera() throws Exception {
        MainFragmentActivity main = takePicture();
        click(main.getmContent().getView().findViewById(R.id.btnYes));
        click(waitForDialog(app.getString(R.string.message_how_old_are_you, 0)), DialogInterface.BUTTON_NEUTRAL);
        // Stopping the server after the age step makes only the save request fail.
        server.stop();
        chooseGender(R.id.rbMale);

        waitFor("the camera", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertEquals(FaceDateActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Exactly one toast reports the failed save.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void cancelReturnsToMyFaceAndTryAgainToTheCamera() throws Exception {
        MainFragmentActivity main = takePicture();
        // Try again starts the camera straight from the viewer, so a fresh picture is needed for
        // the cancel case.
        click(main.getmContent().getView().findViewById(R.id.btnTry));
        assertEquals(FaceDateActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        main = takePicture();
        click(main.getmContent().getView().findViewById(R.id.btnCancel));
        assertTrue(main.getmContent() instanceof MyFacesFragment);
    }
}
