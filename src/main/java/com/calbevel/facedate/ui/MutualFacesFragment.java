/*
 * Loads the current user's mutual likes and shows them as a swipeable image pager, with an
 * action-bar header for status and a bottom panel of actions. onViewCreated binds the header and
 * page views and puts the header into a loading state. onActivityCreated then restores the saved
 * page and starts the loader, whose result goes through onLoadFinished into setItems and
 * onPageSelected. Selecting a page, or finishing that page's image download, calls
 * changeImageLayout, which fills the header with last-seen location and last-access time and
 * slides the status row in. The items list and selectedPagePosition are shared by the adapter, the
 * pager callbacks and the image-load listeners.
 */
package com.calbevel.facedate.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.calbevel.facedate.R;
import com.calbevel.facedate.ThrowableLoader;
import com.calbevel.facedate.core.service.FacesService;
import com.calbevel.facedate.domain.Faces;
import com.calbevel.facedate.domain.FacesLocation;
import com.calbevel.facedate.util.TimeUtils;
import com.github.kevinsawicki.wishlist.Toaster;
import com.github.kevinsawicki.wishlist.TypefaceUtils;
import com.github.kevinsawicki.wishlist.ViewUtils;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MutualFacesFragment extends DialogFragment
		implements LoaderManager.LoaderCallbacks<List<Faces>>,
		android.support.v4.view.ViewPager.OnPageChangeListener, Animation.AnimationListener {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private String mutualFaceId;
	private TextView tvLocation, tvGender, tvStatus;
	@Inject
	FacesService facesService;
	protected FrameLayout frameLayout;
	protected android.support.v4.view.ViewPager pager;
	private ImagePagerAdapter imagePagerAdapter;
	protected LinearLayout linearLayout;
	private ImageButton btnDislike, btnReport, ivStatus, btnLike;
	private TextView tvDislike, tvLike, tvReport;
	/**
	 * Starts empty and is replaced by each finished load. The adapter's count and every page
	 * lookup read this list, so replacing it without installing a new adapter, as setItems does,
	 * would leave the pager out of step.
	 */
	protected List<Faces> items = new ArrayList<>();
	/**
	 * Records which of linearLayout (false) or frameLayout (true) setListShown last made visible.
	 * It starts false.
	 */
	protected boolean listShown;
	private ProgressBar progressBar;
	private ImageView ivLocation;
	private FrameLayout btnPanel;
	private LinearLayout llStatus, llGender, llLocation;
	private ImageView ivGender;
	private Animation animationIn, animationOut;
	/**
	 * Holds the page last reported to onPageSelected. Image-load callbacks compare their own page
	 * against it, so only the visible page drives the shared panel and header.
	 */
	private int selectedPagePosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mutual_image_pager,
				container, false);
		return rootView;
	}

	/**
	 * Saved instance state key for pager position
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	/**
	 * Pager position restored from the saved state, or -1
	 */
	private int pagerPosition = -1;
	/**
	 * changeVisibility reads and caches these lazily: the slide distance (the height of
	 * frameLayout) and the animation duration. A value of 0 means not yet read.
	 */
	int mControlsHeight;
	int mShortAnimTime;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mutualFaceId = getStringExtra("mutual_face_id");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setCustomView(R.layout.header_search_view);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		View headerView = getSherlockActivity().getSupportActionBar()
				.getCustomView();
		tvLocation = (TextView) headerView.findViewById(R.id.tvLocation);
		ivLocation = (ImageView) headerView.findViewById(R.id.ivLocation);
		ivGender = (ImageView) headerView.findViewById(R.id.ivGender);
		tvGender = (TextView) headerView.findViewById(R.id.tvGender);
		llGender = (LinearLayout) headerView.findViewById(R.id.llGender);
		llLocation = (LinearLayout) headerView.findViewById(R.id.llLocation);
		progressBar = (ProgressBar) headerView.findViewById(R.id.progressBar);
		linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
		frameLayout = (FrameLayout) view.findViewById(R.id.imageFrame);
		pager = (android.support.v4.view.ViewPager) view.findViewById(R.id.pager);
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

		// The panel starts in its layout position (translation 0) and the status row is hidden
		// while the header shows the loading text.
		changeVisibility(btnPanel, false);
		ViewUtils.setGone(llStatus, true);
		loading(true);
		animationIn = AnimationUtils.loadAnimation(getSherlockActivity(), R.anim.slide_in_up);
		animationIn.setAnimationListener(this);
		animationOut = AnimationUtils.loadAnimation(getSherlockActivity(), R.anim.slide_out_bottom);
		animationOut.setAnimationListener(this);

		TypefaceUtils.setTypeface("font/Roboto-Light.ttf",tvGender, tvLocation, tvDislike, tvLike, tvReport);
		// The 15 is in pixels, not dp, so the gap between pages looks narrower on denser screens.
		pager.setPageMargin(15);
	}

	/**
	 * With true, it shows the searching texts with the progress bar and hides both icons. With
	 * false, it clears both texts, shows the icons and makes the bar INVISIBLE, which keeps its
	 * space in the layout.
	 */
	private void loading(boolean show) {
		if (show) {
			ViewUtils.setGone(llLocation, false);
			ViewUtils.setGone(tvLocation, false);
			ViewUtils.setGone(ivLocation, true);
			ViewUtils.setGone(llGender, false);
			ViewUtils.setGone(ivGender, true);
			tvLocation.setText(R.string.looking_for_mutual_likes);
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
		// The key is only read on a recreated fragment. Otherwise pagerPosition stays -1 and
		// setItems falls back to the last page.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		// Runs before any data arrives. listShown is still false, so this first call swaps
		// linearLayout out for frameLayout.
		showMutualView();
		// The views must already be bound, because the loader callbacks write to them.
		getLoaderManager().initLoader(0, null, this);

		pager.setOnPageChangeListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the current page so that onActivityCreated can reopen it after the fragment is
		// recreated.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	private void refresh(Bundle args) {
		loading(true);
		getLoaderManager().restartLoader(0, args, this);
	}

	@Override
	public Loader<List<Faces>> onCreateLoader(int id, Bundle bundle) {

		return new ThrowableLoader<List<Faces>>(getActivity(), items) {
			@Override
			public List<Faces> loadData() throws Exception {
				// Performs the service request; its result or its exception reaches
				// onLoadFinished.
				return facesService.mutualFaces();
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<List<Faces>> listLoader,
			List<Faces> faces) {
		// Only the spinner is hidden here. On error the header keeps its loading texts and a toast
		// shows the message.
		progressBar.setVisibility(View.INVISIBLE);
		Exception exception = getException(listLoader);
		if (exception != null) {
			showError(getErrorMessage(exception));
		} else {
			// An empty result replaces the header texts, and setItems then hides the status row
			// and the panel.
			if (faces.isEmpty()){
				tvLocation.setText(R.string.empty_no_mutual_likes);
				tvGender.setText(R.string.please_try_again_later);
			}
			items = faces;
			setItems();
			// Because listShown is already true, this call only hides frameLayout when the list
			// came back empty, or shows it otherwise.
			showMutualView();
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Faces>> listLoader) {
	}

	/**
	 * Opens on the restored page if it still exists, else on the last page, for example page 4 of
	 * 5 items. onPageSelected is also called directly, so the header is filled for that page.
	 */
	private void setItems() {
		imagePagerAdapter = new ImagePagerAdapter();
		pager.setAdapter(imagePagerAdapter);
		if (!items.isEmpty()) {
			int position = pagerPosition >= 0 && pagerPosition < items.size() ? pagerPosition : items.size() - 1;
			pager.setCurrentItem(position);
			onPageSelected(position);
		}else{
			ViewUtils.setGone(llStatus , true);
			changeVisibility(btnPanel, true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		selectedPagePosition = position;
		// A position equal to items.size() is one past the last page. In that case the header is
		// cleared, the status row and panel are hidden, and the page tagged with that position, if
		// one exists, has its llLayout hidden.
		if (items.size() == position) {
			ViewUtils.setGone(llStatus, true);
			changeVisibility(btnPanel, true);
			ViewUtils.setGone(llLocation, false);
			ViewUtils.setGone(tvLocation, false);
			ViewUtils.setGone(ivLocation, true);
			ViewUtils.setGone(llGender, true);
			tvLocation.setText("");
			View pageView = pager.findViewWithTag("pos:" + position);
			if (pageView != null) {
				LinearLayout llLayout = (LinearLayout) pageView
						.findViewById(R.id.llLayout);
				ViewUtils.setGone(llLayout, true);
			}
		} else if (items.size() > position) {
			final Faces faces = items.get(position);
			changeImageLayout(faces);
		}
	}

	private void loadImage(final Faces faces, View imageLayout,
			final int position) {
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);

		imageLoader.displayImage(faces.getFaceUrl(), imageView,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// ViewPager also builds the pages next to the selected one, so a download
						// for a page that is not selected must not move the shared panel.
						if (selectedPagePosition == position){
							changeVisibility(btnPanel, true);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The header and status row are refilled for the selected page once its
						// image has arrived, in addition to the fill done in onPageSelected.
						if (selectedPagePosition == position){
							changeImageLayout(faces);
						}
					}
				});
	}

	private void changeImageLayout(final Faces faces) {
		// The status row is made visible and slides in with animationIn every time a page is
		// shown.
		ViewUtils.setGone(llStatus, false);
		tvStatus.setText(R.string.view_social_apps);
		ivStatus.setBackgroundResource(R.drawable.button_social);
		llStatus.setAnimation(animationIn);
		llStatus.startAnimation(animationIn);
		changeVisibility(btnPanel, true);

		ivStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast requires the host activity to be a MainFragmentActivity; any other host
				// throws ClassCastException on click.
				MainFragmentActivity fragmentActivity = (MainFragmentActivity) getSherlockActivity();
				fragmentActivity.startSocialNetwork(faces);
			}
		});
		// A missing location is replaced on the item itself, so later selections of this page find
		// the empty FacesLocation and getLastSeen can be called.
		if (faces.getLocation() == null){
			faces.setLocation(new FacesLocation());
		}

		ViewUtils.setGone(llLocation, false);
		ViewUtils.setGone(tvLocation, false);
		ViewUtils.setGone(ivLocation, false);
		FacesLocation location = faces.getLocation();
		tvLocation.setText(location.getLastSeen());
		long nowTime = System.currentTimeMillis();
		// The limit is 365 × 86,400,000 = 31,536,000,000 ms, about one year. The L keeps the
		// product in long, because int arithmetic would overflow past 2,147,483,647. An access
		// older than this hides the gender row instead of showing its relative time.
		if (nowTime - faces.getLastAccessTime() > 365L * 24 * 60 * 60 * 1000) {
			ViewUtils.setGone(llGender, true);
		} else {
			tvGender.setText(TimeUtils.timeWithWords(faces.getLastAccessTime()));
			ViewUtils.setGone(llGender, false);
			ViewUtils.setGone(ivGender, false);
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * The inflater is taken once, when setItems creates the adapter.
		 */
		private LayoutInflater inflater = getLayoutInflater(null);

		ImagePagerAdapter() {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(
					R.layout.search_item_pager_image, view, false);
			// The tag lets onPageSelected find this page's view with findViewWithTag.
			imageLayout.setTag("pos:" + position);
			loadImage(items.get(position), imageLayout, position);
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key returned by instantiateItem is the page view itself, so identity of the view
			// decides the match.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is kept. The page number is restored by the fragment through
			// STATE_POSITION instead.
			return null;
		}

	}

	/**
	 * With isHide true, the view slides down by frameLayout's height; with false, it returns to
	 * its layout position. The view stays VISIBLE while it moves. Below Honeycomb MR1 it is set to
	 * GONE or VISIBLE without animation.
	 */
	private void changeVisibility(View view, boolean isHide) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			// If the ViewPropertyAnimator API is available
			// (Honeycomb MR1 and later), use it to animate the
			// in-layout UI controls at the bottom of the
			// screen.
			if (mControlsHeight == 0) {
				// The height is read again on later calls while the frame has not yet been
				// measured and still reports 0.
				mControlsHeight = frameLayout.getHeight();
			}
			if (mShortAnimTime == 0) {
				mShortAnimTime = getResources().getInteger(
						android.R.integer.config_shortAnimTime);
			}
			view.animate()
					.translationY(isHide ? mControlsHeight : 0)
					.setDuration(mShortAnimTime);
		} else {
			// If the ViewPropertyAnimator APIs aren't
			// available, simply show or hide the in-layout UI
			// controls.
			view.setVisibility(isHide ? View.GONE : View.VISIBLE);
		}
	}

	public int getPagerPosition() {
		return pager.getCurrentItem();
	}

	protected void showMutualView() {
		setListShown(true, true);
	}

	protected int getErrorMessage(Exception exception) {
		// Every exception maps to the same message.
		return R.string.empty_no_mutual_likes;
	}

	protected void showError(final int message) {
		Toaster.showLong(getActivity(), message);
	}

	/**
	 * Only a ThrowableLoader can carry an exception; any other loader yields null.
	 */
	protected Exception getException(Loader<List<Faces>> loader) {
		if (loader instanceof ThrowableLoader) {
			return ((ThrowableLoader<?>) loader).clearException();
		} else {
			return null;
		}
	}

	/**
	 * With animate false, any running animation on the view is cleared instead. A null view is
	 * ignored, and returning this lets setListShown chain the calls.
	 */
	private MutualFacesFragment fadeIn(final View view, final boolean animate) {
		if (view != null)
			if (animate)
				view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
						android.R.anim.fade_in));
			else
				view.clearAnimation();
		return this;
	}

	private MutualFacesFragment show(final View view) {
		ViewUtils.setGone(view, false);
		return this;
	}

	private MutualFacesFragment hide(final View view) {
		ViewUtils.setGone(view, true);
		return this;
	}

	public MutualFacesFragment setListShown(final boolean shown,
			final boolean animate) {
		// When the state is unchanged and shown, only frameLayout is toggled, by whether items is
		// empty. For example, the first call with no data swaps the layouts, and a later call
		// after an empty load hides the frame.
		if (shown == listShown) {
			if (shown) {
				if (items.isEmpty())
					hide(frameLayout);
				else
					show(frameLayout);
			}
		} else {
			listShown = shown;
			if (shown) {
				// On a change, one container is hidden and the other is faded in and shown.
				hide(linearLayout).fadeIn(frameLayout, animate).show(
						frameLayout);
			} else {
				hide(frameLayout).fadeIn(linearLayout, animate).show(
						linearLayout);
			}
		}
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
}
