package jp.gardanex.dakar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Session;

import jp.peldeVan.android.AnalyticsManager;
import jp.gardanex.dakar.enums.ShareTargetType;
import jp.gardanex.dakar.enums.ViewTransactionType;
import jp.gardanex.dakar.fragment.MainFragment;
import jp.gardanex.dakar.fragment.PictorialBookFragment;
import jp.gardanex.dakar.fragment.ShareFragment;
import jp.gardanex.dakar.fragment.SharePreFragment;

/**
 * Same share flow as MainActivity, but no share text is kept: toShare always passes an empty
 * string.
 */
public class PictorialBookActivity extends BaseActivity implements MainFragment.OnShareSelectedListener,
		ShareFragment.ShareEventListener, SharePreFragment.SharePreEventListener {

	/**
	 * Share fields
	 */
	private int shareTargetType;
	private Bitmap bitmap;
	private SharePreFragment sharePreFragment;
	private ShareFragment shareFragment;
	private PictorialBookFragment pictorialBookFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			// A reference is kept so setResultImage can reach this fragment directly.
			pictorialBookFragment = PictorialBookFragment
					.newInstance("file:///android_asset/pictorialBook.html");
			getFragmentManager()
					.beginTransaction()
					.add(android.R.id.content, pictorialBookFragment, "PictorialBookFragment")
					.commit();

			// Share for PictorialBook view only creating and hidden
			sharePreFragment = new SharePreFragment();
			sharePreFragment.setViewId(ViewTransactionType.PICTORIAL_BOOK.getKey());
			getFragmentManager().beginTransaction().add(android.R.id.content, sharePreFragment, "SharePreFragment")
					.hide(sharePreFragment).commit();

			shareFragment = new ShareFragment();
			shareFragment.setViewId(ViewTransactionType.PICTORIAL_BOOK.getKey());
			getFragmentManager().beginTransaction().add(android.R.id.content, shareFragment, "ShareFragment")
					.hide(shareFragment).commit();
		} else {
			// Recreated: the fragment manager has restored the fragments
			pictorialBookFragment = (PictorialBookFragment) getFragmentManager().findFragmentByTag("PictorialBookFragment");
			// Restored fragments are found by the tags given above.
			sharePreFragment = (SharePreFragment) getFragmentManager().findFragmentByTag("SharePreFragment");
			// The view id is set again on recreation, so the share fragments report PICTORIAL_BOOK
			// whether or not they were just created.
			sharePreFragment.setViewId(ViewTransactionType.PICTORIAL_BOOK.getKey());
			shareFragment = (ShareFragment) getFragmentManager().findFragmentByTag("ShareFragment");
			shareFragment.setViewId(ViewTransactionType.PICTORIAL_BOOK.getKey());
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int responseCode, final Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// Hands the Facebook login result to the session
		Session.getActiveSession().onActivityResult(this, requestCode, responseCode, intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// PeldeVan
		AnalyticsManager.sendStartSession(this);
	}

	/**
	 * Override method for OnShareSelectedListener. Shows the SharePreFragment and takes its
	 * screenshot.
	 * 
	 * @param targetType
	 * @param text
	 */
	@Override
	public void onShareSelected(final int targetType, final String text) {

		// Only the target type is stored. The text argument is not used on this screen.
		shareTargetType = targetType;

		Log.d(PictorialBookActivity.class.getSimpleName(), "Share button selected");
		sharePreFragment.checkDailyFeverView(targetType);

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getFragmentManager().beginTransaction().show(sharePreFragment).commit();
				bitmap = sharePreFragment.createScreenShotBitmap();
			}
		});
	}

	/**
	 * Override method for ShareEventListener in ShareFragment. Hides the SharePreFragment and
	 * passes the share call to the ShareFragment.
	 * 
	 * @param id
	 */
	@Override
	public void toShare(final int id) {

		getFragmentManager().beginTransaction().hide(sharePreFragment).commit();
		getFragmentManager().beginTransaction().show(shareFragment).commit();
		// An empty string takes the place of share text.
		shareFragment.receiveShareCall(id, bitmap, "", shareTargetType);
	}

	/**
	 * Callback method after onPreCancel button call at SharePreFragment. State initialize for
	 * share variables
	 */
	@Override
	public void onPreCancelSelected() {
		getFragmentManager().beginTransaction().hide(sharePreFragment).commit();
		// Resets the target type only. The screenshot in bitmap is kept.
		initShareVariables();
	}

	/**
	 * Callback method after onBack button call at ShareFragment. State initialize for share
	 * variables
	 */
	@Override
	public void onCancelSelected() {
		getFragmentManager().beginTransaction().hide(shareFragment).commit();
		initShareVariables();
	}

	/**
	 * Callback after share performed it called from SharePreFragment
	 */
	@Override
	public void afterDailyShareFever() {
		// Pictorial need not call main.
	}

	/**
	 * OpenMag icon set callback
	 * 
	 * @param magImageMap
	 */
	public void setResultImage(final Bitmap magImageMap) {
		try {
			// Any exception here, including a null fragment reference, is logged and the icon is
			// simply not set.
			pictorialBookFragment.setMagIconImageMap(magImageMap);
		} catch (Exception e) {
			Log.e("PictorialBook :", "MagIconImage exception");
		}
	}

	/**
	 * Initialize Variables
	 */
	private void initShareVariables() {
		// NORMAL is the idle target type.
		shareTargetType = ShareTargetType.NORMAL.getKey();
	}
}
