// Stand-in for the Growth Push SDK (com.growthpush:growthpush), which no registry serves.
// It logs each call under tag "GrowthPush".
package com.growthpush;

import android.content.Context;
import android.util.Log;

import com.growthpush.model.Environment;

/** Growth Push client: a single instance, as in the SDK. */
public class GrowthPush {

	private static final String TAG = "GrowthPush";

	private static final GrowthPush INSTANCE = new GrowthPush();

	private GrowthPush() {
	}

	/** Returns the single instance. */
	public static GrowthPush getInstance() {
		return INSTANCE;
	}

	/** Takes the app settings; returns this so register() can follow. */
	public GrowthPush initialize(Context context, int applicationId, String credentialId,
			Environment environment, boolean debug) {
		Log.i(TAG, "initialize " + applicationId + " " + credentialId + " " + environment + " " + debug);
		return this;
	}

	/** Registers the device for push with the given GCM sender id. */
	public void register(String senderId) {
		Log.i(TAG, "register " + senderId);
	}

	/** Tracks a named event. */
	public void trackEvent(String name) {
		Log.i(TAG, "trackEvent " + name);
	}

	/** Sends the device tags (the SDK collects them from the device). */
	public void setDeviceTags() {
		Log.i(TAG, "setDeviceTags");
	}
}
