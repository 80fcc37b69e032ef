/*
 * Shows a grid of social networks plus email for a Faces profile, so the user can open each saved
 * handle or, in edit mode, enter, check, update and delete handles. onAttach picks the mode and
 * profile, saved state can replace both, and onActivityCreated merges the profile's saved items
 * into a fixed catalogue before SocialAdapter displays it. In edit mode a tap opens an entry
 * dialog; OK runs SocialCheckTask, whose success calls updateSocialItem, which commits the text
 * and runs SocialItemTask to save through FacesService. The dialog, its views and the adapter sit
 * in fields that the dialog code, both tasks and the adapter share, so each new dialog replaces
 * the views the tasks later update.
 */
package com.calbevel.facedate.ui;

import static com.calbevel.facedate.util.SocialUtils.getSocialUrl;
import static com.calbevel.facedate.util.SocialUtils.openSocialItem;
import static com.calbevel.facedate.util.SocialUtils.validateEmail;
import static com.github.kevinsawicki.wishlist.TypefaceUtils.setTypeface;
import static com.github.kevinsawicki.wishlist.ViewUtils.setGone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.calbevel.facedate.FaceDateApplication;
import com.calbevel.facedate.R;
import com.calbevel.facedate.core.service.FacesService;
import com.calbevel.facedate.domain.Faces;
import com.calbevel.facedate.domain.SocialItem;
import com.calbevel.facedate.util.ToastUtils;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.inject.Inject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import roboguice.util.RoboAsyncTask;

/**
 * Fragment that lists social items in a grid and, in edit mode, edits them through a dialog;
 * lifecycle order matters because onAttach sets the mode and profile, onViewCreated may restore
 * them, and onActivityCreated builds the list from whatever faces holds by then.
 */
public class SocialFragment extends DialogFragment {
    private GridView gridView;
    private SocialAdapter socialAdapter;
    private Faces faces;
    /**
     * True lets taps open the entry dialog and keeps unfilled items in the grid; false hides
     * unfilled items and opens the saved profile instead.
     */
    private boolean editMode;
    /**
     * Holds the entry dialog currently shown; setExampleData sets its title and the button
     * listeners dismiss it, so it must be assigned before either runs.
     */
    private AlertDialog alertDialog;
    /**
     * Status icon, progress bar, link text and input of the latest entry dialog; each
     * showEnterDialog call replaces them, and SocialCheckTask and updateSocialItem act on
     * whichever dialog is current.
     */
    private ImageView ivStatus;
    private ProgressBar socialEditProgressBar;
    /**
     * Spinner in the action bar header, shown while SocialItemTask saves.
     */
    private ProgressBar progressBar;
    private TextView tvLink;
    private EditText etSocialItem;
    /**
     * Injected service that SocialItemTask uses to save an item and SocialCheckTask uses to look
     * up the profile for id 1.
     */
    @Inject
    FacesService facesService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view itself.
        return inflater.inflate(R.layout.social_fragment_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Replaces the action bar content with the social header layout and shows a back image as
        // the logo in place of the usual up arrow.
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.header_social_view);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setLogo(R.drawable.btn_back_menu);

        gridView = (GridView) view.findViewById(R.id.gridView);

        View header = actionBar.getCustomView();
        TextView tv = (TextView) header.findViewById(R.id.textView);
        TextView tv2 = (TextView) header.findViewById(R.id.textView2);
        progressBar = (ProgressBar) header.findViewById(R.id.progressBar);
        // Both header labels get the Roboto Light font from the assets path.
        setTypeface("font/Roboto-Light.ttf", tv, tv2);

        // Only view mode overrides the header labels; in edit mode the texts from the header
        // layout stay.
        if (!editMode) {
            tv.setText(R.string.view_social_apps);
            tv2.setText(R.string.tap_any_to_view);
        }

