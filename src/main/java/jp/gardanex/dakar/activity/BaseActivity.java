/*
 * Ties local notifications to whether a game screen is in front: resuming a screen cancels every
 * pattern, and pausing it schedules every pattern again.
 */
package jp.gardanex.dakar.activity;

import android.app.Activity;

import jp.gardanex.dakar.enums.LocalPushPattern;
import jp.gardanex.dakar.manager.LocalPushNotificationManager;

/**
 * ゲームの各画面(スプラッシュ以外)の基底Activity
 */
public class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		// 画面に戻ったらローカル通知をすべてキャンセル
		LocalPushNotificationManager localPush = LocalPushNotificationManager.getInstance(getApplicationContext());
		// Looping over all enum values means a newly added pattern is cancelled here and scheduled
		// in onPause with no other change.
		for (LocalPushPattern pattern : LocalPushPattern.values()) {
			localPush.cancelNotification(pattern);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 画面を離れたらローカル通知をすべて予約
		LocalPushNotificationManager localPush = LocalPushNotificationManager.getInstance(getApplicationContext());
		for (LocalPushPattern pattern : LocalPushPattern.values()) {
			localPush.sendNotification(pattern);
		}
	}
}
