/*
 * Hosts the enhance page in an EnhanceFragment and relays calls from that page: LTV points go to
 * the ad SDK's conversion sender, and wall-ad requests are passed to the fragment on the UI
 * thread. Each resume also sends an analytics session start.
 */
package jp.gardanex.dakar.activity;

import android.os.Bundle;
import android.util.Log;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.AnalyticsManager;
import jp.peldeVan.android.LtvManager;
import jp.gardanex.dakar.fragment.EnhanceFragment;

/**
 * 強化画面
 */
public class EnhanceActivity extends BaseActivity {

	private EnhanceFragment enhanceFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh start adds the fragment. After recreation the fragment manager has already
		// restored it, so it is found again by the same tag and openWallAd still reaches it.
		if (savedInstanceState == null) {
			enhanceFragment = EnhanceFragment.newInstance("file:///android_asset/enhance.html");
			getFragmentManager().beginTransaction()
					.add(android.R.id.content, enhanceFragment, "EnhanceFragment").commit();
		} else {
			enhanceFragment = (EnhanceFragment) getFragmentManager().findFragmentByTag("EnhanceFragment");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// PeldeVan
		AnalyticsManager.sendStartSession(this);
	}

	/**
	 * AdForce LTV call back
	 */
	public void sendFoxLtv(final int ltvPoint) {
		AdManager ad = new AdManager(this);
		LtvManager ltv = new LtvManager(ad);

		// Only point 2 sends a conversion, point 1 is only logged, and any other value does
		// nothing.
		switch (ltvPoint) {
		case 1:
			Log.d(EnhanceActivity.class.getSimpleName(), "Call ltv, but not match ltvPoint1");
			break;

		case 2:
			ltv.sendLtvConversion(3920);
			Log.d(EnhanceActivity.class.getSimpleName(), "ltv calling success2");
			break;

		default:
			break;
		}
	}

	/**
	 * AMoAd wall open
	 */
	public void openWallAd() {
		// Callers may be on the page's bridge thread, so the fragment call is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				enhanceFragment.openWallAd();
			}
		});
	}
}