        // A restored state replaces the profile and mode chosen in onAttach; the faces check skips
        // restoring when no profile was saved.
        if (bundle != null && bundle.getSerializable("faces") != null) {
            faces = (Faces) bundle.getSerializable("faces");
            editMode = bundle.getBoolean("editMode");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Mode comes from the extra named editMode, with true when the extra is missing, so the
        // profile of the current user is edited unless the caller asks otherwise.
        editMode = getBooleanExtra("editMode", true);
        if (editMode) {
            // Edit mode always works on the application's own profile, while view mode shows the
            // profile passed in under faces.
            faces = FaceDateApplication.getMyFaces();
        } else {
            faces = (Faces) getSerializableExtra("faces");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the profile and mode so onViewCreated can restore them after the fragment is
        // recreated.
        outState.putSerializable("faces", faces);
        outState.putBoolean("editMode", editMode);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indexes the profile's saved items by id so each catalogue entry can find its saved
        // value; if two saved items share an id, the later one wins.
        Map<Integer, SocialItem> socialItemMap = new HashMap<>();
        if (faces != null && faces.getSocialItems() != null) {
            for (SocialItem socialItem : faces.getSocialItems()) {
                socialItemMap.put(socialItem.getId(), socialItem);
            }
        }

        // Fixed catalogue of entries, each built with an id, a label, a plain icon and an active
        // icon; the ids are what saved items are matched on and what SocialCheckTask branches on.
        List<SocialItem> socialItems = new ArrayList<>();
        SocialItem email = new SocialItem(29, "EMAIL", R.drawable.btn_email, R.drawable.btn_email_active);
        socialItems.add(email);
        SocialItem facebook = new SocialItem(1, "FACEBOOK", R.drawable.btn_facebook, R.drawable.btn_facebook_active);
        socialItems.add(facebook);
        SocialItem twitter = new SocialItem(2, "TWITTER", R.drawable.btn_twitter, R.drawable.btn_twitter_active);
        socialItems.add(twitter);
        SocialItem googlePlus = new SocialItem(3, "GOOGLE +", R.drawable.btn_googleplus, R.drawable.btn_googleplus_active);
        socialItems.add(googlePlus);
        SocialItem linkedin = new SocialItem(4, "LINKEDIN", R.drawable.btn_linkedin, R.drawable.btn_linkedin_active);
        socialItems.add(linkedin);
        SocialItem instagram = new SocialItem(5, "INSTAGRAM", R.drawable.btn_instagram, R.drawable.btn_instagram_active);
        socialItems.add(instagram);
        SocialItem pinterest = new SocialItem(6, "PINTEREST", R.drawable.btn_pinterest, R.drawable.btn_pinterest_active);
        socialItems.add(pinterest);
        SocialItem foursquare = new SocialItem(7, "FOURSQUARE", R.drawable.btn_foursquare, R.drawable.btn_foursquare_active);
        socialItems.add(foursquare);
        SocialItem hi5 = new SocialItem(8, "HI5", R.drawable.btn_hi5, R.drawable.btn_hi5_active);
        socialItems.add(hi5);
        SocialItem weibo = new SocialItem(9, "WEIBO", R.drawable.btn_weibo, R.drawable.btn_weibo_active);
        socialItems.add(weibo);
        SocialItem flickr = new SocialItem(12, "FLICKR", R.drawable.btn_flickr, R.drawable.btn_flickr_active);
        socialItems.add(flickr);
        SocialItem badoo = new SocialItem(13, "BADOO", R.drawable.btn_badoo, R.drawable.btn_badoo_active);
        socialItems.add(badoo);
        SocialItem myspace = new SocialItem(14, "MYSPACE", R.drawable.btn_myspace, R.drawable.btn_myspace_active);
        socialItems.add(myspace);
        SocialItem odnoklassniki = new SocialItem(15, "ODNOKLASSNIKI", R.drawable.btn_odnoklassniki, R.drawable.btn_odnoklassniki_active);
        socialItems.add(odnoklassniki);
        SocialItem vk = new SocialItem(16, "VK", R.drawable.btn_vk, R.drawable.btn_vk_active);
        socialItems.add(vk);
        SocialItem tumblr = new SocialItem(18, "TUMBLR", R.drawable.btn_tumblr, R.drawable.btn_tumblr_active);
        socialItems.add(tumblr);
        SocialItem path = new SocialItem(19, "PATH", R.drawable.btn_path, R.drawable.btn_path_active);
        socialItems.add(path);
        SocialItem grooveshark = new SocialItem(20, "GROOVESHARK", R.drawable.btn_grooveshark, R.drawable.btn_grooveshark_active);
        socialItems.add(grooveshark);
        SocialItem spotify = new SocialItem(21, "SPOTIFY", R.drawable.btn_spotify, R.drawable.btn_spotify_active);
        socialItems.add(spotify);
        SocialItem aboutMe = new SocialItem(22, "ABOUTME", R.drawable.btn_aboutme, R.drawable.btn_aboutme_active);
        socialItems.add(aboutMe);
        SocialItem bebo = new SocialItem(23, "BEBO", R.drawable.btn_bebo, R.drawable.btn_bebo_active);
        socialItems.add(bebo);
        SocialItem vine = new SocialItem(24, "VINE", R.drawable.btn_vine, R.drawable.btn_vine_active);
        socialItems.add(vine);
        SocialItem liveJournal = new SocialItem(26, "LIVE JOURNAL", R.drawable.btn_livejournal, R.drawable.btn_livejournal_active);
        socialItems.add(liveJournal);
        SocialItem wordpress = new SocialItem(27, "WORDPRESS", R.drawable.btn_wordpress, R.drawable.btn_wordpress_active);
        socialItems.add(wordpress);
        SocialItem lastfm = new SocialItem(28, "LAST.FM", R.drawable.btn_lastfm, R.drawable.btn_lastfm_active);
        socialItems.add(lastfm);

        // Fill in saved values; outside edit mode only filled items are shown
        Iterator<SocialItem> iterator = socialItems.iterator();
        while (iterator.hasNext()) {
            SocialItem socialItem = iterator.next();
            // A match copies the saved value and profile id onto the catalogue entry; saved items
            // whose id has no catalogue entry are never shown.
            if (socialItemMap.containsKey(socialItem.getId())) {
                socialItem.setValue(socialItemMap.get(socialItem.getId()).getValue());
                socialItem.setProfileId(socialItemMap.get(socialItem.getId()).getProfileId());
            } else {
                // Unmatched entries are kept in edit mode as empty cells, so for a profile with
                // two saved items view mode shows two cells while edit mode shows every catalogue
                // entry.
                if (!editMode) {
                    iterator.remove();
                }
            }
        }
        // With a null profile or no saved items the map is empty, so edit mode shows the whole
        // catalogue unfilled and view mode shows an empty grid.
        createAdapter(socialItems);
    }

    private void createAdapter(List<SocialItem> socialItems) {
        // Sorts by SocialItem's natural ordering and then reverses it, giving descending order;
        // the list is sorted in place, so the adapter and later calls share that same list.
        Collections.sort(socialItems);
        Collections.reverse(socialItems);
        socialAdapter = new SocialAdapter(socialItems);
        gridView.setAdapter(socialAdapter);
    }

    public void showEnterDialog(final SocialItem socialItem) {
        // Builds a fresh entry view each time, and the fields below are pointed at its widgets.
        View view = getLayoutInflater(null).inflate(R.layout.enter_social_data, null);
        socialEditProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        ivStatus = (ImageView) view.findViewById(R.id.imageView);
        // tmpValue tracks the text being typed while value stays the committed handle, so typing
        // and cancelling never change what is saved.
        socialItem.setTmpValue(socialItem.getValue());

        tvLink = (TextView) view.findViewById(R.id.textView);
        tvLink.setText(getString(R.string.eg) + ": sam.lee");


        etSocialItem = (EditText) view.findViewById(R.id.editText);
        // On every edit the watcher hides the spinner and status icon, since an earlier check no
        // longer applies to the new text, and copies the text into tmpValue for SocialCheckTask.
        etSocialItem.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                setGone(socialEditProgressBar, true);
                setGone(ivStatus, true);

                socialItem.setTmpValue("" + editable);
                // Fills the text into the item's URL pattern from getSocialUrl; a pattern with one
                // %s and input abc gives that pattern with abc in place of %s, which is underlined
                // to look like a link.
                String url = String.format(getSocialUrl(socialItem), "" + editable);
                SpannableString content = new SpannableString(url);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                // Clearing the field brings back the generic example and lets setExampleData put
                // back the item's own example and title.
                if (TextUtils.isEmpty(editable)) {
                    tvLink.setText(getString(R.string.eg) + ": sam.lee");
                    setExampleData(socialItem);
                } else {
                    tvLink.setText(content);
                }
            }

        });
        // The preview link opens the item only while something has been typed.
        tvLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(socialItem.getTmpValue())) {
                    openSocialItem(getSherlockActivity(), socialItem);
                }
            }
        });

        setTypeface("font/Roboto-Light.ttf", etSocialItem, tvLink);

        // The dialog must exist before setExampleData runs, because that method sets its title.
        alertDialog = LightAlertDialog.create(getActivity());
        // Sets the title and example before the saved text is put in the field, so an empty item
        // keeps the example while a filled one shows its link.
        setExampleData(socialItem);

        // Items that already have a value label the confirm button as update, and the setText call
        // fires the watcher so the link preview is built from the saved text.
        String okText = getString(R.string.ok);
        if (!TextUtils.isEmpty(socialItem.getTmpValue())) {
            etSocialItem.setText(socialItem.getTmpValue());
            okText = getString(R.string.update);
        }


        // A freshly opened dialog shows no spinner, and the status icon appears only when there is
        // saved text.
        setGone(socialEditProgressBar, true);
        if (TextUtils.isEmpty(socialItem.getTmpValue())) {
            setGone(ivStatus, true);
        } else {
            setGone(ivStatus, false);
        }

        // Button clicks are handled after show() so the dialog isn't dismissed automatically
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // The delete button exists only for an item that already has a committed value; getButton
        // returns null for a button that was never set, which the null checks below allow for.
        if (!TextUtils.isEmpty(socialItem.getValue())) {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
        }
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.setView(view);
        alertDialog.show();

        // The OK button ignores an empty field; otherwise it checks the text first or saves it
        // directly, depending on the item id.
        Button btn_ok = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btn_ok != null) {
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(etSocialItem.getText())) {
                        // Id 10 is saved without SocialCheckTask. Every other id, email included,
                        // is saved only after its check succeeds.
                        if (socialItem.getId() != 10) {
                            new SocialCheckTask(getSherlockActivity(), socialItem).execute();
                        } else {
                            updateSocialItem(socialItem);
                        }
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(socialItem.getValue())) {
            Button btn_delete = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (btn_delete != null) {
                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deleting clears the value, re-sorts and redraws the grid so the cell
                        // shows as unfilled, and saves the empty value through SocialItemTask,
                        // whose success drops the item from the profile's list.
                        socialItem.setValue("");
                        hideKeyboard(etSocialItem);
                        createAdapter(socialAdapter.socialItems);
                        new SocialItemTask(getSherlockActivity(), socialItem).execute();
                        alertDialog.dismiss();
                    }
                });
            }
        }

        // Cancel only hides the keyboard and closes the dialog, leaving value as it was, so text
        // typed into tmpValue is dropped.
        Button btn_cancel = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (btn_cancel != null) {
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard(etSocialItem);
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Picks the dialog title and, for many items, a sample handle by matching the item's plain
     * icon resource; items whose icon matches no case keep the previous title and the link text
     * already set.
     */
    private void setExampleData(SocialItem socialItem) {
        // The switch works on resource ids because the catalogue entries are told apart by their
        // icons here rather than by id.
        switch (socialItem.getResourceId()) {
            case R.drawable.btn_facebook:
                alertDialog.setTitle(getString(R.string.please_type, "Facebook"));
                break;
            case R.drawable.btn_twitter:
                alertDialog.setTitle(getString(R.string.please_type, "Twitter"));
                break;
            case R.drawable.btn_googleplus:
                alertDialog.setTitle(getString(R.string.please_copy_paste, "Google+"));
                tvLink.setText(getString(R.string.eg) + ": +SamLee or 100000000000000000001");
                break;
            case R.drawable.btn_linkedin:
                alertDialog.setTitle(getString(R.string.please_type, "Linkedin"));
                tvLink.setText(getString(R.string.eg) + ": samlee\u200e");
                break;
            case R.drawable.btn_instagram:
                alertDialog.setTitle(getString(R.string.please_type, "Instagram"));
                break;
            case R.drawable.btn_pinterest:
                alertDialog.setTitle(getString(R.string.please_type, "Pinterest"));
                tvLink.setText(getString(R.string.eg) + ": samlee\u200e");
                break;
            case R.drawable.btn_foursquare:
                alertDialog.setTitle(getString(R.string.please_type, "Foresquare"));
                tvLink.setText(getString(R.string.eg) + ": samlee\u200e");
                break;
            case R.drawable.btn_hi5:
                alertDialog.setTitle(getString(R.string.please_type, "Hi5"));
                tvLink.setText(getString(R.string.eg) + ": samlee\u200e");
                break;
            case R.drawable.btn_weibo:
                alertDialog.setTitle(getString(R.string.please_copy_paste, "Weibo"));
                tvLink.setText(getString(R.string.eg) + ": samlee or 1234567890\u200e");
                break;
            case R.drawable.btn_skype:
                alertDialog.setTitle(getString(R.string.please_type, "Skype"));
                break;
            case R.drawable.btn_flickr:
                alertDialog.setTitle(getString(R.string.please_type, "Flickr"));
                break;
            case R.drawable.btn_badoo:
                alertDialog.setTitle(getString(R.string.please_copy_paste_id, "Badoo"));
                break;
            case R.drawable.btn_myspace:
                alertDialog.setTitle(getString(R.string.please_type, "Myspace"));
                tvLink.setText(getString(R.string.eg) + ": samlee\u200e");
                break;
            case R.drawable.btn_vk:
                alertDialog.setTitle(getString(R.string.please_copy_paste, "VK"));
                tvLink.setText(getString(R.string.eg) + ": sam.lee or id1234567\u200e");
                break;
            case R.drawable.btn_tumblr:
                alertDialog.setTitle(getString(R.string.please_type, "Tumblr"));
                tvLink.setText(getString(R.string.eg) + ": samlee\u200e\u200e");
                break;
            case R.drawable.btn_odnoklassniki:
                alertDialog.setTitle(getString(R.string.please_copy_paste_id, "Odnoklassniki"));
                tvLink.setText(getString(R.string.eg) + ": 123456789012");
                break;
            case R.drawable.btn_path:
                alertDialog.setTitle(getString(R.string.please_copy_paste_id, "Path"));
                tvLink.setText(getString(R.string.eg) + ": 1aB2cD");
                break;
            case R.drawable.btn_grooveshark:
                alertDialog.setTitle(getString(R.string.please_type, "Grooveshark"));
                tvLink.setText(getString(R.string.eg) + ": samlee\u200e\u200e");
                break;
            case R.drawable.btn_spotify:
                alertDialog.setTitle(getString(R.string.please_type, "Spotify"));
                tvLink.setText(getString(R.string.eg) + ": samlee\u200e\u200e");
                break;
            case R.drawable.btn_aboutme:
                alertDialog.setTitle(getString(R.string.please_type, "About.me"));
                break;
            case R.drawable.btn_whatsapp:
                alertDialog.setTitle(getString(R.string.please_copy_paste_whatsapp));
                break;
            case R.drawable.btn_bebo:
                alertDialog.setTitle(getString(R.string.please_copy_paste_id, "Bebo"));
                tvLink.setText(getString(R.string.eg) + ": samlee");
                break;
            case R.drawable.btn_email:
                alertDialog.setTitle(getString(R.string.please_type, "Email"));
                tvLink.setText(getString(R.string.eg) + ": samlee@example.com");
                break;
            case R.drawable.btn_vine:
                alertDialog.setTitle(getString(R.string.please_copy_paste_id, "Vine"));
                tvLink.setText(getString(R.string.eg) + ": 100000000000000001");
                break;
            case R.drawable.btn_lastfm:
                alertDialog.setTitle(getString(R.string.please_type, "Last.fm"));
                tvLink.setText(getString(R.string.eg) + ": samlee");
                break;
            case R.drawable.btn_livejournal:
                alertDialog.setTitle(getString(R.string.please_type, "LiveJournal"));
                tvLink.setText(getString(R.string.eg) + ": samlee");
                break;
            case R.drawable.btn_wordpress:
                alertDialog.setTitle(getString(R.string.please_type, "Wordpress"));
                tvLink.setText(getString(R.string.eg) + ": samlee");
                break;
        }
    }

    private void updateSocialItem(SocialItem socialItem) {
        // Commits the field's text, not tmpValue, and does nothing when the field is empty, so the
        // dialog stays open in that case.
        if (!TextUtils.isEmpty(etSocialItem.getText())) {
            socialItem.setValue(etSocialItem.getText().toString());
            hideKeyboard(etSocialItem);
            // Re-sorting and redrawing before the save lets the grid show the new value at once,
            // without waiting for SocialItemTask.
            createAdapter(socialAdapter.socialItems);
            new SocialItemTask(getSherlockActivity(), socialItem).execute();
            alertDialog.dismiss();
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm =
                (InputMethodManager) getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit field's window token so the keyboard opened for the dialog is the one
        // hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Background save of one item; on success it rebuilds the profile's item list from the grid,
     * and in every case it hides the header spinner.
     */
    public class SocialItemTask extends RoboAsyncTask<Boolean> {
        SocialItem socialItem;

        protected SocialItemTask(Context context, SocialItem socialItem) {
            super(context);
            this.socialItem = socialItem;
        }

        @Override
        protected void onPreExecute() throws Exception {
            super.onPreExecute();
            // Runs on the UI thread before call, so the spinner shows for the whole save.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Boolean call() throws Exception {
            // Runs off the UI thread; an exception here skips onSuccess, but onFinally still runs.
            return facesService.updateSocialItem(socialItem);
        }

        @Override
        protected void onSuccess(Boolean aBoolean) throws Exception {
            super.onSuccess(aBoolean);
            // Reuses the profile's list when it exists and creates one otherwise, then refills it
            // from the adapter's items.
            if (faces.getSocialItems() != null) {
                faces.getSocialItems().clear();
            } else {
                faces.setSocialItems(new ArrayList<SocialItem>());
            }
            // Only items with a non-empty value are put back, so an item cleared by delete leaves
            // the profile while new or updated ones join it.
            for (SocialItem socialItem : socialAdapter.socialItems) {
                if (!TextUtils.isEmpty(socialItem.getValue())) {
                    faces.getSocialItems().add(socialItem);
                }
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {
            super.onFinally();
            // INVISIBLE rather than gone keeps the spinner's space in the header, so the header
            // layout does not shift.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks the typed handle in the background: email by format, id 1 through the service, every
     * other id by fetching its URL; a true result commits the item, while false or an exception
     * shows an error toast and the bad icon.
     */
    public class SocialCheckTask extends RoboAsyncTask<Boolean> {
        private SocialItem socialItem;

        protected SocialCheckTask(Context context, SocialItem socialItem) {
            super(context);
            this.socialItem = socialItem;
        }

        @Override
        protected void onPreExecute() throws Exception {
            super.onPreExecute();
            // Shows the dialog spinner in place of the status icon while the check runs.
            setGone(socialEditProgressBar, false);
            setGone(ivStatus, true);
        }

        @Override
        public Boolean call() throws Exception {
            // Stays false unless a request succeeds, so empty text, a malformed URL or a failed
            // request all return false.
            boolean isReachable = false;
            if (!TextUtils.isEmpty(socialItem.getTmpValue())) {
                // Email (id 29) is checked only for format, without any network access.
                if (socialItem.getId() == 29) {
                    return validateEmail(socialItem.getTmpValue());
                } else if (socialItem.getId() == 1) {
                    // Id 1 is valid when the service returns a profile for the text, and that
                    // profile's id is copied onto the item so it is saved with the item.
                    SocialItem fbSocialItem = facesService.getFacebookProfile(socialItem.getTmpValue());
                    if (fbSocialItem != null) {
                        socialItem.setProfileId(fbSocialItem.getProfileId());
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // For other ids the text is put into the item's URL pattern and the page is
                    // fetched; the item is valid only when HttpRequest.ok() reports status 200.
                    String fullUrl = String.format(getSocialUrl(socialItem), socialItem.getTmpValue());
                    try {
                        URL url = new URL(fullUrl);
                        HttpRequest httpRequest = HttpRequest.get(url);
                        httpRequest.header("User-Agent", "My Custom UA Header String");
                        if (httpRequest.ok()) {
                            isReachable = true;
                        }
                        httpRequest.disconnect();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
            return isReachable;
        }

        @Override
        protected void onSuccess(Boolean isSocialItemValid) throws Exception {
            super.onSuccess(isSocialItemValid);
            // A valid result shows the good icon and commits through updateSocialItem, which saves
            // and closes the dialog.
            if (isSocialItemValid) {
                setGone(socialEditProgressBar, true);
                ivStatus.setImageResource(R.drawable.ico_good);
                setGone(ivStatus, false);
                updateSocialItem(socialItem);
            } else {
                ToastUtils.show(getActivity(), R.string.error_profile_is_not_valid);
                setGone(socialEditProgressBar, true);
                setGone(ivStatus, false);
                ivStatus.setImageResource(R.drawable.ico_bad);
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            ToastUtils.show(getActivity(), R.string.error_profile_is_not_valid);
            setGone(socialEditProgressBar, true);
            setGone(ivStatus, false);
            ivStatus.setImageResource(R.drawable.ico_bad);
        }
    }

    /**
     * Feeds the grid one cell per social item, each with a pressed and a normal icon and a label;
     * a tap edits the item in edit mode or opens it in view mode.
     */
    public class SocialAdapter extends BaseAdapter {
        /**
         * The same list object the fragment sorts and that the tasks read, so
         * createAdapter(socialAdapter.socialItems) re-sorts these very items in place.
         */
        private final List<SocialItem> socialItems;
        private LayoutInflater inflater;

        public SocialAdapter(List<SocialItem> items) {
            socialItems = items;
            inflater = (LayoutInflater) getSherlockActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return socialItems.size();
        }

        @Override
        public Object getItem(int position) {
            return socialItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated for every position, without reusing convertView.
            View itemView = inflater.inflate(R.layout.social_item_view, null);
            final SocialItem socialItem = socialItems.get(position);

            // Filled items show the active icon normally and the plain one when pressed
            StateListDrawable states = new StateListDrawable();
            // StateListDrawable uses the first state that matches, so pressed must be added before
            // enabled; for an unfilled item the plain icon shows normally and the active icon
            // while pressed.
            if (TextUtils.isEmpty(socialItem.getValue())) {
                states.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(socialItem.getActiveResourceId()));
                states.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(socialItem.getResourceId()));
            } else {
                states.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(socialItem.getResourceId()));
                states.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(socialItem.getActiveResourceId()));
            }

            ImageButton imageButton = (ImageButton) itemView.findViewById(R.id.btnSocial);
            // setBackground exists from API 16 (JELLY_BEAN), so older versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                imageButton.setBackground(states);
            else
                imageButton.setBackgroundDrawable(states);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // editMode is read at tap time, so the cell follows the mode in force when it
                    // is tapped.
                    if (editMode) {
                        showEnterDialog(socialItem);
                    } else {
                        openSocialItem(getSherlockActivity(), socialItem);
                    }
                }
            });
            TextView textView = (TextView) itemView.findViewById(R.id.textView);
            // The label is the catalogue name, such as EMAIL, in the same light font as the
            // header.
            textView.setText(socialItem.getName());
            setTypeface("font/Roboto-Light.ttf", textView);
            return itemView;
        }
    }
}
