/*
 * Shows the camera full-screen and locked to portrait, with the action bar drawn over the content.
 * The camera fragment comes from the layout, and touch and key events go to it first, falling back
 * to default handling when it doesn't consume them. Only the home item closes the screen.
 */
package com.calbevel.facedate.ui.camera;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.calbevel.facedate.R;
import com.calbevel.facedate.ui.BaseActivity;

public class FaceDateActivity extends BaseActivity {
    private CameraFragment cameraFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.camera_view);
        getSupportActionBar().setTitle("");
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setLogo(R.drawable.btn_back_menu);

        // Hides the status bar, and clears the flag that would force it to stay visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        setSupportProgressBarIndeterminateVisibility(false);

        // Found in the inflated layout; the event handlers below assume this lookup succeeded.
        cameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentById(R.id.cameraFragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    // A tap or the search key takes the picture.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The fragment returns false for every touch, so the default handling here always runs
        // too.
        return cameraFragment.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return cameraFragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Because back is ignored, the action bar home item is the way to leave this screen.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

}
