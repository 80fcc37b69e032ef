/*
 * Hosts the app's main screen: a sliding-menu activity that shows one content fragment at a time
 * in a frame, tracks it in mContent, and launches camera, social and network-check activities
 * whose results it routes by request code in onActivityResult. On creation it registers a
 * connectivity receiver and picks the first fragment from intent extras, saved state or a default.
 * It registers with GCM when no registration id is known, and then starts in-app billing. Billing
 * is a chain of callbacks: setup, then an inventory query, then consumption of any owned like
 * pack. A purchase first fetches a developer payload from FacesService, and a consumed pack adds
 * likes to the user's status and is reported to the server. mHelper is shared by all billing
 * callbacks and set to null in onDestroy, and each callback checks it before going on.
 */
package com.calbevel.facedate.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.actionbarsherlock.view.MenuItem;
import com.calbevel.facedate.FaceDateApplication;
import com.calbevel.facedate.R;
import com.calbevel.facedate.core.service.FacesService;
import com.calbevel.facedate.domain.Faces;
import com.calbevel.facedate.payment.IabHelper;
import com.calbevel.facedate.payment.IabResult;
import com.calbevel.facedate.payment.Inventory;
import com.calbevel.facedate.payment.Purchase;
import com.calbevel.facedate.ui.camera.FaceDateActivity;
import com.calbevel.facedate.ui.camera.PictureViewerFragment;
import com.calbevel.facedate.ui.user.MyFacesFragment;
import com.calbevel.facedate.util.NetworkUtils;
import com.calbevel.facedate.util.PreferenceUtils;
import com.google.android.gcm.GCMRegistrar;
import com.google.inject.Inject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import roboguice.util.RoboAsyncTask;

/**
 * Depends on SlidingBaseActivity for getSlidingMenu() and toggle(), which open and close the side
 * menu around the content frame.
 */
public class MainFragmentActivity extends SlidingBaseActivity {
    public static final String MY_FACES = "myfaces";

    private static final String TAG = "Facedate";

    /**
     * The fragment now in the content frame. onCreate, switchContent and onResume keep it in step
     * with the fragment manager, and onActivityResult and savePurchaseData test its type to decide
     * whether to reload it.
     */
    private Fragment mContent;
    private NetworkReceiver receiver = new NetworkReceiver();

    @Inject
    FacesService facesService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While the activity lives, every connectivity change reaches NetworkReceiver; the
        // matching unregister is in onDestroy.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkReceiver();
        this.registerReceiver(receiver, filter);

        // Created before initPayment, so setWaitScreen can show or dismiss it from any billing
        // callback.
        loadingDialog = LightProgressDialog.create(this, R.string.please_wait);

        // set the Above View
        if (!TextUtils.isEmpty(getStringExtra("mutual_face"))) {
            // A non-empty mutual_face extra wins over search_faces, and both win over saved state,
            // because the restore below runs only while mContent is still null.
            mContent = new MutualFacesFragment();
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        } else if (!TextUtils.isEmpty(getStringExtra("search_faces"))) {
            mContent = SearchFacesFragment.instance();
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        }

        // Restores the fragment that onSaveInstanceState stored under the key mContent.
        if (mContent == null && savedInstanceState != null) {
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }


