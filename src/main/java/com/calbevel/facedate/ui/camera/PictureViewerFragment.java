/*
 * Shows the picture just taken, read from the app's files directory, and lets the user confirm,
 * cancel or retake it. On confirmation an asynchronous task uploads the file through the injected
 * FacesService and keeps the returned Faces record in a shared field. That record then passes
 * through an age picker dialog, sometimes a gender dialog, and a gender-change confirmation when
 * it differs from the stored own faces. A second task then sends the updated record. On success it
 * copies the picture under the name taken from the face URL, stores the result in
 * FaceDateApplication and switches the activity to its own-faces screen; any exception shows its
 * message and returns to the camera.
 */
package com.calbevel.facedate.ui.camera;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calbevel.facedate.FaceDateApplication;
import com.calbevel.facedate.R;
import com.calbevel.facedate.core.service.FacesService;
import com.calbevel.facedate.domain.Faces;
import com.calbevel.facedate.ui.DialogFragment;
import com.calbevel.facedate.ui.LightAlertDialog;
import com.calbevel.facedate.ui.MainFragmentActivity;
import com.calbevel.facedate.util.Blur;
import com.calbevel.facedate.util.ImageUtils;
import com.calbevel.facedate.util.PreferenceUtils;
import com.calbevel.facedate.util.ToastUtils;
import com.github.kevinsawicki.wishlist.TypefaceUtils;
import com.github.kevinsawicki.wishlist.ViewUtils;
import com.google.inject.Inject;
import com.michaelnovakjr.numberpicker.NumberPicker;

import java.io.File;

import roboguice.util.RoboAsyncTask;

/**
 * Acts as its own click listener for the three buttons; onClick tells them apart by view id.
 */
