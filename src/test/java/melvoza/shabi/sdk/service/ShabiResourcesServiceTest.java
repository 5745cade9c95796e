/*
 * Checks how ShabiResourcesService and ResourcesUtil copy the server's resource listing onto the
 * device. Files are downloaded, recorded in the resources database and handed back through getAd.
 * The tests cover the density chosen at init, the storage size limit, deletion of rows and files
 * the server no longer lists, in-place updates, and a listing entry whose file cannot be fetched.
 * Each service run is driven by hand and awaited until the service stops itself, so the database
 * reads that follow see the finished run.
 */
package melvoza.shabi.sdk.service;

import static melvoza.shabi.sdk.ShabiRun.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import melvoza.shabi.sdk.ShabiManager;
import melvoza.shabi.sdk.ShabiRun;
import melvoza.shabi.sdk.database.ShabiResourcesDBHelper;
import melvoza.shabi.sdk.database.ShabiResourcesDBManager;
import melvoza.shabi.sdk.model.ShabiResourcesModel;
import melvoza.shabi.sdk.util.ChecksumUtil;
import melvoza.shabi.sdk.util.ResourcesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.ShabiAdServer;

@RunWith(RobolectricTestRunner.class)
public class ShabiResourcesServiceTest {

	/**
	 * Database keys take the form appCode_contentCode_ followed by the resource key up to its ':'
	 * density part.
	 */
	private static final String SPLASH = "tsukemonobito_ad_creative_tkm-splash-01";
	private static final String ICON = "tsukemonobito_ad_creative_tkm-icon-01";

	@BeforeClass
	public static void startServer() throws IOException {
		ShabiRun.startServer();
	}

	@AfterClass
	public static void stopServer() {
		ShabiRun.stopServer();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void initShabiStartsTheServiceThatStoresTheResourcesOfTheDensity() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Map<String, String> params = ShabiRun.params();
		// Turns resource fetching on for this init. The service that init starts is then taken
		// from the shadow application and run.
		params.put("resourcesEnabled", "yes");
		ShabiManager shabi = ShabiRun.init(app, params);
		run(shadowOf(app).getNextStartedService());

		// the other app's creatives at 2x; the app's own creative is not fetched
		Map<String, ShabiResourcesModel> stored = stored(app);
		assertEquals(new TreeSet<>(Arrays.asList(ICON, SPLASH)), stored.keySet());
		// At xhdpi the stored key ends in ':2', the suffix of the 2x file whose bytes are compared
		// next.
		assertEquals("tkm-splash-01:2", stored.get(SPLASH).getResourceKey());
		assertArrayEquals(Files.readAllBytes(new File(ShabiAdServer.DATA, "files/tkm_splash_2x.png").toPath()),
				Files.readAllBytes(new File(stored.get(SPLASH).getValue()).toPath()));

		// getAd hands the ad with its image for the density and its stored resource
		JSONObject[] answer = new JSONObject[1];
		// A one-element array holds the answer, because the lambda may capture only effectively
		// final locals. The error callback fails the test at once.
		shabi.getAd("auid-1", null, "moyashibito-mypage-splash", response -> answer[0] = response, error -> fail(error));
		await(() -> answer[0] != null);
		JSONObject ad = answer[0].getJSONArray("ads").getJSONObject(0);
		assertEquals("http://dev1.api.adsdk.example/files/tkm_splash_2x.png", ad.getString("image"));
		// The ad's resource field is the local path of the stored file.
		assertEquals(stored.get(SPLASH).getValue(), ad.getString("resource"));
		assertFalse(ad.has("creativeCode"));
	}

	@Test
	public void theServiceKeepsTheStorageLimitAndDeletesWhatTheServerNoLongerLists() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShabiRun.init(app, ShabiRun.params());
		File gone = new File(app.getFilesDir(), "gone.png");
		Files.write(gone.toPath(), new byte[10]);
		// A row for a creative the server does not list, backed by a real 10-byte file. The run
		// must remove both the row and the file.
		ShabiResourcesModel old = new ShabiResourcesModel();
		old.setAppCode("tsukemonobito");
		old.setContentCode("ad_creative");
		old.setContentLength(10);
		old.setResourceKey("tkm-old-01:1");
		old.setValue(gone.getPath());
		old.setChecksum("a63c90cc3684ad8b0a2176a6a8fe9005");
		new ShabiResourcesDBManager(new ShabiResourcesDBHelper(app).getWritableDatabase()).insertResource(old);

