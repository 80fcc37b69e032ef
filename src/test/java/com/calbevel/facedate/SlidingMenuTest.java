/*
 * Checks when the side menu, the list with id android.R.id.list, opens and closes. Without a face,
 * neither the menu key nor a swipe opens it. With a face loaded, a rightward swipe opens it, each
 * menu key press toggles it, and the home button opens it. Tapping row 3 then swaps the content to
 * mutual faces and closes the menu.
 */
package com.calbevel.facedate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calbevel.facedate.ui.MainFragmentActivity;
import com.calbevel.facedate.ui.MutualFacesFragment;

import org.junit.Test;

public class SlidingMenuTest extends FaceDateTestCase {

    private static ListView menu(MainFragmentActivity main) {
        return (ListView) main.findViewById(android.R.id.list);
    }

    private static void menuKey(MainFragmentActivity main) throws Exception {
        // A down and an up are sent together as one press, then idle lets the menu settle.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        idle(2);
    }

    /** A drag to the right that starts over My face's photo, which takes no touches. */
    private static void swipeOverPhoto(MainFragmentActivity main) throws Exception {
        View photo = main.findViewById(R.id.imageView);
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        // Centre of the photo in window coordinates. For a view at (10, 20) of size 200×100, this
        // gives x=110 and y=70.
        float x = at[0] + photo.getWidth() / 2f;
        float y = at[1] + photo.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves 100 px to the right over 50 ms and then lifts, with every event keeping the same
        // down time t.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 100, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 100, y, 0));
        idle(2);
    }

    @Test
    public void theMenuOpensOnceAFaceIsLoaded() throws Exception {
        // No face is stored yet, so neither the key nor the swipe may open the menu.
        MainFragmentActivity noFace = startMain();
        menuKey(noFace);
        assertFalse(menu(noFace).isShown());
        swipeOverPhoto(noFace);
        assertFalse(menu(noFace).isShown());

        addFace(device(), "Male", 35);
        MainFragmentActivity main = startMain();
        swipeOverPhoto(main);
        assertTrue(menu(main).isShown());
        menuKey(main);
        assertFalse(menu(main).isShown());
        menuKey(main);
        assertTrue(menu(main).isShown());
        menuKey(main);
        assertFalse(menu(main).isShown());

        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(menu(main).isShown());
        ListView list = menu(main);
        // Row 3 opens mutual faces, while HelpTest uses row 4 for help and row 0 for My faces.
        list.performItemClick(list.getChildAt(3), 3, 3);
        idle(2);
        assertTrue(main.getmContent() instanceof MutualFacesFragment);
        assertFalse(menu(main).isShown());
    }
}
