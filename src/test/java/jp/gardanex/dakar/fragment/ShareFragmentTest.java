/*
 * Tests ShareFragment's Twitter and Facebook posts from the main screen and the picture book,
 * against local Twitter API and Facebook Graph servers. A Twitter post without a token keeps the
 * typed text in the twitterStatus KVS entry, finishes the screen and starts TwitterOAuthActivity.
 * The authorize helper plays the browser round trip and returns the intent back to MainActivity,
 * which reopens the share popup. grantLogin runs the Facebook login screen with a chosen scope
 * grant. Other tests cover refused or unreachable posts, the daily share fever call loaded into
 * the web view, the character counter and recreated screens. SharePreFragmentTest supplies start,
 * fragment, dkr and waitFor.
 */
package jp.gardanex.dakar.fragment;

import static jp.gardanex.dakar.fragment.SharePreFragmentTest.dkr;
import static jp.gardanex.dakar.fragment.SharePreFragmentTest.fragment;
import static jp.gardanex.dakar.fragment.SharePreFragmentTest.start;
import static jp.gardanex.dakar.fragment.SharePreFragmentTest.startRecreated;
import static jp.gardanex.dakar.fragment.SharePreFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.gardanex.dakar.GameData;
import jp.gardanex.dakar.R;
import jp.gardanex.dakar.activity.MainActivity;
import jp.gardanex.dakar.activity.PictorialBookActivity;
import jp.gardanex.dakar.activity.TwitterOAuthActivity;
import jp.gardanex.dakar.dto.user.TwitterStatus;
import jp.gardanex.dakar.dto.user.UserStatus;
import jp.gardanex.dakar.manager.KvsManager;
import jp.gardanex.dakar.util.TwitterUtils;

