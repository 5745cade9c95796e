package jp.gardanex.dakar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.Consumer;

import jp.gardanex.dakar.bridge.JavascriptNativeBridge;
import jp.gardanex.dakar.manager.KvsManager;

/** What the game page does to the app: calls the DKR bridge from its own thread, reads and writes the KVS. */
public final class GamePage {

	private GamePage() {
	}

	/** The DKR bridge the screen's web view hands to its page. */
	public static JavascriptNativeBridge dkr(Activity activity, int webViewId) {
		// The bridge is taken from the shadow web view under "DKR", the name the page calls it by.
		return (JavascriptNativeBridge) shadowOf((WebView) activity.findViewById(webViewId)).getJavascriptInterface("DKR");
	}

	/** Runs page calls on a thread of their own, as WebView's JavaBridge thread does, then lets the UI thread run. */
	public static void js(Runnable calls) {
		final Throwable[] failure = new Throwable[1];
		Thread bridgeThread = new Thread(calls, "JavaBridge");
		// Without this handler, a failure on the bridge thread would be lost. It is kept and
		// rethrown on the test thread after join.
		bridgeThread.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
		bridgeThread.start();
		try {
			bridgeThread.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (failure[0] != null) {
			throw new AssertionError("DKR call failed", failure[0]);
		}
		// Work the bridge posted to the UI thread runs only when the main looper is idled here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The object stored under a KVS key (every stored JSON has the key as its root field). */
	public static JsonObject status(String key) {
		return JsonParser.parseString(KvsManager.getInstance().get(key)).getAsJsonObject().getAsJsonObject(key);
	}

	/** Changes the object stored under a KVS key. */
	public static void edit(String key, Consumer<JsonObject> change) {
		JsonObject root = JsonParser.parseString(KvsManager.getInstance().get(key)).getAsJsonObject();
		change.accept(root.getAsJsonObject(key));
		// The change is applied to the parsed tree, and nothing is stored until the root is
		// written back.
		KvsManager.getInstance().put(key, root.toString());
	}
}
