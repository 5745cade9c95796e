/*
 * Signs the user in to Twitter in two steps. On first creation, a background task fetches a
 * request token and opens its authorization page in a browser. The browser's redirect to the
 * callback URL comes back through onNewIntent, which trades the verifier for an access token,
 * stores it with TwitterUtils and returns to MainActivity. The request token links the two steps,
 * so it is kept in the saved state and restored instead of starting over.
 */
package jp.gardanex.dakar.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import jp.gardanex.dakar.R;
import jp.gardanex.dakar.util.TwitterUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * TwitterのOAuth認証画面. 認証ページを開き、コールバックで受け取ったverifierでアクセストークンを取得・保存してメイン画面に戻る
 */
public class TwitterOAuthActivity extends Activity {

	private static final String TAG = TwitterOAuthActivity.class.getSimpleName();

	private String mCallbackURL;
	private Twitter mTwitter;
	/**
	 * Set on the background thread in startAuthorize and read by the access-token task; it is null
	 * until that first task succeeds.
	 */
	private RequestToken mRequestToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCallbackURL = getString(R.string.twitter_callback_url);
		mTwitter = TwitterUtils.getTwitterInstance(this);
		if (savedInstanceState == null) {
			startAuthorize();
		} else {
			// 再生成時は認証ページを開き直さず、そのリクエストトークンで続ける
			mRequestToken = (RequestToken) savedInstanceState.getSerializable("requestToken");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("requestToken", mRequestToken);
	}

	/**
	 * リクエストトークンを取得し、認証ページをブラウザで開く
	 */
	private void startAuthorize() {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					mRequestToken = mTwitter.getOAuthRequestToken(mCallbackURL);
					return mRequestToken.getAuthorizationURL();
				} catch (TwitterException e) {
					Log.e(TAG, String.valueOf(e.getMessage()));
				}
				return null;
			}

			@Override
			protected void onPostExecute(String url) {
				// A null URL means fetching the request token threw, which was only logged, so the
				// user gets a toast instead.
				if (url != null) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					showToast("認証に失敗しました");
				}
			}
		};
		task.execute();
	}

	/**
	 * 認証後のコールバックでアクセストークンを取得する
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents with no data, or whose data does not start with the callback URL, are ignored,
		// so only the redirect starts the token exchange.
		if (intent == null || intent.getData() == null
				|| !intent.getData().toString().startsWith(mCallbackURL)) {
			return;
		}
		String verifier = intent.getData().getQueryParameter("oauth_verifier");

		AsyncTask<String, Void, AccessToken> task = new AsyncTask<String, Void, AccessToken>() {
			@Override
			protected AccessToken doInBackground(String... params) {
				try {
					return mTwitter.getOAuthAccessToken(mRequestToken, params[0]);
				} catch (TwitterException e) {
					Log.e(TAG, String.valueOf(e.getMessage()));
				}
				return null;
			}

			@Override
			protected void onPostExecute(AccessToken accessToken) {
				if (accessToken != null) {
					TwitterUtils.storeAccessToken(TwitterOAuthActivity.this, accessToken);
					// CLEAR_TOP brings back an existing MainActivity by clearing whatever sits
					// above it, and finish removes this screen as well.
					startActivity(new Intent(TwitterOAuthActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				} else {
					showToast("認証に失敗しました");
				}
			}
		};
		task.execute(verifier);
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
