/*
 * Stand-in for the Baidu location SDK (a device and a location service, not rebuilt here).
 * A fix is the host's last known location from Android's LocationManager, turned into an
 * address by android.location.Geocoder. The listeners always get a BDLocation on the main
 * thread; with no position or no address it carries no address.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started) {
			handler.removeCallbacks(locate);
			handler.post(locate);
		}
	}

	private BDLocation locate() {
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location position = null;
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (position == null || last.getTime() > position.getTime())) {
					position = last;
				}
			}
			if (position != null) {
				List<Address> found = new Geocoder(context).getFromLocation(position.getLatitude(), position.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					Address address = found.get(0);
					return new BDLocation(address.getAddressLine(0), address.getAdminArea(),
							address.getLocality(), address.getSubLocality());
				}
			}
		} catch (Exception e) {
			// no permission, no geocoder: a fix without an address, as the real service gives
		}
		return new BDLocation(null, null, null, null);
	}
}
