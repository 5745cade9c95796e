/*
 * Robolectric tests of MainActivity and its MainFragment over seeded game data. They cover the
 * page load and web settings, and which header views the stored statuses show. They check that the
 * wall and screen buttons pause the page and restart it on return, and that announcements are
 * filtered by their master fields and counted in the announceStatus KVS entry. Forced updates and
 * the review button after a version change are tested too. The helpers store a one-announcement
 * master, trigger the return path and read the latest alert dialog's buttons.
 */
package jp.gardanex.dakar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import jp.gardanex.dakar.GameData;
import jp.gardanex.dakar.GamePage;
import jp.gardanex.dakar.R;
import jp.gardanex.dakar.bridge.JavascriptNativeBridge;
import jp.gardanex.dakar.fragment.MainFragment;
import jp.gardanex.dakar.manager.KvsManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void mainScreenLoadsThePageAndOpensTheScreens() {
		GameData.seed();
		// The activity is only created and started, so the last loaded URL is still the page
		// itself when checked.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
		MainActivity activity = controller.get();
		ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.mainWebView));
		assertEquals("file:///android_asset/index.html", web.getLastLoadedUrl());
		assertTrue(web.getJavascriptInterface("DKR") instanceof JavascriptNativeBridge);
		// The page's web view keeps universal access from file URLs off.
		assertFalse(((WebView) activity.findViewById(R.id.mainWebView)).getSettings().getAllowUniversalAccessFromFileURLs());
		controller.resume().visible();

		// before the rank tutorial, no fever shared today, same version, laboratory grade 0: no announcement
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.enhanceButton).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.enhanceNoti).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.feverText).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.reviewButton).getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		activity.findViewById(R.id.recommendButton).performClick();
		Intent wall = shadowOf(activity).getNextStartedActivity();
		assertEquals(AMoAdSdkWallActivity.class.getName(), wall.getComponent().getClassName());
		assertEquals("YOUR_AMOAD_APP_KEY", wall.getStringExtra("appKey"));

		// Raising the laboratory grade to 1 lets the seeded announcement through on return; grade
		// 0 blocks it, as the next test shows.
		GamePage.edit("userStatus", user -> user.addProperty("laboratoryGrade", 1));
		int[] buttons = {R.id.enhanceButton, R.id.pictorialBookButton, R.id.settingButton};
		Class<?>[] screens = {EnhanceActivity.class, PictorialBookActivity.class, SettingActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			// Each screen button first pauses the page with a javascript URL and then starts its
			// screen.
			assertEquals("javascript:window.MainModel.pause();", web.getLastLoadedUrl());
			Intent screen = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), screen.getComponent().getClassName());
			// A canceled result is enough for the return path to restart the page.
			shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
			assertEquals("javascript:window.MainModel.start();", web.getLastLoadedUrl());
		}
		// the first return shows the master's announcement, its one-day interval holds it back after that
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("もやしびとへようこそ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void announcementsAreFilteredAndCounted() {
		GameData.seed();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainFragment main = (MainFragment) activity.getFragmentManager().findFragmentByTag("MainFragment");
		// A base announcement that passes the date checks, with display limit 1, no interval and
		// no grade or version bounds; each case below adds one field to it.
		String always = "'announceId': 7, 'dateFrom': '20140101 00:00:00', 'dateTo': '20991231 23:59:59',"
				+ " 'title': 'お知らせ', 'text': 'x', 'displayLimit': 1, 'displayInterval': 0";

		assertEquals(0, shown(main, always));	// laboratory grade 0
		GamePage.edit("userStatus", user -> user.addProperty("laboratoryGrade", 2));
		// Each of these adds one filter that rejects it: the delete flag, a start in the future,
		// an end in the past, a version lower bound above the app's, an upper bound below it, and
		// grade bounds that leave out grade 2.
		assertEquals(0, shown(main, always + ", 'delFlg': 1"));
		assertEquals(0, shown(main, always.replace("20140101", "20990101")));
		assertEquals(0, shown(main, always.replace("20991231", "20140102")));
		assertEquals(0, shown(main, always + ", 'androidVersionCodeFrom': '2'"));
		assertEquals(0, shown(main, always + ", 'androidVersionCodeTo': '0'"));
		assertEquals(0, shown(main, always + ", 'gradeFrom': '3'"));
		assertEquals(0, shown(main, always + ", 'gradeTo': '1'"));
		// The bounds are inclusive: grade 2 passes both gradeFrom 2 and gradeTo 2, and the version
		// lower bound of 1 also passes.
		assertEquals(1, shown(main, always + ", 'androidVersionCodeFrom': '1', 'gradeFrom': '2', 'gradeTo': '2'"));
		assertEquals(0, shown(main, always));	// display limit 1 reached

		// Announcement 8 has limit -1, an interval of 86400000 ms (one day) and an optional button
		// with its URL; replace swaps in the new id and limit fields.
		String daily = always.replace("7", "8").replace("'displayLimit': 1, 'displayInterval': 0",
				"'displayLimit': -1, 'displayInterval': 86400000, 'optionalBtnText': '見る', 'optionalBtnUrl': 'https://example.com/news'");
		assertEquals(1, shown(main, daily));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button is the optional one, and it opens that URL.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(0, shown(main, daily));	// interval not yet over

		JsonArray counted = JsonParser.parseString(KvsManager.getInstance().get("announceStatus"))
				.getAsJsonObject().getAsJsonArray("announceStatus");
		// There is one status entry per shown id, in order 7 then 8, each counted once and with a
		// positive last display time.
		assertEquals(2, counted.size());
		for (int i = 0; i < 2; i++) {
			JsonObject announce = counted.get(i).getAsJsonObject();
			assertEquals(7 + i, announce.get("announceId").getAsInt());
			assertEquals(1, announce.get("displayCount").getAsInt());
			assertTrue(announce.get("lastDisplayAt").getAsLong() > 0);
		}
	}

	/** Stores an announce master of one announcement, returns from a screen and counts the dialogs shown. */
	private static int shown(MainFragment main, String announcement) {
		// Replaces the whole announce master; single quotes become double quotes so the literal is
		// valid JSON.
		KvsManager.getInstance().put("announceMaster", ("{'announceMaster': [{" + announcement + "}]}").replace('\'', '"'));
		int before = ShadowDialog.getShownDialogs().size();
		// Calling onActivityResult directly runs the same check as returning from another screen.
		main.onActivityResult(0, Activity.RESULT_CANCELED, null);
		// The difference counts only the dialogs this call showed.
		return ShadowDialog.getShownDialogs().size() - before;
	}

	@Test
	public void forceUpdateSendsToTheStoreFromAnyOtherVersion() {
		GameData.seed();
		// The force-update flag alone shows no dialog. The dialog appears only once version 1.1.0
		// is set, which differs from the app's 1.0.0, and its positive button opens the store and
		// finishes.
		GamePage.edit("settingMaster", master -> master.addProperty("androidForceUpdate", 1));
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		GamePage.edit("settingMaster", master -> master.addProperty("androidForceUpdateAppVersion", "1.1.0"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=jp.gardanex.dakar", store.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void versionChangeShowsTheReviewButtonAndTheDialogKeepsEachAnswer() {
		GameData.seed();
		// An older stored version with its per-version flags set; starting MainActivity must write
		// the current version 1.0.0 and reset those flags to false.
		GamePage.edit("settingStatus", setting -> {
			setting.addProperty("version", "0.9.0");
			setting.addProperty("harvestedCurrentVersionStarSprout", true);
			setting.addProperty("reviewedCurrentVersion", true);
			setting.addProperty("rejectedReviewCurrentGrade", true);
		});
		GamePage.edit("userStatus", user -> user.addProperty("latestDailyShareFeveredAt", System.currentTimeMillis()));
		GamePage.edit("tutorialStatus", tutorial -> tutorial.addProperty("rankTutorial", true));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View review = activity.findViewById(R.id.reviewButton);
		assertEquals(View.VISIBLE, review.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.feverText).getVisibility());	// fevered today
		assertEquals(View.VISIBLE, activity.findViewById(R.id.enhanceButton).getVisibility());	// after the rank tutorial
		assertEquals(View.VISIBLE, activity.findViewById(R.id.enhanceNoti).getVisibility());
		JsonObject setting = GamePage.status("settingStatus");
		assertEquals("1.0.0", setting.get("version").getAsString());
		assertFalse(setting.get("harvestedCurrentVersionStarSprout").getAsBoolean());
		assertFalse(setting.get("reviewedCurrentVersion").getAsBoolean());
		assertFalse(setting.get("rejectedReviewCurrentGrade").getAsBoolean());

		// The review button opens the review dialog; the negative answer records a rejection for
		// the current grade and hides the button.
		review.performClick();
		assertEquals(View.GONE, answer(AlertDialog.BUTTON_NEUTRAL).getVisibility());	// never reviewed yet
		answer(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GamePage.status("settingStatus").get("rejectedReviewCurrentGrade").getAsBoolean());
		assertEquals(View.INVISIBLE, review.getVisibility());

		// The button is hidden now, so the dialog is opened directly; the positive answer sets the
		// three review flags and opens the store.
		activity.showReviewDialog();
		answer(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		setting = GamePage.status("settingStatus");
		assertTrue(setting.get("review").getAsBoolean());
		assertTrue(setting.get("reviewedCurrentVersion").getAsBoolean());
		assertTrue(setting.get("reviewedOnetime").getAsBoolean());
		assertEquals("market://details?id=jp.gardanex.dakar", shadowOf(activity).getNextStartedActivity().getDataString());

		// After a review the neutral answer is offered, and it records reviewedNotForever.
		activity.showReviewDialog();
		answer(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GamePage.status("settingStatus").get("reviewedNotForever").getAsBoolean());

		// never again: a later version change leaves the button hidden
		GamePage.edit("settingStatus", changed -> changed.addProperty("version", "0.9.0"));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.reviewButton).getVisibility());
	}

	private static View answer(int button) {
		return ShadowAlertDialog.getLatestAlertDialog().getButton(button);
	}
}
