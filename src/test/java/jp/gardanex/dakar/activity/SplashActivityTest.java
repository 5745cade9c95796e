/*
 * Tests the app's launch sequence against a local GameServer that serves JSON files from a
 * per-test temporary copy of the master data. Each test launches through AndroidHost.launch.
 * Between launches it edits or deletes served files, or stored KVS values, to check which masters
 * are fetched again and which stored data survives. The helpers served and serve read and
 * overwrite a master's file by its API id. The kvs helper reads the stored value under the
 * camel-cased key derived from that id, so a test can compare what the server holds with what the
 * app kept.
 */
package jp.gardanex.dakar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jp.gardanex.dakar.dto.user.SettingStatus;
import jp.gardanex.dakar.dto.user.fieldStatus;
import jp.gardanex.dakar.manager.KvsManager;

import stub.host.AndroidHost;
import stub.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * Gives each test a fresh folder, so a file one test deletes or rewrites never reaches the
	 * next test or GameServer.DATA.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File data;
	private GameServer server;

	@Before
	public void startServer() throws IOException {
		// The master files are copied rather than served from GameServer.DATA directly because
		// several tests overwrite or delete them.
		data = folder.newFolder("game");
		for (File master : GameServer.DATA.listFiles()) {
			Files.copy(master.toPath(), new File(data, master.getName()).toPath());
		}
		// Started before each test and stopped in stopServer after it, so each test's server reads
		// only that test's own copy.
		server = new GameServer(GameServer.PORT, data).start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void launchStoresTheMastersAndUserDataThenOpensTheMainScreen() throws IOException {
		// launch returns the activity the launch ends on, and the first launch must end on the
		// main screen.
		assertTrue(AndroidHost.launch() instanceof MainActivity);

		// The conversion call is seen only through its log line under the F.O.X tag.
		assertTrue(ShadowLog.getLogsForTag("F.O.X").stream().anyMatch(log -> log.msg.equals("sendConversion dakar://open")));
		// The master name is passed as the assertion message, so a failure names the master that
		// differs. The JSON trees are compared, so the served file's whitespace does not count.
		for (String master : new String[] {"setting_master", "game_master", "humidity_master", "bean_sprout_master",
				"laboratory_grade_master", "local_push_detail_master", "pictorial_book_master", "tutorial_master",
				"announce_master", "specified_date_bean_sprout_master"}) {
			assertEquals(master, JsonParser.parseString(served(master)), JsonParser.parseString(kvs(master)));
		}
		// Default user data the first launch must create: 17 farm entries, 10 sprays left and
		// humidity level 50.
		fieldStatus field = new Gson().fromJson(KvsManager.getInstance().get("fieldStatus"), fieldStatus.class);
		assertEquals(17, field.getFieldStatus().getFarmStatus().length);
		assertEquals(10, field.getFieldStatus().getRestSprayCount());
		assertEquals(50, field.getFieldStatus().getHumidityLevel());
		SettingStatus setting = new Gson().fromJson(KvsManager.getInstance().get("settingStatus"), SettingStatus.class);
		assertEquals("1.0.0", setting.getSettingStatus().getVersion());
		// The version comes from the stored setting status, and a UUID must have been generated.
		assertFalse(setting.getSettingStatus().getUuId().isEmpty());
		// For these statuses only their presence in the KVS is checked, not their content.
		for (String status : new String[] {"tutorialStatus", "userStatus", "beanSproutStatus", "localPushStatus",
				"announceStatus", "twitterStatus"}) {
			assertTrue(status, KvsManager.getInstance().get(status) != null);
		}
	}

	@Test
	public void secondLaunchWithUnchangedVersionsFetchesOnlyTheSettingMasterAndKeepsTheUserData() throws IOException {
		AndroidHost.launch();
		String gameMaster = kvs("game_master");
		String userStatus = "{\"userStatus\":{\"laboratoryGrade\":3,\"yen\":1200}}";
		KvsManager.getInstance().put("userStatus", userStatus);
		// The served game master changes, but the setting master's version fields do not. Only one
		// of its texts is replaced, so a second launch should fetch the setting master alone.
		serve("game_master", "{\"gameMaster\":{\"maxSprayCount\":99}}");
		serve("setting_master", served("setting_master").replace("#もやしびと", "#moyashibito"));

		assertTrue(AndroidHost.launch() instanceof MainActivity);

		// The stored game master is unchanged because its version did not move, even though the
		// server now holds different content.
		assertEquals(gameMaster, kvs("game_master"));
		assertEquals(JsonParser.parseString(served("setting_master")), JsonParser.parseString(kvs("setting_master")));
		// The userStatus written between launches must survive the second launch exactly, string
		// for string.
		assertEquals(userStatus, KvsManager.getInstance().get("userStatus"));
	}

	@Test
	public void anEmptyAnnounceMasterIsFetchedAgain() throws IOException {
		AndroidHost.launch();
		// Stores an announce master with an empty list. The next launch must fetch it again rather
		// than keep the empty one.
		KvsManager.getInstance().put("announceMaster", "{\"announceMaster\":[]}");

		AndroidHost.launch();

		assertEquals(JsonParser.parseString(served("announce_master")), JsonParser.parseString(kvs("announce_master")));
	}

	@Test
	public void aSettingMasterTheServerCannotGiveLeavesTheStoredMastersInPlace() throws IOException {
		AndroidHost.launch();
		String settingMaster = kvs("setting_master");
		String gameMaster = kvs("game_master");
		// With its file deleted, the server cannot give the setting master at the next launch.
		new File(data, "setting_master.json").delete();
		serve("game_master", "{\"gameMaster\":{\"maxSprayCount\":99}}");

		assertTrue(AndroidHost.launch() instanceof MainActivity);

		// Without a setting master, neither stored master changes, even though the served game
		// master has new content.
		assertEquals(settingMaster, kvs("setting_master"));
		assertEquals(gameMaster, kvs("game_master"));
	}

	@Test
	public void aMasterThatFailsIsFetchedAgainAtTheNextLaunch() throws IOException {
		AndroidHost.launch();
		String gameMaster = kvs("game_master");
		// Raises gameMasterVersion from 1 to 2 in the served setting master. It then deletes the
		// game master file, so the fetch that the new version asks for fails.
		serve("setting_master", served("setting_master").replace("\"gameMasterVersion\": 1", "\"gameMasterVersion\": 2"));
		String newGameMaster = "{\"gameMaster\":{\"maxSprayCount\":99}}";
		new File(data, "game_master.json").delete();

		AndroidHost.launch();
		// The failed fetch leaves the old game master in place.
		assertEquals(gameMaster, kvs("game_master"));

		// With the file served again, the next launch retries the game master. The stored setting
		// master then matches the served one carrying version 2.
		serve("game_master", newGameMaster);
		AndroidHost.launch();
		assertEquals(newGameMaster, kvs("game_master"));
		assertEquals(JsonParser.parseString(served("setting_master")), JsonParser.parseString(kvs("setting_master")));
	}

	/**
	 * Reads the served file for an API id as UTF-8, the same encoding serve writes.
	 */
	private String served(String apiId) throws IOException {
		return new String(Files.readAllBytes(new File(data, apiId + ".json").toPath()), StandardCharsets.UTF_8);
	}

	private void serve(String apiId, String json) throws IOException {
		Files.write(new File(data, apiId + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Maps an API id to its KVS key by capitalizing each underscore-separated part after the
	 * first. For example, "local_push_detail_master" becomes "localPushDetailMaster". An id
	 * without underscores is used as is.
	 */
	private String kvs(String apiId) {
		StringBuilder key = new StringBuilder();
		for (String part : apiId.split("_")) {
			key.append(key.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
		}
		return KvsManager.getInstance().get(key.toString());
	}
}
