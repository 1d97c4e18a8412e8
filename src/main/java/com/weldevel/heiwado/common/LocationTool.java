/*
 * Turns raw position fixes into LocationInfo values and hands them to one OnLocation listener on
 * the main thread. startLocation registers the shared listener with each enabled provider and may
 * answer at once with the newest cached fix. Every fix, cached or live, goes through located,
 * which reverse geocodes it on a new thread and posts the result back through the main-looper
 * handler. The running flag is set by startLocation and cleared by stopLocation, and it is checked
 * at delivery time, so anything posted after the stop is dropped.
 */
package com.weldevel.heiwado.common;

import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Finds the device's position through the GPS and network providers and reverse geocodes it
 * when a Geocoder is present. Results arrive on the main thread until stopLocation().
 */
public class LocationTool {
	/**
	 * Both callbacks run on the main thread and only while the tool is running.
	 */
	public interface OnLocation {
		void onLocationSuccess(LocationInfo locationInfo);

		void onLocationFaild(String error);
	}

	/** A position; the address fields stay "" when it cannot be geocoded. */
	public static class LocationInfo {
		/**
		 * Set by located from the fix's doubles via String.valueOf, so 35.5 becomes "35.5"; the
		 * address fields are filled from the first Geocoder result.
		 */
		private String Latitude;
		private String Longitude;
		private String Country = "";
		private String Province = "";
		private String City = "";
		private String District = "";
		private String Route = "";
		private String Street_number = "";

		public String getLatitude() {
			return Latitude;
		}

		public String getLongitude() {
			return Longitude;
		}

		public String getCountry() {
			return Country;
		}

		public String getProvince() {
			return Province;
		}

		public String getCity() {
			return City;
		}

		public String getDistrict() {
			return District;
		}

		public String getRoute() {
			return Route;
		}

		public String getStreet_number() {
			return Street_number;
		}
	}

	/**
	 * Kept so that every fix can build its own Geocoder.
	 */
	private Context context;
	private LocationManager locationManager;
	private OnLocation onLocation;
	/**
	 * Read when a posted callback runs, not when it is posted, so a result still queued at
	 * stopLocation is discarded.
	 */
	private boolean running;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * One listener serves both providers, so a single removeUpdates call detaches it from all of
	 * them.
	 */
	private LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			located(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationTool(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setOnLocation(OnLocation onLocation) {
		this.onLocation = onLocation;
	}

	/** Listens to the enabled providers; a last known position answers at once. */
	public void startLocation() {
		// Set before any provider work so that a failure found right away is still delivered.
		running = true;
		try {
			Location last = null;
			boolean listening = false;
			for (String provider : new String[] { LocationManager.GPS_PROVIDER,
					LocationManager.NETWORK_PROVIDER }) {
				if (!locationManager.isProviderEnabled(provider)) {
					continue;
				}
				// Zero time and zero distance ask for every fix, and each fix starts its own
				// geocoding thread.
				locationManager.requestLocationUpdates(provider, 0, 0, listener,
						Looper.getMainLooper());
				listening = true;
				Location location = locationManager.getLastKnownLocation(provider);
				// Keeps the fix with the latest time across providers: GPS at 100 and network at
				// 200 yields the network fix.
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
			// With a provider enabled but no cached fix, nothing is reported until the first live
			// update arrives.
			if (last != null) {
				located(last);
			} else if (!listening) {
				failed("no location provider enabled");
			}
		} catch (SecurityException e) {
			// Reached when location permission is missing; it is reported through onLocationFaild.
			failed(e.getMessage());
		}
	}

	public void stopLocation() {
		running = false;
		// Threads that are already geocoding still finish and post, but running is false by then,
		// so their results are dropped.
		locationManager.removeUpdates(listener);
	}

	private void located(final Location location) {
		// getFromLocation blocks, so the lookup runs off the main thread.
		new Thread() {
			public void run() {
				final LocationInfo info = new LocationInfo();
				info.Latitude = String.valueOf(location.getLatitude());
				info.Longitude = String.valueOf(location.getLongitude());
				try {
					if (Geocoder.isPresent()) {
						List<Address> list = new Geocoder(context, Locale.getDefault())
								.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						if (list != null && !list.isEmpty()) {
							Address a = list.get(0);
							info.Country = text(a.getCountryName());
							info.Province = text(a.getAdminArea());
							info.City = text(a.getLocality());
							info.District = text(a.getSubLocality());
							info.Route = text(a.getThoroughfare());
							info.Street_number = text(a.getSubThoroughfare());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					public void run() {
						if (running && onLocation != null) {
							onLocation.onLocationSuccess(info);
						}
					}
				});
			}
		}.start();
	}

	private void failed(final String error) {
		handler.post(new Runnable() {
			public void run() {
				if (running && onLocation != null) {
					onLocation.onLocationFaild(error);
				}
			}
		});
	}

	/**
	 * Maps null address parts to "", so the LocationInfo getters never return null.
	 */
	private static String text(String value) {
		return value == null ? "" : value;
	}
}
