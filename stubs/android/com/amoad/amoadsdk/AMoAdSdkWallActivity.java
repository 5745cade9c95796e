// Stand-in for the AMoAd SDK's ad wall screen (com.amoad.amoadsdk), which no registry serves.
// Started with an "appKey" extra; it logs the key under tag "AMoAdSdk" and shows it in a plain TextView.
package com.amoad.amoadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

/** Ad wall screen. */
public class AMoAdSdkWallActivity extends Activity {

	private static final String TAG = "AMoAdSdk";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appKey = getIntent() == null ? null : getIntent().getStringExtra("appKey");
		Log.i(TAG, "AMoAdSdkWallActivity appKey " + appKey);
		TextView text = new TextView(this);
		text.setText("AMoAd wall: " + appKey);
		setContentView(text);
	}
}