import stub.server.FacebookGraphServer;
import stub.server.TwitterApiServer;
import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {

	/**
	 * One text used as both the tweet and the photo message, so the copy the server received can
	 * be matched.
	 */
	private static final String TYPED = "うちの畑でロボもやしが育った！";

	/**
	 * Shared by the whole class, so tweets from every test pile up. Tests read the last tweet or
	 * compare counts instead of assuming an empty list.
	 */
	private static TwitterApiServer twitter;

	@BeforeClass
	public static void startTwitter() throws Exception {
		twitter = new TwitterApiServer(TwitterApiServer.PORT).start();
	}

	@AfterClass
	public static void stopTwitter() {
		twitter.stop();
	}

	/** The main screen's share popup for the chosen button (Twitter or Facebook). */
	private static ShareFragment share(MainActivity main, int button) {
		// Each click is followed by idling the main looper, so the fragment transaction has run
		// before the next fragment is looked up.
		main.findViewById(R.id.shareButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		fragment(main, SharePreFragment.class).getView().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment(main, ShareFragment.class);
	}

	private static String lastUrl(MainActivity main) {
		// The last URL loaded into the main WebView shows which javascript call the app made after
		// a post.
		return shadowOf((WebView) main.findViewById(R.id.mainWebView)).getLastLoadedUrl();
	}

	/** The Twitter authorization as the user runs it: the app's OAuth screen, the browser's authorization page, the callback. */
	private static Intent authorize(Intent oauthIntent) throws Exception {
		ActivityController<TwitterOAuthActivity> oauth = Robolectric.buildActivity(TwitterOAuthActivity.class, oauthIntent).setup();
		// The OAuth screen starts the browser only after getting a request token. peek waits
		// without taking the intent, which getNextStartedActivity then takes.
		waitFor(() -> shadowOf(oauth.get()).peekNextStartedActivity() != null);
		Intent browser = shadowOf(oauth.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Opens the authorization page without following redirects. The 302's Location header is
		// the callback the browser would deliver, and newIntent hands it back to the OAuth screen.
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
		waitFor(() -> shadowOf(oauth.get()).peekNextStartedActivity() != null);
		// After the callback the OAuth screen finishes and starts the return intent, which the
		// helper returns.
		assertTrue(oauth.get().isFinishing());
		return shadowOf(oauth.get()).getNextStartedActivity();
	}

	/**
	 * Rewrites latestDailyShareFeveredAt through a Gson round trip of the stored userStatus. Later
	 * posts then see the chosen time as the last fever.
	 */
	private static void setDailyShareFeveredAt(long time) {
		Gson gson = new Gson();
		UserStatus status = gson.fromJson(KvsManager.getInstance().get("userStatus"), UserStatus.class);
		status.getUserStatus().setLatestDailyShareFeveredAt(time);
		KvsManager.getInstance().put("userStatus", gson.toJson(status));
	}

	@Test
	public void twitterWithoutATokenAuthorizesThenTweetsTheScreenshot() throws Exception {
		GameData.seed();
		MainActivity main = start(Robolectric.buildActivity(MainActivity.class), R.id.mainWebView);
		ShareFragment share = share(main, R.id.toShareTwitter);
		assertFalse(share.isHidden());
		EditText text = share.getView().findViewById(R.id.shareText);
		assertEquals("もやしびとを育てています #もやしびと", text.getText().toString());
		text.setText(TYPED);

		share.getView().findViewById(R.id.postShare).performClick();
		// The typed text is kept before the main screen finishes for authorization, so the
		// returned screen can restore it.
		TwitterStatus kept = new Gson().fromJson(KvsManager.getInstance().get("twitterStatus"), TwitterStatus.class);
		assertEquals(TYPED, kept.getTwitterStatus().getText());
		assertTrue(main.isFinishing());

		Intent back = authorize(shadowOf(main).getNextStartedActivity());
		assertTrue(TwitterUtils.hasAccessToken(main));
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

		// the main screen comes back with the kept share
		MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		share = fragment(again, ShareFragment.class);
		assertFalse(share.isHidden());
		// Once the main screen is back, the kept status holds no bitmap data.
		assertTrue(StringUtils.isEmpty(new Gson().fromJson(KvsManager.getInstance().get("twitterStatus"),
				TwitterStatus.class).getTwitterStatus().getBitmapData()));

		share.getView().findViewById(R.id.postShare).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("ツイート完了", ShadowToast.getTextOfLatestToast());
		// The server is shared across tests, so only the newest tweet belongs to this post.
		TwitterApiServer.Tweet tweet = twitter.tweets().get(twitter.tweets().size() - 1);
		assertEquals(TYPED, tweet.text);
		// The screenshot is uploaded at a width of 320 pixels.
		assertEquals(320, BitmapFactory.decodeByteArray(tweet.media, 0, tweet.media.length).getWidth());
		// A first share of the day starts the daily share fever with argument 0, and the fever
		// text stays invisible.
		assertEquals("javascript:window.MainModel.startDailyShareFever(0);", lastUrl(again));
		assertEquals(View.INVISIBLE, again.findViewById(R.id.feverText).getVisibility());
	}

	@Test
	public void twitterFromThePictureBookReturnsToTheMainScreenCreatedAfresh() throws Exception {
		GameData.seed();
		PictorialBookActivity book = start(Robolectric.buildActivity(PictorialBookActivity.class), R.id.pictorialBookWebView);
		// The picture book asks to share through the bridge, as its page would, instead of through
		// a share button.
		dkr(book, R.id.pictorialBookWebView).toShare(2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		fragment(book, SharePreFragment.class).getView().findViewById(R.id.toShareTwitter).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		fragment(book, ShareFragment.class).getView().findViewById(R.id.postShare).performClick();
		assertTrue(book.isFinishing());

		Intent back = authorize(shadowOf(book).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// The return intent targets MainActivity with FLAG_ACTIVITY_CLEAR_TOP set, not the picture
		// book that started authorization.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		MainActivity main = start(Robolectric.buildActivity(MainActivity.class, back), R.id.mainWebView);
		fragment(main, ShareFragment.class).getView().findViewById(R.id.postShare).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("ツイート完了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tweetWithATokenTwitterRefusesToastsTheFailure() throws Exception {
		GameData.seed();
		// Stores a token that the Twitter stub refuses, so the post fails without authorization.
		TwitterUtils.storeAccessToken(RuntimeEnvironment.getApplication(), new AccessToken("1-revoked", "secret"));
		MainActivity main = start(Robolectric.buildActivity(MainActivity.class), R.id.mainWebView);
		// Counted before the post, so the test can prove the refused post added no tweet.
		int tweets = twitter.tweets().size();
		share(main, R.id.toShareTwitter).getView().findViewById(R.id.postShare).performClick();

		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("ツイート失敗", ShadowToast.getTextOfLatestToast());
		assertEquals(tweets, twitter.tweets().size());
		// A refused token starts no new authorization.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertButtonsBack(fragment(main, ShareFragment.class));
	}

	/** After a failed post the player can post again or close the popup. */
	private static void assertButtonsBack(ShareFragment share) {
		assertEquals(View.VISIBLE, share.getView().findViewById(R.id.postShare).getVisibility());
		assertEquals(View.VISIBLE, share.getView().findViewById(R.id.toCancel).getVisibility());
	}

	@Test
	public void recreatedMainScreenSharesThePagesTextAndTheBackKeyLeaves() {
		GameData.seed();
		MainActivity main = startRecreated(Robolectric.buildActivity(MainActivity.class), R.id.mainWebView);
		// The share text comes from the page's toShare(0, 1) call instead of the default text.
		dkr(main, R.id.mainWebView).toShare(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		fragment(main, SharePreFragment.class).getView().findViewById(R.id.toShareTwitter).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShareFragment share = fragment(main, ShareFragment.class);
		assertFalse(share.isHidden());
		assertEquals("新種のもやしびと発見！", ((EditText) share.getView().findViewById(R.id.shareText)).getText().toString());

		// Back while the popup is showing finishes the main screen.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void twitterAuthorizationGoesOnWhenItsScreenIsRecreated() throws Exception {
		GameData.seed();
		ActivityController<TwitterOAuthActivity> oauth = Robolectric.buildActivity(TwitterOAuthActivity.class).setup();
		waitFor(() -> shadowOf(oauth.get()).peekNextStartedActivity() != null);
		Intent browser = shadowOf(oauth.get()).getNextStartedActivity();
		// The screen is recreated after the browser starts, so the callback reaches a new
		// instance.
		oauth.recreate();
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		page.setInstanceFollowRedirects(false);
		oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
		// Waits for either finishing or a toast, so a failure ends the wait too. The assertions
		// then show which one happened.
		waitFor(() -> oauth.get().isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		assertTrue(TwitterUtils.hasAccessToken(oauth.get()));
		assertEquals(MainActivity.class.getName(), shadowOf(oauth.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dailyShareFeverRunsOncePerCalendarDayAndAlwaysForANewSprout() throws Exception {
		GameData.seed();
		MainActivity main = start(Robolectric.buildActivity(MainActivity.class), R.id.mainWebView);
		share(main, R.id.toShareTwitter).getView().findViewById(R.id.postShare).performClick();
		Intent back = authorize(shadowOf(main).getNextStartedActivity());

		// the page kept today's daily share fever: no second one today
		setDailyShareFeveredAt(System.currentTimeMillis());
		main = start(Robolectric.buildActivity(MainActivity.class, back), R.id.mainWebView);
		ShareFragment share = fragment(main, ShareFragment.class);
		share.getView().findViewById(R.id.postShare).performClick();
		waitFor(() -> "ツイート完了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("javascript:window.MainModel.start();", lastUrl(main));

		// a new sprout fevers all the same
		ShadowToast.reset();
		// A toShare(0, 1) share fevers with argument 1 even though today's fever time is set.
		dkr(main, R.id.mainWebView).toShare(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		fragment(main, SharePreFragment.class).getView().findViewById(R.id.toShareTwitter).performClick();
		// Reuses the ShareFragment found earlier. The post goes through the same fragment
		// instance.
		share.getView().findViewById(R.id.postShare).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("javascript:window.MainModel.startDailyShareFever(1);", lastUrl(main));

		// the last daily share fever was yesterday
		ShadowToast.reset();
		// A last fever on the previous calendar day allows today's fever again, with argument 0.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		setDailyShareFeveredAt(yesterday.getTimeInMillis());
		share(main, R.id.toShareTwitter).getView().findViewById(R.id.postShare).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("javascript:window.MainModel.startDailyShareFever(0);", lastUrl(main));
	}

	@Test
	public void counterTurnsRedAndDisablesPostBelowZero() {
		GameData.seed();
		ShareFragment share = share(start(Robolectric.buildActivity(MainActivity.class), R.id.mainWebView), R.id.toShareTwitter);
		EditText text = share.getView().findViewById(R.id.shareText);
		TextView count = share.getView().findViewById(R.id.shareTextCount);
		View post = share.getView().findViewById(R.id.postShare);

		// 141 characters leave -1, which turns the counter red and disables posting. 140 leaves 0,
		// which is gray and enabled.
		text.setText(StringUtils.repeat('も', 141));
		assertEquals("-1", count.getText().toString());
		assertEquals(Color.RED, count.getCurrentTextColor());
		assertFalse(post.isEnabled());

		text.setText(StringUtils.repeat('も', 140));
		assertEquals("0", count.getText().toString());
		assertEquals(Color.GRAY, count.getCurrentTextColor());
		assertTrue(post.isEnabled());
	}

	/**
	 * Searches depth first and returns the first WebView among the descendants. A view with no
	 * WebView below it is returned only if it is a WebView itself, otherwise null.
	 */
	private static WebView webView(View view) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return view instanceof WebView ? (WebView) view : null;
	}

	/**
	 * Runs the started com.facebook.LoginActivity as the system does (INTERNET granted at install, its caller
	 * set): it opens Facebook's login page in its dialog, which can't be reached here, so the test gives the
	 * page's answer when the user grants the scopes; the screen's result goes back to the app.
	 */
	static void grantLogin(Activity activity, String scopes) throws Exception {
		// Takes the startActivityForResult intent that the Facebook SDK issued for its login
		// screen.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, started.intent);
		shadowOf(login.get()).setCallingActivity(activity.getComponentName());
		login.setup();
		// The login page's WebView sits in the latest dialog's window.
		WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Feeds the success redirect to the page's WebViewClient. The granted_scopes value becomes
		// the session's granted permissions.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"fbconnect://success#access_token=fb-token&expires_in=3600&granted_scopes=" + scopes);
		waitFor(() -> login.get().isFinishing());
		// Hands the login screen's result back to the calling activity and idles, so the SDK's
		// callbacks run before the test continues.
		shadowOf(activity).receiveResult(started.intent, shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A player not logged in to Facebook: the SDK keeps its token cache in the first application it saw, which
	 * outlives each test's application, so the cache is cleared as well as the active session.
	 */
	static void loggedOutOfFacebook() {
		// Closing a new Session clears the cached token, and clearing the active session logs the
		// player out.
		new Session(RuntimeEnvironment.getApplication()).closeAndClearTokenInformation();
		Session.setActiveSession(null);
	}

	@Test
	public void facebookLogsInAsksToPublishThenUploadsThePhoto() throws Exception {
		GameData.seed();
		loggedOutOfFacebook();
		MainActivity main = start(Robolectric.buildActivity(MainActivity.class), R.id.mainWebView);
		ShareFragment share = share(main, R.id.toShareFacebook);
		EditText text = share.getView().findViewById(R.id.shareText);
		// Facebook shares start with an empty text, unlike the Twitter default.
		assertEquals("", text.getText().toString());
		text.setText(TYPED + " #もやしびと");

		// Started only for this test and stopped in finally, so the server stops even when an
		// assertion fails.
		FacebookGraphServer facebook = new FacebookGraphServer(FacebookGraphServer.PORT).start();
		try {
			share.getView().findViewById(R.id.postShare).performClick();
			// The first post asks only for a read login with public_profile.
			grantLogin(main, "public_profile");
			assertTrue(Session.getActiveSession().isOpened());

			// the publish permission: the login screen checks the new token's user on the Graph API, then the upload
			share.getView().findViewById(R.id.postShare).performClick();
			grantLogin(main, "public_profile,publish_actions");
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("Facebook投稿完了", ShadowToast.getTextOfLatestToast());
			// A successful upload hides the popup with GONE and starts the daily share fever.
			assertEquals(View.GONE, share.getView().findViewById(R.id.sharePop).getVisibility());
			assertEquals("javascript:window.MainModel.startDailyShareFever(0);", lastUrl(main));
			FacebookGraphServer.Photo photo = facebook.photos().get(facebook.photos().size() - 1);
			assertEquals(TYPED + " #もやしびと", photo.message);
			assertEquals(320, BitmapFactory.decodeByteArray(photo.picture, 0, photo.picture.length).getWidth());
		} finally {
			facebook.stop();
		}
	}

	@Test
	public void facebookUploadWithAPublishTokenToastsTheFailureWhenFacebookIsUnreachable() throws Exception {
		GameData.seed();
		MainActivity main = start(Robolectric.buildActivity(MainActivity.class), R.id.mainWebView);
		// Opens a session that already has publish_actions, so the post goes straight to the
		// upload. No Graph server runs in this test, so the upload cannot succeed.
		Session.openActiveSessionWithAccessToken(main, com.facebook.AccessToken.createFromExistingAccessToken("fb-token",
				null, null, AccessTokenSource.WEB_VIEW, Arrays.asList("public_profile", "publish_actions")), null);
		ShareFragment share = share(main, R.id.toShareFacebook);
		share.getView().findViewById(R.id.postShare).performClick();

		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Facebook投稿失敗", ShadowToast.getTextOfLatestToast());
		// After a failed upload the popup stays visible with its buttons back.
		assertEquals(View.VISIBLE, share.getView().findViewById(R.id.sharePop).getVisibility());
		assertButtonsBack(share);
	}
}
