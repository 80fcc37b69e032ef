package com.calbevel.facedate.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calbevel.facedate.R;
import com.calbevel.facedate.util.NetworkUtils;

import roboguice.inject.InjectView;

/**
 * Shown while there is no connection. Try again returns RESULT_OK once there is one; back returns
 * without it.
 */
public class NetworkActivity extends BaseActivity {

    @InjectView(R.id.button)
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_view);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.collectionAllowed()) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
