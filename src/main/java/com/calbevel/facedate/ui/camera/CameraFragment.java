/*
 * Runs the camera screen. When the view is created it adjusts the media volume, sets up the action
 * bar and builds the shared camera setting holder and a wake lock. It also links the preview
 * surface with the face mark overlay. onResume opens the camera, applies the shutter, angle and
 * voice settings, shows the preview and takes the wake lock; onPause undoes this unless the
 * settings screen is open. The host forwards keys and taps to takePicture, pictureTaken decides
 * where to go after a shot, and a gallery pick is opened in an external viewer.
 */
package com.calbevel.facedate.ui.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.calbevel.facedate.R;
import com.calbevel.facedate.ui.DialogFragment;
import com.calbevel.facedate.ui.MainFragmentActivity;

import java.io.File;

public class CameraFragment extends DialogFragment {
	private static final String LOG_TAG = "FaceDateFragment";
	private static final int ACTIVIY_REQUEST_FINISH_SETTING = 0;
	private static final int ACTIVIY_REQUEST_FINISH_SELF_CAMERA_SETTING = 1;
	private static final int ACTIVIY_REQUEST_FINISH_GALLERY_PIC_SELECT = 3;

	/**
	 * Public and static, and replaced with a new instance each time onViewCreated runs; onResume
	 * and onPause open and release the camera through it, so they rely on the view having been
	 * created first.
	 */
	public static CameraSetting mSettingInfo = null;
	private SelfPreview mPreview = null;
	private FaceMarkView mFaceMarkView = null;
	/**
	 * While true, onPause keeps the camera open and the preview visible; the result of the
	 * settings request sets it back to false.
	 */
	private boolean mSettingActivityOpen = false;
	private int mOrientation = 1;
	private PowerManager.WakeLock mWakeLock = null;
	private AlertDialog mProgressDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AudioManager manager = (AudioManager) getSherlockActivity()
				.getSystemService(Context.AUDIO_SERVICE);
		int currVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = manager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Zero is handled on its own so the division below never divides by zero. The division is
		// integer: with a max of 15, a volume of 5 gives 3 and is raised to 7, while 6 gives 2 and
		// is kept. So any volume at or below a third of the max is raised to half. Flag 0 shows no
		// volume UI.
		if (currVolume == 0) {
			manager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2,
					0);
		} else if ((maxVolume / currVolume) > 2) {
			manager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2,
					0);
		}

		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setLogo(R.drawable.btn_back_menu);
		mSettingInfo = new CameraSetting(getSherlockActivity());

		PowerManager pm = (PowerManager) getSherlockActivity()
				.getSystemService(Context.POWER_SERVICE);
		// This lock keeps the screen on while the camera is shown. It is held from onResume to
		// onPause.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

		mPreview = (SelfPreview) view.findViewById(R.id.PreviewSurfaceView);
		mPreview.setMainActivity(this);

		mFaceMarkView = (FaceMarkView) view.findViewById(R.id.FaceMarkView);
		mPreview.setFaceMarkView(mFaceMarkView);

		setHasOptionsMenu(true);
	}

	private void dismissProgresDialog() {
		// Clearing the field after dismissing makes later calls do nothing until a new dialog is
		// assigned.
		if ((mProgressDialog != null) && (mProgressDialog.isShowing() == true)) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		class FileDeleteRunnable implements Runnable {
			File file = null;

			private void setFile(String fn) {
				file = new File(fn);
			}

			@Override
			public void run() {
				file.delete();
				dismissProgresDialog();
			}
		}

		switch (requestCode) {
		case ACTIVIY_REQUEST_FINISH_SETTING:
			Log.i(LOG_TAG, "ACTIVIY_REQUEST_FINISH_SETTING");
			mSettingActivityOpen = false;
			break;
		case ACTIVIY_REQUEST_FINISH_SELF_CAMERA_SETTING:
			break;
		case ACTIVIY_REQUEST_FINISH_GALLERY_PIC_SELECT:
			// Any other result, such as a cancel, only redraws the preview.
			if (Activity.RESULT_OK == resultCode) {
				// A null intent is skipped quietly, even with RESULT_OK.
				if (data != null) {
					Log.i(LOG_TAG, "URI = " + data.getDataString());

					Intent intentPV = new Intent(Intent.ACTION_VIEW);
					// Starting a viewer for the picked URI throws when no activity can handle it;
					// the error is logged and shown as a toast instead of crashing.
					try {
						intentPV.setData(data.getData());
						startActivity(intentPV);
					} catch (Exception e) {
						Log.w(LOG_TAG, e.getMessage());
						e.printStackTrace();
						Toast.makeText(
								getSherlockActivity(),
								getString(R.string.pic_gallery_img_open_error),
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				mPreview.invalidate();
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setAngleButton() {
		String angleStr = FaceDateSettingActivity.getAngle(
				getSherlockActivity(), mFaceMarkView.getAngleEntryValue());
		mFaceMarkView.setAngleEntryValue(angleStr);

	}

	/**
	 * Looks up the stored angle and voice choices, passing the overlay's current entry values, and
	 * writes the results back. It runs on every resume, so changes made in settings appear on
	 * return.
	 */
	private void setupViews() {
		setAngleButton();
		String voice = FaceDateSettingActivity.getVoice(getSherlockActivity(),
				mFaceMarkView.getVoiceEntryValues());
		mFaceMarkView.setVoiceEntryValue(voice);
	}

	/**
	 * Only the search key fires the shutter and returns true, and only once the preview exists;
	 * every other key returns false so the host activity falls back to its default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		boolean shutter = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			break;
		case KeyEvent.KEYCODE_SEARCH:
			if (mPreview != null) {
				shutter = true;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			break;
		default:
			break;
		}

		if (shutter == true) {
			takePicture();
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Returns false even after a capture, so the host activity's own touch handling still runs.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mPreview != null) {
				takePicture();
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {

		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// If the settings screen is open, the camera and preview stay as they are. Otherwise the
		// preview is stopped, with errors only printed, before the camera is released and the
		// surface hidden.
		if (mSettingActivityOpen == false) {
			try {
				mPreview.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mSettingInfo.releaseCamera();
			mPreview.setVisibility(View.GONE);
		}

		dismissProgresDialog();

		if (mPreview != null) {
			mPreview.dismissCameraOpenDialog();
		}
		mWakeLock.release();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Short-circuit: openCamera runs only when the camera isn't already open. A failure only
		// shows a toast, and the rest of resume still runs.
		if ((mSettingInfo.isCameraOpen() == false)
				&& (mSettingInfo.openCamera() == false)) {
			Toast.makeText(getSherlockActivity(), R.string.ErrorCantOpenCamera,
					Toast.LENGTH_SHORT).show();
		}

		int shutter = FaceDateSettingActivity
				.getShutterButton(getSherlockActivity());
		// bit 0x20 of the shutter setting enables shooting once a face is framed
		boolean bShootOnFramed = (shutter & 0x20) == 0x20;
		mPreview.setShootOnFramed(bShootOnFramed);

		setupViews();
		mPreview.setVisibility(View.VISIBLE);
		mWakeLock.acquire();
		super.onResume();
	}

	/**
	 * In a MainFragmentActivity the picture viewer replaces this fragment; in any other host the
	 * activity finishes with RESULT_OK for its caller.
	 */
	public void pictureTaken(String path, int width, int height) {
		if (getSherlockActivity() instanceof MainFragmentActivity) {
			MainFragmentActivity activity = (MainFragmentActivity) getSherlockActivity();
			activity.switchContent(new PictureViewerFragment());
		} else {
			getSherlockActivity().setResult(Activity.RESULT_OK);
			getSherlockActivity().finish();
		}

	}

	public void takePicture() {
		mPreview.capture();
	}

	public int getOrientation() {
		return mOrientation;
	}

}
