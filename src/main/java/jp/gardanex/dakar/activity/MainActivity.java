/*
 * Hosts the main web-backed screen and runs a two-step share flow and an image splash layered over
 * it. On a fresh start it adds MainFragment with a local HTML page, plus SharePreFragment,
 * ShareFragment and MagSplashFragment, which are added hidden; after recreation it finds them
 * again by tag. A share begins in onShareSelected, which stores the target and text, shows
 * SharePreFragment and keeps its screenshot in bitmap. toShare then hides that fragment and hands
 * bitmap, text and target to ShareFragment, and each cancel callback hides its fragment and resets
 * target and text. The other public methods forward requests to MainFragment on the UI thread,
 * looking it up by tag on each call.
 */
package jp.gardanex.dakar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.crittercism.app.Crittercism;
import com.facebook.Session;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.growthpush.GrowthPush;
import com.growthpush.model.Environment;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.AnalyticsManager;
import jp.peldeVan.android.LtvManager;
import jp.gardanex.dakar.R;
import jp.gardanex.dakar.dao.KvsDao;
import jp.gardanex.dakar.dto.user.TwitterStatus;
import jp.gardanex.dakar.enums.InterstitialAdType;
import jp.gardanex.dakar.enums.MainUiType;
import jp.gardanex.dakar.enums.ShareTargetType;
import jp.gardanex.dakar.enums.ViewTransactionType;
import jp.gardanex.dakar.fragment.MagSplashFragment;
import jp.gardanex.dakar.fragment.MainFragment;
import jp.gardanex.dakar.fragment.ShareFragment;
import jp.gardanex.dakar.fragment.SharePreFragment;
import jp.gardanex.dakar.manager.KvsManager;
import jp.gardanex.dakar.util.BitmapUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the callback interfaces of MainFragment, ShareFragment, SharePreFragment and
 * MagSplashFragment, so those fragments are switched between here in the activity.
 */
