/*
 * Shows faces one per page in a swipeable pager and lets the user like, skip or report each one. A
 * loader fetches face lists from DataManager, and onLoadFinished appends them to items. setItems
 * then builds or updates the adapter, whose last page is an empty placeholder; selecting that page
 * restarts the loader, so swiping to the end fetches more faces. Selecting a page, or the arrival
 * of its image, calls changeImageLayout, which fills the action-bar header and chooses between the
 * button panel and a status row from the face's liked value. The buttons start LikesTask or
 * AbuseTask, which call FacesService in the background and store the result through DataManager.
 * items, selectedPagePosition and nullPosition are the state shared by the loader, the adapter and
 * the image callbacks.
 */
package com.calbevel.facedate.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.calbevel.facedate.FaceDateApplication;
import com.calbevel.facedate.R;
import com.calbevel.facedate.ThrowableLoader;
import com.calbevel.facedate.core.service.FacesService;
import com.calbevel.facedate.domain.Faces;
import com.calbevel.facedate.domain.FacesLocation;
import com.calbevel.facedate.domain.Status;
import com.calbevel.facedate.persistence.DataManager;
import com.calbevel.facedate.util.PreferenceUtils;
import com.calbevel.facedate.util.TimeUtils;
import com.github.kevinsawicki.wishlist.Toaster;
import com.github.kevinsawicki.wishlist.TypefaceUtils;
import com.github.kevinsawicki.wishlist.ViewUtils;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.RoboAsyncTask;

/**
 * The fragment is its own loader callback, page-change listener and animation listener, so the
 * loader and the pager call back into it directly; its animation callbacks are empty.
 */
