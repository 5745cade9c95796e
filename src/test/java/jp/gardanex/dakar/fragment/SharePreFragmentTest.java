/*
 * Robolectric tests of the share preview fragment on the main and picture book screens. Each test
 * seeds the game data and starts an activity through start or startRecreated, so its web view is
 * 320 by 470. It then opens the preview with the share button or the bridge's toShare call.
 * Finally it checks whether the fragment is hidden, the captured screenshot's size and the
 * day-fever mark. Main looper idling after clicks and bridge calls lets posted work run before the
 * assertions.
 */
package jp.gardanex.dakar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.facebook.Session;
import com.google.gson.Gson;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import jp.gardanex.dakar.GameData;
import jp.gardanex.dakar.R;
import jp.gardanex.dakar.activity.MainActivity;
import jp.gardanex.dakar.activity.PictorialBookActivity;
import jp.gardanex.dakar.bridge.JavascriptNativeBridge;
import jp.gardanex.dakar.dto.user.UserStatus;
import jp.gardanex.dakar.manager.KvsManager;

@RunWith(RobolectricTestRunner.class)
public class SharePreFragmentTest {

	/** Starts the activity; its web view gets the window's size, as on a device (Robolectric's WebView never lays out). */
	static <T extends Activity> T start(ActivityController<T> controller, int webViewId) {
		return sized(controller.setup().get(), webViewId);
	}

	/** Starts the activity and recreates it, as after a rotation or a process restore; the new web view is sized too. */
	static <T extends Activity> T startRecreated(ActivityController<T> controller, int webViewId) {
		return sized(controller.setup().recreate().get(), webViewId);
	}

	/**
	 * Left and top stay at 0, so setRight and setBottom give a 320 by 470 view. The screenshot
	 * tests assert these numbers: a bitmap 320 wide and a saved PNG 470 high.
	 */
	private static <T extends Activity> T sized(T activity, int webViewId) {
		View webView = activity.findViewById(webViewId);
		webView.setRight(320);
		webView.setBottom(470);
		return activity;
	}

	/**
	 * Walks the activity's framework fragments in order and returns the first that is an instance
	 * of type, so subclasses match too. Returns null when none matches.
	 */
	static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/**
	 * Fetches the object the web view registered under the JavaScript name "DKR" and casts it to
	 * the bridge, so tests can call the page's native methods directly.
	 */
	static JavascriptNativeBridge dkr(Activity activity, int webViewId) {
		return (JavascriptNativeBridge) shadowOf((android.webkit.WebView) activity.findViewById(webViewId)).getJavascriptInterface("DKR");
	}

	/**
	 * Polls up to 1200 times with 25 ms sleeps, about 30 s in all, idling the main looper each
	 * round so posted callbacks can make done true. The final assert fails the test if it never
	 * does.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Returns the visibility constant of the dayFever view inside the preview, compared with
	 * VISIBLE or INVISIBLE by the tests.
	 */
	static int dayFever(SharePreFragment pre) {
		return pre.getView().findViewById(R.id.dayFever).getVisibility();
	}

	@Test
	public void cameraButtonShowsTheScreenshotPopupAndCancelHidesIt() {
		GameData.seed();
		MainActivity activity = start(Robolectric.buildActivity(MainActivity.class), R.id.mainWebView);
		SharePreFragment pre = fragment(activity, SharePreFragment.class);
		// The preview fragment is attached once setup finishes, but it starts hidden.
		assertTrue(pre.isHidden());

		activity.findViewById(R.id.shareButton).performClick();
		// Idling runs the posted work that shows the preview; without it isHidden would still be
		// true.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(pre.isHidden());
		Bitmap shot = ((BitmapDrawable) ((ImageView) pre.getView().findViewById(R.id.screenShotView)).getDrawable()).getBitmap();
		// The width equals the 320 set by sized, so the screenshot has the web view's width.
		assertEquals(320, shot.getWidth());
		// Right after seeding, with no daily share fever recorded, the mark is shown.
		assertEquals(View.VISIBLE, dayFever(pre));

		pre.getView().findViewById(R.id.toCancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pre.isHidden());
	}

