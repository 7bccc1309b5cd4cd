package com.galmefen.allowanceinquery;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android does, against the stub server, and waits for its replies. The app
 * keeps its state in static fields, so each test begins from the state of a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.KnownPlaces.class)
public abstract class AppTest {
	protected InqueryResult activity;

	/** Robolectric's Geocoder answers per instance; the location client makes its own. */
	@Implements(Geocoder.class)
	public static class KnownPlaces {
		static List<Address> places = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return places;
		}
	}

	@Before
	public void freshProcess() {
		KnownPlaces.places.clear();
		InqueryResult.isLocatingSucceeded = false;
		InqueryResult.isLocating = false;
		InqueryResult.currentAddress = "";
		InqueryResult.allowanceAddress = "";
		InqueryResult.province = "";
		InqueryResult.city = "";
		InqueryResult.district = "";
		// the update dialog is UpdateTest's; elsewhere it would cover the screen
		InqueryResult.mVersionChecked = true;
		Calculation.serverResponse = null;
	}

	protected InqueryResult start() {
		activity = Robolectric.buildActivity(InqueryResult.class).setup().get();
		idle();
		return activity;
	}

	/** The device is at this address when the app asks for a fix. */
	protected static void locatedAt(String province, String city, String district) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(45.75);
		location.setLongitude(126.63);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(location);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, province + city + district + "中山路1号");
		address.setAdminArea(province);
		address.setLocality(city);
		address.setSubLocality(district);
		KnownPlaces.places.add(address);
	}

	protected static void offline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the server's reply shows, for ten seconds at most. */
	protected static void waitFor(String what, BooleanSupplier shown) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (shown.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("no " + what + " within ten seconds");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Hands this body, as the server's reply, to the handler of owner's latest request. */
	protected static void reply(Object owner, String body) {
		HttpUtil http = ReflectionHelpers.getField(owner, "mHttpUtil");
		AsyncHttpResponseHandler handler = ReflectionHelpers.getField(http, "mResponseHandler");
		handler.onSuccess(200, body);
		idle();
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected Spinner spinner(int id) {
		return (Spinner) activity.findViewById(id);
	}

	protected List<Object> entries(int id) {
		List<Object> entries = new ArrayList<Object>();
		for (int i = 0; i < spinner(id).getCount(); i++) {
			entries.add(spinner(id).getItemAtPosition(i));
		}
		return entries;
	}

	protected void choose(int id, String entry) {
		spinner(id).setSelection(entries(id).indexOf(entry));
		idle();
	}

	protected Fragment page() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static boolean highlighted(View tab) {
		return tab.getBackground() != null;
	}
}