public class MainActivity extends BaseActivity implements MainFragment.OnShareSelectedListener,
		ShareFragment.ShareEventListener, SharePreFragment.SharePreEventListener, MagSplashFragment.MagEventListener {

	private static final String TAG = MainActivity.class.getSimpleName();

	private final Runnable magExec = new Runnable() {
		@Override
		public void run() {
		}
	};

	/**
	 * Share fields
	 */
	private int shareTargetType;
	/**
	 * Text of the pending share: set by onShareSelected or restored from a stored twitter status
	 * in onResume, and reset to empty by initShareVariables.
	 */
	private String shareText;
	/**
	 * Image captured in onShareSelected or decoded in onResume, which toShare passes to
	 * ShareFragment; initShareVariables leaves it as it is.
	 */
	private Bitmap bitmap;
	/**
	 * Set in onCreate, either by creating the fragment or by looking it up by tag after
	 * recreation; a lookup that finds nothing leaves null, which the later null checks handle.
	 */
	private SharePreFragment sharePreFragment;
	private ShareFragment shareFragment;
	private MagSplashFragment magSplashFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reused fragment check.
		if (savedInstanceState == null) {
			// Runs only on a fresh start, because after recreation the fragment manager has
			// already restored these fragments, and adding them again would place a second copy
			// under each tag.
			getFragmentManager()
			.beginTransaction()
			.add(android.R.id.content,
					MainFragment.newInstance("file:///android_asset/index.html"), "MainFragment")
					.commit();

			/**
			 * Share for Main view only creating and hidden
			 */
			sharePreFragment = new SharePreFragment();
			// Both share fragments get the MAIN view key, while PictorialBookActivity gives its
			// copies the PICTORIAL_BOOK key.
			sharePreFragment.setViewId(ViewTransactionType.MAIN.getKey());
			// Adding and hiding in one transaction registers the fragment with the manager, so the
			// later lookups by id can find it, without it ever being shown.
			getFragmentManager().beginTransaction().add(android.R.id.content, sharePreFragment, "SharePreFragment")
			.hide(sharePreFragment).commit();

			shareFragment = new ShareFragment();
			shareFragment.setViewId(ViewTransactionType.MAIN.getKey());
			getFragmentManager().beginTransaction().add(android.R.id.content, shareFragment, "ShareFragment")
			.hide(shareFragment).commit();

			/**
			 * MAG splash for Main view only creating and hidden
			 */
			magSplashFragment = new MagSplashFragment();
			getFragmentManager().beginTransaction().add(android.R.id.content, magSplashFragment, "MagSplashFragment")
			.hide(magSplashFragment).commit();
		} else {
			// Recreated: the fragment manager has restored the fragments
			sharePreFragment = (SharePreFragment) getFragmentManager().findFragmentByTag("SharePreFragment");
			shareFragment = (ShareFragment) getFragmentManager().findFragmentByTag("ShareFragment");
			magSplashFragment = (MagSplashFragment) getFragmentManager().findFragmentByTag("MagSplashFragment");
		}

		// Growth Push
		GrowthPush.getInstance()
				.initialize(this, 0, "YOUR_GROWTHPUSH_CREDENTIAL_ID", Environment.production, true)
				.register("YOUR_GCM_SENDER_ID");

		// Launch event
		GrowthPush.getInstance().trackEvent("Launch");

		// Device Tag
		GrowthPush.getInstance().setDeviceTags();

		// Crittercism
		Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");

	}

	@Override
	public void onActivityResult(final int requestCode, final int responseCode, final Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		Log.d(MainActivity.class.getSimpleName(), "onActivityResult");
		Session.getActiveSession().onActivityResult(this, requestCode, responseCode, intent);
	}

	/**
	 * Override method for OnShareSelectedListener in MainFragment. Shows the SharePreFragment and
	 * takes its screenshot.
	 * 
	 * @param targetType
	 * @param text
	 */
	@Override
	public void onShareSelected(final int targetType, final String text) {
		// Null check and now showing?
		if (sharePreFragment == null
				|| getFragmentManager().findFragmentById(sharePreFragment.getId()) == null) {
			// Returns when the field is null or the fragment manager finds no fragment under this
			// fragment's id, which is its container id once added; target and text then keep their
			// earlier values.
			return;
		}

		// Kept for toShare, which comes on a later callback and passes them on to ShareFragment.
		shareTargetType = targetType;
		shareText = text;

		Log.d(MainActivity.class.getSimpleName(), "Share button selected");
		// Runs on the calling thread, before the show and the capture that are posted to the UI
		// thread below.
		sharePreFragment.checkDailyFeverView(targetType);
		// runOnUiThread runs the block at once when already on the UI thread and otherwise queues
		// it; until it runs, bitmap still holds the previous image.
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
		// Null check and now showing?
		if (sharePreFragment != null
				&& getFragmentManager().findFragmentById(sharePreFragment.getId()) != null) {
			// Swaps the pre-share view for the share view, and each swap uses the same
			// null-and-lookup guard as onShareSelected.
			getFragmentManager().beginTransaction().hide(sharePreFragment).commit();
		}

		// Null check and now showing?
		if (shareFragment != null
				&& getFragmentManager().findFragmentById(shareFragment.getId()) != null) {
			getFragmentManager().beginTransaction().show(shareFragment).commit();
			// With no onShareSelected before it, the values passed are the field defaults (null
			// bitmap, null text, target 0), the values restored in onResume, or the ones set by
			// initShareVariables.
			shareFragment.receiveShareCall(id, bitmap, shareText, shareTargetType);
		}
	}

	/**
	 * Callback method after onPreCancel button call at SharePreFragment. State initialize for share
	 * variables
	 */
	@Override
	public void onPreCancelSelected() {
		// Null check and now showing?
		if (sharePreFragment != null
				&& getFragmentManager().findFragmentById(sharePreFragment.getId()) != null) {
			getFragmentManager().beginTransaction().hide(sharePreFragment).commit();
		}

		// Resets target to NORMAL and text to empty, while bitmap keeps the last image until the
		// next capture replaces it.
		initShareVariables();
	}

	/**
	 * Callback method after onBack button call at ShareFragment. State initialize for share
	 * variables
	 */
	@Override
	public void onCancelSelected() {
		// Null check and now showing?
		if (shareFragment != null && getFragmentManager().findFragmentById(shareFragment.getId()) != null) {
			getFragmentManager().beginTransaction().hide(shareFragment).commit();
		}

		// Same reset as onPreCancelSelected, so both ways out of the flow leave the same state.
		initShareVariables();
	}

	/**
	 * Cancel callback from MagSplashFragment
	 */
	@Override
	public void onMagCancelSelected() {
		// Null check and now showing?
		if (magSplashFragment != null
				&& getFragmentManager().findFragmentById(magSplashFragment.getId()) != null) {
			// Only hides the splash and leaves the share state alone.
			getFragmentManager().beginTransaction().hide(magSplashFragment).commit();
		}
	}

	/**
	 * Callback after share performed it called from SharePreFragment
	 */
	@Override
	public void afterDailyShareFever() {
		// Goes through mainUiSelector, so the change reaches MainFragment on the UI thread and is
		// dropped when MainFragment is not found.
		mainUiSelector(MainUiType.FEVER_TEXT.getKey(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// PeldeVan
		AdManager ad = new AdManager(this);
		// Gives the current intent to the ad manager on every resume, not just on the first start.
		ad.setUrlScheme(getIntent());
		AnalyticsManager.sendStartSession(this);

		/** if a twitter status with image is stored, clear it and open the twitter share. */
		Gson gson = new Gson();
		KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
		TwitterStatus twitterStatus;
		// Any exception while loading the entry or parsing its JSON is logged and ends onResume,
		// so the twitter restore below does not run.
		try {
			twitterStatus = gson.fromJson(
					kvsDao.load(getResources().getString(R.string.twitter_status_key)).getValue(),
					TwitterStatus.class);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return;
		}

		// Only a stored status whose image string is non-empty starts the restore;
		// StringUtils.isEmpty also treats null as empty.
		if (twitterStatus != null
				&& !StringUtils.isEmpty(twitterStatus.getTwitterStatus().getBitmapData())) {

			// Decodes the stored image string into a Bitmap and takes the stored text, replacing
			// what the share flow held.
			bitmap = BitmapUtils.stringToBitmap(twitterStatus.getTwitterStatus().getBitmapData());
			shareText = twitterStatus.getTwitterStatus().getText();

			// Writes a newly constructed TwitterStatus over the consumed one, serialised with
			// nulls kept, so fields without a value are stored as explicit nulls.
			Gson putGson = new GsonBuilder().serializeNulls().create();
			KvsManager.getInstance().put(getResources().getString(R.string.twitter_status_key),
					putGson.toJson(new TwitterStatus()));

			// Goes straight to the share step with the twitter button id, using the restored
			// bitmap and text with whatever shareTargetType currently holds.
			toShare(getResources().getInteger(R.integer.button_twitter_id));
		}
	}

	/**
	 * Opens the enhance button of MainFragment.
	 */
	public void openEnhanceButton() {
		// Runs on the UI thread and expects MainFragment to be registered under its tag, as
		// onCreate adds it on a fresh start.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainFragment mainFragment = (MainFragment) getFragmentManager().findFragmentByTag("MainFragment");
				mainFragment.openEnhanceButton();
			}
		});
	}

	/**
	 * IMobile Interstitial open
	 */
	public void openInterstitialAd(final int interstitialAdId) {
		Log.d("MainActivity : ", "OpenInterstitial called");
		// Only the IMOBILE key opens an ad, through MainFragment on the UI thread; any other key
		// reaches default and does nothing.
		switch (InterstitialAdType.valueOfKey(interstitialAdId)) {
		case IMOBILE:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainFragment mainFragment = (MainFragment) getFragmentManager().findFragmentByTag(
							"MainFragment");
					mainFragment.openInterstitialAd();
				}
			});
			Log.d("MainActivity : ", "OpenInterstitial imobile called");
			break;

		default:
			break;
		}
	}

	/**
	 * AdForce LTV call back
	 */
	public void sendFoxLtv(final int ltvPoint) {
		AdManager ad = new AdManager(this);
		LtvManager ltv = new LtvManager(ad);

		// Only point 2 sends a conversion, with the fixed value 3920; point 1 is only logged and
		// any other value is ignored.
		switch (ltvPoint) {
		case 1:
			Log.d(MainActivity.class.getSimpleName(), "Call ltv, but not match ltvPoint1");
			break;

		case 2:
			ltv.sendLtvConversion(3920);
			Log.d(MainActivity.class.getSimpleName(), "ltv calling success2");
			break;

		default:
			break;
		}
	}

	/**
	 * Main layout change selector
	 * 
	 * @param mainUiType
	 * @param toggle
	 */
	public void mainUiSelector(final int mainUiType, final int toggle) {
		// If no fragment is registered under the MainFragment tag when the block runs, the request
		// is dropped.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getFragmentManager().findFragmentByTag("MainFragment") != null) {
					MainFragment mainFragment = (MainFragment) getFragmentManager().findFragmentByTag("MainFragment");
					mainFragment.mainUiSelector(mainUiType, toggle);
				}
			}
		});
	}

	/**
	 * Review dialog open するのはうちじゃなくてMainFragmentだ
	 */
	public void showReviewDialog() {
		// Follows the mainUiSelector pattern: it runs on the UI thread and does nothing when
		// MainFragment is absent.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getFragmentManager().findFragmentByTag("MainFragment") != null) {
					MainFragment mainFragment = (MainFragment) getFragmentManager().findFragmentByTag("MainFragment");
					mainFragment.showReviewDialog();
				}
			}
		});
	}

	/**
	 * Shows the splash and then hands it the image, both on the UI thread and under the same guard
	 * as the share callbacks; when the guard fails the image is dropped.
	 */
	public void setResultImage(final Bitmap magImageMap) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Null check and now showing?
				if (magSplashFragment != null
						&& getFragmentManager().findFragmentById(magSplashFragment.getId()) != null) {
					getFragmentManager().beginTransaction().show(magSplashFragment).commit();
					magSplashFragment.setMagImageMap(magImageMap);
				}
			}
		});
	}

	/**
	 * Initialize Variables
	 */
	private void initShareVariables() {
		// NORMAL is the reset target; bitmap is not cleared here.
		shareTargetType = ShareTargetType.NORMAL.getKey();
		shareText = "";
	}
}
