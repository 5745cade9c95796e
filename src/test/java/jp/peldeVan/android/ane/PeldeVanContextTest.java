/*
 * Tests the AIR extension context. setUp creates the extension and its context, binds an activity,
 * and takes the function map. Each test calls a function by name with FREObject arguments and
 * reads the messages logged under the "F.O.X" tag. The expected lines show each function's log
 * message. Pairs added with addParam go with the next conversion and are cleared after it.
 */
package jp.peldeVan.android.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PeldeVanContextTest {

	private FREContext context;
	private Map<String, FREFunction> functions;

	@Before
	public void setUp() {
		// the AIR runtime loads the extension, creates its context and binds the app's activity
		FREExtension extension = new PeldeVanExtension();
		extension.initialize();
		context = extension.createContext("");
		context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		functions = context.getFunctions();
		// Clears what setup logged, so the tag holds only the calls under test.
		ShadowLog.clear();
	}

	@Test
	public void airAppSendsAnalyticsAndLtvThroughTheContext() throws Exception {
		call("sendUserInfo", "taro", "taro@example.com", "male", "1500001", "0312345678", "19900101");
		call("sendEvent", "game", "harvest", "star", 3);
		call("sendEventWithValue", "shop", "buy", "spray", "sku1", "paid", "JPY", 120.5, 1, "spray pack");
		call("endSession");
		call("sendPackageInfo");
		call("addParam", "grade", "5");
		call("sendConversion", 3920);
		call("sendConversionWithParam", 3921, "buid1");

		// sendEventWithValue logs as "sendEvent", and sendPackageInfo logs "a" with the package
		// name. The first conversion carries {grade=5}; after its clearParam, the second carries
		// {}.
		assertEquals(Arrays.asList(
				"sendUserInfo taro taro@example.com male 1500001 0312345678 19900101",
				"sendEvent game harvest star 3",
				"sendEvent shop buy spray sku1 paid JPY 120.5 1 spray pack",
				"sendEndSession",
				"a jp.gardanex.dakar",
				"addParam grade 5",
				"sendLtvConversion 3920 {grade=5}",
				"clearParam",
				"sendLtvConversion 3921 buid1 {}",
				"clearParam"), foxLog());
	}

	@Test
	public void wrongArgumentTypeIsCaughtAndPrinted() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			// "3" and "3920" are strings where ints are expected. Each call still returns null,
			// logs nothing and prints the type mismatch to System.err.
			call("sendEvent", "game", "harvest", "star", "3");
			call("sendConversion", "3920");
		} finally {
			// The original error stream is restored in finally, even when a call throws.
			System.setErr(err);
		}
		assertTrue(foxLog().isEmpty());
		assertTrue(printed.toString().contains("FRETypeMismatchException: not a int: String"));
	}

	private void call(String name, Object... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			Object a = args[i];
			// Integer and Double become numeric FREObjects; anything else is cast to String.
			objects[i] = a instanceof Integer ? FREObject.newObject((Integer) a)
					: a instanceof Double ? FREObject.newObject((Double) a) : FREObject.newObject((String) a);
		}
		// Every function is expected to return null.
		assertEquals(null, functions.get(name).call(context, objects));
	}

	private static List<String> foxLog() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("F.O.X")) {
			messages.add(item.msg);
		}
		return messages;
	}
}
