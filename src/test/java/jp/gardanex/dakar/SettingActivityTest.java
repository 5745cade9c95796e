/*
 * Robolectric tests of SettingActivity over seeded game data. The toggles show and flip the values
 * in the settingStatus KVS entry, and the music toggle stops and restarts the BGM player. The
 * license, credit and policy pages swap with the settings page by hiding fragments, and the review
 * entry opens the store and records the review flags. A recreated activity still wires its
 * buttons.
 */
package jp.gardanex.dakar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import jp.gardanex.dakar.activity.SettingActivity;
import jp.gardanex.dakar.manager.BgmManager;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void settingsScreenShowsTheStoredSettings() {
		GameData.seed();
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

		// These expect the seeded settings to have music and humidity on and spray off.
		assertTrue(((ToggleButton) activity.findViewById(R.id.bgmToggleButton)).isChecked());
		assertFalse(((ToggleButton) activity.findViewById(R.id.sprayToggleButton)).isChecked());
		assertTrue(((ToggleButton) activity.findViewById(R.id.humidityToggleButton)).isChecked());
	}

	@Test
	public void togglesAreStoredAndTheBgmStopsAndStarts() {
		GameData.seed();
		// Clearing the BgmManager singleton makes it build a new player from the media info
		// registered below, instead of reusing one left by an earlier test.
		ReflectionHelpers.setStaticField(BgmManager.class, "bgmManager", null);
		// The shadow player needs registered media info to prepare the raw BGM; this one is 60000
		// ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://jp.gardanex.dakar/" + R.raw.bgm),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		int[] toggles = {R.id.bgmToggleButton, R.id.sprayToggleButton, R.id.sproutToggleButton,
				R.id.humidityToggleButton, R.id.announceToggleButton};
		String[] settings = {"sound", "spray", "sprout", "humidity", "announce"};
		for (int i = 0; i < toggles.length; i++) {
			// Each toggle is compared with its own stored value read before the click, so the loop
			// holds whatever the seed contains.
			boolean before = GamePage.status("settingStatus").get(settings[i]).getAsBoolean();
			activity.findViewById(toggles[i]).performClick();
			assertEquals(settings[i], !before, GamePage.status("settingStatus").get(settings[i]).getAsBoolean());
		}

		// The loop turned sound off from the seeded on, so this click turns it on and starts the
		// player; the next click stops it and clears the field.
		activity.findViewById(R.id.bgmToggleButton).performClick();
		// The player is kept here because the field is null after the next click, yet its stopped
		// state still has to be checked.
		MediaPlayer bgm = ReflectionHelpers.getField(BgmManager.getInstance(activity), "bgmPlayer");
		assertTrue(bgm.isPlaying());
		activity.findViewById(R.id.bgmToggleButton).performClick();
		assertNull(ReflectionHelpers.getField(BgmManager.getInstance(activity), "bgmPlayer"));
		assertFalse(bgm.isPlaying());
	}

	@Test
	public void pagesGoBackAndCloseAndReviewOpensTheStore() {
		GameData.seed();
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Fragment setting = ReflectionHelpers.getField(activity, "settingFragment");
		String[] pages = {"licenseFragment", "creditFragment", "policyFragment"};
		int[] opens = {R.id.settingLicense, R.id.settingCredit, R.id.settingPolicy};
		// Credit and policy share settingBackButton, but each button is looked up inside its own
		// page's view, so the shared id finds the right one.
		int[] backs = {R.id.licenseBackButton, R.id.settingBackButton, R.id.settingBackButton};
		for (int i = 0; i < pages.length; i++) {
			Fragment page = ReflectionHelpers.getField(activity, pages[i]);
			assertTrue(page.isHidden());
			click(setting.getView().findViewById(opens[i]));
			assertTrue(setting.isHidden());
			assertFalse(page.isHidden());
			click(page.getView().findViewById(backs[i]));
			assertFalse(setting.isHidden());
			assertTrue(page.isHidden());
		}

		Fragment credit = ReflectionHelpers.getField(activity, "creditFragment");
		click(credit.getView().findViewById(R.id.settingTwitterButton));
		assertEquals("https://twitter.com/moyashibito", shadowOf(activity).getNextStartedActivity().getDataString());

		click(setting.getView().findViewById(R.id.settingReview));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=jp.gardanex.dakar", store.getDataString());
		JsonObject status = GamePage.status("settingStatus");
		assertTrue(status.get("review").getAsBoolean());
		assertTrue(status.get("reviewedCurrentVersion").getAsBoolean());
		assertTrue(status.get("reviewedOnetime").getAsBoolean());

		// The policy page is opened again because the loop left it hidden; its close button
		// finishes the activity.
		Fragment policy = ReflectionHelpers.getField(activity, "policyFragment");
		click(setting.getView().findViewById(R.id.settingPolicy));
		click(policy.getView().findViewById(R.id.settingCloseButton));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreatedSettingsOpenTheirPagesAndTheBackKeyLeaves() {
		GameData.seed();
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		// After recreation the fragments come back from saved state, so this checks that the
		// restored pages still open and go back, and that back leaves.
		controller.recreate();
		SettingActivity activity = controller.get();
		click(activity.findViewById(R.id.settingLicense));
		assertFalse(activity.findViewById(R.id.settingLicense).isShown());
		assertTrue(activity.findViewById(R.id.licenseBackButton).isShown());
		click(activity.findViewById(R.id.licenseBackButton));
		assertTrue(activity.findViewById(R.id.settingLicense).isShown());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Idling the main looper lets posted fragment transactions and started activities take effect
	 * before the checks.
	 */
	private static void click(View button) {
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