	@Test
	public void dayFeverMarkIsHiddenForANewSproutOrAFeverWithinTheDay() {
		GameData.seed();
		MainActivity activity = start(Robolectric.buildActivity(MainActivity.class), R.id.mainWebView);
		SharePreFragment pre = fragment(activity, SharePreFragment.class);
		// the page shares a new sprout
		dkr(activity, R.id.mainWebView).toShare(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pre.isHidden());
		// Sharing a new sprout hides the mark even though no fever was recorded.
		assertEquals(View.INVISIBLE, dayFever(pre));

		// a fever an hour ago
		Gson gson = new Gson();
		UserStatus status = gson.fromJson(KvsManager.getInstance().get("userStatus"), UserStatus.class);
		status.getUserStatus().setLatestFeveredAt(System.currentTimeMillis() - 3600 * 1000);
		KvsManager.getInstance().put("userStatus", gson.toJson(status));
		// A second MainActivity is built after the status is written, and pre is looked up again
		// from it. The new latestFeveredAt is what the share button's preview sees.
		activity = start(Robolectric.buildActivity(MainActivity.class), R.id.mainWebView);
		pre = fragment(activity, SharePreFragment.class);
		activity.findViewById(R.id.shareButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, dayFever(pre));
	}

	@Test
	public void saveWritesThePngUnderTheMoyashiFolder() {
		GameData.seed();
		MainActivity activity = start(Robolectric.buildActivity(MainActivity.class), R.id.mainWebView);
		activity.findViewById(R.id.shareButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// No looper idle follows this click, so the file and the toast are checked exactly as they
		// are right after it.
		fragment(activity, SharePreFragment.class).getView().findViewById(R.id.toSave).performClick();

		File[] saved = new File(Environment.getExternalStorageDirectory(), "moyashi").listFiles();
		assertEquals(1, saved.length);
		// The name is "image" followed by digits and ".png".
		assertTrue(saved[0].getName().matches("image\\d+\\.png"));
		// The decoded height 470 is the web view height from sized, so the saved image is the
		// screenshot.
		assertEquals(470, BitmapFactory.decodeFile(saved[0].getPath()).getHeight());
		assertEquals("保存完了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recreatedPictureBookSharesItsPageAndBackLeaves() {
		GameData.seed();
		// The activity is recreated before sharing, and the fragment is looked up from the new
		// instance; the preview must still work there.
		PictorialBookActivity activity = startRecreated(Robolectric.buildActivity(PictorialBookActivity.class), R.id.pictorialBookWebView);
		dkr(activity, R.id.pictorialBookWebView).toShare(2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		SharePreFragment pre = fragment(activity, SharePreFragment.class);
		assertFalse(pre.isHidden());
		assertEquals(320, ((BitmapDrawable) ((ImageView) pre.getView().findViewById(R.id.screenShotView)).getDrawable())
				.getBitmap().getWidth());

		// With the preview showing, back finishes the activity rather than only hiding the
		// preview.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pictureBookSharesFromItsPageWithoutTheDayFeverMark() throws Exception {
		GameData.seed();
		PictorialBookActivity activity = start(Robolectric.buildActivity(PictorialBookActivity.class), R.id.pictorialBookWebView);
		dkr(activity, R.id.pictorialBookWebView).toShare(2, 0);
		shadowOf(Looper.getMainLooper()).idle();

		SharePreFragment pre = fragment(activity, SharePreFragment.class);
		assertFalse(pre.isHidden());
		// Sharing from the picture book leaves the day-fever mark invisible.
		assertEquals(View.INVISIBLE, dayFever(pre));
		assertNotNull(((ImageView) pre.getView().findViewById(R.id.screenShotView)).getDrawable());

		// This button hides the preview and shows ShareFragment, as the next assertions check.
		pre.getView().findViewById(R.id.toShareFacebook).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShareFragment share = fragment(activity, ShareFragment.class);
		assertTrue(pre.isHidden());
		assertFalse(share.isHidden());

		// post logs in to Facebook; the login's answer reaches the session
		ShareFragmentTest.loggedOutOfFacebook();
		share.getView().findViewById(R.id.postShare).performClick();
		ShareFragmentTest.grantLogin(activity, "public_profile");
		assertTrue(Session.getActiveSession().isOpened());
	}
}
