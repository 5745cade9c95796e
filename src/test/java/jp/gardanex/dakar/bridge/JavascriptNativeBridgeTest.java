/*
 * Calls JavascriptNativeBridge methods inside GamePage.js on a MainActivity built after
 * GameData.seed. It then checks each call's effect on the screen: stored values, view visibility,
 * F.O.X conversion logs, settings flags, started intents, the review dialog and a delayed
 * interstitial. GamePage.dkr takes the bridge attached to the given WebView, and GamePage.status
 * reads a stored status back as a JsonObject. The second test walks every MainUiType through
 * mainUiSelector and checks the matching views.
 */
package jp.gardanex.dakar.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import jp.gardanex.dakar.GameData;
import jp.gardanex.dakar.GamePage;
import jp.gardanex.dakar.R;
import jp.gardanex.dakar.activity.MainActivity;
import jp.gardanex.dakar.enums.MainUiType;

@RunWith(RobolectricTestRunner.class)
public class JavascriptNativeBridgeTest {

	@Test
	public void mainPageCallsReachTheMainScreen() {
		GameData.seed();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		JavascriptNativeBridge dkr = GamePage.dkr(activity, R.id.mainWebView);
		GamePage.js(() -> {
			dkr.put("fieldStatus", "{\"fieldStatus\":{\"humidityLevel\":60}}");
			dkr.openEnhanceButton();
			dkr.sendFoxLtv(2);
			dkr.reviewFlag(1);
			dkr.rejectedReviewCurrentGradeFlag(1);
			dkr.harvestedCurrentVersionStarSproutFlag(1);
			dkr.openTwitter();
			dkr.debug("grow", "sprout 3");
			dkr.error("grow", "no field");
			dkr.openInterstitialAd(0);
			dkr.showReviewDialog();
		});
		// The value put through the bridge is read back as the exact same string.
		assertEquals("{\"fieldStatus\":{\"humidityLevel\":60}}", dkr.get("fieldStatus"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.enhanceButton).getVisibility());
		// Takes the first sendLtv log line under the F.O.X tag and checks the exact text that
		// sendFoxLtv(2) produced.
		assertEquals("sendLtvConversion 3920 {}", ShadowLog.getLogsForTag("F.O.X").stream()
				.filter(log -> log.msg.startsWith("sendLtv")).findFirst().get().msg);
		// A flag value of 1 turns each setting true.
		JsonObject setting = GamePage.status("settingStatus");
		assertTrue(setting.get("review").getAsBoolean());
		assertTrue(setting.get("rejectedReviewCurrentGrade").getAsBoolean());
		assertTrue(setting.get("harvestedCurrentVersionStarSprout").getAsBoolean());
		// openTwitter starts an ACTION_VIEW intent for the profile URL rather than opening it in
		// the web view.
		Intent twitter = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("https://twitter.com/moyashibito", twitter.getDataString());
		// debug and error both log under a tag built from the given name, and they appear in call
		// order.
		assertEquals("sprout 3", ShadowLog.getLogsForTag("JavascriptNativeBridge : grow").get(0).msg);
		assertEquals("no field", ShadowLog.getLogsForTag("JavascriptNativeBridge : grow").get(1).msg);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// the interstitial comes two seconds later
		assertFalse(adShown());
		// The ad is not shown right after openInterstitialAd. Advancing the main looper by two
		// seconds lets the delayed show run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(adShown());

		// A flag value of 0 turns each setting back to false.
		GamePage.js(() -> {
			dkr.reviewFlag(0);
			dkr.rejectedReviewCurrentGradeFlag(0);
			dkr.harvestedCurrentVersionStarSproutFlag(0);
		});
		setting = GamePage.status("settingStatus");
		assertFalse(setting.get("review").getAsBoolean());
		assertFalse(setting.get("rejectedReviewCurrentGrade").getAsBoolean());
		assertFalse(setting.get("harvestedCurrentVersionStarSprout").getAsBoolean());
	}

	/**
	 * An ad counts as shown once the ImobileSdkAd tag logs this exact line for the spot id.
	 */
	private static boolean adShown() {
		return ShadowLog.getLogsForTag("ImobileSdkAd").stream()
				.anyMatch(log -> log.msg.equals("showAd YOUR_IMOBILE_SPOT_ID_B: ad shown"));
	}

	@Test
	public void mainUiSelectorHidesAndShowsEachPart() {
		GameData.seed();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		JavascriptNativeBridge dkr = GamePage.dkr(activity, R.id.mainWebView);
		// Indexed by MainUiType ordinal, so the rows must follow the enum's declaration order. The
		// last type covers two views.
		int[][] parts = {{R.id.recommendButton}, {R.id.enhanceButton}, {R.id.pictorialBookButton}, {R.id.settingButton},
				{R.id.shareButton}, {R.id.feverText}, {R.id.reviewButton}, {R.id.enhanceNoti}, {R.id.bannerView},
				{R.id.iconView, R.id.iconRightView}};
		for (MainUiType type : MainUiType.values()) {
			// Each type is switched on (1) and then off (0). Off means INVISIBLE, not GONE.
			for (int toggle = 1; toggle >= 0; toggle--) {
				final int on = toggle;
				GamePage.js(() -> dkr.mainUiSelector(type.getKey(), on));
				for (int id : parts[type.ordinal()]) {
					assertEquals(type + " " + on, on == 0 ? View.INVISIBLE : View.VISIBLE,
							activity.findViewById(id).getVisibility());
				}
			}
		}
		// an unknown part is the fever text
		GamePage.js(() -> dkr.mainUiSelector(99, 1));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.feverText).getVisibility());
	}
}
