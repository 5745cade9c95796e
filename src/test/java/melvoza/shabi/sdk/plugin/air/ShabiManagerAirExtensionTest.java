/*
 * Uses the AIR extension as the runtime would. It creates the "shabi" context, binds an activity,
 * calls the context's functions by name and reads the status events, which FREContext logs under
 * tag "FREContext" as "code: level". Init must succeed before getAd and the four push calls. The
 * push calls are checked against the requests the local ad server received. Disposing the context
 * at the end must leave isInitFinished false.
 */
package melvoza.shabi.sdk.plugin.air;

import static com.adobe.fre.FREObject.newObject;
import static melvoza.shabi.sdk.ShabiRun.await;
import static melvoza.shabi.sdk.ShabiRun.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melvoza.shabi.sdk.ShabiManager;
import melvoza.shabi.sdk.ShabiRun;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShabiManagerAirExtensionTest {

	private FREContext context;

	@BeforeClass
	public static void startServer() throws IOException {
		ShabiRun.startServer();
	}

	@AfterClass
	public static void stopServer() {
		ShabiRun.stopServer();
	}

	@Test
	public void theContextsFunctionsDriveTheSdkAndDispatchItsEvents() throws Exception {
		// Resets ShabiManager before the context is created, so the init checks below start from
		// the state that destroy leaves.
		ShabiManager.destroy();
		context = new ShabiManagerAirExtension().createContext("shabi");
		context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals("1.0.3", call("getShabiVersion").getAsString());

		// A string that is not JSON is rejected twice, first by the extension and then by the
		// parameter check. Both reports arrive before the call returns, as events 0 and 1.
		call("initShabi", newObject("not an object"), newObject(2), newObject(false));
		assertEquals(Arrays.asList("initShabiCallbackError: [SHABI_AIR_EXTENSION] The object that was sent is not a object or is empty.",
				"initShabiCallbackError: checkInitParams() initShabi params is null."), events());
		call("initShabi", newObject(new JSONObject(ShabiRun.params()).toString()), newObject(2), newObject(false));
		await(() -> events().size() == 3);
		// The level is empty, so the logged event ends in ": ".
		assertEquals("initCallback: ", events().get(2));
		assertTrue(call("isInitFinished").getAsBool());
		assertEquals("YOUR_SHABI_APP_CODE", new JSONObject(call("getConnectionParams").getAsString()).getString("appCode"));
		assertTrue(call("getConnectionUrl").getAsString().startsWith("http://dev1.api.adsdk.example/action/connect?"));

		FREObject auid = newObject("auid-1");
		call("getAd", auid, null, newObject("moyashibito-zukan-icon"));
		await(() -> events().size() == 4);
		// The level carries the ad JSON after the code and its separator.
		JSONObject ads = new JSONObject(events().get(3).substring("adCallback: ".length()));
		assertEquals("つけものびと", ads.getJSONArray("ads").getJSONObject(0).getString("appShortName"));

		// Milliseconds since the epoch, passed as a string. The server receives the value as an
		// ISO-8601 UTC triggerDate.
		FREObject date = newObject("1427857200000");
		call("pushInstall", auid, null, date);
		call("pushLogin", auid, newObject("puid-1"), date);
		call("pushPayment", auid, null, newObject(120), date);
		call("pushSpend", auid, null, newObject(50), newObject(30), newObject(20), date);
		// The four pushes may arrive in any order, so the test waits until all four paths have
		// each received exactly one request.
		await(() -> server.received("/push/spend").size() == 1 && server.received("/push/payment").size() == 1
				&& server.received("/push/login").size() == 1 && server.received("/push/install").size() == 1);
		assertEquals("2015-04-01T03:00:00Z", server.received("/push/install").get(0).get("triggerDate"));
		assertEquals("puid-1", server.received("/push/login").get(0).get("puid"));
		assertEquals("120", server.received("/push/payment").get(0).get("amount"));
		// Of pushSpend's three numbers, the third one, 20, comes back as freeAmount.
		assertEquals("20", server.received("/push/spend").get(0).get("freeAmount"));

		context.dispose();
		assertFalse(call("isInitFinished").getAsBool());
	}

	private FREObject call(String function, FREObject... args) {
		// An unknown function name gets null from the map, which causes a NullPointerException
		// here.
		return context.getFunctions().get(function).call(context, args);
	}

	private static List<String> events() {
		List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FREContext")) {
			events.add(item.msg);
		}
		return events;
	}
}
