/*
 * When no provider has a last known fix, nothing reaches the listeners, whereas Baidu's client
 * reports such a failure as a location with an error type.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient, as a device service over Android's
 * LocationManager. start() hands the registered listeners the last known fix (GPS provider, then
 * network provider; network first with priority 2, network only without setOpenGps(true)) and, with
 * a scan span of 1000 ms or more, the updates that follow, until stop(). The fix carries no
 * city or street address. Listeners are called on the main thread.
 */
public class LocationClient {

	private static final String TAG = "LocationClient";

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final LocationListener mUpdates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			mOption = option;
		}
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return;
		}
		List<String> providers = providers();
		Location last = null;
		for (String provider : providers) {
			try {
				last = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				Log.w(TAG, "no permission for " + provider, e);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "no provider " + provider);
			}
			if (last != null) {
				break;
			}
		}
		// A null fix is dropped silently, so a caller waiting for a first callback can wait
		// forever.
		deliver(last);
		if (mOption.scanSpan >= 1000) {
			for (String provider : providers) {
				try {
					manager.requestLocationUpdates(provider, mOption.scanSpan, 0, mUpdates, Looper.getMainLooper());
				} catch (SecurityException e) {
					Log.w(TAG, "no permission for " + provider, e);
				} catch (IllegalArgumentException e) {
					Log.w(TAG, "no provider " + provider);
				}
			}
		}
	}

	public void stop() {
		if (!mStarted) {
			return;
		}
		mStarted = false;
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			manager.removeUpdates(mUpdates);
		}
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		if (mOption.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		if (mOption.priority == LocationClientOption.NETWORK_FIRST) {
			providers.add(0, LocationManager.NETWORK_PROVIDER);
		} else {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		return providers;
	}

	private void deliver(Location fix) {
		if (fix != null) {
			post(toBDLocation(fix));
		}
	}

	private void post(final BDLocation location) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation toBDLocation(Location fix) {
		BDLocation location = new BDLocation();
		location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? BDLocation.TypeGpsLocation
				: BDLocation.TypeNetWorkLocation;
		location.latitude = fix.getLatitude();
		location.longitude = fix.getLongitude();
		location.speed = fix.getSpeed();
		Bundle extras = fix.getExtras();
		if (extras != null) {
			location.satelliteNumber = extras.getInt("satellites");
		}
		return location;
	}
}
