package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jp.gardanex.dakar.R;
import jp.gardanex.dakar.dto.Kvs;
import jp.gardanex.dakar.fragment.MagSplashFragment;
import jp.gardanex.dakar.manager.KvsManager;

import stub.server.GameServer;
import stub.server.ShabiAdServer;

/**
 * The README's start command: starts the game-server and Shabi ad-server stand-ins, then opens the app from
 * its launcher on the Android host (Robolectric) and prints the activity on screen, the KVS keys stored,
 * whether the main screen's MAG splash is shown (once its ad is answered) and its ad's link, and the errors
 * the app logged.
 * Run it with: mvn -B -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		GameServer server = new GameServer(GameServer.PORT, GameServer.DATA).start();
		ShabiAdServer shabi = new ShabiAdServer(ShabiAdServer.PORT, ShabiAdServer.DATA).start();
		try {
			Activity onScreen = AndroidHost.launch();
			List<String> keys = new ArrayList<String>();
			for (Kvs kvs : KvsManager.getInstance().getDaoSession().getKvsDao().loadAll()) {
				keys.add(kvs.getKey());
			}
			System.out.println("activity on screen: " + onScreen.getClass().getName());
			System.out.println("KVS keys stored: " + keys);
			for (Fragment fragment : onScreen.getFragmentManager().getFragments()) {
				if (fragment instanceof MagSplashFragment) {
					printMagSplash(onScreen, fragment);
				}
			}
			for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
				if (log.type >= Log.ERROR) {
					System.out.println("error logged: " + log.tag + " " + log.msg);
				}
			}
		} finally {
			shabi.stop();
			server.stop();
		}
	}

	/** Waits (at most 15 s) until the MAG splash shows or its ad request fails, then prints it and its ad's link. */
	private static void printMagSplash(Activity onScreen, Fragment mag) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (mag.isHidden() && ShadowLog.getLogsForTag("MagSplashFragment").isEmpty()
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("MAG splash shown: " + !mag.isHidden());
		if (!mag.isHidden()) {
			mag.getView().findViewById(R.id.magUrlButton).performClick();
			Intent link = shadowOf(onScreen).getNextStartedActivity();
			System.out.println("MAG splash ad link: " + (link == null ? "none" : link.getDataString()));
		}
	}
}
