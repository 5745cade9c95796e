/*
 * Builds twitter4j clients and keeps the user's OAuth access token in a private SharedPreferences
 * file. getTwitterInstance reads the setting master JSON from the key-value store for the consumer
 * key and secret, then attaches the stored token. loadAccessToken is the only reader of the token,
 * and both hasAccessToken and getTwitterInstance go through it. storeAccessToken writes the token
 * and its secret together.
 */
package jp.gardanex.dakar.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import jp.gardanex.dakar.R;
import jp.gardanex.dakar.dto.master.SettingMaster;
import jp.gardanex.dakar.manager.KvsManager;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Twitterのインスタンス生成とアクセストークンの保存・読み込み
 */
public class TwitterUtils {

    private static final String PREF_NAME = "twitter_access_token";
    private static final String TOKEN = "token";
    private static final String TOKEN_SECRET = "token_secret";

    private TwitterUtils() {

    }

    /**
     * 設定マスタのコンシューマキーと保存済みのアクセストークンでTwitterインスタンスを生成する
     */
    public static Twitter getTwitterInstance(Context context) {
        Twitter twitter = new TwitterFactory().getInstance();
        // Gson returns null for a null or empty JSON string, so when no setting master is stored
        // the consumer key is left unset.
        SettingMaster settingMaster = new Gson().fromJson(
                KvsManager.getInstance().get(context.getString(R.string.setting_master_key)), SettingMaster.class);
        if (settingMaster != null) {
            twitter.setOAuthConsumer(settingMaster.getSettingMaster().getTwitterConsumerKey(),
                    settingMaster.getSettingMaster().getTwitterConsumerSecretKey());
        }
        // hasAccessToken calls loadAccessToken, so the preferences are read twice on this path.
        if (hasAccessToken(context)) {
            twitter.setOAuthAccessToken(loadAccessToken(context));
        }
        return twitter;
    }

    public static void storeAccessToken(Context context, AccessToken accessToken) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, accessToken.getToken());
        editor.putString(TOKEN_SECRET, accessToken.getTokenSecret());
        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }

    public static AccessToken loadAccessToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN, null);
        String tokenSecret = preferences.getString(TOKEN_SECRET, null);
        // A token missing either part counts as absent, so hasAccessToken returns false for it.
        return token == null || tokenSecret == null ? null : new AccessToken(token, tokenSecret);
    }

    public static boolean hasAccessToken(Context context) {
        return loadAccessToken(context) != null;
    }
}
