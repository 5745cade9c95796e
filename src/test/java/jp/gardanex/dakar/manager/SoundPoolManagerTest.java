/*
 * Tests sound playback. Effects go through SoundPoolManager's SoundPool, and looping BGM and fever
 * music go through BgmManager's MediaPlayers, driven from the page bridge or called directly. Both
 * singletons are reset per test, and the two music resources are registered with ShadowMediaPlayer
 * so their players can load. State is read from the private fields soundPool, bgmPlayer and
 * feverPlayer by reflection, so renaming them breaks these tests. Pausing music fades it over time
 * before pausing, so tests poll with sleeps.
 */
package jp.gardanex.dakar.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import jp.gardanex.dakar.GameData;
import jp.gardanex.dakar.GamePage;
import jp.gardanex.dakar.R;
import jp.gardanex.dakar.activity.MainActivity;
import jp.gardanex.dakar.bridge.JavascriptNativeBridge;

@RunWith(RobolectricTestRunner.class)
public class SoundPoolManagerTest {

	private Application app;

	@Before
	public void freshSounds() {
		// both managers are app-wide singletons: start each test without another test's players
		ReflectionHelpers.setStaticField(SoundPoolManager.class, "soundPoolManager", null);
		ReflectionHelpers.setStaticField(BgmManager.class, "bgmManager", null);
		app = GameData.seed();
		for (int music : new int[] {R.raw.bgm, R.raw.fever}) {
			// The data source must match the android.resource URI built from the package name and
			// resource id. MediaInfo(60000, 0) gives a 60 s duration and no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + music),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
	}

	@Test
	public void pagePlaysSoundsAndFadesMusicOut() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		JavascriptNativeBridge dkr = GamePage.dkr(activity, R.id.mainWebView);
		GamePage.js(() -> {
			dkr.playSound("pick_sp10_cucumber", 0);	// named by the bean sprout master
			dkr.playSound("se_coin", 0);
			dkr.playSound("slip_off_sample", 0);
			// "bgm" is not a SoundPool effect: it starts the looping bgmPlayer checked below.
			dkr.playSound("bgm", 0);
		});
		// getInstance returns the singleton the bridge used, since it is reset only in @Before.
		SoundPool ses = ReflectionHelpers.getField(SoundPoolManager.getInstance(app, activity), "soundPool");
		assertTrue(shadowOf(ses).wasResourcePlayed(R.raw.pick_sp10_cucumber));
		assertTrue(shadowOf(ses).wasResourcePlayed(R.raw.se_coin));
		assertTrue(shadowOf(ses).wasResourcePlayed(R.raw.slip_off_sample));
		MediaPlayer bgm = player("bgmPlayer");
		assertEquals(R.raw.bgm, shadowOf(bgm).getSourceResId());
		assertTrue(bgm.isPlaying() && bgm.isLooping());

		GamePage.js(() -> {
			dkr.pauseSound("bgm", 0);
			dkr.playSound("fever", 0);
		});
		MediaPlayer fever = player("feverPlayer");
		assertEquals(R.raw.fever, shadowOf(fever).getSourceResId());
		assertTrue(fever.isPlaying());
		GamePage.js(() -> dkr.pauseSound("fever", 0));

		// three seconds of fading out, then paused
		assertTrue(bgm.isPlaying() && fever.isPlaying());
		// Polls up to 100 times at 100 ms, about 10 s, for both players to stop after their fades.
		for (int wait = 0; wait < 100 && (bgm.isPlaying() || fever.isPlaying()); wait++) {
			Thread.sleep(100);
		}
		assertFalse(bgm.isPlaying() || fever.isPlaying());
		// Each fade ends at left volume 0.
		assertEquals(0f, shadowOf(bgm).getLeftVolume(), 0f);
		assertEquals(0f, shadowOf(fever).getLeftVolume(), 0f);
	}

	@Test
	public void nothingPlaysWhileTheSoundSettingIsOff() {
		// Sound is switched off in the stored settings before any manager is created.
		GamePage.edit("settingStatus", setting -> setting.addProperty("sound", false));
		SoundPoolManager sounds = SoundPoolManager.getInstance(app, app);
		sounds.playSound("se_button", app);
		sounds.playSound("bgm", app);
		sounds.playSound("fever", app);
		SoundPool ses = ReflectionHelpers.getField(sounds, "soundPool");
		assertFalse(shadowOf(ses).wasResourcePlayed(R.raw.se_button));
		// With sound off, no music player is even created.
		assertNull(player("bgmPlayer"));
		assertNull(player("feverPlayer"));
	}

	@Test
	public void pausedMusicResumesAndAReplacedPlayerIsReleased() throws InterruptedException {
		BgmManager music = BgmManager.getInstance(app);
		music.playBgm(app, R.raw.bgm);
		MediaPlayer bgm = player("bgmPlayer");
		music.pauseBGM(100);
		// Polls up to 50 × 20 ms, about 1 s, for the fade to pause the player.
		for (int wait = 0; wait < 50 && bgm.isPlaying(); wait++) {
			Thread.sleep(20);
		}
		music.playBgm(app, R.raw.bgm);
		assertTrue(bgm.isPlaying());
		// Playing again reuses the same paused player and restores full volume 1.
		assertEquals(1f, shadowOf(bgm).getLeftVolume(), 0f);

		// played again while fading out: the fade stops
		music.pauseBGM(100);
		music.playBgm(app, R.raw.bgm);
		// After 300 ms the player is still running, so the pending fade did not pause it.
		Thread.sleep(300);
		assertTrue(bgm.isPlaying());

		// a fever between two BGM plays: each new player takes the place of the old one
		music.playFever(app, R.raw.fever);
		MediaPlayer fever = player("feverPlayer");
		music.playBgm(app, R.raw.bgm);
		music.playFever(app, R.raw.fever);
		// Both first players reached END, meaning they were released when a new player replaced
		// them.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(bgm).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(fever).getState());
		assertTrue(player("bgmPlayer").isPlaying() && player("feverPlayer").isPlaying());
	}

	private static MediaPlayer player(String name) {
		// Reads the named MediaPlayer field from the BgmManager singleton; the result is null when
		// no player was created.
		return ReflectionHelpers.getField(BgmManager.getInstance(null), name);
	}
}
