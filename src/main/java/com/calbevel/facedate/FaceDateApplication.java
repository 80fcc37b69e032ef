/*
 * Sets up process-wide state when the application starts. It keeps itself as a static context and
 * configures the shared image loader once. It also holds a static Faces value that other code can
 * set and read. onCreate must run before getAppContext returns non-null and before ImageLoader is
 * used elsewhere.
 */
package com.calbevel.facedate;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.calbevel.facedate.domain.Faces;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class FaceDateApplication extends Application {
	
	/**
	 * Null until onCreate runs; it holds the Application itself, so it lives as long as the
	 * process.
	 */
	private static Context _appContext = null;
	
	/**
	 * Static holder with no synchronization; it stays null until setMyFaces is called.
	 */
	private static Faces myFaces;
	
	@Override
	public void onCreate() {
		super.onCreate();
		_appContext = this;
		
		initImageLoader(getApplicationContext());
	}
	
	 public static Context getAppContext() {
	        return _appContext;
	    }

	public static Faces getMyFaces() {
		return myFaces;
	}

	public static void setMyFaces(Faces myFaces) {
		FaceDateApplication.myFaces = myFaces;
	}
	
	 /**
	  * Empty URIs and failed loads fall back to the background drawable, and images decode as
	  * RGB_565. Loader threads run at priority 4 (NORM_PRIORITY 5 minus 1), disc cache entries are
	  * capped at 640x800 as PNG at quality 100, and requests are served FIFO.
	  */
	 public static void initImageLoader(Context context) {
	        DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.background)
			.showImageOnFail(R.drawable.background)
	        .resetViewBeforeLoading(false)
		    .cacheOnDisc(true)
		    .imageScaleType(ImageScaleType.EXACTLY)
		    .bitmapConfig(Bitmap.Config.RGB_565)
		    .build();
		       
	    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			    .threadPriority(Thread.NORM_PRIORITY - 1)
				.discCacheExtraOptions(640, 800, Bitmap.CompressFormat.PNG, 100, null)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		        .tasksProcessingOrder(QueueProcessingType.FIFO)
		        .defaultDisplayImageOptions(options)
		        .build();
			    
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);
	    }
}
