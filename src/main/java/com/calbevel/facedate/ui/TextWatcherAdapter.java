package com.calbevel.facedate.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher whose methods do nothing, for subclasses to override the ones they need
 */
public class TextWatcherAdapter implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