        // The default content uses the full-screen touch mode, and the other screens the margin,
        // matching the start methods below.
        if (mContent == null) {
            mContent = new MyFacesFragment();
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        }
        // set the Above View
        setContentView(R.layout.content_frame);
        // A fragment restored from the saved state is already in the frame, and replacing it with
        // itself would remove it.
        if (!mContent.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, mContent)
                    .commit();
        }

        doActionBarTransparent();

        checkSlidingMenu();

        this.setSupportProgressBarIndeterminateVisibility(false);

        // register to GCM
        final Faces faces = FaceDateApplication.getMyFaces();
        // Registers when the loaded profile has no GCM id or when none is stored in preferences;
        // with no profile loaded, only the preference check counts.
        if ((faces != null && TextUtils.isEmpty(faces.getGcmRegId()))
                || TextUtils.isEmpty(PreferenceUtils.getGcmRegId())) {
            registerToGCM();
        }

        // Billing setup is asynchronous, and its callbacks use loadingDialog, which is created
        // above.
        initPayment();
    }

    // update menu
    public void checkSlidingMenu() {
        // The menu can slide only while FaceDateApplication holds the user's Faces, so a user
        // without a profile stays on the content screen.
        Faces faces = FaceDateApplication.getMyFaces();
        if (faces == null) {
            getSlidingMenu().setSlidingEnabled(false);
        } else {
            getSlidingMenu().setSlidingEnabled(true);
        }
    }

    public void startMyFaces() {
        // Each call builds a fresh fragment, so a previous MyFacesFragment instance is not reused.
        Fragment newContent = new MyFacesFragment();
        switchContent(newContent);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    public void startSearchFaces() {
        SearchFacesFragment newContent = SearchFacesFragment.instance();
        switchContent(newContent);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    }

    public void startCameraFragment() {
        // Request code 2: onActivityResult shows PictureViewerFragment on RESULT_OK and goes back
        // to MyFaces otherwise.
        Intent intent = new Intent(this, FaceDateActivity.class);
        startActivityForResult(intent, 2);
    }

    public void startSocialNetwork(Faces faces) {
        Intent socialActivity = new Intent(this, SocialActivity.class);
        // Request code 1. Given a profile, the social screen opens read-only for it; given null,
        // it opens in edit mode. On return, onActivityResult reloads a visible MyFacesFragment
        // from the application's current Faces.
        if (faces != null) {
            socialActivity.putExtra("editMode", false);
            socialActivity.putExtra("faces", faces);
        } else {
            socialActivity.putExtra("editMode", true);
        }
        startActivityForResult(socialActivity, 1);
    }

    public void startMutualFaces() {
        Fragment newContent = new MutualFacesFragment();
        switchContent(newContent);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    }

    public void startHelp() {
        // Unlike the other start methods, this leaves the sliding menu's touch mode as it was.
        Fragment newContent = new HelpFragment();
        switchContent(newContent);
    }

    public void switchContent(Fragment fragment) {
        // The action bar logo becomes the menu button; onOptionsItemSelected treats the home item
        // as a menu toggle.
        getSupportActionBar().setLogo(R.drawable.btn_menu);

        // A search screen's pager position is saved to preferences before that screen is replaced.
        if(mContent instanceof SearchFacesFragment) {
            SearchFacesFragment temp = (SearchFacesFragment)mContent;
            PreferenceUtils.updateSearchFacesPosition(temp.getPagerPosition());
        }
        mContent = fragment;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_out, R.anim.fade_in);
        // commitAllowingStateLoss lets this run after onSaveInstanceState, for example from
        // onActivityResult or an async callback, at the cost of losing the change if the activity
        // is then killed.
        ft.replace(R.id.content_frame, fragment).commitAllowingStateLoss();


        getSupportActionBar().show();

        // Closes the sliding menu if it was open, so the new content is visible.
        getSlidingMenu().showContent();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The hardware menu key opens or closes the sliding menu instead of an options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggle();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a recreated activity shows the same screen.
        getSupportFragmentManager().putFragment(outState, "mContent", mContent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume on the default screen builds a new MyFacesFragment, so its data loads again;
        // other screens are left as they are.
        if (mContent == null || mContent instanceof MyFacesFragment) {
            startMyFaces();
        }
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean handle = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                toggle();
                handle = true;
                break;

            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) this.unregisterReceiver(receiver);

        // very important:
        Log.d(TAG, "Destroying helper.");
        // The billing listeners check mHelper for null, so callbacks that arrive after destruction
        // return early.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    public Fragment getmContent() {
        return mContent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Request codes: 2 is the camera, 3 the network check, 1 the social screen, and RC_REQUEST
        // the purchase flow; the purchase result goes only to the helper and not to super.
        if (requestCode == 2) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                Fragment newContent = new PictureViewerFragment();
                switchContent(newContent);
            } else {
                startMyFaces();
            }

        } else if (requestCode == 3) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode != RESULT_OK) {
                // If the network screen returns without RESULT_OK, the whole main activity closes.
                finish();
            }
        } else if (requestCode == 1) {
            super.onActivityResult(requestCode, resultCode, data);
            if (mContent instanceof MyFacesFragment) {
                Faces faces = FaceDateApplication.getMyFaces();
                MyFacesFragment myFacesFragment = ((MyFacesFragment) mContent);
                // A non-null profile is pushed into the fragment and loaded; otherwise the
                // fragment refreshes with null.
                if (faces != null) {
                    myFacesFragment.setFaces(faces);
                    myFacesFragment.load(faces);
                } else {
                    myFacesFragment.refresh(null);
                }
            }
        }  else if (requestCode == RC_REQUEST) {
            // Pass on the activity result to the helper for handling
            if (mHelper != null) mHelper.handleActivityResult(requestCode, resultCode, data);
        }  else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity broadcast launches NetworkActivity while NetworkUtils reports that
            // collection is not allowed; its result comes back under request code 3.
            if (!NetworkUtils.collectionAllowed()) {
                Intent networkIntent = new Intent(MainFragmentActivity.this,
                        NetworkActivity.class);
                startActivityForResult(networkIntent, 3);
            }
        }
    }

    private void registerToGCM() {
        // GCMRegistrar.checkManifest throws if the manifest lacks the entries GCM needs, so
        // registration stops here in that case.
        GCMRegistrar.checkManifest(this);
        final String regId = GCMRegistrar.getRegistrationId(this);
        // An empty id means the device has no registration yet; register only starts it, so no id
        // is available when this method returns.
        if (regId.equals("")) {
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        } else {
            // Device is already registered on GCM, check server.
            if (GCMRegistrar.isRegisteredOnServer(this)) {
                // Skips registration.
                Log.d(TAG, "Device is already registered on server. RegId: " + regId);
            } else {
                Log.d(TAG, "registering device (regId = " + regId + ")");
                // The id is saved to preferences first because updateGcmRegId reads it from there.
                PreferenceUtils.saveGcmRegId(regId);
                // may set faces with regId had registered
                updateGcmRegId();
            }
        }
    }

    private void updateGcmRegId() {
        final String regId = PreferenceUtils.getGcmRegId();
        Faces faces = FaceDateApplication.getMyFaces();
        // The server is updated only when the loaded profile has no GCM id, and then only if the
        // stored id differs from that empty value. The task reads the id from preferences again,
        // and its Boolean result is not used.
        if (faces != null && TextUtils.isEmpty(faces.getGcmRegId())) {
            if (!regId.equals(faces.getGcmRegId())) {
                RoboAsyncTask<Boolean> updateGcmRegIdTask = new RoboAsyncTask<Boolean>(this) {
                    @Override
                    public Boolean call() throws Exception {
                        return facesService.updateGcmRegId(PreferenceUtils.getGcmRegId());
                    }
                };
                updateGcmRegIdTask.execute();
            }
        }
    }


    // The helper object
    IabHelper mHelper;
    /**
     * Set from the server just before each purchase launch; verifyDeveloperPayload accepts a
     * purchase only when its payload equals this value.
     */
    private String developerPayload;

    // Does the user have premium upgrade?
    boolean mIsPremium = false;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    // SKUs for our products: the premium upgrade (non-consumable) and likes (consumable)
    static final String SKU_PREMIUM = "premium";
    static final String SKU_10_LIKE = "10like";
    static final String SKU_20_LIKE = "20like";
    static final String SKU_30_LIKE = "30like";

    // total number like user can use
    long mLikes;

    private void initPayment() {
        String base64EncodedPublicKey =
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzv29hhhiQ2yQJZ/2R+PiC" +
                        "Iy6FzordrlzqKgf68vCs6T3ADHLMhrQ/mxtj7hJvpcPm4IOLs7Pz862JW4lZRyZP" +
                        "VwGZpO98sfjj9c4FR+z74HA+ZRs1fS4rriMz7hOzk2CBK72Uyfxy+w6q9+Qsklg+" +
                        "o4JMcDYmhudDK2Yy7l1MBNMY3RR0JPeAPQKAypp2kDJV2/ewz5WSPjpn9SONxfoZ" +
                        "1OySwlp/y26FsOrY1sRhBoWuVEjjhrkFnihSzSBrSOVNWQbGdDGdyK9NLamtecLc" +
                        "0Y1MxK4dDHXnSkyIQEm13o7klIyIlTIBXwTSUg2b3GOT7YYRRmH5KJ2yRH4eR+Ip" +
                        "wIDAQAB";

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        // mHelper is assigned before setup starts, so the setup callback can see the null that
        // onDestroy leaves behind.
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // On failure the method returns before any inventory query, so no consumption or
                // UI update follows.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // The query result goes to mGotInventoryListener, which decides premium status and
                // consumes owned like packs.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");
            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */

            // Do we have the premium upgrade?
            Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
            // Premium needs an owned premium purchase whose payload passes verifyDeveloperPayload;
            // a missing purchase gives false.
            mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
            Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

            // check 10 like
            Purchase lastsku = inventory.getPurchase(SKU_10_LIKE);
            // At most one like pack is consumed per query, checked in the order 10, 20, 30;
            // mConsumeFinishedListener then adds the likes and closes the wait screen. Only when
            // no verified pack is found are updateUi and setWaitScreen called here.
            if (lastsku != null && verifyDeveloperPayload(lastsku)) {
                Log.d(TAG, "We have 10 likes. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase(SKU_10_LIKE), mConsumeFinishedListener);
            } else {
                // check 20 like
                lastsku = inventory.getPurchase(SKU_20_LIKE);
                if (lastsku != null && verifyDeveloperPayload(lastsku)) {
                    Log.d(TAG, "We have 20 likes. Consuming it.");
                    mHelper.consumeAsync(inventory.getPurchase(SKU_20_LIKE), mConsumeFinishedListener);
                } else {
                    // check 30 like
                    lastsku = inventory.getPurchase(SKU_30_LIKE);
                    if (lastsku != null && verifyDeveloperPayload(lastsku)) {
                        Log.d(TAG, "We have 30 likes. Consuming it.");
                        mHelper.consumeAsync(inventory.getPurchase(SKU_30_LIKE), mConsumeFinishedListener);
                    } else {
                        updateUi();
                        setWaitScreen(false);
                        Log.d(TAG, "Initial inventory query finished; enabling main UI.");
                    }
                }
            }
        }
    };

    // User clicked a "Buy likes" button
    private void onBuyLikesButtonClicked(final String sku) {
        Log.d(TAG, "Buy likes button clicked.");
        // launch the payment UI
        setWaitScreen(true);
        // The payload request to FacesService runs off the main thread, while onSuccess and
        // onException run back on the UI thread, so they can use dialogs.
        RoboAsyncTask<String> task = new RoboAsyncTask<String>(this) {
            @Override
            public String call() throws Exception {
                return facesService.getDeveloperPayload();
            }

            @Override
            protected void onSuccess(String payload) throws Exception {
                super.onSuccess(payload);
                // A null or empty payload stops the purchase before the purchase flow is launched,
                // because verification compares against it later.
                if (TextUtils.isEmpty(payload)) {
                    setWaitScreen(false);
                    complain("Developer payload is empty");
                } else {
                    developerPayload = payload;
                    Log.d(TAG, "developerPayload =" + developerPayload);

                    // The purchase UI returns through onActivityResult with RC_REQUEST, which
                    // hands the result to mHelper, and mHelper then calls
                    // mPurchaseFinishedListener.
                    mHelper.launchPurchaseFlow(MainFragmentActivity.this, sku, RC_REQUEST,
                            mPurchaseFinishedListener, payload);
                    Log.d(TAG, "Launching purchase flow for like.");
                }
            }

            @Override
            protected void onException(final Exception e) throws RuntimeException {
                super.onException(e);
                setWaitScreen(false);
                complain("Failed to query inventory: " + e);
            }
        };
        task.execute();
    }

    // Called when a purchase flow finishes
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // A failed or unverified purchase only closes the wait screen; no message is shown.
            if (result.isFailure()) {
                setWaitScreen(false);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                setWaitScreen(false);
                return;
            }

            Log.d(TAG, "Purchase successful.");

            // Like packs are consumed right away, which lets them be bought again; the likes are
            // added only after consumption succeeds.
            if (SKU_10_LIKE.equals(purchase.getSku())) {
                // bought 10 like. So consume them.
                Log.d(TAG, "Purchase is 10like. Starting like consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (SKU_20_LIKE.equals(purchase.getSku())) {
                Log.d(TAG, "Purchase is 20like. Starting like consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (SKU_30_LIKE.equals(purchase.getSku())) {
                Log.d(TAG, "Purchase is 30like. Starting like consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (SKU_PREMIUM.equals(purchase.getSku())) {
                // bought the premium upgrade!
                Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
                // Premium is not consumed, so later inventory queries find it again.
                alert("Thank you for upgrading to premium!");
                mIsPremium = true;
                updateUi();
                setWaitScreen(false);
            }
        }
    };


    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                // successfully consumed, so add the bought likes to the user's total
                Log.d(TAG, "Consumption successful. Provisioning.");
                // countLike starts at 10, so any SKU other than 20like or 30like adds 10. For
                // example, a user with 5 total likes who consumes 20like ends with mLikes 25,
                // written back into the profile's status.
                int countLike = 10;
                if (SKU_10_LIKE.equals(purchase.getSku())) {
                    countLike = 10;
                } else if (SKU_20_LIKE.equals(purchase.getSku())) {
                    countLike = 20;
                } else if (SKU_30_LIKE.equals(purchase.getSku())) {
                    countLike = 30;
                }

                Faces faces = FaceDateApplication.getMyFaces();
                mLikes = faces.getStatus().getTotalLikes() + countLike;
                faces.getStatus().setTotalLikes(mLikes);

                // The consumed purchase is sent to the server; when that call completes, a
                // MyFacesFragment on screen reloads from the updated profile.
                savePurchaseData(purchase);

                alert("You filled " + countLike + " like. Your like is now " + String.valueOf(mLikes) + " full!");
            } else {
                complain("Error while consuming: " + result);
            }
            // Runs after both success and failure, closing the wait screen opened by the purchase
            // flow or left open by the inventory check.
            updateUi();
            setWaitScreen(false);
            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Verifies the developer payload of a purchase.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        // Exact string match against developerPayload, the payload fetched for the latest purchase
        // launch.
        String payload = p.getDeveloperPayload();
        return payload.equals(developerPayload);
    }

    public void updateUi() {
    }

    // Enables or disables the "please wait" screen.
    private AlertDialog loadingDialog;
    /**
     * Shows or dismisses the dialog created in onCreate; purchase paths open it, and the failure
     * paths and the consume callback close it.
     */
    void setWaitScreen(boolean set) {
        if (set) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    // Logs the error and shows it to the user.
    private void complain(String message) {
        // Logs at error level, then shows the same text in a dialog.
        Log.e(TAG, "**** Facedate Error: " + message);
        alert(message);
    }

    private void alert(String message) {
        AlertDialog bld = LightAlertDialog.create(this);
        bld.setMessage(message);
        // The neutral button's handler is empty; pressing it just closes the dialog.
        bld.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.show();
    }

    public void showChoosePaymentDialog() {
        // Always starts a purchase of the 20like pack; no choice is offered.
        onBuyLikesButtonClicked(SKU_20_LIKE);
    }

    private void savePurchaseData(final Purchase purchase) {
        RoboAsyncTask<Boolean> updateTask = new RoboAsyncTask<Boolean>(this) {
            @Override
            public Boolean call() throws Exception {
                // The fragment reload in onSuccess follows any completed call, whatever Boolean it
                // returns; an exception skips it.
                return facesService.updatePurchase(purchase);
            }

            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                super.onSuccess(aBoolean);

                if (mContent instanceof MyFacesFragment) {
                    MyFacesFragment myFacesFragment = ((MyFacesFragment) mContent);
                    myFacesFragment.load(FaceDateApplication.getMyFaces());
                }
            }
        };
        updateTask.execute();
    }


}
