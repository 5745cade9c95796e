/*
 * Drives ShabiManagerUnity against the local ad server, which is started once for the class, and
 * reads each callback back from the log. UnityPlayer.UnitySendMessage logs every message under tag
 * "Unity" as gameObject.method(message). The assertions depend on the order of those messages:
 * init success, a served ad, a server error, a local validation error, and then an init error from
 * a second instance that lacks apiKey.
 */
package melvoza.shabi.sdk.plugin;

import static melvoza.shabi.sdk.ShabiRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShabiManagerUnityTest {

	@BeforeClass
	public static void startServer() throws IOException {
		ShabiRun.startServer();
	}

	@AfterClass
	public static void stopServer() {
		ShabiRun.stopServer();
	}

	@Test
	public void callbacksReachTheGameObjectThroughUnitySendMessage() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShabiManagerUnity unity = new ShabiManagerUnity();
		unity.initShabi(activity, ShabiRun.params(), ShabiServerMode.DEVELOPMENT, "Shabi", false);
		// Init completes later, so the test waits on the message count before it reads the first
		// message.
		await(() -> messages().size() == 1);
		assertEquals("Shabi._ShabiInitCompleteCallback()", messages().get(0));

		unity.getAd("auid-1", null, "moyashibito-zukan-icon", "Shabi");
		await(() -> messages().size() == 2);
		String message = messages().get(1);
		// 29 is the length of the prefix, counting its opening parenthesis. The JSON between the
		// prefix and the final ')' is parsed on the next line.
		assertEquals("Shabi._GetAdCompleteCallback(", message.substring(0, 29));
		JSONObject response = new JSONObject(message.substring(29, message.length() - 1));
		assertEquals(1, response.getJSONArray("ads").length());
		JSONObject ad = response.getJSONArray("ads").getJSONObject(0);
		assertEquals("http://dev1.api.adsdk.example/files/tkm_icon_1x.png", ad.getString("image"));
		assertEquals("", ad.getString("resource"));
		assertFalse(ad.has("creativeCode"));

		unity.getAd("auid-1", null, "no-such-area", "Shabi");
		await(() -> messages().size() == 3);
		assertEquals("Shabi._GetAdErrorCallback({\"error\":\"no area no-such-area\"})", messages().get(2));
		unity.getAd("auid-1", null, "", "Shabi");
		// There is no wait here, so the empty area code must be rejected and reported before getAd
		// returns.
		assertEquals("Shabi._GetAdErrorCallback(getAd() one ore more params are empties or nulls.)", messages().get(3));

		Map<String, String> params = ShabiRun.params();
		params.remove("apiKey");
		// A new instance without apiKey must report its init error before initShabi returns. This
		// message is the fifth in the log.
		new ShabiManagerUnity().initShabi(activity, params, ShabiServerMode.DEVELOPMENT, "Shabi", false);
		assertEquals("Shabi._ShabiInitErrorCallback(One or more required parameters are nulls or empties. "
				+ "Please check your logcat for more details.)", messages().get(4));
	}

	private static List<String> messages() {
		List<String> messages = new ArrayList<>();
		// The indexes used above count every "Unity" entry logged so far in this test, in the
		// order they were logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}
}
