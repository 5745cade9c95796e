/*
 * Fills the KVS from every JSON file in the server's data directory, then lets
 * UserDataSettingUtils build the user data, and returns the test application.
 */
package jp.gardanex.dakar;

import android.app.Application;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

import jp.gardanex.dakar.manager.KvsManager;
import jp.gardanex.dakar.util.UserDataSettingUtils;

import stub.server.GameServer;

/** Seeds the KVS the way the splash does: every master of the game-server stand-in, then the user data. */
public final class GameData {

	private GameData() {
	}

	public static Application seed() {
		Application app = RuntimeEnvironment.getApplication();
		try {
			for (File master : GameServer.DATA.listFiles()) {
				String json = new String(Files.readAllBytes(master.toPath()), StandardCharsets.UTF_8);
				// Each file's first root field is its key, so a file holding {"settingMaster":
				// {...}} is stored whole under settingMaster, the shape GamePage.status reads
				// back.
				String key = JsonParser.parseString(json).getAsJsonObject().keySet().iterator().next();
				KvsManager.getInstance().put(key, json);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		UserDataSettingUtils.checkUserData(app);
		return app;
	}
}
