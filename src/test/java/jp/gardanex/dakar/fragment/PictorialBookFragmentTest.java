/*
 * Checks the picture book's icon ad against a local Shabi server and the game server. A launch
 * through AndroidHost initializes Shabi. The PictorialBookActivity then loads the icon image and
 * title and opens the ad's link on click. With the Shabi server stopped, a second book logs an
 * error under the PictorialBookFragment tag, and its icon opens nothing.
 */
package jp.gardanex.dakar.fragment;

import static melvoza.shabi.sdk.ShabiRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import melvoza.shabi.sdk.ShabiManager;
import melvoza.shabi.sdk.ShabiRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jp.gardanex.dakar.R;
import jp.gardanex.dakar.activity.PictorialBookActivity;

import stub.host.AndroidHost;
import stub.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PictorialBookFragmentTest {

	private GameServer game;

	@Before
	public void startServer() throws IOException {
		ShabiRun.startServer();
		// Serves GameServer.DATA unchanged because nothing here edits masters.
		game = new GameServer(GameServer.PORT, GameServer.DATA).start();
	}

	@After
	public void stopServer() {
		game.stop();
		ShabiRun.stopServer();
	}

	@Test
	public void pictureBookShowsTheMagIconAdAndOpensItsLink() {
		// the app's start (the splash's initShabi on PRODUCTION's https host), then the picture book
		ShabiManager.destroy();
		AndroidHost.launch();
		// The book is built only after Shabi has finished initializing.
		await(() -> ShabiManager.getInstance().isInitFinished());
		PictorialBookActivity activity = Robolectric.buildActivity(PictorialBookActivity.class).setup().get();
		ImageView icon = (ImageView) activity.findViewById(R.id.magIconView);
		// The icon arrives asynchronously, so the test waits for a drawable before reading its
		// 48-pixel width.
		await(() -> icon.getDrawable() != null);
		assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		assertEquals("つけものびと", ((TextView) activity.findViewById(R.id.magIconTextView)).getText().toString());

		icon.performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=jp.example.tsukemonobito", link.getDataString());

		// the ad server unreachable: the icon has no link and opens nothing
		ShabiRun.server.stop();
		PictorialBookActivity offline = Robolectric.buildActivity(PictorialBookActivity.class).setup().get();
		await(() -> ShadowLog.getLogsForTag("PictorialBookFragment").stream().anyMatch(log -> log.msg.startsWith("error:")));
		offline.findViewById(R.id.magIconView).performClick();
		// No link was set, so no activity is started.
		assertNull(shadowOf(offline).getNextStartedActivity());
	}
}
