package jp.gardanex.dakar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.gardanex.dakar.activity.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void settingsScreenShowsTheStoredSettings() {
		GameData.seed();
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

		assertTrue(((ToggleButton) activity.findViewById(R.id.bgmToggleButton)).isChecked());
		assertFalse(((ToggleButton) activity.findViewById(R.id.sprayToggleButton)).isChecked());
		assertTrue(((ToggleButton) activity.findViewById(R.id.humidityToggleButton)).isChecked());
	}
}
