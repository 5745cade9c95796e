// Stand-in for the Adobe AIR native extension API (com.adobe.fre), which no registry serves.
// Status events sent to ActionScript are logged under tag "FREContext" as "code: level".
package com.adobe.fre;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

/** An extension context: its functions, its activity and its status events. */
public abstract class FREContext {

	private static final String TAG = "FREContext";

	private Activity activity;

	/** The functions ActionScript may call, by name. */
	public abstract Map<String, FREFunction> getFunctions();

	/** Called when the context is disposed. */
	public abstract void dispose();

	/** The activity of the AIR application. */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * Binds this context to its activity. This is the AIR runtime's part:
	 * the host calls it before any function is called.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** Sends a status event to ActionScript. */
	public void dispatchStatusEventAsync(String code, String level) {
		Log.i(TAG, code + ": " + level);
	}
}
