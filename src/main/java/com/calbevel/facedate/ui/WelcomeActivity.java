/*
 * Decides where the app goes after launch by running background checks in sequence. First it waits
 * for network permission, then checks for a newer app version, then makes sure the stored location
 * is recent before fetching the user's own faces. Each step runs in a RoboAsyncTask, and any
 * exception from one of these tasks closes the screen. Activity results with request codes 3 and 5
 * resume the sequence after the network screen or the location settings screen. startHomeActivity
 * ends the sequence, passing the shared myFaces field to the application and to the home screen.
 */
package com.calbevel.facedate.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.calbevel.facedate.FaceDateApplication;
import com.calbevel.facedate.R;
import com.calbevel.facedate.core.service.FacesService;
import com.calbevel.facedate.domain.AppVersion;
import com.calbevel.facedate.domain.Faces;
import com.calbevel.facedate.domain.FacesLocation;
import com.calbevel.facedate.util.NetworkUtils;
import com.calbevel.facedate.util.PreferenceUtils;
import com.github.kevinsawicki.wishlist.LocationUtils;
import com.github.kevinsawicki.wishlist.TypefaceUtils;
import com.google.inject.Inject;

import java.util.List;

import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

public class WelcomeActivity extends BaseActivity {

	@InjectView(R.id.textView)
	private TextView textView;
	@InjectView(R.id.textView2)
	private TextView textView2;
	/**
	 * Written on a background thread by whichever task fetches the current user, and may be null.
	 * It is read on the UI thread by startHomeActivity.
	 */
	private Faces myFaces;
	@Inject
	FacesService facesService;
	@Inject protected PackageInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_view);
		TypefaceUtils.setTypeface("font/Roboto-Medium.ttf", textView);
		TypefaceUtils.setTypeface("font/Roboto-Thin.ttf", textView2);

		// When data collection is not allowed, NetworkActivity decides, and its result arrives as
		// request 3.
		if (!NetworkUtils.collectionAllowed()) {
			Intent intent = new Intent(WelcomeActivity.this,
					NetworkActivity.class);
			startActivityForResult(intent,3);
		} else {
			checkVersion();
		}
	}

	private void checkVersion(){
		RoboAsyncTask<List<AppVersion>> appVersionsTask = new RoboAsyncTask<List<AppVersion>>(
				this) {
			@Override
			public List<AppVersion> call() throws Exception {
				return facesService.checkVersion();
			}

			@Override
			protected void onSuccess(List<AppVersion> versions)
					throws Exception {
				super.onSuccess(versions);
				boolean needUpgrade = false;
				String lastVersionName = info.versionName;
				int lastVersionCode = info.versionCode;
				// Tracks the highest version code seen, starting from the installed one. For
				// example, installed 10 with a list of 8 and 12 leaves 12 and its name, and any
				// listed version newer than the installed one asks for the upgrade.
				for (AppVersion version : versions) {
					if (version.getVersionCode() > info.versionCode) {
						needUpgrade = true;
					}
					if (version.getVersionCode() >= lastVersionCode) {
						lastVersionCode = version.getVersionCode();
						lastVersionName = version.getVersionName();
					}
				}

				if (!needUpgrade){
					init();
				} else{
					Intent intent = new Intent(WelcomeActivity.this,
							UpgradeActivity.class);
					intent.putExtra("versionName", lastVersionName);
					// The result of request 4 is ignored in onActivityResult, and this activity is
					// not finished here.
					startActivityForResult(intent, 4);
				}
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				finish();
			}
		};
		appVersionsTask.execute();
	}
	private void init() {
		textView2.setText(R.string.loading_your_face);
		final FacesLocation facesLocation = PreferenceUtils.getFacesLocation();
		// A location is refreshed when it has no country code or is older than 2 × 60 × 60 × 1000
		// = 7,200,000 ms, which is two hours. The L keeps the arithmetic in long.
		if (TextUtils.isEmpty(facesLocation.getCountryCode())
				|| (System.currentTimeMillis() - facesLocation.getTime() > 2 * 60 * 60 * 1000L)) {
			RoboAsyncTask<FacesLocation> updateLocationTask = new RoboAsyncTask<FacesLocation>(
					this) {
				@Override
				protected void onSuccess(FacesLocation facesLocation)
						throws Exception {
					super.onSuccess(facesLocation);
					// A null result means no device location was found, and the dialog asks the
					// user to enable location.
					if (facesLocation != null)
						load();
					else
						showLocationDialog();
				}

				@Override
				public FacesLocation call() throws Exception {
					FacesLocation facesLocation = null;
					myFaces = facesService.getMyFaces();
					// call() runs off the UI thread, so the text change is posted back to it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							textView2.setText(R.string.updating_location);
						}
					});

					Location location = LocationUtils
							.getLatestLocation(WelcomeActivity.this);
					if (location != null) {
						facesLocation = new FacesLocation(
								location.getLatitude(), location.getLongitude());
						facesLocation.setTime(location.getTime());
						Address address = LocationUtils.getAddress(
								WelcomeActivity.this, location);
						// Address lookup is tried a second time when the first attempt returns
						// null.
						if (address == null)
							address = LocationUtils.getAddress(
									WelcomeActivity.this, location);
						if (address != null) {
							facesLocation.setCountryCode(address
									.getCountryCode());
							facesLocation.setCountryName(address
									.getCountryName());
							// The locality is preferred; the wider admin area is used only when
							// the locality is empty.
							if (!TextUtils.isEmpty(address.getLocality()))
								facesLocation.setAdminArea(address.getLocality());
							else
								facesLocation
										.setAdminArea(address.getAdminArea());
						}
						// The device location is saved before the server request, so it stays
						// stored even if updateLocation throws. The second save then replaces it
						// with the server's returned value.
						PreferenceUtils.saveFacesLocation(facesLocation);
						facesLocation = facesService
								.updateLocation(facesLocation);
						PreferenceUtils.saveFacesLocation(facesLocation);
						// Attaches the refreshed location to the user's faces only if they were
						// fetched.
						if (myFaces != null)
							myFaces.setLocation(facesLocation);
					}
					return facesLocation;
				}

				@Override
				protected void onException(Exception e) throws RuntimeException {
					// As with the version request, a failure closes the screen.
					super.onException(e);
					finish();
				}
			};
			updateLocationTask.execute();
		} else {
			// The stored location is still recent, so only the user's faces are fetched before
			// continuing.
			getMyFaces();
		}
	}

	private void getMyFaces() {
		RoboAsyncTask<Faces> getMyFacesTask = new RoboAsyncTask<Faces>(this) {
			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
			}

			@Override
			protected void onSuccess(Faces result) throws Exception {
				super.onSuccess(result);
				load();
			}

			@Override
			public Faces call() throws Exception {
				myFaces = facesService.getMyFaces();
				return myFaces;
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				finish();
			}
		};
		getMyFacesTask.execute();
	}

	private void load() {
		PreferenceUtils.updateSessionId();
		long timeDiffer = -1L;
		// With timeDiffer at -1, the home screen starts at once. A non-negative value would delay
		// it by that many milliseconds through the Handler.
		if (timeDiffer < 0)
			startHomeActivity();
		else {
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startHomeActivity();
				}
			}, timeDiffer);
		}
	}

	private void startHomeActivity() {
		// Stored in the application even when null. Both branches below open the "myfaces"
		// fragment, and only the first passes the faces along.
		FaceDateApplication.setMyFaces(myFaces);
		// Start home Activity.
		if (myFaces != null) {
			Intent intent = new Intent(WelcomeActivity.this,
					MainFragmentActivity.class);
			intent.putExtra("faces", myFaces);
			intent.putExtra("fragment", "myfaces");
			startActivity(intent);
		} else {
			Intent intent = new Intent(WelcomeActivity.this,
					MainFragmentActivity.class);
			intent.putExtra("fragment", "myfaces");
			startActivity(intent);
		}
		// Finishing removes the welcome screen, so Back from home does not return to it.
		finish();
	}

	public void showLocationDialog() {
		final AlertDialog alertDialog = LightAlertDialog.create(this);
		alertDialog.setTitle(getString(R.string.oops));
		alertDialog.setMessage(getString(R.string.message_enable_location));
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system location settings as request 5, and its result restarts
						// init.
						turnGPSOnOff();
					}
				});

		alertDialog.show();
	}

	private void turnGPSOnOff() {
		Intent viewIntent = new Intent(
				"android.settings.LOCATION_SOURCE_SETTINGS");
		startActivityForResult(viewIntent, 5);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 3 comes from NetworkActivity: RESULT_OK continues to the version check, and any
		// other result closes the app screen.
		case 3:
			if (resultCode == RESULT_OK) {
				checkVersion();
			} else {
				finish();
			}
			break;
		case 4:
			break;
		// Coming back from location settings retries the whole location step, whatever the result
		// code.
		case 5:
			init();
			break;
		default:
			break;
		}
	}
}
