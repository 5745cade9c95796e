/*
 * Drives PictorialBookActivity the way its page does. The pictorial book page is loaded, a
 * playSound call through the DKR bridge on a separate thread plays the button sound, and
 * moveMainView finishes the screen.
 */
package jp.gardanex.dakar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import jp.gardanex.dakar.GameData;
import jp.gardanex.dakar.GamePage;
import jp.gardanex.dakar.R;
import jp.gardanex.dakar.bridge.JavascriptNativeBridge;
import jp.gardanex.dakar.manager.SoundPoolManager;

@RunWith(RobolectricTestRunner.class)
public class PictorialBookActivityTest {

	@Test
	public void pictorialBookPagePlaysSoundsAndGoesBackToMain() {
		GameData.seed();
		// The activity is only created and started, so the loaded URL is checked before resume.
		ActivityController<PictorialBookActivity> controller =
				Robolectric.buildActivity(PictorialBookActivity.class).create().start();
		PictorialBookActivity activity = controller.get();
		assertEquals("file:///android_asset/pictorialBook.html",
				shadowOf((WebView) activity.findViewById(R.id.pictorialBookWebView)).getLastLoadedUrl());
		controller.resume().visible();

		JavascriptNativeBridge dkr = GamePage.dkr(activity, R.id.pictorialBookWebView);
		SoundPool ses = ReflectionHelpers.getField(SoundPoolManager.getInstance(activity, activity), "soundPool");
		// Startup sounds are cleared so that only the bridge call counts.
		shadowOf(ses).clearPlayed();
		GamePage.js(() -> dkr.playSound("se_button", 2));
		assertTrue(shadowOf(ses).wasResourcePlayed(R.raw.se_button));
		// GamePage.js idles the main looper after the bridge thread ends, so any work the call
		// posts to the UI thread has run before finishing is checked.
		GamePage.js(() -> dkr.moveMainView(2));
		assertTrue(activity.isFinishing());
	}
}
