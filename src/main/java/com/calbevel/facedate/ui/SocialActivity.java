package com.calbevel.facedate.ui;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.calbevel.facedate.R;

/**
 * Hosts SocialFragment, which reads the extras editMode and faces from this activity's intent.
 */
public class SocialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // SocialFragment makes the home logo a back button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
