package com.calbevel.facedate.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.calbevel.facedate.LeftMenuFragment;
import com.calbevel.facedate.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Activity with the sliding menu (LeftMenuFragment) behind its content, opened from the home
 * button.
 */
public class SlidingBaseActivity extends BaseActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the subclass's own onCreate code, which already sets the menu's touch mode.
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMenu(R.layout.menu_frame);
        slidingMenu.attachToActivity(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, new LeftMenuFragment())
                .commit();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setLogo(R.drawable.btn_menu);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /**
     * Opens the menu, or closes it when it is open.
     */
    public void toggle() {
        slidingMenu.toggle(true);
    }

    /**
     * Lets the content's background show through the action bar.
     */
    protected void doActionBarTransparent() {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
