package jp.gardanex.dakar.fragment;

import static melvoza.shabi.sdk.ShabiRun.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import melvoza.shabi.sdk.ShabiRun;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.gardanex.dakar.GameData;
import jp.gardanex.dakar.R;
import jp.gardanex.dakar.activity.PictorialBookActivity;

@RunWith(RobolectricTestRunner.class)
public class PictorialBookFragmentTest {

	@BeforeClass
	public static void startServer() throws IOException {
		ShabiRun.startServer();
	}

	@AfterClass
	public static void stopServer() {
		ShabiRun.stopServer();
	}

	@Test
	public void pictureBookShowsTheMagIconAdAndOpensItsLink() {
		ShabiRun.init(GameData.seed(), ShabiRun.params());
		PictorialBookActivity activity = Robolectric.buildActivity(PictorialBookActivity.class).setup().get();
		ImageView icon = (ImageView) activity.findViewById(R.id.magIconView);
		await(() -> icon.getDrawable() != null);
		assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		assertEquals("つけものびと", ((TextView) activity.findViewById(R.id.magIconTextView)).getText().toString());

		icon.performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=jp.example.tsukemonobito", link.getDataString());
	}
}
