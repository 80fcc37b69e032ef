/*
 * Tells the user which app version is needed, using the versionName extra of its intent, and
 * offers a button that opens this app's listing through a market URI built from its own package
 * name.
 */
package com.calbevel.facedate.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calbevel.facedate.R;

import roboguice.inject.InjectView;

/**
 * Says which version is needed; the button opens the app's page in the store.
 */
public class UpgradeActivity extends BaseActivity {

    @InjectView(R.id.textView)
    private TextView textView;
    @InjectView(R.id.button)
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RoboGuice fills the @InjectView fields when the content view is set, so textView and
        // button can be used only after this call.
        setContentView(R.layout.upgrade_view);
        textView.setText(getString(R.string.message_upgrade, getStringExtra("versionName")));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id in the URI is this running package's own name, so the listing opened
                // always matches the installed app.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName())));
            }
        });
    }
}
