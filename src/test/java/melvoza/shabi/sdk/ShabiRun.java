package melvoza.shabi.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import melvoza.shabi.sdk.network.ShabiServerMode;

import stub.server.ShabiAdServer;

/** The ad-server stand-in, the splash's init parameters, initShabi in DEVELOPMENT mode, and waiting for the answers. */
public final class ShabiRun {

	/**
	 * Shared by every test class that uses this helper; set by startServer.
	 */
	public static ShabiAdServer server;

	private ShabiRun() {
	}

	/** Its https side serves only when started in a test or @Before: Robolectric puts Conscrypt first as a test begins. */
	public static void startServer() throws IOException {
		server = new ShabiAdServer(ShabiAdServer.PORT, ShabiAdServer.DATA).start();
	}

	/** Stops the server and leaves no initialized ShabiManager to the next tests. */
	public static void stopServer() {
		server.stop();
		// Destroying here keeps a manager initialized by one class from carrying over into the
		// next.
		ShabiManager.destroy();
	}

	/** The init parameters of SplashActivity. */
	public static Map<String, String> params() {
		Map<String, String> params = new HashMap<>();
		params.put("appCode", "YOUR_SHABI_APP_CODE");
		params.put("urlScheme", "dakar://open");
		params.put("apiKey", "YOUR_SHABI_API_KEY");
		return params;
	}

	/** Runs the main looper until done holds (at most 15 s). */
	public static void await(BooleanSupplier done) {
		// The deadline is 15 s. Idling runs the callbacks posted to the main looper, and the short
		// sleeps let network threads deliver.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A fresh ShabiManager, initialized as the splash does but on the stand-in's DEVELOPMENT host. */
	public static ShabiManager init(Context context, Map<String, String> params) {
		ShabiManager.destroy();
		// One-element array so the callbacks can write to it. It stays null until either callback
		// fires.
		String[] result = new String[1];
		ShabiManager.getInstance().initShabi(context, params, ShabiServerMode.DEVELOPMENT,
				() -> result[0] = "ok", error -> result[0] = error, true);
		await(() -> result[0] != null);
		// On failure, the assert message shows the error text the init reported.
		assertEquals("ok", result[0]);
		return ShabiManager.getInstance();
	}
}
