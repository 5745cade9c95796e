/*
 * Checks three ShabiUtil helpers against Robolectric's application. They are the resources-updated
 * flag kept in the shabisdk_preferences file, the format of the device id, and the image key
 * chosen for the screen density.
 */
package melvoza.shabi.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShabiUtilTest {

	@Test
	public void resourcesCountAsUpdatedForOneDay() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("shabisdk_preferences", Context.MODE_PRIVATE);
		// Seconds, to match the timestamp that follows the comma in the stored "true,<seconds>"
		// value.
		long now = System.currentTimeMillis() / 1000L;
		assertFalse(ShabiUtil.getIsResourcesUpdated(app));
		ShabiUtil.setIsResourcesUpdated(true, app);
		assertTrue(ShabiUtil.getIsResourcesUpdated(app));
		// Writing the raw preference sets how long ago the update happened. At 23 hours it still
		// counts and at 25 hours it does not, so the cutoff lies between the two.
		prefs.edit().putString("is_resources_updated", "true," + (now - 23 * 3600)).commit();
		assertTrue(ShabiUtil.getIsResourcesUpdated(app));
		prefs.edit().putString("is_resources_updated", "true," + (now - 25 * 3600)).commit();
		assertFalse(ShabiUtil.getIsResourcesUpdated(app));
		ShabiUtil.setIsResourcesUpdated(false, app);
		assertFalse(ShabiUtil.getIsResourcesUpdated(app));
	}

	@Test
	public void deviceIdsAreThirtyTwoHexDigits() {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 100; i++) {
			// Each pass sets a different ANDROID_ID, so the format is checked across 100 inputs.
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-" + i);
			String deviceId = ShabiUtil.getDeviceId(app);
			assertTrue(deviceId, deviceId.matches("[0-9A-F]{32}"));
		}
	}

	@Test
	public void theImageOfTheScreenDensityOrTheNextSmallerIsPicked() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		JSONObject images = new JSONObject().put("res1xUrl", "a1").put("res15xUrl", "a15").put("res3xUrl", "a3");
		// Pairs of qualifier and expected result, with the qualifier also used as the failure
		// message. The helper returns a key name rather than its URL. hdpi and xhdpi both fall
		// back to res15xUrl because no 2x image is given.
		String[] expected = {"ldpi", "res1xUrl", "mdpi", "res1xUrl", "hdpi", "res15xUrl", "xhdpi", "res15xUrl", "xxhdpi", "res3xUrl",
				"xxxhdpi", "res3xUrl"};
		for (int i = 0; i < expected.length; i += 2) {
			RuntimeEnvironment.setQualifiers(expected[i]);
			assertEquals(expected[i], expected[i + 1], ShabiUtil.getImageByDensity(app, images));
		}
		// nothing at or below the density: the first one
		RuntimeEnvironment.setQualifiers("mdpi");
		// With only res3xUrl present, the result at mdpi is res1xUrl, a key that the object does
		// not hold.
		assertEquals("res1xUrl", ShabiUtil.getImageByDensity(app, new JSONObject().put("res3xUrl", "a3")));
	}
}
