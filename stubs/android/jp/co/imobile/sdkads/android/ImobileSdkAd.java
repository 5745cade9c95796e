// Stand-in for the i-mobile ad SDK (jp.co.imobile.sdkads.android), which no registry serves.
// It keeps the registered/started spots and logs under tag "ImobileSdkAd" whether an ad was shown.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Full screen ad spots: register, start (preload), show. */
public final class ImobileSdkAd {

	private static final String TAG = "ImobileSdkAd";

	/** Registered spots: spot id to "started". */
	private static final Map<String, Boolean> SPOTS = new HashMap<String, Boolean>();

	private ImobileSdkAd() {
	}

	/** Registers a full screen spot. */
	public static synchronized void registerSpotFullScreen(Activity activity, String publisherId,
			String mediaId, String spotId) {
		if (!SPOTS.containsKey(spotId)) {
			SPOTS.put(spotId, Boolean.FALSE);
		}
		Log.i(TAG, "registerSpotFullScreen " + publisherId + " " + mediaId + " " + spotId);
	}

	/** Starts (preloads) a registered spot. */
	public static synchronized void start(String spotId) {
		if (SPOTS.containsKey(spotId)) {
			SPOTS.put(spotId, Boolean.TRUE);
			Log.i(TAG, "start " + spotId);
		} else {
			Log.w(TAG, "start " + spotId + ": spot not registered");
		}
	}

	/** Shows the ad of a spot if it was registered and started. */
	public static synchronized void showAd(Activity activity, String spotId) {
		if (Boolean.TRUE.equals(SPOTS.get(spotId))) {
			Log.i(TAG, "showAd " + spotId + ": ad shown");
		} else {
			Log.w(TAG, "showAd " + spotId + ": ad not ready (spot not registered or not started)");
		}
	}

	/** Releases all spots (the SDK's own spelling). */
	public static synchronized void activityDestory() {
		SPOTS.clear();
		Log.i(TAG, "activityDestory");
	}
}
