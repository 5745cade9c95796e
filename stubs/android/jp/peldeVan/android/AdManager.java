// Stand-in for the F.O.X (Force Operation X) client's AdManager, which no registry serves.
// Every call is logged under tag "F.O.X" with its arguments.
package jp.peldeVan.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Install conversion and URL scheme tracking. */
public class AdManager {

	static final String TAG = "F.O.X";

	private final Context context;

	public AdManager(Context context) {
		this.context = context;
	}

	/** Reads the launch URL (intent data) for re-engagement tracking. */
	public void setUrlScheme(Intent intent) {
		Log.i(TAG, "setUrlScheme " + (intent == null ? null : intent.getDataString()));
	}

	/** Sends the install conversion; the browser returns to the given URL. */
	public void sendConversion(String url) {
		Log.i(TAG, "sendConversion " + url);
	}
}
