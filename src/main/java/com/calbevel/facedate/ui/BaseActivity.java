package com.calbevel.facedate.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.github.kevinsawicki.wishlist.ViewFinder;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

import java.io.Serializable;

/**
 * Base class for Activities to store common code
 */
public class BaseActivity extends RoboSherlockFragmentActivity {

	/**
	 * View finder
	 */
	protected ViewFinder finder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Both window requests come before super.onCreate, because window features must be
        // requested before any content is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The long cast picks the ActionBarSherlock overload rather than the platform int one.
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        		super.onCreate(savedInstanceState);
		// Created after super.onCreate so it wraps a fully set-up activity.
		finder = new ViewFinder(this);
	}

	/**
	 * Get serializable extra with given name
	 * 
	 * @param key
	 * @return extra
	 */
	protected <V extends Serializable> V getSerializableExtra(String key) {
		// Unchecked cast: a wrong type fails at the caller's assignment, not here. A missing key
		// returns null.
		return (V) getIntent().getSerializableExtra(key);
	}

	/**
	 * Get int extra with given name
	 * 
	 * @param key
	 * @return extra, or -1 if not found
	 */
	protected int getIntExtra(String key) {
		// A stored -1 cannot be told apart from a missing key.
		return getIntent().getIntExtra(key, -1);
	}

	/**
	 * Get string extra with given name
	 * 
	 * @param key
	 * @return extra
	 */
	protected String getStringExtra(String key) {
		return getIntent().getStringExtra(key);
	}

	/**
	 * Get string array extra with given name
	 * 
	 * @param key
	 * @return extra
	 */
	protected String[] getStringArrayExtra(String key) {
		return getIntent().getStringArrayExtra(key);
	}

}
