/*
 * Tests ShabiManagerCocos2dx end to end. Its native library is loaded, it initializes against the
 * ad server and it requests ads. The native callbacks record each result as the system property
 * "shabi.cocos2dx.<callback>". The test clears the four properties first, then awaits each one in
 * turn. A success result is an empty string or ad JSON; an error result is the server's error
 * body.
 */
package melvoza.shabi.sdk.plugin;

import static melvoza.shabi.sdk.ShabiRun.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import melvoza.shabi.sdk.ShabiRun;
import melvoza.shabi.sdk.network.ShabiServerMode;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's native side is the JNI stand-in stubs/cocos2dx, which sets "shabi.cocos2dx.<callback>". */
@RunWith(RobolectricTestRunner.class)
public class ShabiManagerCocos2dxTest {

	/**
	 * Each callback name is one property suffix; all four are cleared before the test.
	 */
	private static final String[] CALLBACKS = {"initShabiCallback", "initShabiErrorCallback", "adCallback", "adErrorCallback"};

	@BeforeClass
	public static void startServer() throws IOException {
		// the game loads its native library, as a Cocos2d-x activity does
		System.load(new File("target/native/libshabi_cocos2dx.so").getAbsolutePath());
		ShabiRun.startServer();
	}

	@AfterClass
	public static void stopServer() {
		ShabiRun.stopServer();
	}

	@Test
	public void callbacksReachTheGamesNativeSide() throws Exception {
		for (String callback : CALLBACKS) {
			System.clearProperty("shabi.cocos2dx." + callback);
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShabiManagerCocos2dx cocos = new ShabiManagerCocos2dx();
		cocos.initShabi(activity, ShabiRun.params(), ShabiServerMode.DEVELOPMENT, false);
		await(() -> called("initShabiCallback") != null);
		// The success callback receives an empty string.
		assertEquals("", called("initShabiCallback"));

		cocos.getAd("auid-1", null, "moyashibito-mypage-splash");
		await(() -> called("adCallback") != null);
		// The ad answer is JSON with an "ads" array; the first entry's short name is checked.
		JSONObject ad = new JSONObject(called("adCallback")).getJSONArray("ads").getJSONObject(0);
		assertEquals("つけものびと", ad.getString("appShortName"));
		cocos.getAd("auid-1", null, "no-such-area");
		await(() -> called("adErrorCallback") != null);
		// An unknown area comes back through adErrorCallback as the server's error body.
		assertEquals("{\"error\":\"no area no-such-area\"}", called("adErrorCallback"));

		Map<String, String> params = ShabiRun.params();
		params.put("apiKey", "NOT_THE_API_KEY");
		// A new instance with a wrong api key gets the server's refusal through
		// initShabiErrorCallback.
		new ShabiManagerCocos2dx().initShabi(activity, params, ShabiServerMode.DEVELOPMENT, false);
		await(() -> called("initShabiErrorCallback") != null);
		assertEquals("{\"error\":\"invalid signature\"}", called("initShabiErrorCallback"));
	}

	private static String called(String callback) {
		// Null until the native side sets the property.
		return System.getProperty("shabi.cocos2dx." + callback);
	}
}
