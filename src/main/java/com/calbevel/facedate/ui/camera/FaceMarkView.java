/*
 * Overlay drawn above the camera preview: setFaces stores the latest detected faces and schedules
 * a redraw, and onDraw maps each face rectangle from camera coordinates to view pixels and strokes
 * a green oval inside it. It also holds an angle value and a voice value with a one-entry choice
 * list; drawing uses neither.
 */
package com.calbevel.facedate.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a mark around each face the camera detects, over the preview. Also carries the angle and
 * voice settings.
 */
public class FaceMarkView extends View {
	private static final String[] VOICE_ENTRY_VALUES = { "off" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	private final RectF mRect = new RectF();
	/**
	 * Starts empty, so a draw before the first detection marks nothing.
	 */
	private Camera.Face[] mFaces = new Camera.Face[0];
	private String mAngleEntryValue = "0";
	private String mVoiceEntryValue = VOICE_ENTRY_VALUES[0];

	public FaceMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GREEN);
		mPaint.setStyle(Paint.Style.STROKE);
		// A 4 dp stroke, e.g. 12 pixels at density 3.
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public void setFaces(Camera.Face[] faces) {
		mFaces = faces;
		// The array is kept as passed and only read on the next onDraw.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Camera units run from -1000 to 1000; the front camera's portrait preview is mirrored and
		// turned by 90 degrees.
		mMatrix.setScale(-1, 1);
		mMatrix.postRotate(90);
		// Example: the camera point (1000, 0) mirrors to (-1000, 0), turns to (0, -1000), scales
		// to (0, -height/2) and moves to (width/2, 0), the top centre of the view.
		mMatrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
		mMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		for (Camera.Face face : mFaces) {
			// One rectangle is reused for every face, so drawing allocates nothing per frame.
			mRect.set(face.rect);
			// A quarter turn keeps edges axis-aligned, so the mapped bounds are exactly the turned
			// rectangle.
			mMatrix.mapRect(mRect);
			canvas.drawOval(mRect, mPaint);
		}
	}

	public String getAngleEntryValue() {
		return mAngleEntryValue;
	}

	public void setAngleEntryValue(String angleEntryValue) {
		mAngleEntryValue = angleEntryValue;
	}

	public String[] getVoiceEntryValues() {
		return VOICE_ENTRY_VALUES;
	}

	public void setVoiceEntryValue(String voiceEntryValue) {
		mVoiceEntryValue = voiceEntryValue;
	}
}
