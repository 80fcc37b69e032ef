/*
 * Dialog fragment that inflates the about layout, sets the host's action bar to a plain "Help"
 * title with a clickable home button, and loads a bundled HTML asset into a WebView. Views are
 * looked up in onViewCreated, and onActivityCreated, which runs after it, configures the WebView
 * and starts loading.
 */
package com.calbevel.facedate.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.calbevel.facedate.R;

public class HelpFragment extends DialogFragment {

    protected WebView aboutWebView;
    protected ProgressBar spinner;

    public HelpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.about_program_agreement, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the custom view and up arrow while keeping home enabled.
        getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(true);
        getSherlockActivity().getSupportActionBar().setTitle("Help");

        aboutWebView = (WebView) view.findViewById(R.id.about_WebView);
        spinner = (ProgressBar) view.findViewById(R.id.pb_loading);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Relies on aboutWebView having been assigned in onViewCreated; plugins and file access
        // are switched on before the asset URL loads.
        aboutWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        aboutWebView.getSettings().setAllowFileAccess(true);
        aboutWebView.loadUrl("file:///android_asset/aboutprogram.html");

    }

}
