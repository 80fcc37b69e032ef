/*
 * Checks buying likes from my face's screen. buy() adds a male face, presses buy and waits for the
 * progress dialog to close. The tests then compare the like totals on the device and the server,
 * with and without an approved purchase.
 */
package com.calbevel.facedate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.ProgressDialog;
import android.widget.TextView;

import com.calbevel.facedate.payment.IabHelper;
import com.calbevel.facedate.ui.MainFragmentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BuyLikesTest extends FaceDateTestCase {

    private MainFragmentActivity buy() throws Exception {
        addFace(device(), "Male", 35);
        MainFragmentActivity main = startMain();
        click(main.getmContent().getView().findViewById(R.id.btnBuy));
        // The first shown ProgressDialog is taken as the wait screen; get() throws if no such
        // dialog was shown.
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof ProgressDialog).findFirst().get();
        waitFor("the wait screen to close", () -> !wait.isShowing());
        return main;
    }

    @Test
    public void withoutPaymentNoLikesAreAdded() throws Exception {
        buy();
        assertEquals(0, FaceDateApplication.getMyFaces().getStatus().getTotalLikes());
        assertEquals(0, serverFace().getJSONObject("status").getInt("totalLikes"));
    }

    @Test
    public void aPaidPurchaseIsCreditedOnMyFaceAndTheServer() throws Exception {
        // Approval is set before buy(), because the purchase runs inside it.
        IabHelper.approveNextPurchase();
        MainFragmentActivity main = buy();
        TextView remaining = main.getmContent().getView().findViewById(R.id.tvRemainingYou);
        // 20 is the count an approved purchase credits here. The server is polled because
        // crediting finishes in the background.
        waitFor("the likes on the server", () -> serverFace().getJSONObject("status").getInt("totalLikes") == 20);

        assertEquals(20, FaceDateApplication.getMyFaces().getStatus().getTotalLikes());
        waitFor("the likes on screen", () -> "20".equals(remaining.getText().toString()));
        assertFalse(main.isFinishing());
    }
}