public class SearchFacesFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<List<Faces>>,
                                                                        ViewPager.OnPageChangeListener, Animation.AnimationListener {

    /**
     * Bundle key for the current page; onActivityCreated reads it after the argument, so a saved
     * page wins over the starting one.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
	// Extra placeholder page after the last item; selecting it loads more faces
	private int rightCount=1;
	protected TextView emptyView;
	protected LinearLayout linearLayout;
	protected FrameLayout frameLayout;
	protected ViewPager pager;
	/**
	 * Faces in page order: index i is shown on page i, and the adapter reads this list directly,
	 * so changes here change what the pager reports.
	 */
	protected ArrayList<Faces> items = new ArrayList<Faces>();
	/**
	 * Which of frameLayout or linearLayout setListShown last made visible; false until the first
	 * call.
	 */
	protected boolean listShown;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Page to open when the adapter is first created; setItems uses it only once.
	 */
	private int pagerPosition;
	private TextView tvLocation;
	private TextView tvGender;
	private ImageView ivLocation;
	private ImageView ivGender;
	private FrameLayout btnPanel;
	private LinearLayout llStatus;
	private ImageButton ivStatus;
	private TextView tvStatus;
	private ImageButton btnLike;
	private ImageButton btnReport;
	private ImageButton btnDislike;
	private TextView tvDislike;
	private TextView tvLike;
	private TextView tvReport;
	private ProgressBar progressBar;
	private Animation animationIn;
	private Animation animationOut;
	/**
	 * Last page reported by onPageSelected; image callbacks compare their own page with it so only
	 * the page on screen updates the header and buttons.
	 */
	private int selectedPagePosition;
	private LinearLayout llLocation;
	private LinearLayout llGender;
	/**
	 * Created on the first finished load; null means no list has arrived yet.
	 */
	private ImagePagerAdapter imagePagerAdapter;

	/**
	 * facesService sends likes and reports from the background tasks; dataManager supplies face
	 * lists and stores updated faces.
	 */
	@Inject FacesService facesService;
	@Inject DataManager dataManager;

	/**
	 * Puts the search position kept in PreferenceUtils into the arguments as "pagerPosition",
	 * which onActivityCreated reads back.
	 */
	public static SearchFacesFragment instance(){
		SearchFacesFragment fragment = new SearchFacesFragment();
		Bundle b = new Bundle();
		b.putInt("pagerPosition", PreferenceUtils.getSearchFacesPosition());
        fragment.setArguments(b);
		return fragment;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        return inflater.inflate(R.layout.search_view_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setCustomView(R.layout.header_search_view);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);

        View headerView = getSherlockActivity().getSupportActionBar().getCustomView();
        tvLocation = (TextView) headerView.findViewById(R.id.tvLocation);
        ivLocation = (ImageView) headerView.findViewById(R.id.ivLocation);
        ivGender = (ImageView) headerView.findViewById(R.id.ivGender);
        tvGender = (TextView) headerView.findViewById(R.id.tvGender);
        llGender = (LinearLayout) headerView.findViewById(R.id.llGender);
        llLocation = (LinearLayout) headerView.findViewById(R.id.llLocation);
        progressBar = (ProgressBar) headerView.findViewById(R.id.progressBar);

        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        frameLayout = (FrameLayout) view.findViewById(R.id.imageFrame);
        pager = (ViewPager) view.findViewById(R.id.pager);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        btnPanel = (FrameLayout) view.findViewById(R.id.btnPanel);
        llStatus = (LinearLayout) view.findViewById(R.id.llStatus);
        ivStatus = (ImageButton) view.findViewById(R.id.ivStatus);
        tvStatus = (TextView) view.findViewById(R.id.tvStatus);
        btnLike = (ImageButton) view.findViewById(R.id.btnLike);
        tvLike = (TextView) view.findViewById(R.id.tvLike);
        btnReport = (ImageButton) view.findViewById(R.id.btnReport);
        tvReport = (TextView) view.findViewById(R.id.tvReport);
        btnDislike = (ImageButton) view.findViewById(R.id.btnDislike);
        tvDislike = (TextView) view.findViewById(R.id.tvDislike);

        // The button panel is moved away and the status row hidden until a face is selected; the
        // header starts in its loading texts.
        changeVisibility(btnPanel, true);
        ViewUtils.setGone(llStatus, true);
        loading(true);

        animationIn = AnimationUtils.loadAnimation(getSherlockActivity(), R.anim.slide_in_up);
        // Both slide animations report to this fragment, whose AnimationListener methods do
        // nothing.
        animationIn.setAnimationListener(this);
        animationOut = AnimationUtils.loadAnimation(getSherlockActivity(), R.anim.slide_out_bottom);
        animationOut.setAnimationListener(this);

        TypefaceUtils.setTypeface("font/Roboto-Light.ttf", tvGender, tvLocation, emptyView,
                tvDislike, tvLike, tvReport);

        // Leaves a 15-pixel gap between adjacent pages.
        pager.setPageMargin(15);
    }

    /**
     * Switches the header between two modes: true shows the "looking" and "please wait" texts with
     * the spinner and hides both icons; false clears the texts, shows the icons and hides the
     * spinner with INVISIBLE, so its space is kept.
     */
    private void loading(boolean loading){
        if(loading){
            ViewUtils.setGone(llLocation, false);
            ViewUtils.setGone(tvLocation, false);
            ViewUtils.setGone(ivLocation, true);

            ViewUtils.setGone(llGender, false);
            ViewUtils.setGone(ivGender, true);

            tvLocation.setText(R.string.looking_for_faces);
            tvGender.setText(R.string.please_wait);

            progressBar.setVisibility(View.VISIBLE);
        } else {
            ViewUtils.setGone(ivLocation, false);
            ViewUtils.setGone(llGender, false);
            ViewUtils.setGone(ivGender, false);
            tvLocation.setText("");
            tvGender.setText("");
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
		if(args != null){
			pagerPosition = args.getInt("pagerPosition", 0);
		}
		if(savedInstanceState != null){
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

        frameLayout.setOnTouchListener(mDelayHideTouchListener);
        // listShown is still false here, so this first call takes the toggle branch of
        // setListShown and shows frameLayout even before any face arrives.
        showSimilarView();
        // Loader id 0 is the only loader; after a configuration change initLoader reuses it and
        // delivers its last list again.
        getLoaderManager().initLoader(0, null, this);
        // setItems calls onPageSelected itself for the first page, so the starting page is handled
        // even if the pager reports nothing.
        pager.setOnPageChangeListener(this);
    }

	/**
	 * Returning false leaves each touch unconsumed, so the frame's other touch handling still
	 * runs.
	 */
	View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			return false;
		}
	};

	Handler mHideHandler = new Handler();
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
		}
	};

	/**
	 * Schedules mHideRunnable in [delay] milliseconds, canceling any
	 * previously scheduled run.
	 */
	private void delayedHide(int delayMillis) {
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// super is not called; only the current page number is saved, and onActivityCreated
		// restores it.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}
	
	/**
	 * Puts the header back into its loading texts and restarts loader 0, so a new load runs
	 * instead of the cached result being delivered.
	 */
	private void refresh(Bundle bundle){
		loading(true);
		getLoaderManager().restartLoader(0, bundle, this);
	}
	
	@Override
    public Loader<List<Faces>> onCreateLoader(int id, Bundle args) {
        return new ThrowableLoader<List<Faces>>(getActivity(), items) {

            @Override
            public List<Faces> loadData() throws Exception{
    			if(items.isEmpty())
    				return dataManager.getFacesList(true);
    			else 
    				return dataManager.getFacesList(false);
            }
        };
    }

	@Override
    public void onLoadFinished(Loader<List<Faces>> loader, List<Faces> data) {
		progressBar.setVisibility(View.INVISIBLE);
		Exception exception = getException(loader);
        if (exception != null)
            showError(getErrorMessage(exception));
        else {
            // An empty result leaves the "no new faces" texts in the header, but setItems still
            // runs so the placeholder page is updated.
            if(data.isEmpty()) {
                tvLocation.setText(R.string.no_new_faces);
                tvGender.setText(R.string.please_try_again_later);
            }
            // A loader kept over a configuration change delivers the same list again, so its faces
            // are taken out before they are appended.
            items.removeAll(data);
            // Duplicates are matched with equals and moved to the end: items [A,B,C] with data
            // [B,D] become [A,C,B,D].
            items.addAll(data);
            setItems();
            showSimilarView();
        }
	}

    @Override
    public void onLoaderReset(Loader<List<Faces>> loader) {
	
	}

    /**
     * The first call creates the adapter, jumps to pagerPosition and calls onPageSelected
     * directly, because setCurrentItem does not report a page that is already current, such as 0.
     * Later calls keep the existing adapter.
     */
    private void setItems() {
        if(imagePagerAdapter == null) {
            imagePagerAdapter = new ImagePagerAdapter();
            pager.setAdapter(imagePagerAdapter);
            pager.setCurrentItem(pagerPosition);
            onPageSelected(pagerPosition);
        }else {
            View v;
            // The new faces reach the old placeholder index. That page already exists, so its
            // image is loaded into it in place, found by its "pos:" tag, and the adapter is told
            // of the new pages.
            if(items.size() > nullPosition) {
                Log.d("Facedate", "pos:" + nullPosition);
                v = pager.findViewWithTag("pos:" + nullPosition);
                if(v != null) {
                    Faces faces = items.get(nullPosition);
                    loadImage(faces, v, nullPosition);
                }
                // PagerAdapter's default getItemPosition keeps existing page views, so
                // notifyDataSetChanged only adds pages beyond them; that is why the placeholder
                // view is filled in place above. With 10 faces the placeholder is page 10; five
                // new faces give 15 > 10, page 10 gets face 10's image, and the count grows to 16.
                imagePagerAdapter.notifyDataSetChanged();
            }else {
                // No new faces: items.size() still equals nullPosition, so the placeholder page
                // stays and its llLayout is hidden.
                v = pager.findViewWithTag("pos:" + nullPosition);
                if(v != null) {
                    LinearLayout llLayout = (LinearLayout) v.findViewById(R.id.llLayout);
                    ViewUtils.setGone(llLayout, true);
                    imagePagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectedPagePosition = position;
        if(items.size() == position) {
            ViewUtils.setGone(llStatus, true);
            changeVisibility(btnPanel, true);
            refresh(null);
        }else if(items.size() > position){
            Faces faces = items.get(position);
            changeImageLayout(faces);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Starts two requests for one page. The thumbnail is fetched without binding it to the view,
     * and the full image is shown through displayImage. The shared loaded flag makes whichever
     * finishes first win, and a thumbnail arriving after the full image is ignored. Either
     * completion updates the header and buttons only if this page is still selected.
     */
    private void loadImage(final Faces faces, final View view, final int position){
        final ImageView iv = (ImageView)view.findViewById(R.id.image);
        // Reset so a page rebuilt for the same face shows its thumbnail again.
        faces.setLoaded(false);
        // Show the thumbnail first unless the full image has already arrived
        if(!TextUtils.isEmpty(faces.getFaceThumbnail()))
            imageLoader.loadImage(faces.getFaceThumbnail(),
                    new SimpleImageLoadingListener(){

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
                            if(!faces.isLoaded()) {
                                iv.setImageBitmap(loadedImage);
                                faces.setLoaded(true);
                                if(selectedPagePosition == position)
                                    changeImageLayout(faces);
                            }
                        }
                    });
        imageLoader.displayImage(faces.getFaceUrl(), iv,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // While the full image is loading for the page on screen, the button panel
                        // is moved away.
                        if(selectedPagePosition == position)
                            changeVisibility(btnPanel, true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        faces.setLoaded(true);
                        if(selectedPagePosition == position)
                            changeImageLayout(faces);
                    }
                });
    }

    /**
     * Chooses the layout from getLiked(): -1 shows the buttons, 0 skipped, 1 liked, 2 reported.
     * The mutual check comes before 1 and 2, so a mutual face with either value shows the
     * social-apps status instead. Each rated state slides the status row in and moves the panel
     * away. The header then shows the face's location and last-access time.
     */
    private void changeImageLayout(final Faces faces) {
        if (faces.getLiked() == -1) {
            if(llStatus.getVisibility() == View.VISIBLE) {
                llStatus.setAnimation(animationOut);
                llStatus.startAnimation(animationOut);
            }
            ViewUtils.setGone(llStatus, true);
            changeVisibility(btnPanel, false);

            // The listeners are replaced each time an unrated face is laid out, so the buttons
            // always act on the face laid out last.
            btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Faces myFaces = FaceDateApplication.getMyFaces();
                    Status status = myFaces.getStatus();
                    // Remaining likes are total minus used: 10 total with 10 used leaves 0, so the
                    // limit dialog shows and nothing is sent.
                    if (status.getTotalLikes() - status.getLikesUsed() < 1) {
                        showLimitDialog();
                    } else if (myFaces.getSocialItems() == null
                            || myFaces.getSocialItems().size() < 2) {
                        showSocialAppsDialog();
                    } else {
                        // The face is marked and redrawn locally before the server answers;
                        // LikesTask later replaces it with the server's copy.
                        faces.setLiked(1);
                        changeImageLayout(faces);
                        new LikesTask(getActivity(), faces, true).execute();
                        if (isMutual(faces)) {
                            showMutualDialog();
                        }
                    }
                }
            });

            btnDislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    faces.setLiked(0);
                    changeImageLayout(faces);
                    new LikesTask(getActivity(), faces, false).execute();
                    // After 500 ms the pager moves one page on; from the last face this reaches
                    // the placeholder, which starts a load.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pager.setCurrentItem(pager.getCurrentItem() + 1);
                        }
                    }, 500);
                }
            });
            btnReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReportDialog(faces);
                }
            });
        } else if (faces.getLiked() == 0) {
            ViewUtils.setGone(llStatus, false);

            tvStatus.setText(R.string.skipped);
            ivStatus.setBackgroundResource(R.drawable.btn_dislike_active);
            llStatus.setAnimation(animationIn);
            llStatus.startAnimation(animationIn);
            changeVisibility(btnPanel, true);
        } else if (isMutual(faces)) {
            ViewUtils.setGone(llStatus, false);

            tvStatus.setText(R.string.view_social_apps);
            ivStatus.setBackgroundResource(R.drawable.btn_socialdata);
            llStatus.setAnimation(animationIn);
            llStatus.startAnimation(animationIn);
            changeVisibility(btnPanel, true);
            ivStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainFragmentActivity) getSherlockActivity()).startSocialNetwork(faces);
                }
            });
        } else if (faces.getLiked() == 1) {
            ViewUtils.setGone(llStatus, false);
            tvStatus.setText(R.string.liked);
            ivStatus.setBackgroundResource(R.drawable.btn_like_active);
            llStatus.setAnimation(animationIn);
            llStatus.startAnimation(animationIn);
            changeVisibility(btnPanel, true);
        } else if (faces.getLiked() == 2) {
            ViewUtils.setGone(llStatus, false);
            tvStatus.setText(R.string.reported);
            ivStatus.setBackgroundResource(R.drawable.btn_ban_active);
            llStatus.setAnimation(animationIn);
            llStatus.startAnimation(animationIn);
            changeVisibility(btnPanel, true);
        }

        // A missing location is replaced by an empty FacesLocation stored on the face, so
        // getLastSeen can be called.
        if(faces.getLocation() == null)
            faces.setLocation(new FacesLocation());
        ViewUtils.setGone(llLocation, false);
        ViewUtils.setGone(tvLocation, false);
        ViewUtils.setGone(ivLocation, false);
        FacesLocation location = faces.getLocation();
        tvLocation.setText(location.getLastSeen());
        // 365*24*60*60 = 31,536,000 still fits in an int; the L makes the final multiply long,
        // since 31,536,000,000 would overflow int. A last access time of 0 gives a gap far above a
        // year, so the row is hidden.
        if(System.currentTimeMillis()-faces.getLastAccessTime() > 365 * 24 * 60 * 60 * 1000L)
            ViewUtils.setGone(llGender, true);
        else {
            tvGender.setText(TimeUtils.timeWithWords(faces.getLastAccessTime()));
            ViewUtils.setGone(llGender, false);
            ViewUtils.setGone(ivGender, false);
        }
    }

    /**
     * Cached on first use in changeVisibility; 0 means not read yet, so a frame height of 0 before
     * layout is read again on the next call.
     */
    int mControlsHeight;
	int mShortAnimTime;
    /**
     * Page index of the placeholder last created by the adapter; setItems finds that page through
     * its "pos:" tag.
     */
    private int nullPosition;

	/**
	 * Passing true moves the view down by the frame's height, for example 800 pixels, or makes it
	 * GONE on older systems; false returns it to 0 or VISIBLE. The movement runs for the
	 * platform's short animation time.
	 */
	private void changeVisibility(View view, boolean visible){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// If the ViewPropertyAnimator API is available
			// (Honeycomb MR2 and later), use it to animate the
			// in-layout UI controls at the bottom of the
			// screen.
			if (mControlsHeight == 0) {
				mControlsHeight = frameLayout.getHeight();
			}
			if (mShortAnimTime == 0) {
				mShortAnimTime = getResources().getInteger(
						android.R.integer.config_shortAnimTime);
			}
			view.animate()
					.translationY(visible ? mControlsHeight : 0)
					.setDuration(mShortAnimTime);
		} else {
			// If the ViewPropertyAnimator APIs aren't
			// available, simply show or hide the in-layout UI
			// controls.
			view.setVisibility(visible ? View.GONE : View.VISIBLE);
		}
	}	
	
	public int getPagerPosition(){
		// Reports the page on screen, which may be the placeholder index one past the last face.
		return pager.getCurrentItem();
	}
	protected void showSimilarView() {
        setListShown(true, true);
	}
	
    /**
     * Every failure maps to the same message.
     */
    protected int getErrorMessage(Exception exception) {
        return R.string.error_search_load;
    }
    
    protected void showError(final int message) {
        Toaster.showLong(getActivity(), message);
    }
    
    /**
     * Any failure is read through ThrowableLoader.clearException; other loaders give null, which
     * onLoadFinished treats as success.
     */
    protected Exception getException(Loader<List<Faces>> loader) {
        return loader instanceof ThrowableLoader
                ? ((ThrowableLoader<List<Faces>>) loader).clearException()
                : null;
    }
    
	
    /**
     * true plays the platform fade-in on the view, false stops any animation on it; returns this
     * so show and hide calls can be chained.
     */
    private SearchFacesFragment fadeIn(View view, boolean animate) {
        if (view != null) {
            if (animate)
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in));
            else
                view.clearAnimation();
        }
        return this;
    }
    
    private SearchFacesFragment show(View view) {
        ViewUtils.setGone(view, false);
        return this;
    }

    private SearchFacesFragment hide(View view) {
        ViewUtils.setGone(view, true);
        return this;
    }
    
    /**
     * Set whether or not the list in the layout is shown, hiding/showing the
     * list from the user.
     * 
     * @param shown
     * @param animate
     * @return this fragment
     */
    public SearchFacesFragment setListShown(final boolean shown, final boolean animate) {
        // When the state is unchanged and shown, only the frame and the empty view are swapped:
        // empty items show emptyView, otherwise frameLayout.
        if (shown == listShown) {
            if (shown) {
                if (items.isEmpty()) {
                    hide(frameLayout).show(emptyView);
                } else {
                    hide(emptyView).show(frameLayout);
                }
            }
            return this;
        }
        // A change flips listShown and swaps frameLayout with linearLayout, fading in whichever is
        // shown.
        listShown = !listShown;
        if (shown) {
            hide(linearLayout)
                    .hide(emptyView)
                    .fadeIn(frameLayout, animate)
                    .show(frameLayout);
        } else
            hide(frameLayout)
                    .hide(emptyView)
                    .fadeIn(linearLayout, animate)
                    .show(linearLayout);
        return this;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * The report reason is the text of the checked radio button in report_view. Choosing report
     * marks the face 2 and redraws it before AbuseTask runs, then moves one page on after 500 ms;
     * cancel only closes the dialog.
     */
    public void showReportDialog(final Faces faces) {
        View reportView = getLayoutInflater(null).inflate(R.layout.report_view, null);
        final RadioGroup rbGroup = (RadioGroup) reportView.findViewById(R.id.rbGroup);
        AlertDialog dialog = LightAlertDialog.create(getActivity());
        dialog.setTitle(getString(R.string.message_report));
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.report), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dg, int which) {
                RadioButton radioButton = (RadioButton)rbGroup.findViewById(rbGroup.getCheckedRadioButtonId());

                faces.setLiked(2);
                changeImageLayout(faces);
                new AbuseTask(getActivity(), faces, radioButton.getText().toString()).execute();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    }
                }, 500);
            }
        });
        dialog.setView(reportView);
        dialog.show();
    }

    /**
     * OK casts the host to MainFragmentActivity and opens its payment chooser.
     */
    public void showLimitDialog() {
        AlertDialog dialog = LightAlertDialog.create(getActivity());
        dialog.setTitle(getString(R.string.oops));
        dialog.setMessage(getString(R.string.message_buy_like));
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dg, int which) {
                MainFragmentActivity activity = (MainFragmentActivity)getSherlockActivity();
                activity.showChoosePaymentDialog();
            }
        });
        dialog.show();
    }

    /**
     * OK casts the host to MainFragmentActivity and calls startSocialNetwork with null instead of
     * a face.
     */
    public void showSocialAppsDialog() {
        AlertDialog dialog = LightAlertDialog.create(getActivity());
        dialog.setTitle(getString(R.string.oops));
        dialog.setMessage(getString(R.string.message_social_apps));
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dg, int which) {
                MainFragmentActivity activity = (MainFragmentActivity)getSherlockActivity();
                activity.startSocialNetwork(null);
            }
        });
        dialog.show();
    }

    /**
     * Informational only; its single button just closes the dialog.
     */
    public void showMutualDialog() {
        AlertDialog dialog = LightAlertDialog.create(getActivity());
        dialog.setTitle(R.string.its_mutual_like);
        dialog.setMessage(getString(R.string.message_mutual_social));
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**
     * Asks the given face whether it is mutual with the user's own face id from
     * FaceDateApplication.
     */
    private boolean isMutual(Faces faces) {
        Faces myFaces = FaceDateApplication.getMyFaces();
        return faces.isMutual(myFaces.getFace_id());
    }



    /**
     * RoboAsyncTask runs call() in the background and onSuccess on the main thread; the face is
     * stored with liked 2 only when the service returns true.
     */
    private class AbuseTask extends RoboAsyncTask<Boolean> {

        private Faces faces;
        private String reason;

        protected AbuseTask(Context context, Faces faces, String reason) {
            super(context);

            this.faces = faces;
            this.reason = reason;
        }

        @Override
        public Boolean call() throws Exception {
            return facesService.abuseLog(faces, reason);
        }

        @Override
        protected void onSuccess(Boolean reported) throws Exception {
            super.onSuccess(reported);
            if(reported){
                faces.setLiked(2);
                dataManager.updateFaces(faces);
            }
        }
    }

    /**
     * Sends a like (true) or skip (false) in the background. On a non-null result the server's
     * copy replaces the old face at the same index, keeps the local choice as 1 or 0, and is
     * stored. For a like, the user's likes-used count goes up by one.
     */
    private class LikesTask extends RoboAsyncTask<Faces> {

        private Faces faces;
        private Boolean liked;

        protected LikesTask(Context context, Faces faces, Boolean liked) {
            super(context);

            this.faces = faces;
            this.liked = liked;
        }

        @Override
        public Faces call() throws Exception {
            return facesService.likeFaces(faces, liked);
        }

        @Override
        protected void onSuccess(Faces result) throws Exception {
            super.onSuccess(result);
            if(result != null) {
                // Mutual state is taken from the old object before replacement, so a like that
                // just made the match mutual can be detected below.
                boolean isMutual = isMutual(faces);
                int index = items.indexOf(faces);
                items.remove(index);
                items.add(index, result);
                result.setLiked(liked ? 1 : 0);
                dataManager.updateFaces(result);
                Faces myFaces = FaceDateApplication.getMyFaces();
                if(myFaces != null) {
                    Status status = myFaces.getStatus();
                    if(liked)
                        status.setLikesUsed(status.getLikesUsed()+1);
                }
                // Newly mutual: the pager scrolls back to that face, the mutual dialog shows, and
                // the status row becomes the social-apps button wired to the server's copy.
                if(!isMutual && isMutual(result)){
                    pager.setCurrentItem(index, true);
                    showMutualDialog();
                    ViewUtils.setGone(llStatus, false);

                    tvStatus.setText(R.string.view_social_apps);
                    ivStatus.setBackgroundResource(R.drawable.btn_socialdata);
                    llStatus.setAnimation(animationIn);
                    llStatus.startAnimation(animationIn);
                    changeVisibility(btnPanel, true);
                    ivStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainFragmentActivity) getSherlockActivity()).startSocialNetwork(result);
                        }
                    });
                }
            }


        }
    }

    /**
     * Builds one page per face plus rightCount placeholder pages, reading items from the fragment
     * each time.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        ImagePagerAdapter() {
            // Uses the fragment's inflater, so pages inflate with the fragment's context.
            inflater = getLayoutInflater(null);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view itself is the key object, so removing it from the pager discards the
            // page.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // 10 faces give 11 pages; page 10 is the placeholder.
            return items.size()+rightCount;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            View imageLayout = inflater.inflate(R.layout.search_item_pager_image, view, false);
            // The "pos:N" tag lets setItems find this page later with findViewWithTag.
            imageLayout.setTag("pos:" + position);

            if(items.size() > position) {
                loadImage(items.get(position), imageLayout, position);
            }else {
                // A page past the last face shows no image; only its index is recorded for
                // setItems.
                nullPosition = position;
            }

            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the view, so a view belongs to a page only if
            // it is that same object.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // The adapter saves nothing; the current page survives through STATE_POSITION instead.
            return null;
        }
    }
}
