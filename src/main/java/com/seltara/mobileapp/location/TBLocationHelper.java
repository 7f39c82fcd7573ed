/*
 * Keeps one process-wide last known position and the country code derived from it, all in static
 * fields shared by every caller. setUpLocationManager must run first: it obtains the system
 * LocationManager only when location permission is held on Android 6 and later, and registers one
 * listener on the network and GPS providers that writes each fix into savedLocation.
 * requestCountryCodeUpdates turns the saved position into a country code through the Geocoder when
 * online, or through fixed coordinate boxes when offline or when geocoding finds nothing.
 * isChinaRegion and isHongKongRegion combine that code with the IP-based code.
 */
package com.seltara.mobileapp.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import com.elrevik.core.DCGlobal;
import com.seltara.mobileapp.permission.PermissionHelper;
import com.seltara.mobileapp.utils.IPHelper;
import com.seltara.sections.journal.photo.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Location helper
 */
public class TBLocationHelper {
	private static String TAG = "TBLocationHelper";
	/**
	 * Minimum time between updates passed to requestLocationUpdates, in milliseconds: 1000 * 60 *
	 * 5 = 300000.
	 */
	private static final int LOCATION_CHECKING_TIME_INTERVAL = 1000 * 60 * 5; // 5 minutes
	/**
	 * Minimum movement in meters before the listener is called again.
	 */
	private static final int LOCATION_CHECKING_DISTANT = 50; // 50 meter
	private static Location savedLocation = null;
	private static LocationManager locationManager;
	private static LocationListener locationListener;
	private static String countryCode;

	// HongKong Map Range
	private static final double minHKLongitude = 113.82528;
	/**
	 * Bounds are compared strictly, so a point exactly on an edge is outside the box.
	 */
	private static final double maxHKLongitude = 114.43328;
	private static final double minHKLatitude = 22.161737;
	private static final double maxHKLatitude = 22.501953;

	// Default Map Coordinate, Point of Hong Kong
	private static final double defaultLongitude = 114.15769;
	private static final double defaultLatitude = 22.28552;
	
	// China Map Range
	// Polygon 1 (Northern part)
	private static final double minCNLongitude = 87.223272;
	private static final double maxCNLongitude = 122.397426;
	private static final double minCNLatitude = 28.709218;
	private static final double maxCNLatitude = 48.813649;

	// Polygon 2 (Southern part)
	private static final double minCNLongitude_2 = 98.880217;
	private static final double maxCNLongitude_2 = 119.550963;
	private static final double minCNLatitude_2 = 18.416092;
	/**
	 * The southern box ends where the northern box starts; with strict comparisons a latitude of
	 * exactly 28.709218 falls in neither.
	 */
	private static final double maxCNLatitude_2 = minCNLatitude;


	public static Location getLocation() {
		return savedLocation;
	}

	public static Location getDefaultLocation() {
		// A location not tied to any real provider, for callers that need a position before any
		// fix arrives; this method does not store it in savedLocation.
		Location defaultLocation = new Location("dummyprovider");
		defaultLocation.setLatitude(defaultLatitude);
		defaultLocation.setLongitude(defaultLongitude);

		return defaultLocation;

	}

