/*
 * Stores the current user's profile and device values as strings in a private SharedPreferences
 * file, keyed by enum name, and tells registered observers of each change. It also reads the
 * device's last known coarse location for check-ins.
 */
package net.galvenex.motalk.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Me {

	/**
	 * Each constant's name is its preference key, so renaming a constant leaves earlier stored
	 * values unreachable.
	 */
	public enum Key {
		Id, 
		DisplayName,
		FirstName,
		LastName,
		RegistrationId,
		AppVersion, 
		DeviceId
	};

	private static final String TAG = Me.class.getSimpleName();
	private static List<MeObserver> meObservers = new ArrayList<MeObserver>();
	
	private static SharedPreferences getSharedPreferences(Context applicationContext) {
		return applicationContext.getSharedPreferences(Me.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	public static void addMeObserver(MeObserver meObserver) {
		meObservers.add(meObserver);
	}

	public static void removeMeObserver(MeObserver meObserver) {
		meObservers.remove(meObserver);
	}

	public static String get(Context applicationContext, Key key) {
		SharedPreferences sharedPreferences = getSharedPreferences(applicationContext);
		// Returns "" for a key that was never set.
		return sharedPreferences.getString(key.toString(), "");
	}
	
	public static void set(Context applicationContext, Key key, String value) {
		SharedPreferences sharedPreferences = getSharedPreferences(applicationContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key.toString(), value);
		// apply updates the in-memory map at once and writes to disk later, so a get right after
		// this already sees the value.
		editor.apply();

		// Observers run synchronously on the caller's thread, after the in-memory update.
		for (MeObserver meObserver : meObservers) {
			if (meObserver != null)
				meObserver.onKeyValueChange(applicationContext, key, value);
		}
		
		Log.d(TAG, key + ": " + value);
	}
	
	// Returns [latitude, longitude], or an empty array if no location is known.
	public static JSONArray getLastKnownLocation(Context applicationContext) {

		JSONArray lastKnownLocation = new JSONArray();
		
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);

		LocationManager locationManager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			// true limits the choice to enabled providers; null means none is enabled.
			String bestProvider = locationManager.getBestProvider(criteria, true);
			if (bestProvider != null) {
				// Returns the provider's cached fix, which may be old; no new fix is requested.
				Location location = locationManager.getLastKnownLocation(bestProvider);
				if (location != null) {
					try {
						lastKnownLocation.put(location.getLatitude());
						lastKnownLocation.put(location.getLongitude());
					} catch (JSONException e) {
					}
				}			
			}
		}
		
		return lastKnownLocation;
	}

	public interface MeObserver {
		void onKeyValueChange(Context applicationContext, Key key, String value);
	}

}
