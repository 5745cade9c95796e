package melvoza.shabi.sdk;

import static melvoza.shabi.sdk.ShabiRun.await;
import static melvoza.shabi.sdk.ShabiRun.params;
import static melvoza.shabi.sdk.ShabiRun.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import melvoza.shabi.sdk.ShabiCallback.ErrorCallback;
import melvoza.shabi.sdk.ShabiCallback.NoParamCallback;
import melvoza.shabi.sdk.network.ShabiNetwork;
import melvoza.shabi.sdk.network.ShabiServerMode;

import com.android.volley.Request;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShabiManagerTest {

	/**
	 * The exact error for a null or blank required parameter.
	 */
	private static final String MISSING = "One or more required parameters are nulls or empties. Please check your logcat for more details.";

	@BeforeClass
	public static void startServer() throws IOException {
		ShabiRun.startServer();
	}

	@AfterClass
	public static void stopServer() {
		ShabiRun.stopServer();
	}

	@Test
	public void initShabiConnectsKeepsTheTraceIdAndDestroyResets() {
		Application app = RuntimeEnvironment.getApplication();
		ShabiManager.destroy();
		try {
			// Before any init, getConnectionUrl throws IllegalStateException; reaching fail means
			// it did not.
			ShabiManager.getInstance().getConnectionUrl();
			fail("getConnectionUrl before initShabi");
		} catch (IllegalStateException expected) {
		}
		assertTrue(ShabiManager.getInstance().isFirstTime(app));

		// Counting earlier requests first keeps the index right while the server is shared by the
		// whole class.
		int before = server.received("/user/connect").size();
		ShabiManager shabi = ShabiRun.init(app, params());
		Map<String, String> connect = server.received("/user/connect").get(before);
		assertEquals("adid", connect.get("deviceTypeId"));
		// The first connect sends no traceId; the manager then holds one 36 characters long.
		assertNull(connect.get("traceId"));
		String traceId = shabi.getConnectionParams().get("traceId");
		assertEquals(36, traceId.length());
		assertEquals("dakar://", shabi.getConnectionParams().get("redirectUrl"));
		assertTrue(shabi.getConnectionUrl(), shabi.getConnectionUrl().startsWith("http://dev1.api.adsdk.example/action/connect?"));
		assertTrue(shabi.getConnectionUrl().contains("traceId=" + traceId));
		assertTrue(shabi.isInitFinished());
		assertFalse(shabi.isFirstTime(app));

		// started again through its url scheme, the app sends the connection code and keeps its trace id
		Map<String, String> params = params();
		params.put("urlScheme", "dakar://open?shabiConnectionCode=c-77");
		shabi = ShabiRun.init(app, params);
		connect = server.received("/user/connect").get(before + 1);
		// The second connect sends the kept traceId and the code taken from the
		// shabiConnectionCode query parameter.
		assertEquals(traceId, connect.get("traceId"));
		assertEquals("c-77", connect.get("connectionCode"));
		assertEquals(traceId, shabi.getConnectionParams().get("traceId"));
	}

	@Test
	public void initShabiChecksItsParametersAndReportsServerErrors() {
		Application app = RuntimeEnvironment.getApplication();
		ShabiManager.destroy();
		ShabiManager shabi = ShabiManager.getInstance();
		List<String> errors = new ArrayList<>();
		ErrorCallback onError = errors::add;
		NoParamCallback never = () -> fail("initShabi succeeded");
		// The errors arrive in call order: null mode, null context, null params. Then come three
		// MISSING, one each for blank appCode, apiKey and urlScheme. The fourth MISSING is for the
		// null success callback.
		shabi.initShabi(app, params(), null, never, onError);
		shabi.initShabi(null, params(), ShabiServerMode.DEVELOPMENT, never, onError);
		shabi.initShabi(app, null, ShabiServerMode.DEVELOPMENT, never, onError);
		for (String name : new String[] {"appCode", "apiKey", "urlScheme"}) {
			Map<String, String> params = params();
			params.put(name, " ");
			shabi.initShabi(app, params, ShabiServerMode.DEVELOPMENT, never, onError);
		}
		shabi.initShabi(app, params(), ShabiServerMode.DEVELOPMENT, null, onError);
		assertEquals(Arrays.asList("initShabi() serverMode cannot be null.", "initShabi() context cannot be null.",
				"checkInitParams() initShabi params is null.", MISSING, MISSING, MISSING, MISSING), errors);
		// isInitFinished is true even after failed inits.
		assertTrue(shabi.isInitFinished());

		// a wrong api key makes a wrong signature, which the server refuses
		errors.clear();
		Map<String, String> params = params();
		params.put("apiKey", "NOT_THE_API_KEY");
		shabi.initShabi(app, params, ShabiServerMode.DEVELOPMENT, never, onError);
		// await idles the main looper until the answer arrives; the server's error body is passed
		// as the error text.
		await(() -> !errors.isEmpty());
		assertEquals("{\"error\":\"invalid signature\"}", errors.get(0));
		assertTrue(shabi.isInitFinished());
	}

	@Test
	public void pushesAreSignedPostsOfTheirEvent() {
		ShabiManager shabi = ShabiRun.init(RuntimeEnvironment.getApplication(), params());
		Date triggerDate = new Date(1427857200000L);
		// This call uses amount −1, and only four posts are awaited from the five calls. The
		// recorded payment's amount is "120", so the −1 payment is the one that posted nothing.
		shabi.pushPayment("auid-1", null, -1, triggerDate);
		shabi.pushInstall("auid-1", null, triggerDate);
		shabi.pushLogin("auid-1", "puid-1", triggerDate);
		shabi.pushPayment("auid-1", null, 120, triggerDate);
		shabi.pushSpend("auid-1", null, 50, 30, -1, triggerDate);
		await(() -> server.received("/push/install").size() + server.received("/push/login").size()
				+ server.received("/push/payment").size() + server.received("/push/spend").size() == 4);

		String traceId = shabi.getConnectionParams().get("traceId");
		Map<String, String> install = server.received("/push/install").get(0);
		// triggerDate is sent as an ISO 8601 UTC string.
		assertEquals("2015-04-01T03:00:00Z", install.get("triggerDate"));
		assertEquals(traceId, install.get("traceId"));
		// A null puid is left out of the post, as is freeAmount −1 below.
		assertNull(install.get("puid"));
		assertEquals("puid-1", server.received("/push/login").get(0).get("puid"));
		assertEquals("120", server.received("/push/payment").get(0).get("amount"));
		Map<String, String> spend = server.received("/push/spend").get(0);
		assertEquals("50", spend.get("amount"));
		assertEquals("30", spend.get("paymentAmount"));
		assertNull(spend.get("freeAmount"));
	}

	@Test
	public void getRequestsWithoutParametersAreSent() {
		String url = "http://dev1.api.adsdk.example/ad/area";
		List<Integer> statuses = new ArrayList<>();
		// Null parameters with GET; both requests fail, and each error's network status is
		// collected.
		ShabiNetwork.getInstance().getStringRequest(Request.Method.GET, url, null, text -> fail(text),
				error -> statuses.add(error.networkResponse.statusCode));
		ShabiNetwork.getInstance().getJsonRequest(Request.Method.GET, url, null, json -> fail(json.toString()),
				error -> statuses.add(error.networkResponse.statusCode));
		await(() -> statuses.size() == 2);
		// The server answers 400 to both request types.
		assertEquals(Arrays.asList(400, 400), statuses);
	}
}
