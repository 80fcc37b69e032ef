/*
 * Shows the user's own face profile: the photo, gender, age and location in the action bar header,
 * and counts of views and likes. onViewCreated binds the views, hides them all and shows a loading
 * state. onActivityCreated wires the buttons and starts loader 0, whose result goes to load. load
 * then builds either the full profile layout or an "add my face" layout, depending on whether a
 * profile came back. The faces field is shared by the loader, load, the email registration step
 * and the delete task, and each of them reads or replaces it.
 */
package com.calbevel.facedate.ui.user;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbevel.facedate.FaceDateApplication;
import com.calbevel.facedate.R;
import com.calbevel.facedate.ThrowableLoader;
import com.calbevel.facedate.core.service.FacesService;
import com.calbevel.facedate.domain.Faces;
import com.calbevel.facedate.domain.SocialItem;
import com.calbevel.facedate.domain.Status;
import com.calbevel.facedate.ui.DialogFragment;
import com.calbevel.facedate.ui.LightAlertDialog;
import com.calbevel.facedate.ui.MainFragmentActivity;
import com.calbevel.facedate.ui.WelcomeActivity;
import com.calbevel.facedate.ui.camera.SDCardAccess;
import com.calbevel.facedate.util.PreferenceUtils;
import com.github.kevinsawicki.wishlist.TypefaceUtils;
import com.github.kevinsawicki.wishlist.ViewUtils;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONException;

import roboguice.util.RoboAsyncTask;

/**
 * Profile screen fragment that acts as its own loader callback and as the click listener for the
 * four action buttons.
 */
public class MyFacesFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Faces>, View.OnClickListener {

    /**
     * Injected by RoboGuice. Used by the loader and by both tasks for the server calls.
     */
    @Inject
    private FacesService facesService;
    private ProgressBar progressBar;
    private TextView tvLocation;
    private TextView tvGender;
    /**
     * Shared Universal Image Loader instance. Used only when no saved copy of the face bitmap
     * exists on the SD card.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageButton btnBuy, btnRetake, btnSocial, btnSearch;
    private LinearLayout llDelete, llRetake, llBuy, llSearch, llSocial;
    private ImageView ivGender, ivLocation;
    private FrameLayout container;
    private TextView tvRetake, tvBuy, tvSearch, tvSocial;
    private TextView tvSeenYou, tvLikedYou, tvLikedUsed, tvRemainingYou;
    private TextView tvSeenTitle, tvLikedUsedTitle;  
    private LinearLayout statisticLayout;
    private View instructionPanel;
    /**
     * Profile currently in use; null means the user has no face yet. It is set by setFaces,
     * onViewCreated, the loader, load, and is cleared by DeleteMyFacesTask.
     */
    private Faces faces;
    protected ImageView imageView;

    /**
     * Restarting loader 0 throws away the old loader and calls onCreateLoader again; the bundle is
     * not read there. If faces is still set, the new loader returns it without contacting the
     * server.
     */
    public void refresh(Bundle bundle) {
        getLoaderManager().restartLoader(0, bundle, this);
    }

