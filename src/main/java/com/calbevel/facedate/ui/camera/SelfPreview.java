/*
 * Runs the preview and face detection of the camera held by CameraFragment.mSettingInfo, passes
 * each detection to a FaceMarkView, and saves a captured JPEG before reporting its path and pixel
 * size to the fragment. The surface callbacks drive the order: creation shows a wait dialog, each
 * change re-attaches the preview, starts detection and dismisses the dialog, and destruction stops
 * the preview. setMainActivity and setFaceMarkView must be called first, since the callbacks use
 * those fields unchecked.
 */
package com.calbevel.facedate.ui.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calbevel.facedate.R;
import com.calbevel.facedate.ui.LightProgressDialog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the preview of the camera that CameraFragment opened, marks the faces it detects and takes
 * the picture, saved as JPEG at SDCardAccess.getPicturePath.
 */
public class SelfPreview extends SurfaceView implements SurfaceHolder.Callback,
		Camera.PictureCallback, Camera.FaceDetectionListener {
	private static final String LOG_TAG = "SelfPreview";
	/** A face whose rectangle lies inside this square around the centre is framed (camera units run from -1000 to 1000). */
	private static final int FRAME = 700;

	private CameraFragment mMainActivity = null;
	private FaceMarkView mFaceMarkView = null;
	/**
	 * When true, a detection with a framed face triggers capture.
	 */
	private boolean mShootOnFramed = false;
	/**
	 * Set by capture and cleared in onPictureTaken, so the steady stream of detections cannot
	 * start a second picture meanwhile.
	 */
	private boolean mCapturing = false;
	private AlertDialog mCameraOpenDialog = null;

	public SelfPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setMainActivity(CameraFragment fragment) {
		mMainActivity = fragment;
	}

	public void setFaceMarkView(FaceMarkView faceMarkView) {
		mFaceMarkView = faceMarkView;
	}

	public void setShootOnFramed(boolean shootOnFramed) {
		mShootOnFramed = shootOnFramed;
	}

	private Camera getCamera() {
		return CameraFragment.mSettingInfo.getCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Shown until the camera's preview runs
		mCameraOpenDialog = LightProgressDialog.create(getContext(), R.string.please_wait);
		mCameraOpenDialog.show();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Camera camera = getCamera();
		if (camera != null) {
			try {
				// surfaceChanged can run more than once, so any running preview is stopped before
				// the surface is attached again.
				camera.stopPreview();
				camera.setPreviewDisplay(holder);
				camera.setFaceDetectionListener(this);
				camera.startPreview();
				// Detection starts only where the camera reports it can find at least one face.
				if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
					camera.startFaceDetection();
				}
			} catch (IOException e) {
				Log.w(LOG_TAG, "The preview does not start", e);
			}
		}
		// Runs even with no camera or a failed preview, so the wait dialog never stays up.
		dismissCameraOpenDialog();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopPreview();
	}

	public void stopPreview() {
		Camera camera = getCamera();
		if (camera != null) {
			camera.stopPreview();
		}
	}

	public void dismissCameraOpenDialog() {
		if (mCameraOpenDialog != null && mCameraOpenDialog.isShowing()) {
			mCameraOpenDialog.dismiss();
		}
		mCameraOpenDialog = null;
	}

	/**
	 * Takes a picture, unless one is being taken.
	 */
	public void capture() {
		Camera camera = getCamera();
		if (camera != null && !mCapturing) {
			mCapturing = true;
			camera.takePicture(null, null, this);
		}
	}

	@Override
	public void onPictureTaken(byte[] jpeg, Camera camera) {
		// Cleared before saving, so a failed save still lets the next capture through.
		mCapturing = false;
		String path = SDCardAccess.getPicturePath(getContext());
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(jpeg);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w(LOG_TAG, "The picture is not saved", e);
			// On a failed save the fragment is not told of any picture.
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the file's header, giving width and height without decoding the pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		mMainActivity.pictureTaken(path, options.outWidth, options.outHeight);
	}

	@Override
	public void onFaceDetection(Camera.Face[] faces, Camera camera) {
		mFaceMarkView.setFaces(faces);
		if (mShootOnFramed) {
			for (Camera.Face face : faces) {
				// Example: a rectangle from (-500, -600) to (400, 650) lies inside ±700 and is
				// framed; one whose left edge is -800 is not.
				if (face.rect.left >= -FRAME && face.rect.top >= -FRAME
						&& face.rect.right <= FRAME && face.rect.bottom <= FRAME) {
					capture();
					// One framed face is enough to take the picture.
					break;
				}
			}
		}
	}
}
