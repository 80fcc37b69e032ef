/*
 * Shows the help layout under a transparent action bar and treats the home button as back
 * navigation, passing other menu items to the superclass.
 */
package com.calbevel.facedate.ui;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.calbevel.facedate.R;

public class HelpActivity extends SlidingBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_view);
        doActionBarTransparent();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean success;

        switch (item.getItemId()) {
            // Home acts like the back key and marks the item as handled.
            case android.R.id.home:
                onBackPressed();
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }

}
