// Stand-in for the F.O.X (Force Operation X) client's AnalyticsManager, which no registry serves.
// Every call is logged under tag "F.O.X" with its arguments.
package jp.peldeVan.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Session and event analytics. */
public final class AnalyticsManager {

	private static final String TAG = AdManager.TAG;

	private AnalyticsManager() {
	}

	/** Starts a session. */
	public static void sendStartSession(Context context) {
		Log.i(TAG, "sendStartSession");
	}

	/** Sends the user's profile. */
	public static void sendUserInfo(Activity activity, String name, String email, String gender,
			String zip, String tel, String birthday) {
		Log.i(TAG, "sendUserInfo " + name + " " + email + " " + gender + " " + zip + " " + tel + " " + birthday);
	}

	/** Sends an event. */
	public static void sendEvent(Activity activity, String category, String action, String label, int value) {
		Log.i(TAG, "sendEvent " + category + " " + action + " " + label + " " + value);
	}

	/** Sends a purchase event. */
	public static void sendEvent(Activity activity, String category, String action, String label,
			String sku, String priceType, String currency, double price, int value, String productNames) {
		Log.i(TAG, "sendEvent " + category + " " + action + " " + label + " " + sku + " " + priceType
				+ " " + currency + " " + price + " " + value + " " + productNames);
	}

	/** Ends the session. */
	public static void sendEndSession(Activity activity) {
		Log.i(TAG, "sendEndSession");
	}

	/** Sends the package info (the SDK's obfuscated name). */
	public static void a(String packageName, Activity activity) {
		Log.i(TAG, "a " + packageName);
	}
}
