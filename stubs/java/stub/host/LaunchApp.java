package stub.host;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jp.gardanex.dakar.dto.Kvs;
import jp.gardanex.dakar.manager.KvsManager;

import stub.server.GameServer;

/**
 * The README's start command: starts the game-server stand-in, then opens the app from its launcher
 * on the Android host (Robolectric) and prints the activity on screen, the KVS keys stored and the
 * errors the app logged.
 * Run it with: mvn -B -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		GameServer server = new GameServer(GameServer.PORT, GameServer.DATA).start();
		try {
			Activity onScreen = AndroidHost.launch();
			List<String> keys = new ArrayList<String>();
			for (Kvs kvs : KvsManager.getInstance().getDaoSession().getKvsDao().loadAll()) {
				keys.add(kvs.getKey());
			}
			System.out.println("activity on screen: " + onScreen.getClass().getName());
			System.out.println("KVS keys stored: " + keys);
			for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
				if (log.type >= Log.ERROR) {
					System.out.println("error logged: " + log.tag + " " + log.msg);
				}
			}
		} finally {
			server.stop();
		}
	}
}
