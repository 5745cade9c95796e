/*
 * Checks the MagSplashFragment on the main screen against a local Shabi ad server and the game
 * server, both started before and stopped after each test. A first launch through AndroidHost
 * initializes Shabi, so the fragment shows the ad image, opens the ad's link and hides on cancel.
 * After ShabiManager.destroy, a newly built MainActivity gets no initialization and its fragment
 * stays hidden. The mag helper finds the fragment among the activity's fragments.
 */
package jp.gardanex.dakar.fragment;

import static melvoza.shabi.sdk.ShabiRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;

import melvoza.shabi.sdk.ShabiManager;
import melvoza.shabi.sdk.ShabiRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.gardanex.dakar.R;
import jp.gardanex.dakar.activity.MainActivity;

import stub.host.AndroidHost;
import stub.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MagSplashFragmentTest {

	private GameServer game;

	@Before
	public void startServer() throws IOException {
		ShabiRun.startServer();
		// Serves GameServer.DATA directly because this test rewrites no masters.
		game = new GameServer(GameServer.PORT, GameServer.DATA).start();
	}

	@After
	public void stopServer() {
		// Stopped in the reverse of the order they were started.
		game.stop();
		ShabiRun.stopServer();
	}

	@Test
	public void mainScreenShowsTheMagSplashAdWithItsLinkAndCancel() {
		// the app's first start: the splash's initShabi on PRODUCTION's https host, then the main screen
		ShabiManager.destroy();
		MainActivity activity = (MainActivity) AndroidHost.launch();
		MagSplashFragment mag = mag(activity);
		// The fragment turns visible only once the ad has arrived, so the test waits on that
		// condition.
		await(() -> !mag.isHidden());
		ImageView image = (ImageView) mag.getView().findViewById(R.id.magImageView);
		// The image view must hold the served ad bitmap, which is 64 pixels wide.
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		mag.getView().findViewById(R.id.magUrlButton).performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=jp.example.tsukemonobito", link.getDataString());

		mag.getView().findViewById(R.id.magCancel).performClick();
		// Runs pending main-thread work before checking that the cancel click hid the fragment.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mag.isHidden());

		// created hidden with the main screen, it stays so without an ad (no initShabi)
		ShabiManager.destroy();
		assertTrue(mag(Robolectric.buildActivity(MainActivity.class).setup().get()).isHidden());
	}

	private static MagSplashFragment mag(MainActivity activity) {
		for (Fragment fragment : activity.getFragmentManager().getFragments()) {
			if (fragment instanceof MagSplashFragment) {
				return (MagSplashFragment) fragment;
			}
		}
		// An activity without the fragment fails the test.
		throw new AssertionError("no MagSplashFragment");
	}
}
