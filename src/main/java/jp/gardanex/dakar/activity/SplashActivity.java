/*
 * Shows the splash layout, starts MasterDataIntentService to load master data and waits for its
 * broadcast before opening MainActivity and finishing. onCreate also initialises the Shabi SDK
 * with an app code, URL scheme and API key, and reports a conversion through AdManager; onResume
 * passes the current intent to AdManager. The broadcast receiver is registered in onCreate through
 * setUpGameData and unregistered in onDestroy.
 */
package jp.gardanex.dakar.activity;

import melvoza.shabi.sdk.ShabiCallback;
import melvoza.shabi.sdk.ShabiManager;
import melvoza.shabi.sdk.network.ShabiServerMode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import jp.peldeVan.android.AdManager;
import jp.gardanex.dakar.R;
import jp.gardanex.dakar.service.MasterDataIntentService;

/**
 * 本ActivityはBaseActivityを継承しない
 */
public class SplashActivity extends Activity {

	/**
	 * onCreate always calls setUpGameData, so this is set whenever onDestroy unregisters it.
	 */
	private MasterDataBroadcastReceiver mMasterDataBroadcastReceiver;

	/**
	 * Created only when the broadcast arrives; finish() uses it to drop a launch that is still
	 * queued.
	 */
	private Handler mHandler;
	private Runnable mRunnable;

	/**
	 * Put into the init parameters in onCreate; onNewIntent replaces it with the scheme of a later
	 * intent that carries data.
	 */
	String urlScheme = "dakar://open";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Map<String, String> initParams = new HashMap<String, String>();
		initParams.put("appCode", "YOUR_SHABI_APP_CODE");
		initParams.put("urlScheme", urlScheme);
		initParams.put("apiKey", "YOUR_SHABI_API_KEY");
		// Runs before the SDK init, so the layout, the service start and the receiver registration
		// happen even if initShabi throws.
		setUpGameData();

		// Any exception from initShabi is logged and swallowed, and the splash goes on waiting for
		// master data.
		try {
			ShabiManager.getInstance().initShabi(getApplicationContext(), initParams, ShabiServerMode.PRODUCTION,
					new ShabiCallback.NoParamCallback() {
						@Override
						public void onResponse() {
							Log.d("Shabi:", "initShabi正常終了");
						}
					}, new ShabiCallback.ErrorCallback() {
						@Override
						public void onErrorResponse(String error) {
							Log.e("Shabi:", "error: " + error);
						}
					}, true);
		} catch (Exception e) {
			Log.e("Shabi:", "error: " + e.getMessage());
		}

		// PeldeVan
		AdManager ad = new AdManager(this);
		ad.sendConversion("dakar://open");
	}

	/**
	 * Set Up Data that the game requires.
	 */
	private void setUpGameData() {
		setContentView(R.layout.activity_splash);

		// Start loading the master data
		Intent intent = new Intent(getApplicationContext(), MasterDataIntentService.class);
		startService(intent);

		// Register broadcast receiver that listens for when data set up is over.
		mMasterDataBroadcastReceiver = new MasterDataBroadcastReceiver();
		// Any broadcast with the update_master_data_action action ends the splash.
		registerReceiver(mMasterDataBroadcastReceiver, new IntentFilter(
				getString(R.string.update_master_data_action)));

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Stores the newest intent so onResume hands it to AdManager, not the intent that first
		// launched the activity.
		setIntent(intent);
		if (intent.getData() != null) {
			urlScheme = intent.getScheme();
		}

	}

	/**
	 * Inner class that is a broadcast receiver related to MasterDataIntentService.
	 */
	private class MasterDataBroadcastReceiver extends BroadcastReceiver {

		public MasterDataBroadcastReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			mRunnable = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(SplashActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			};
			mHandler = new Handler();
			// A delay of 0 still moves the launch to a later pass of the main looper instead of
			// running it inside onReceive.
			mHandler.postDelayed(mRunnable, 0L);
		}
	}

	@Override
	public void finish() {
		// The handler only exists once the master data broadcast has arrived
		if (mHandler != null) {
			// Removes the launch if it has not run yet, so finishing early does not start
			// MainActivity.
			mHandler.removeCallbacks(mRunnable);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Also when destroyed without finish(), so a new splash doesn't get a second receiver's broadcast
		unregisterReceiver(mMasterDataBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdManager ad = new AdManager(this);
		// Passes the current intent to the ad manager, which may be one that onNewIntent replaced.
		ad.setUrlScheme(getIntent());
	}
}