public class PictureViewerFragment extends DialogFragment implements
		View.OnClickListener {

	// variables to hold the decoded Bitmap
	private Bitmap mPicBitmap = null;
	/**
	 * Reset on every onResume from SDCardAccess.getPicturePath, which is filesDir/tmp.jpeg; the
	 * upload task sends this path.
	 */
	private String mTmpPicFilename = null;

	/**
	 * Set in the upload task's onSuccess; every dialog and getSuggestedValue read it, so none of
	 * them may run before that upload succeeds.
	 */
	private Faces faces;

	/**
	 * Filled in by Guice injection and only used from the background call() of the two tasks.
	 */
	@Inject
	private FacesService service;

	/**
	 * These three views belong to the action bar's custom header, not to the fragment layout.
	 */
	private TextView headerView;
	private TextView header2View;
	private ProgressBar progressBar;

	private ImageView imageView;
	private FrameLayout btnPanel;
	private ImageButton btnYes;
	private TextView tvYes;
	private ImageButton btnCancel;
	private TextView tvCancel;
	private ImageButton btnTry;
	private TextView tvTry;

	// on create view - initialize resources
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup parent, final Bundle savedInstance) {
		final View mainView = inflater.inflate(R.layout.pic_viewer_fragment,
				parent, false);
		return mainView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The custom header layout is installed first because getCustomView and the lookups of the
		// header text views and progress bar below depend on it.
		getSherlockActivity().getSupportActionBar()
				.setDisplayShowCustomEnabled(true);
		getSherlockActivity().getSupportActionBar().setCustomView(
				R.layout.header_take_picture_view);
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(
				false);
		getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(true);

		View topView = getSherlockActivity().getSupportActionBar()
				.getCustomView();
		this.headerView = (TextView) topView.findViewById(R.id.textView);
		this.header2View = (TextView) topView.findViewById(R.id.textView2);
		this.progressBar = (ProgressBar) topView
				.findViewById(R.id.progressBar);

		this.imageView = (ImageView) view.findViewById(R.id.PictureViewMain);
		this.btnPanel = (FrameLayout) view.findViewById(R.id.btnPanel);
		this.btnYes = (ImageButton) view.findViewById(R.id.btnYes);
		this.tvYes = (TextView) view.findViewById(R.id.tvYes);
		this.btnCancel = (ImageButton) view.findViewById(R.id.btnCancel);
		this.tvCancel = (TextView) view.findViewById(R.id.tvCancel);
		this.btnTry = (ImageButton) view.findViewById(R.id.btnTry);
		this.tvTry = (TextView) view.findViewById(R.id.tvTry);

		TypefaceUtils.setTypeface("font/Roboto-Light.ttf", headerView,
				header2View, tvCancel, tvTry, tvYes);
	}

	// connect button click listeners
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// then assign listeners accordingly
		btnYes.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnTry.setOnClickListener(this);
	}

	// on resume (after photo taking) - load and show the taken picture
	@Override
	public void onResume() {
		super.onResume();

		// Stays false if the path is null or decodeFile returns null, for example when the file is
		// missing or unreadable; both cases end in the load-error toast.
		boolean loaded = false;

		// first, get the filename that was used to save the image in the
		// previous activity
		this.mTmpPicFilename = SDCardAccess.getPicturePath(getActivity());
		if (this.mTmpPicFilename != null) {
			// decoding options for the Bitmap object
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// and now, create the correct bitmap
			this.mPicBitmap = BitmapFactory.decodeFile(this.mTmpPicFilename,
					opt);
			if (this.mPicBitmap != null) {
				// finally, display bitmap on screen
				imageView.setImageBitmap(mPicBitmap);
				loaded = true;
			}
		}
		if (!loaded) {
			Toast.makeText(getActivity(), R.string.pic_load_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	// on pause - clean up resources
	@Override
	public void onPause() {
		super.onPause();

		// remove the image
		imageView.setImageBitmap(null);
		// remove resources used
		if (mPicBitmap != null) {
			// The image view dropped its reference just above, so the bitmap can be freed;
			// onResume decodes a new one each time.
			mPicBitmap.recycle();
		}
	}

	private void cancelFace() {
		// Assumes the host is a MainFragmentActivity; the cast throws for any other activity.
		MainFragmentActivity activity = (MainFragmentActivity) getSherlockActivity();
		activity.startMyFaces();
	}

	private void retakeFace() {
		MainFragmentActivity activity = (MainFragmentActivity) getSherlockActivity();
		activity.startCameraFragment();
	}

	private void useThisImage() {
		// call() runs off the UI thread, while the callbacks below update the header views and the
		// panel flow.
		RoboAsyncTask<Faces> roboAsyncTask = new RoboAsyncTask<Faces>(
				getSherlockActivity()) {

			@Override
			public Faces call() throws Exception {
				return service.addFace(mTmpPicFilename);
			}

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				headerView.setText(R.string.adding_your_face);
				header2View.setText(R.string.please_wait);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onSuccess(final Faces face) throws Exception {
				super.onSuccess(face);

				// Kept in the field so that the age, gender and update steps all work on the same
				// record.
				faces = face;
				headerView.setText(R.string.add_my_face);
				header2View.setText(R.string.please_confirm);

				// The platform NumberPicker exists from Honeycomb on; older devices get the
				// library picker layout.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					showNumberPickerDialog();
				} else {
					showNumberPickerDialogOld();
				}
			}

			@Override
			protected void onException(final Exception e)
					throws RuntimeException {
				super.onException(e);
				ToastUtils.show(getSherlockActivity(), e.getMessage());
				// After a failed upload the user is sent back to the camera to take a new picture.
				retakeFace();
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				// onFinally runs after both success and failure, so the spinner is hidden either
				// way.
				progressBar.setVisibility(View.INVISIBLE);
			}
		};
		roboAsyncTask.execute();
	}

	public void showNumberPickerDialogOld() {
		View dialogView = getLayoutInflater(null).inflate(
				R.layout.numberpicker_old, null);

		final TextView tvSuggest = (TextView) dialogView
				.findViewById(R.id.tvSuggest);
		final NumberPicker np = (com.michaelnovakjr.numberpicker.NumberPicker) dialogView
				.findViewById(R.id.numberPicker);

		// Ages run from 18 to 60; a detected age under 18, for example 15, starts the picker at 18
		// and the suggestion is computed for 18.
		np.setRange(18, 60);

		String t;
		if (faces.getAge() < 18) {
			np.setCurrent(18);
			t = getSuggestedValue(18);
		} else {
			np.setCurrent(faces.getAge());
			t = getSuggestedValue(faces.getAge());
		}
		tvSuggest.setText(t);

		NumberPicker.OnChangedListener setter = new NumberPicker.OnChangedListener() {
			public void onChanged(NumberPicker picker, int oldVal, int newVal) {
				tvSuggest.setText(getSuggestedValue(newVal));
			}
		};

		np.setOnChangeListener(setter);

		AlertDialog dialog = LightAlertDialog.create(getActivity());
		// The title shows the detected age, not the value currently picked.
		dialog.setTitle(getString(R.string.message_how_old_are_you,
				faces.getAge()));
		// Not cancelable, so the user must leave through cancel or done and the flow always
		// continues or ends explicitly.
		dialog.setCancelable(false);

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ViewUtils.setInvisible(btnPanel, true);
						cancelFace();
					}
				});

		dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				getString(R.string.done),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The picked age replaces the detected one; this picker asks for gender
						// only when gender confidence is below 99, while the Honeycomb picker uses
						// 60.
						faces.setAge(np.getCurrent());
						if (faces.getGender_confidence() < 99) {
							showGenderDialog();
						} else {
							checkGender();
						}
					}
				});

		dialog.setView(dialogView);
		dialog.show();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showNumberPickerDialog() {
		View dialogView = getLayoutInflater(null).inflate(
				R.layout.numberpicker, null);

		final TextView tvSuggest = (TextView) dialogView
				.findViewById(R.id.tvSuggest);
		final android.widget.NumberPicker np = (android.widget.NumberPicker) dialogView
				.findViewById(R.id.numberPicker);

		np.setMaxValue(60);
		np.setMinValue(18);
		
		String t;
		if (faces.getAge() < 18) {
			np.setValue(18);
			t = getSuggestedValue(18);
		} else {
			np.setValue(faces.getAge());
			t = getSuggestedValue(faces.getAge());
		}
		tvSuggest.setText(t);
		// Without wrapping, scrolling stops at 18 and 60 instead of jumping from one end to the
		// other.
		np.setWrapSelectorWheel(false);

		android.widget.NumberPicker.OnValueChangeListener setter = new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(
					android.widget.NumberPicker picker,
					int oldVal, int newVal) {
				tvSuggest.setText(getSuggestedValue(newVal));
			}
		};

		np.setOnValueChangedListener(setter);

		AlertDialog dialog = LightAlertDialog.create(getActivity());
		dialog.setTitle(getString(R.string.message_how_old_are_you,
				faces.getAge()));
		dialog.setCancelable(false);

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ViewUtils.setInvisible(btnPanel, true);
						cancelFace();
					}
				});

		dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				getString(R.string.done),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						faces.setAge(np.getValue());
						if (faces.getGender_confidence() < 60) {
							showGenderDialog();
						} else {
							checkGender();
						}
					}
				});

		dialog.setView(dialogView);
		dialog.show();
	}

	/**
	 * Builds an age range around the given age. Male gives age-10 to age+3 and any other gender
	 * gives age-2 to age+11, with the lower bound raised to 18. Example: Male 25 gives 15, raised
	 * to 18, so "18 - 28"; Female 30 gives "28 - 41".
	 */
	private String getSuggestedValue(int age) {
		String string;
		// Exact, case-sensitive match; any other value takes the second branch.
		if (faces.getGender().equals("Male")) {
			int minAge = age - 10;
			int maxAge = age + 3;

			if (minAge < 18) {
				minAge = 18;
			}

			String t = minAge + " - " + maxAge;
			string = getString(R.string.message_how_old_are_you_suggest,
					faces.getSuggesedGenderValue(getSherlockActivity()), t);
		} else {
			int minAge = age - 2;
			int maxAge = age + 11;

			if (minAge < 18) {
				minAge = 18;
			}

			String t = minAge + " - " + maxAge;
			string = getString(R.string.message_how_old_are_you_suggest,
					faces.getSuggesedGenderValue(getSherlockActivity()), t);
		}
		return string;
	}

	public void showGenderDialog() {
		View dialogView = getLayoutInflater(null).inflate(
				R.layout.gender_view, null);

		final RadioButton rbFemale = (RadioButton) dialogView
				.findViewById(R.id.rbFemale);
		final RadioButton rbMale = (RadioButton) dialogView
				.findViewById(R.id.rbMale);

		// Only exactly "Male" preselects the male button; any other value, null included,
		// preselects female.
		if ("Male".equals(faces.getGender())) {
			rbMale.setChecked(true);
		} else {
			rbFemale.setChecked(true);
		}

		AlertDialog dialog = LightAlertDialog.create(getActivity());

		String gender;
		if ("Male".equalsIgnoreCase(faces.getGender())) {
			gender = getString(R.string.male);
		} else {
			gender = getString(R.string.female);
		}
		dialog.setTitle(
				getString(R.string.message_you_look_like_gender, gender));
		dialog.setCancelable(false);

		// Cancel sits in the neutral slot and done in the negative slot, the reverse of the age
		// dialogs.
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ViewUtils.setInvisible(btnPanel, true);
						cancelFace();
					}
				});

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.done),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The radio choice overwrites the detected gender before the stored
						// profile's gender is compared.
						if (rbFemale.isChecked()) {
							faces.setGender("Female");
						} else {
							faces.setGender("Male");
						}
						checkGender();
					}
				});

		dialog.setView(dialogView);
		dialog.show();
	}

	public void showGenderChangeDialog() {
		AlertDialog dialog = LightAlertDialog.create(getActivity());
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage(getString(R.string.message_gender_change));

		// Cancel only closes the dialog, so the flow stops here and nothing is sent.
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateFaces();
					}
				});

		dialog.show();
	}

	private void checkGender() {
		// With no stored own faces there is nothing to compare against, so the update goes ahead
		// directly.
		Faces myFaces = FaceDateApplication.getMyFaces();
		if (myFaces != null
				&& !faces.getGender().equals(myFaces.getGender())) {
			showGenderChangeDialog();
		} else {
			updateFaces();
		}
	}

	private void updateFaces() {
		RoboAsyncTask<Faces> roboAsyncTask = new RoboAsyncTask<Faces>(
				getSherlockActivity()) {
			@Override
			public Faces call() throws Exception {
				// A null result skips the file copy and the session update, but onSuccess still
				// runs and stores null. An IOException from copyFace is routed to onException like
				// a service failure.
				Faces newFaces = service.updateFace(faces);
				if (newFaces != null) {
					// Copies tmp.jpeg to a file named after the last path segment of the face URL,
					// which is where SDCardAccess.getMyFaceBitmap later reads it.
					SDCardAccess.copyFace(faces.getFaceUrl(),
							getSherlockActivity());
					PreferenceUtils.updateSessionId();
				}
				return newFaces;
			}

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				headerView.setText(R.string.adding_your_face);
				header2View.setText(R.string.please_wait);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onSuccess(final Faces face) throws Exception {
				super.onSuccess(face);
				// This task has no onFinally, so each outcome hides the spinner itself.
				progressBar.setVisibility(View.INVISIBLE);

				FaceDateApplication.setMyFaces(face);

				// Unlike cancelFace and retakeFace, the host type is checked before casting, so
				// another host simply stays on this screen.
				if (getSherlockActivity() instanceof MainFragmentActivity) {
					final MainFragmentActivity fragmentActivity = (MainFragmentActivity) getSherlockActivity();
					fragmentActivity.startMyFaces();
				}
			}

			@Override
			protected void onException(final Exception e)
					throws RuntimeException {
				// As for the upload, the message is shown and the user goes back to the camera.
				super.onException(e);
				progressBar.setVisibility(View.INVISIBLE);
				ToastUtils.show(getSherlockActivity(), e.getMessage());
				retakeFace();
			}
		};
		roboAsyncTask.execute();
	}

	// stores a blurred copy of the current picture
	private void createBlurImage() {
		// Needs mPicBitmap to hold a decoded picture that has not been recycled, so it only works
		// between onResume and onPause. Blurs it with radius 60 and writes the result to the
		// blurred-image path.
		File blurredImage = SDCardAccess
				.getBlurredImagePath(getSherlockActivity());

		@SuppressWarnings("unused")
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 2;
		// create the blurred image
		Bitmap newImg = Blur.fastblur(getSherlockActivity(), mPicBitmap, 60);
		ImageUtils.storeImage(newImg, blurredImage);
	}

	// shows the stored blurred image
	private void updateView() {
		// Uses the same path string that SDCardAccess.getBlurredImagePath builds, so it shows what
		// createBlurImage stored.
		Bitmap bmpBlurred = BitmapFactory.decodeFile(getSherlockActivity()
				.getFilesDir() + "blurred_image.png");
		imageView.setImageBitmap(bmpBlurred);
	}

	@Override
	public void onClick(View v) {
		// Each button hides the panel first, so a second tap can't start another upload or
		// navigation while the next step runs.
		switch (v.getId()) {
		case R.id.btnYes:
			ViewUtils.setInvisible(btnPanel, true);
			useThisImage();
			break;
		case R.id.btnCancel:
			ViewUtils.setInvisible(btnPanel, true);
			cancelFace();
			break;
		case R.id.btnTry:
			ViewUtils.setInvisible(btnPanel, true);
			retakeFace();
			break;
		}
	}
}