		// room for one of the two 1x creatives only (160 and 115 bytes)
		int max = 160;
		// The intent is built directly, so the resourcesStorageMaxSize extra sets the limit for
		// these runs.
		Intent intent = new Intent(app, ShabiResourcesService.class).putExtra("appCode", "YOUR_SHABI_APP_CODE")
				.putExtra("apiKey", "YOUR_SHABI_API_KEY").putExtra("resourcesStorageMaxSize", max);
		run(intent);
		Map<String, ShabiResourcesModel> first = stored(app);
		assertEquals(1, first.size());
		assertFalse(gone.exists());
		// The stored total must stay within max once the run has evicted and downloaded.
		assertTrue(new ShabiResourcesDBManager(new ShabiResourcesDBHelper(app).getReadableDatabase()).getSumOfFiles() <= max);

		// the next check makes room for the other one
		run(intent);
		Map<String, ShabiResourcesModel> second = stored(app);
		assertEquals(1, second.size());
		// The second run stores the creative the first run left out. The key sets differ while the
		// count stays at one.
		assertNotEquals(first.keySet(), second.keySet());
	}

	@Test
	public void anUpdateWithinTheLimitEvictsNothingAndAFileThatCannotBeDownloadedIsNotStored() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShabiRun.init(app, ShabiRun.params());
		JSONObject icon = resource("tkm-icon-01:1", "tkm_icon_1x.png");
		String ownAppCode = "YOUR_SHABI_APP_CODE";
		// Both 1x creatives together, 160 + 115 = 275 bytes, fit within 300, so this first check
		// succeeds.
		assertTrue(new ResourcesUtil(app).checkResources(listing(resource("tkm-splash-01:1", "tkm_splash_1x.png"), icon), ownAppCode, 300));

		// the 160-byte splash becomes 115 bytes: 230 of 300 bytes, room enough
		JSONObject splash = resource("tkm-splash-01:1", "moy_icon_1x.png");
		assertTrue(new ResourcesUtil(app).checkResources(listing(splash, icon), ownAppCode, 300));
		Map<String, ShabiResourcesModel> stored = stored(app);
		assertEquals(new TreeSet<>(Arrays.asList(ICON, SPLASH)), stored.keySet());
		// The same key with a new checksum updates the existing row instead of adding a second
		// one.
		assertEquals(splash.getString("checksum"), stored.get(SPLASH).getChecksum());

		// The checksum comes from a local file, but the value points to a URL that the server does
		// not serve, and the length is set to 10.
		JSONObject missing = resource("tkm-gone-01:1", "tkm_icon_1x.png").put("value", "http://dev1.api.adsdk.example/files/gone.png")
				.put("contentLength", 10);
		// A failed download makes checkResources return false and leaves the stored keys as they
		// were.
		assertFalse(new ResourcesUtil(app).checkResources(listing(splash, icon, missing), ownAppCode, 300));
		assertEquals(stored.keySet(), stored(app).keySet());
	}

	/** A /native/resource answer listing the resources. */
	private static JSONObject listing(JSONObject... resources) throws Exception {
		return new JSONObject().put("data", new JSONArray(Arrays.asList(resources)));
	}

	/** The stand-in's file as the tsukemonobito creative of the key, with its length and MD5. */
	private static JSONObject resource(String key, String file) throws Exception {
		File data = new File(ShabiAdServer.DATA, "files/" + file);
		return new JSONObject().put("appCode", "tsukemonobito").put("contentCode", "ad_creative").put("resourceKey", key)
				.put("contentLength", data.length()).put("value", "http://dev1.api.adsdk.example/files/" + file)
				.put("checksum", ChecksumUtil.getChecksum(data.getPath(), "MD5"));
	}

	private static void run(Intent intent) {
		// Passes no start flags and start id 1. The wait below lasts until the service has called
		// stopSelf.
		ShabiResourcesService service = Robolectric.buildService(ShabiResourcesService.class, intent).create()
				.startCommand(0, 1).get();
		await(() -> shadowOf(service).isStoppedBySelf());
	}

	private static Map<String, ShabiResourcesModel> stored(Application app) {
		return new ShabiResourcesDBManager(new ShabiResourcesDBHelper(app).getReadableDatabase()).getAllResources();
	}
}
