package com.calbevel.facedate.ui.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;

/**
 * Opens the front camera where there is one, else the first, set up for the activity's rotation.
 */
public class CameraSetting {
	private static final String LOG_TAG = "CameraSetting";

	private final Activity mActivity;
	private Camera mCamera = null;

	public CameraSetting(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @return false when no camera opens
	 */
	public boolean openCamera() {
		int count = Camera.getNumberOfCameras();
		if (count == 0) {
			return false;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		int cameraId = 0;
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				break;
			}
		}
		Camera.getCameraInfo(cameraId, info);
		try {
			mCamera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			Log.w(LOG_TAG, "Camera " + cameraId + " does not open", e);
			return false;
		}

		int degrees = mActivity.getWindowManager().getDefaultDisplay().getRotation() * 90;
		boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		// The front camera's preview is mirrored, so it turns the other way.
		mCamera.setDisplayOrientation(front ? (720 - info.orientation - degrees) % 360
				: (info.orientation - degrees + 360) % 360);
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setRotation(front ? (info.orientation - degrees + 360) % 360
				: (info.orientation + degrees) % 360);
		mCamera.setParameters(parameters);
		return true;
	}

	public boolean isCameraOpen() {
		return mCamera != null;
	}

	public void releaseCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	public Camera getCamera() {
		return mCamera;
	}
}
