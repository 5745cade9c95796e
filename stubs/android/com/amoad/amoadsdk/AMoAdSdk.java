// Stand-in for the AMoAd SDK (com.amoad.amoadsdk), which no registry serves.
// It logs the call under tag "AMoAdSdk".
package com.amoad.amoadsdk;

import android.app.Activity;
import android.util.Log;

/** AMoAd entry point. */
public final class AMoAdSdk {

	private static final String TAG = "AMoAdSdk";

	private AMoAdSdk() {
	}

	/** Sends the device UUID for this app to AMoAd (here: logged only). */
	public static void sendUUID(Activity activity) {
		Log.i(TAG, "sendUUID " + (activity == null ? null : activity.getPackageName()));
	}
}
