package jp.gardanex.dakar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import jp.gardanex.dakar.GameData;
import jp.gardanex.dakar.GamePage;
import jp.gardanex.dakar.R;
import jp.gardanex.dakar.bridge.JavascriptNativeBridge;
import jp.gardanex.dakar.manager.SoundPoolManager;

@RunWith(RobolectricTestRunner.class)
public class PictorialBookActivityTest {

	@Test
	public void pictorialBookPagePlaysSoundsAndGoesBackToMain() {
		GameData.seed();
		ActivityController<PictorialBookActivity> controller =
				Robolectric.buildActivity(PictorialBookActivity.class).create().start();
		PictorialBookActivity activity = controller.get();
		assertEquals("file:///android_asset/pictorialBook.html",
				shadowOf((WebView) activity.findViewById(R.id.pictorialBookWebView)).getLastLoadedUrl());
		controller.resume().visible();

		JavascriptNativeBridge dkr = GamePage.dkr(activity, R.id.pictorialBookWebView);
		SoundPool ses = ReflectionHelpers.getField(SoundPoolManager.getInstance(activity, activity), "pullSoundPool");
		shadowOf(ses).clearPlayed();
		GamePage.js(() -> dkr.playSound("se_button", 2));
		assertTrue(shadowOf(ses).wasResourcePlayed(R.raw.se_button));
		GamePage.js(() -> dkr.moveMainView(2));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreatedPictureBookSharesItsPageAndBackLeaves() {
		GameData.seed();
		ActivityController<PictorialBookActivity> controller = Robolectric.buildActivity(PictorialBookActivity.class).setup();
		controller.recreate();
		PictorialBookActivity activity = controller.get();
		View page = activity.findViewById(R.id.pictorialBookWebView);
		page.setRight(320);
		page.setBottom(470);

		GamePage.js(() -> GamePage.dkr(activity, R.id.pictorialBookWebView).toShare(2, 0));
		Fragment pre = activity.getFragmentManager().findFragmentByTag("SharePreFragment");
		assertFalse(pre.isHidden());
		assertEquals(320, ((BitmapDrawable) ((ImageView) pre.getView().findViewById(R.id.screenShotView)).getDrawable())
				.getBitmap().getWidth());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