    public void setFaces(Faces faces) {
        this.faces = faces;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.my_faces_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSherlockActivity().getSupportActionBar().setCustomView(R.layout.header_view);


        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(true);

        // Taking the profile from the application cache first lets the loader skip the server
        // fetch when a profile is already known.
        faces = FaceDateApplication.getMyFaces();

        // The header widgets live inside the custom view set just above, so setCustomView must run
        // before getCustomView.
        View headerView = getSherlockActivity().getSupportActionBar().getCustomView();
        tvLocation = (TextView) headerView.findViewById(R.id.tvLocation);
        tvGender = (TextView) headerView.findViewById(R.id.tvGender);
        ivGender = (ImageView) headerView.findViewById(R.id.ivGender);
        ivLocation = (ImageView) headerView.findViewById(R.id.ivLocation);
        progressBar = (ProgressBar) headerView.findViewById(R.id.progressBar);

        this.container = (FrameLayout) view.findViewById(R.id.container);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        llRetake = (LinearLayout) view.findViewById(R.id.llRetake);
        btnRetake = (ImageButton) view.findViewById(R.id.btnRetake);
        tvRetake = (TextView) view.findViewById(R.id.tvRetake);
        llBuy = (LinearLayout) view.findViewById(R.id.llBuy);
        btnBuy = (ImageButton) view.findViewById(R.id.btnBuy);
        tvBuy = (TextView) view.findViewById(R.id.tvBuy);
        llSearch = (LinearLayout) view.findViewById(R.id.llSearch);
        btnSearch = (ImageButton) view.findViewById(R.id.btnSearch);
        tvSearch = (TextView) view.findViewById(R.id.tvSearch);
        llSocial = (LinearLayout) view.findViewById(R.id.llSocial);
        btnSocial = (ImageButton) view.findViewById(R.id.btnSocial);
        tvSocial = (TextView) view.findViewById(R.id.tvSocial);

        tvSeenYou = (TextView) view.findViewById(R.id.tvSeenYou);
        tvLikedYou = (TextView) view.findViewById(R.id.tvLikedYou);
        tvLikedUsed = (TextView) view.findViewById(R.id.tvLikedUsed);
        tvRemainingYou = (TextView) view.findViewById(R.id.tvRemainingYou);
        tvSeenTitle = (TextView) view.findViewById(R.id.tvSeenTitle);
        tvLikedUsedTitle = (TextView) view.findViewById(R.id.tvLikedUsedTitle);

        instructionPanel = view.findViewById(R.id.instructionPanel);
        statisticLayout = (LinearLayout) view.findViewById(R.id.statisticLayout);

        TypefaceUtils.setTypeface("font/Roboto-Light.ttf",
                (TextView) view.findViewById(R.id.tvFlipNumber),
                (TextView) view.findViewById(R.id.tvFlipText),
                (TextView) view.findViewById(R.id.tvPositionNumber),
                (TextView) view.findViewById(R.id.tvPositionText),
                (TextView) view.findViewById(R.id.tvFollowNumber),
                (TextView) view.findViewById(R.id.tvFollowText));

        TypefaceUtils.setTypeface("font/Roboto-Light.ttf",
                tvLocation, tvGender, tvRetake, tvBuy, tvSearch, tvSocial, tvSeenYou, tvLikedYou, tvLikedUsed,
                tvRemainingYou, tvSeenTitle, tvLikedUsedTitle);

        // Every optional part starts hidden. Only load decides which of them to show, once data
        // arrives.
        ViewUtils.setGone(llBuy, true);
        ViewUtils.setGone(llDelete, true);
        ViewUtils.setGone(ivGender, true);
        ViewUtils.setGone(tvGender, true);
        ViewUtils.setGone(statisticLayout, true);
        ViewUtils.setGone(ivLocation, true);
        ViewUtils.setGone(llSearch, true);
        ViewUtils.setGone(llSocial, true);
        ViewUtils.setGone(llRetake, true);
        ViewUtils.setGone(instructionPanel, true);

        //loading the location until we get it from server
        ViewUtils.setGone(tvLocation, false);
        tvLocation.setText(R.string.loading);
        progressBar.setVisibility(View.VISIBLE);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btnRetake.setOnClickListener(this);
        btnBuy.setOnClickListener(this);
        btnSocial.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        // Listeners are attached here because the buttons are bound in onViewCreated, which runs
        // earlier. initLoader reuses an existing loader 0 if there is one, and otherwise calls
        // onCreateLoader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Faces> onCreateLoader(int id, Bundle bundle) {

        return new ThrowableLoader<Faces>(getActivity(), faces) {
            @Override
            public Faces loadData() throws Exception {
                // The server is asked only when no profile is held. The fetched result is also
                // stored in the application cache, so later screens can reuse it.
                if (faces == null) {
                    faces = facesService.getMyFaces();
                    FaceDateApplication.setMyFaces(faces);
                }

                // Looks for a social item with id 29, the same id that createSocialItem uses for
                // the EMAIL item. The device email is registered only when the profile is not
                // flagged as email done and no such item exists yet.
                if (faces != null && !faces.isEmailDone()) {
                    boolean emailDone = false;
                    for (SocialItem item : faces.getSocialItems()) {
                        if (item.getId() == 29) {
                            emailDone = true;
                        }
                    }

                    if (!emailDone) {
                        createSocialItem();
                    }
                }
                return faces;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Faces> loader, Faces faces) {
        load(faces);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Fills the screen for a profile, or switches to the empty-state layout when faces is null.
     * Both branches end by asking the host activity to re-check its sliding menu.
     */
    public void load(Faces faces) {
        if (faces != null) {
            getSherlockActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
            container.setBackgroundColor(Color.TRANSPARENT);
            //fill the face information for my face
            if ("Male".equalsIgnoreCase(faces.getGender())) {
                ivGender.setImageResource(R.drawable.ico_male);
                tvGender.setText(getString(R.string.male) + ", " + faces.getAge());
            } else {
                ivGender.setImageResource(R.drawable.ico_female);
                tvGender.setText(getString(R.string.female) + ", " + faces.getAge());
            }

            tvLocation.setText("");
            // Location text is shown only when a country code is present. With an admin area it
            // reads, for example, "Bavaria, Germany"; without one, only the country name is shown.
            // In every other case the label stays empty.
            if (faces.getLocation() != null && !TextUtils.isEmpty(faces.getLocation().getCountryCode())) {
                if (!TextUtils.isEmpty(faces.getLocation().getAdminArea())) {
                    tvLocation.setText(faces.getLocation().getAdminArea() + ", " + faces.getLocation().getCountryName());
                } else {
                    tvLocation.setText(faces.getLocation().getCountryName());
                }
            }

            // Kept so that the delete task and later loads work on the profile currently on
            // screen.
            this.faces = faces;

            btnRetake.setBackgroundResource(R.drawable.button_retry);
            tvRetake.setText(R.string.retake);

            // A long press on the retake button asks whether to delete the face. A normal click
            // still opens the camera through onClick.
            btnRetake.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showDeleteDialog();
                    return true;
                }
            });

            ViewUtils.setGone(llRetake, false);
            ViewUtils.setGone(llBuy, false);
            ViewUtils.setGone(llSocial, true);
            ViewUtils.setGone(llSearch, false);

            ViewUtils.setGone(statisticLayout, false);
            ViewUtils.setGone(ivGender, false);
            ViewUtils.setGone(tvGender, false);
            ViewUtils.setGone(tvLocation, false);
            ViewUtils.setGone(ivLocation, false);

            setStatus(faces.getStatus());
            // A bitmap saved on the SD card is preferred because it shows at once. Otherwise the
            // image is downloaded, and the progress bar is hidden when the download completes or
            // fails.
            final Bitmap bitmap = SDCardAccess.getMyFaceBitmap(faces.getFaceUrl(), getSherlockActivity());
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                imageLoader.displayImage(faces.getFaceUrl(), imageView, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
        } else {
            // Empty state: black background, the instruction text in the location slot, and the
            // retake button relabelled "add my face" as the only action.
            getSherlockActivity().getSupportActionBar().setDisplayShowHomeEnabled(false);
            container.setBackgroundColor(Color.BLACK);
            progressBar.setVisibility(View.INVISIBLE);
            btnRetake.setBackgroundResource(R.drawable.button_takephoto);
            tvRetake.setText(R.string.add_my_face);
            tvLocation.setText(R.string.instruction);
            ViewUtils.setGone(ivLocation, true);
            ViewUtils.setGone(tvLocation, false);
            ViewUtils.setGone(instructionPanel, false);

            ViewUtils.setGone(llSocial, true);
            ViewUtils.setGone(llSearch, true);

            ViewUtils.setGone(llBuy, true);
            ViewUtils.setGone(llRetake, false);
            // Changes the button's existing layout params in place, setting gravity to center
            // horizontal and the left margin to zero, so the lone button sits centered.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llRetake.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.leftMargin = 0;

            ViewUtils.setGone(statisticLayout, true);
            ViewUtils.setGone(ivGender, true);
            ViewUtils.setGone(tvGender, true);

        }

        // The host must be a MainFragmentActivity; any other host makes this cast throw a
        // ClassCastException.
        MainFragmentActivity mainFragmentActivity = (MainFragmentActivity)getSherlockActivity();
        mainFragmentActivity.checkSlidingMenu();
    }

    /**
     * Does nothing when status is null, so the previous counts stay on screen.
     */
    private void setStatus(Status status) {
        if (status != null) {
            String seenYou = String.valueOf(status.getSeenYou());
            // Counts above 1000 are shown in whole thousands, rounded down: 1999 shows "1K/",
            // while 1000 stays "1000/".
            if (status.getSeenYou() > 1000) {
                seenYou = String.valueOf((int) (status.getSeenYou() / 1000)) + "K";
            }
            tvSeenYou.setText(seenYou + "/");
            tvLikedYou.setText(String.valueOf(status.getLikedYou()));
            tvLikedUsed.setText(String.valueOf(status.getLikesUsed()) + "/");
            // Remaining likes is total minus used. The shown number never goes below 0, but the
            // color check uses the raw value. For example, with 20 total and 17 used, 3 is shown
            // in the remaining_less color; with 20 and 25, 0 is shown in the same color.
            long remaining = (status.getTotalLikes() - status.getLikesUsed());
            tvRemainingYou.setText(String.valueOf(Math.max(0, remaining)));

            if (remaining < 5) {
                tvRemainingYou.setTextColor(getResources().getColor(R.color.remaining_less));
            } else {
                tvRemainingYou.setTextColor(getResources().getColor(R.color.remaining));
            }

        }
    }

    /**
     * Cancel is a neutral button that only closes the dialog. Delete is the negative button and
     * starts DeleteMyFacesTask with the hosting activity as its context.
     */
    public void showDeleteDialog() {
        AlertDialog dialog = LightAlertDialog.create(getActivity());
        dialog.setTitle(getString(R.string.delete));
        dialog.setMessage(getString(R.string.message_delete_face));
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new DeleteMyFacesTask(getSherlockActivity()).execute();
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Each button hands its action to the hosting MainFragmentActivity. The social button
        // passes null to startSocialNetwork.
        switch (v.getId()) {
            case R.id.btnRetake:
                MainFragmentActivity fragmentActivity = (MainFragmentActivity) getSherlockActivity();
                fragmentActivity.startCameraFragment();
                break;
            case R.id.btnBuy:
                MainFragmentActivity activity = (MainFragmentActivity) getSherlockActivity();
                activity.showChoosePaymentDialog();
                break;
            case R.id.btnSocial:
                ((MainFragmentActivity)getSherlockActivity()).startSocialNetwork(null);
                break;
            case R.id.btnSearch:
                MainFragmentActivity mainFragmentActivity = (MainFragmentActivity) getSherlockActivity();
                mainFragmentActivity.startSearchFaces();
                break;
            default:
                break;
        }
    }

    /**
     * Runs inside the loader's loadData and calls the service directly. Only when the server
     * reports success does it mark the profile as email done and add the item locally, so the id
     * 29 check in loadData passes on the next load. A JSONException is printed and swallowed;
     * other exceptions go on to the loader.
     */
    private void createSocialItem() {
        String email = getEmailAddress();
        if (!TextUtils.isEmpty(email)) {
            SocialItem socialItem = new SocialItem(29, "EMAIL", R.drawable.btn_email, R.drawable.btn_email_active);
            socialItem.setValue(email);
            try {
                boolean status = facesService.updateSocialItem(socialItem);
                if (status) {
                    faces.setEmailDone(true);
                    faces.getSocialItems().add(socialItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private String getEmailAddress() {
        // Uses the name of the first Google account on the device. It returns null when there is
        // none, and then createSocialItem skips registration.
        Account[] accounts = AccountManager.get(getSherlockActivity()).getAccountsByType("com.google");
        if (accounts != null
                && accounts.length > 0) {
            return accounts[0].name;
        }
        return null;
    }

    /**
     * Task to update a social item
     */
    public class SocialItemTask extends RoboAsyncTask<Boolean> {

        /**
         * Item sent to the server by call.
         */
        SocialItem socialItem;

        protected SocialItemTask(Context context, SocialItem socialItem) {
            super(context);
            this.socialItem = socialItem;
        }

        @Override
        protected void onPreExecute() throws Exception {
            super.onPreExecute();
            // Shows the header progress bar while the update runs; onFinally hides it again,
            // whether the update succeeded or failed.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Boolean call() throws Exception {
            return facesService.updateSocialItem(socialItem);
        }


        @Override
        protected void onSuccess(Boolean aBoolean) throws Exception {
            super.onSuccess(aBoolean);

            // Runs for any returned result, true or false. It empties the local social item list,
            // or creates an empty list when there was none.
            if (faces.getSocialItems() != null) {
                faces.getSocialItems().clear();
            } else {
                faces.setSocialItems(new ArrayList<SocialItem>());
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {
            super.onFinally();
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Deletes the user's face on the server, then sends the user back to the welcome screen.
     */
    private class DeleteMyFacesTask extends RoboAsyncTask<Boolean> {

        protected DeleteMyFacesTask(Context context) {
            super(context);
        }

        @Override
        public Boolean call() throws Exception {
            // Clearing faces and updating the session id happen even when the server returns
            // false. If deleteMyFaces throws, both steps are skipped and onSuccess is not called.
            boolean deletedMyFaces = facesService.deleteMyFaces();
            faces = null;
            PreferenceUtils.updateSessionId();
            return deletedMyFaces;
        }


        @Override
        protected void onSuccess(Boolean deleted) throws Exception {
            super.onSuccess(deleted);
            // Clears the application cache so that no screen picks up the deleted profile.
            // Finishing the host activity after starting WelcomeActivity means Back cannot return
            // to it.
            FaceDateApplication.setMyFaces(null);
            startActivity(new Intent(getSherlockActivity(), WelcomeActivity.class));
            getSherlockActivity().finish();
        }

    }
}