	/**
	 * Reads the cached last-known fix without waiting for a new one, preferring GPS and asking the
	 * network provider only when GPS gives null; returns null if setup created no manager.
	 */
	private static Location getCurrentLocation() {
		Location location = null;

		// This check must come first because haveGPSProvider and haveNetworkProvider dereference
		// locationManager.
		if (locationManager == null)
			return location;

		if (haveGPSProvider()) {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (haveNetworkProvider() && location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}

	public static void setCurrentLoction(Location location) {
		// Null is ignored, so a provider being enabled with no cached fix keeps the previous
		// position.
		if (location != null) {
			Log.d(TAG, "Saved Location: " + location.getLatitude() + " ," + location.getLongitude());
			savedLocation = location;
		}
	}

	public static boolean isLocationAvailable() {
		if (savedLocation == null) {
			return false;
		} else {
			return true;
		}
	}

	public static void clearLocationSetting() {
		Log.d(TAG, "ClearLocationSetting");
		savedLocation = null;
	}

	public static String getCountryCode() {
		// Never returns null, so the region checks can call equalsIgnoreCase on it directly.
		return (countryCode != null && !countryCode.isEmpty()) ? countryCode : "";

	}
	/**
	 * True if either the location-derived code or the IP-derived code is "CN"; when no code has
	 * been derived the first part is empty and the IP code alone decides.
	 */
	public static boolean isChinaRegion(Context context) {
		return getCountryCode().equalsIgnoreCase("CN") || getCountryCodeByIPAddress(context).equalsIgnoreCase("CN") ? true : false;
	}
	public static boolean isHongKongRegion(Context context) {
		return getCountryCode().equalsIgnoreCase("HK") || getCountryCodeByIPAddress(context).equalsIgnoreCase("HK") ? true : false;
	}
	
	public static void requestCountryCodeUpdates(Context context) {
		Log.d(TAG, "Request country code");
		// Recomputed from savedLocation on each call; with no saved location it becomes an empty
		// string.
		countryCode = getCountryCode(context);
		//Check IP Address
		if (DCGlobal.DCData.isNetworkConnected(context))
			IPHelper.checkIPAddress(context);
			
		if (countryCode != null) 
			Log.i(TAG, countryCode);
	}

	private static String getCountryCode(Context context){
		Geocoder coder = new Geocoder(context);
		List<Address> address = null;
		Location currentLocation = getLocation();

		if (currentLocation == null){
			return "";
		}

		if (!DCGlobal.DCData.isNetworkConnected(context)){
			return getOfflineCountryCode();
		}

		try {
			double fixedLatitude = currentLocation.getLatitude();
			double fixedLongitude = currentLocation.getLongitude();
			address = coder.getFromLocation(fixedLatitude, fixedLongitude, 1);
		} catch (IOException e){
			// cannot connect google API
			Log.e(TAG, e.getMessage());
			// A Geocoder I/O failure yields "CN" without trying the coordinate boxes.
			return "CN";
		}

		// An empty geocoder result falls back to the coordinate boxes.
		if (address==null || address.size()<= 0){
			return getOfflineCountryCode();
		}

		Address location = address.get(0);
		// If the address has no country code this is null, which getCountryCode() later reports as
		// an empty string.
		String countryCode = location.getCountryCode();
		return countryCode;
	}


	// Region check by coordinate ranges, used when offline or geocoding returns nothing
	private static String getOfflineCountryCode(){
		// Only reached from getCountryCode(Context) after it has checked that a saved location
		// exists. Hong Kong is tested first because its box lies inside the southern China box;
		// the default point 22.28552, 114.15769 falls inside the Hong Kong box and gives "HK".
		Location location = getLocation();

		// checking hk
		if (minHKLatitude < location.getLatitude() && location.getLatitude() < maxHKLatitude
			&& minHKLongitude < location.getLongitude() && location.getLongitude() < maxHKLongitude) {
			return "HK";
		}

		// checking china
		else if (minCNLatitude < location.getLatitude() && location.getLatitude() < maxCNLatitude 
				&& minCNLongitude < location.getLongitude() && location.getLongitude() < maxCNLongitude) {
			return "CN";
		}

		// Southern China
		else if (minCNLatitude_2 < location.getLatitude() && location.getLatitude() < maxCNLatitude_2
				&& minCNLongitude_2 < location.getLongitude() && location.getLongitude() < maxCNLongitude_2) {
			return "CN";
		}
		// other cases
		else {
			return "";
		}
	}
	private static String getCountryCodeByIPAddress(Context context) {
		return IPHelper.getCountryCodeByIPAddress(context);
	}

	public static void setUpLocationManager(Context context) {
		// Without location permission on Android 6 and later the manager stays null and no
		// listener is created, so every later read, update request and removal returns early.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.hasLocationPermission(context)) {
			locationManager = null;
		} else {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			// One listener serves both providers, so savedLocation holds whichever provider
			// reported last.
			locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location newLoc) {
					String loc = "location changed"+ newLoc;
					Log.d(TAG, loc);
					setCurrentLoction(newLoc);
				}

				@Override public void onStatusChanged(String provider, int status, Bundle extras) {
					Log.d(TAG, "StatusChanged");
				}
				@Override public void onProviderEnabled(String provider) {
					Log.d(TAG, "ProviderEnabled: "+provider);
					Location location = getCurrentLocation();
					setCurrentLoction(location);
				}
				@Override public void onProviderDisabled(String provider) {
					Log.d(TAG, "ProviderDisabled: "+provider);
					// Disabling either provider clears the saved position, even if the other one
					// is still enabled.
					clearLocationSetting();
				}
			};

			Log.i(TAG, locationManager.getAllProviders().toString());

			requestLocationUpdates();
		}
	}

	public static void requestLocationUpdates() {
		if (locationManager == null) {
			return;
		}
			
		Log.d(TAG, "Request updates");
		// Network is registered before GPS; each enabled provider gets its own registration with
		// the same interval and distance.
		if (haveNetworkProvider()) {
			requestLocationUpdates(LocationManager.NETWORK_PROVIDER);
		}
		if (haveGPSProvider()) {
			requestLocationUpdates(LocationManager.GPS_PROVIDER);
		}
	}
	private static void requestLocationUpdates(String provider) {
		locationManager.requestLocationUpdates(provider, LOCATION_CHECKING_TIME_INTERVAL, LOCATION_CHECKING_DISTANT, locationListener);
	}

	public static void removeUpdates() {
		if (locationManager == null) {
			return;
		}

		Log.d(TAG, "Remove updates");
		// Unregisters the single listener shared by both providers, stopping all updates at once.
		locationManager.removeUpdates(locationListener);
	}

	private static  boolean haveNetworkProvider()
	{
		// A provider counts only if it exists on the device and is enabled; this requires a
		// non-null locationManager.
		return  locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)
			&& locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	private static boolean haveGPSProvider()
	{
		return locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)
			&& locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

}
