package com.calbevel.facedate.ui;

import android.os.Bundle;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

import java.io.Serializable;

/**
 * Base class of the app's fragments: injected by RoboGuice, and reading the host activity's intent
 * extras.
 */
public abstract class DialogFragment extends RoboSherlockFragment implements DialogResultListener {

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
    }

    /**
     * Get string extra of the host activity's intent
     *
     * @param key
     * @return extra, or null if not found
     */
    protected String getStringExtra(String key) {
        return getActivity().getIntent().getStringExtra(key);
    }

    protected boolean getBooleanExtra(String key, boolean defaultValue) {
        return getActivity().getIntent().getBooleanExtra(key, defaultValue);
    }

    /**
     * Unchecked cast: a wrong type fails at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    protected <V extends Serializable> V getSerializableExtra(String key) {
        return (V) getActivity().getIntent().getSerializableExtra(key);
    }
}
