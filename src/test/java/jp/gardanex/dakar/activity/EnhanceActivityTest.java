/*
 * Drives EnhanceActivity the way its page does, calling the DKR bridge from a separate thread
 * through GamePage.js. A sound plays, the wall ad activity starts, LTV point 1 is only logged, and
 * moveMainView finishes the screen. A second test checks that the wall still opens after
 * recreation, when the fragment is found again by tag.
 */
package jp.gardanex.dakar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.webkit.WebView;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import jp.gardanex.dakar.GameData;
import jp.gardanex.dakar.GamePage;
import jp.gardanex.dakar.R;
import jp.gardanex.dakar.bridge.JavascriptNativeBridge;
import jp.gardanex.dakar.manager.SoundPoolManager;

@RunWith(RobolectricTestRunner.class)
public class EnhanceActivityTest {

	@Test
	public void enhancePagePlaysSoundsOpensTheWallSendsLtvAndGoesBackToMain() {
		GameData.seed();
		// The activity is only created and started, so the loaded URL is checked before resume;
		// resume then sends the analytics session start.
		ActivityController<EnhanceActivity> controller = Robolectric.buildActivity(EnhanceActivity.class).create().start();
		EnhanceActivity activity = controller.get();
		assertEquals("file:///android_asset/enhance.html",
				shadowOf((WebView) activity.findViewById(R.id.enhanceWebView)).getLastLoadedUrl());
		controller.resume().visible();

		JavascriptNativeBridge dkr = GamePage.dkr(activity, R.id.enhanceWebView);
		SoundPool ses = ReflectionHelpers.getField(SoundPoolManager.getInstance(activity, activity), "soundPool");
		// Sounds from startup are cleared so that only the bridge's playSound counts.
		shadowOf(ses).clearPlayed();
		GamePage.js(() -> dkr.playSound("se_coin", 1));
		assertTrue(shadowOf(ses).wasResourcePlayed(R.raw.se_coin));
		// Both calls run on the separate thread, and GamePage.js idles the main looper once it
		// ends, so work posted to the UI thread, such as opening the wall, has run before the
		// checks.
		GamePage.js(() -> {
			dkr.openWallAd(1);
			dkr.sendFoxLtv(1);
		});
		Intent wall = shadowOf(activity).getNextStartedActivity();
		assertEquals(AMoAdSdkWallActivity.class.getName(), wall.getComponent().getClassName());
		assertEquals("YOUR_AMOAD_APP_KEY", wall.getStringExtra("appKey"));
		// LTV point 1 is only logged
		assertEquals("Call ltv, but not match ltvPoint1", ShadowLog.getLogsForTag("EnhanceActivity").get(0).msg);
		// No entry under that tag may start with sendLtv, which shows point 1 sent no conversion.
		assertTrue(ShadowLog.getLogsForTag("F.O.X").stream().noneMatch(log -> log.msg.startsWith("sendLtv")));

		GamePage.js(() -> dkr.moveMainView(1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreatedEnhanceScreenOpensTheWall() {
		GameData.seed();
		ActivityController<EnhanceActivity> controller = Robolectric.buildActivity(EnhanceActivity.class).setup();
		controller.recreate();
		GamePage.js(() -> GamePage.dkr(controller.get(), R.id.enhanceWebView).openWallAd(1));
		Intent wall = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(AMoAdSdkWallActivity.class.getName(), wall.getComponent().getClassName());
	}
}
