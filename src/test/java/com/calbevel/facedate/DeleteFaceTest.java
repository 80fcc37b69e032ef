/*
 * Deletes my face with a long press on retake and a confirmation. It then checks that the welcome
 * screen opens, that neither the server nor the app still holds the face, and that the main
 * activity finishes.
 */
package com.calbevel.facedate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.calbevel.facedate.ui.MainFragmentActivity;
import com.calbevel.facedate.ui.WelcomeActivity;

import org.junit.Test;

public class DeleteFaceTest extends FaceDateTestCase {

    @Test
    public void aLongPressOnRetakeDeletesMyFace() throws Exception {
        addFace(device(), "Female", 25);
        MainFragmentActivity main = startMain();
        // Waiting for the buy area to show makes sure my face's screen has loaded before the long
        // press.
        waitFor("my face", () -> FaceDateApplication.getMyFaces() != null
                && main.getmContent().getView().findViewById(R.id.llBuy).isShown());

        main.getmContent().getView().findViewById(R.id.btnRetake).performLongClick();
        // The negative button of the delete dialog confirms the deletion.
        click(waitForDialog(app.getString(R.string.delete)), DialogInterface.BUTTON_NEGATIVE);

        assertEquals(WelcomeActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        assertNull(serverFace());
        assertNull(FaceDateApplication.getMyFaces());
        assertTrue(main.isFinishing());
    }
}
