package com.calbevel.facedate.ui.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.calbevel.facedate.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the taken picture and its copies in the app's files directory.
 */
public class SDCardAccess {

	private static final String PICTURE_NAME = "tmp.jpeg";

	// helper method to get the file system path for pictures
	public static String getPicturePath(final Context context) {
		// One fixed name is used, so each new picture replaces the last. The viewer reads this
		// path and copyFace copies from it.
		String dataPath = new File(context.getFilesDir(), PICTURE_NAME).getPath();
		return dataPath;
	}

	// helper method to load the stored face picture for a url
	public static Bitmap getMyFaceBitmap(final String url,
			final Context context) {
		// Uses the text after the last '/', e.g. "a/b/c.jpg" gives "c.jpg". Without a '/', the
		// whole URL is used.
		String filename = url.substring(url.lastIndexOf('/') + 1, url.length());

		final String dataPath = new File(context.getFilesDir(), filename).getPath();
		Bitmap mPicBitmap = null;

		File file = new File(dataPath);
		// Returns null when the file is missing or cannot be decoded.
		if (file.exists()) {
			// decoding options for the Bitmap object
			final BitmapFactory.Options opt = new BitmapFactory.Options();

			// and now, create the correct bitmap
			mPicBitmap = BitmapFactory.decodeFile(dataPath, opt);
			if (mPicBitmap == null) {
				return null;
			}
		}
		return mPicBitmap;
	}

	// helper method to copy the taken picture to a file named after the url
	public static void copyFace(final String url, final Context context)
			throws IOException {
		String filename = url.substring(url.lastIndexOf('/') + 1, url.length());

		File src = new File(getPicturePath(context));
		// An existing file of the same name is overwritten.
		File dst = new File(context.getFilesDir(), filename);

		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of stream, which ends the loop.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	// helper method to get the file system path for storing blurred images
	public static File getBlurredImagePath(final Context context) {
		return new File(context.getFilesDir() + "blurred_image.png");
	}

	/**
	 * Checks the SDcard
	 * 
	 * @return An error code, or 0 if the SDcard is writeable
	 */
	public static int checkSDCard() {
		// Returns 0 only when the state is MEDIA_MOUNTED. Otherwise it returns a string resource
		// id, which is never 0, so callers can show it directly.
		int error = 0;

		String status = Environment.getExternalStorageState();
		if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			// Nothing to do here :-)
		} else {
			if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				error = R.string.SDCardReadOnly;
			} else if (status.equalsIgnoreCase(Environment.MEDIA_REMOVED)) {
				error = R.string.SDCardRemoved;
			} else if (status.equalsIgnoreCase(Environment.MEDIA_SHARED)) {
				error = R.string.SDCardShared;
			} else if (status.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL)) {
				error = R.string.SDCardBadRemoval;
			} else if (status.equalsIgnoreCase(Environment.MEDIA_CHECKING)) {
				error = R.string.SDCardChecking;
			} else if (status.equalsIgnoreCase(Environment.MEDIA_NOFS)) {
				error = R.string.SDCardNOFS;
			} else if (status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE)) {
				error = R.string.SDCardUnMountable;
			} else if (status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)) {
				error = R.string.SDCardUnMounted;
			} else {
				error = R.string.SDCardUnknownError;
			}
		}

		return error;
	}

}
