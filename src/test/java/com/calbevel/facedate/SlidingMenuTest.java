package com.calbevel.facedate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ListView;

import com.calbevel.facedate.ui.MainFragmentActivity;
import com.calbevel.facedate.ui.MutualFacesFragment;

import org.junit.Test;

public class SlidingMenuTest extends FaceDateTestCase {

    private static ListView menu(MainFragmentActivity main) {
        return (ListView) main.findViewById(android.R.id.list);
    }

    private static void menuKey(MainFragmentActivity main) throws Exception {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        idle(2);
    }

    @Test
    public void theMenuOpensOnceAFaceIsLoaded() throws Exception {
        MainFragmentActivity noFace = startMain();
        menuKey(noFace);
        assertFalse(menu(noFace).isShown());

        addFace(device(), "Male", 35);
        MainFragmentActivity main = startMain();
        menuKey(main);
        assertTrue(menu(main).isShown());
        menuKey(main);
        assertFalse(menu(main).isShown());

        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(menu(main).isShown());
        ListView list = menu(main);
        list.performItemClick(list.getChildAt(3), 3, 3);
        idle(2);
        assertTrue(main.getmContent() instanceof MutualFacesFragment);
        assertFalse(menu(main).isShown());
    }
}
