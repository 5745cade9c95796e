// Stand-in for the Crittercism crash reporting SDK.
// Why: the served Crittercism 5.0.6 throws on the app id the code passes
// ("Invalid appID 'YOUR_CRITTERCISM_APP_ID'"), so a stand-in is used.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

/** Crash reporting entry point. */
public final class Crittercism {

	private static final String TAG = "Crittercism";

	private Crittercism() {
	}

	/** Starts crash reporting for the given app id (here: logged only). */
	public static void initialize(Context context, String appId) {
		Log.i(TAG, "initialize " + appId);
	}
}
