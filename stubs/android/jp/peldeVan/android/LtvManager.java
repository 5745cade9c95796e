// Stand-in for the F.O.X (Force Operation X) client's LtvManager, which no registry serves.
// It keeps the added params and logs each conversion with them under tag "F.O.X",
// e.g. "sendLtvConversion 3920 {key=value}".
package jp.peldeVan.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/** LTV (lifetime value) conversions with extra params. */
public class LtvManager {

	private static final String TAG = AdManager.TAG;

	private final AdManager adManager;
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public LtvManager(AdManager adManager) {
		this.adManager = adManager;
	}

	/** Sends the conversion with the added params. */
	public void sendLtvConversion(int conversionId) {
		Log.i(TAG, "sendLtvConversion " + conversionId + " " + params);
	}

	/** Sends the conversion for a user (buid) with the added params. */
	public void sendLtvConversion(int conversionId, String buid) {
		Log.i(TAG, "sendLtvConversion " + conversionId + " " + buid + " " + params);
	}

	/** Adds a param to the next conversions. */
	public void addParam(String key, String value) {
		params.put(key, value);
		Log.i(TAG, "addParam " + key + " " + value);
	}

	/** Removes all added params. */
	public void clearParam() {
		params.clear();
		Log.i(TAG, "clearParam");
	}
}
