// Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier).
// Why: the served play-services-ads-identifier talks only to Google Play services on a device,
// whose signature check no test device passes, so initShabi could never get an advertising id.
// Like a device, it makes a random UUID once and keeps it in the app's SharedPreferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/** Reads the device's advertising id. */
public class AdvertisingIdClient {

	private static final String PREFS = "adid_settings";
	private static final String KEY_ID = "adid";

	/** Returns the advertising id of this device, made on first use. */
	public static synchronized Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			if (!prefs.edit().putString(KEY_ID, id).commit()) {
				throw new IOException("could not store the advertising id");
			}
		}
		return new Info(id, false);
	}

	/** An advertising id and the user's limit-ad-tracking choice. */
	public static class Info {

		private final String id;
		private final boolean limitAdTrackingEnabled;

		public Info(String id, boolean limitAdTrackingEnabled) {
			this.id = id;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}
}
