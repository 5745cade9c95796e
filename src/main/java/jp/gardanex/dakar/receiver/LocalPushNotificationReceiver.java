/*
 * Posts a status-bar notification when a scheduled local-push broadcast arrives. onReceive reads
 * the user's notification switches from the key-value store and maps the intent's "pattern" extra
 * to a LocalPushPattern. If the matching switch is on, it calls one of five builders. Each builder
 * parses the local-push master JSON from the same store, takes the title and text for its pattern,
 * and posts the notification with the pattern number as its ID. The second returning-player
 * builder also hands its pattern back to LocalPushNotificationManager after posting.
 */
package jp.gardanex.dakar.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;

import jp.gardanex.dakar.R;
import jp.gardanex.dakar.activity.MainActivity;
import jp.gardanex.dakar.dao.KvsDao;
import jp.gardanex.dakar.dto.master.LocalPush;
import jp.gardanex.dakar.dto.user.SettingStatus;
import jp.gardanex.dakar.enums.LocalPushPattern;
import jp.gardanex.dakar.manager.KvsManager;
import jp.gardanex.dakar.manager.LocalPushNotificationManager;

/**
 * ローカルプッシュの通知
 *
 */
public class LocalPushNotificationReceiver extends BroadcastReceiver {

    /**
     * The whole body runs synchronously on each broadcast, including two store reads and two JSON
     * parses whenever a notification is posted.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Read before the pattern is known, so even an unrecognised pattern costs a store read.
        // The setting-status entry must already exist, because getSettingStatus uses the load
        // result without a null check.
        SettingStatus settingStatus = getSettingStatus(context);

        Intent sendIntent = new Intent(context, MainActivity.class);
        // The pattern arrives by name under the "pattern" key and is resolved by name in the
        // switch below, not by number.
        String patternName = intent.getStringExtra("pattern");
        // Every notification gets the same PendingIntent, with request code 0 and no flags.
        // Tapping any of them opens MainActivity, and that intent carries nothing about which
        // pattern fired.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, sendIntent, 0);

        // Each known pattern is gated by one setting flag: spray by isSpray, bean sprout by
        // isSprout and dry field by isHumidity. Both returning-player patterns share isAnnounce,
        // so turning that one off silences both.
        switch (LocalPushPattern.valueOfPatternName(patternName)) {
            // An unrecognised name only logs an error; nothing is posted and nothing is handed on.
            case NOT_FOUND:
                Log.e("LocalPushNotificationReceiver:", "Not found pattern, patterName=" + patternName);
                break;
            case MAX_SPRAY:
                if (settingStatus.getSettingStatus().isSpray()) {
                    buildNotificationMaxSpray(context, pendingIntent);
                }
                break;
            case GROW_UP_BEAN_SPROUT:
                if (settingStatus.getSettingStatus().isSprout()) {
                    buildNotificationGrowUpBeanSprout(context, pendingIntent);
                }
                break;
            case DRY_UP_FIELD:
                if (settingStatus.getSettingStatus().isHumidity()) {
                    buildNotificationDryUpField(context, pendingIntent);
                }
                break;
            case FIRST_CHALLENGE_FOR_RETURNING:
                if (settingStatus.getSettingStatus().isAnnounce()) {
                    buildNotificationFirstChallengeForReturning(context, pendingIntent);
                }
                break;
            case SECOND_CHALLENGE_FOR_RETURNING:
                if (settingStatus.getSettingStatus().isAnnounce()) {
                    buildNotificationSecondChallengeForReturning(context, pendingIntent);
                }
                break;
            // An enum constant not listed above lands here and is dropped without a log, so a new
            // LocalPushPattern needs its own case before it can be shown.
            default:
                //Do nothing
                break;
        }
    }

    /**
     * スプレーが満タンです、通知
     *
     * @param context     Context
     * @param itemPendingIntent Intent
     */
    private void buildNotificationMaxSpray(Context context, PendingIntent itemPendingIntent) {

        // The master is reread and parsed on every call, so a master that MasterDataIntentService
        // refreshed after the push was scheduled is used at display time.
        LocalPush localPush = getLocalPushMaster(context);
        // The MAX_SPRAY case reads the entry named getRecoverSpray; the enum name and the master
        // accessor name differ, so keep the two paired when editing.
        LocalPush.LocalPushDetailData localPushDetailData = localPush.getLocalPushDetailMaster().getRecoverSpray();

        // 通知の作成
        Notification notification = new NotificationCompat
                .Builder(context)
                .setTicker(localPushDetailData.getTitile())     // 通知メッセージ
                .setContentTitle(localPushDetailData.getTitile())    // 通知タイトル
                .setContentText(localPushDetailData.getText())    // 通知内容
                .setWhen(System.currentTimeMillis())            // 現在の日付を設定
                .setSmallIcon(R.drawable.ic_launcher)           // アイコン
                .setVibrate(new long[] { 0, 200, 100, 200, 100, 200 })  // 通知時のバイブレーションを設定
                .setAutoCancel(true)                            // 通知時にタップしたら、通知帯から削除
                .setContentIntent(itemPendingIntent)                      // インテント設定
                .build();

        // 通知の実行
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The pattern number doubles as the notification ID. A second broadcast of the same
        // pattern replaces the earlier notification instead of stacking, while different patterns
        // coexist.
        notificationManager.notify(localPushDetailData.getPattern(), notification);
    }

    /**
     * 豆もやし成長したよ、通知
     *
     * @param context     Context
     * @param itemPendingIntent Intent
     */
    private void buildNotificationGrowUpBeanSprout(Context context, PendingIntent itemPendingIntent) {

        LocalPush localPush = getLocalPushMaster(context);
        // Same flow as the spray builder; only the detail entry taken from the master differs.
        LocalPush.LocalPushDetailData localPushDetailData = localPush.getLocalPushDetailMaster().getGrowUpBeanSprout();

        // 通知の作成
        Notification notification = new NotificationCompat
                .Builder(context)
                .setTicker(localPushDetailData.getTitile())     // 通知メッセージ
                .setContentTitle(localPushDetailData.getTitile())    // 通知タイトル
                .setContentText(localPushDetailData.getText())    // 通知内容
                .setWhen(System.currentTimeMillis())            // 現在の日付を設定
                .setSmallIcon(R.drawable.ic_launcher)           // アイコン
                .setVibrate(new long[] { 0, 200, 100, 200, 100, 200 })  // 通知時のバイブレーションを設定
                .setAutoCancel(true)                            // 通知時にタップしたら、通知帯から削除
                .setContentIntent(itemPendingIntent)                      // インテント設定
                .build();

        // 通知の実行
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(localPushDetailData.getPattern(), notification);
    }

    /**
     * 畑がからからに渇いて、通知
     *
     * @param context     Context
     * @param itemPendingIntent Intent
     */
    private void buildNotificationDryUpField(Context context, PendingIntent itemPendingIntent) {

        LocalPush localPush = getLocalPushMaster(context);
        LocalPush.LocalPushDetailData localPushDetailData = localPush.getLocalPushDetailMaster().getDryUpField();

        // 通知の作成
        Notification notification = new NotificationCompat
                .Builder(context)
                .setTicker(localPushDetailData.getTitile())     // 通知メッセージ
                .setContentTitle(localPushDetailData.getTitile())    // 通知タイトル
                .setContentText(localPushDetailData.getText())    // 通知内容
                .setWhen(System.currentTimeMillis())            // 現在の日付を設定
                .setSmallIcon(R.drawable.ic_launcher)           // アイコン
                .setVibrate(new long[] { 0, 200, 100, 200, 100, 200 })  // 通知時のバイブレーションを設定
                .setAutoCancel(true)                            // 通知時にタップしたら、通知帯から削除
                .setContentIntent(itemPendingIntent)                      // インテント設定
                .build();

        // 通知の実行
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(localPushDetailData.getPattern(), notification);
    }

    /**
     * 一回目、放置された状態告知、通知
     *
     * @param context     Context
     * @param itemPendingIntent Intent
     */
    private void buildNotificationFirstChallengeForReturning(Context context, PendingIntent itemPendingIntent) {

        LocalPush localPush = getLocalPushMaster(context);
        // The first returning-player notice is only posted; unlike the second one below, its
        // pattern is not handed on afterwards.
        LocalPush.LocalPushDetailData localPushDetailData = localPush.getLocalPushDetailMaster().getFirstChallengeForReterning();

        // 通知の作成
        Notification notification = new NotificationCompat
                .Builder(context)
                .setTicker(localPushDetailData.getTitile())     // 通知メッセージ
                .setContentTitle(localPushDetailData.getTitile())    // 通知タイトル
                .setContentText(localPushDetailData.getText())    // 通知内容
                .setWhen(System.currentTimeMillis())            // 現在の日付を設定
                .setSmallIcon(R.drawable.ic_launcher)           // アイコン
                .setVibrate(new long[] { 0, 200, 100, 200, 100, 200 })  // 通知時のバイブレーションを設定
                .setAutoCancel(true)                            // 通知時にタップしたら、通知帯から削除
                .setContentIntent(itemPendingIntent)                      // インテント設定
                .build();

        // 通知の実行
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(localPushDetailData.getPattern(), notification);
    }

    /**
     * 二回目、放置された状態告知(後発)、通知
     *
     * @param context     Context
     * @param itemPendingIntent Intent
     */
    private void buildNotificationSecondChallengeForReturning(Context context, PendingIntent itemPendingIntent) {

        LocalPush localPush = getLocalPushMaster(context);
        LocalPush.LocalPushDetailData localPushDetailData = localPush.getLocalPushDetailMaster().getSecondChallengeForReterning();

        // 通知の作成
        Notification notification = new NotificationCompat
                .Builder(context)
                .setTicker(localPushDetailData.getTitile())     // 通知メッセージ
                .setContentTitle(localPushDetailData.getTitile())    // 通知タイトル
                .setContentText(localPushDetailData.getText())    // 通知内容
                .setWhen(System.currentTimeMillis())            // 現在の日付を設定
                .setSmallIcon(R.drawable.ic_launcher)           // アイコン
                .setVibrate(new long[] { 0, 200, 100, 200, 100, 200 })  // 通知時のバイブレーションを設定
                .setAutoCancel(true)                            // 通知時にタップしたら、通知帯から削除
                .setContentIntent(itemPendingIntent)                      // インテント設定
                .build();

        // 通知の実行
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under the second-challenge pattern number, so it replaces any earlier
        // second-challenge notification still in the status bar.
        notificationManager.notify(localPushDetailData.getPattern(), notification);

        // After posting, the second-challenge pattern is passed to LocalPushNotificationManager.
        // This is the only builder here that calls sendNotification.
        LocalPushNotificationManager localPushNotificationManager = LocalPushNotificationManager.getInstance(context);
        // valueOfPattern turns the numeric pattern from the master back into the enum, using the
        // same detail entry as the notification just posted.
        localPushNotificationManager.sendNotification(
                LocalPushPattern.valueOfPattern(
                        localPush
                                .getLocalPushDetailMaster()
                                .getSecondChallengeForReterning()
                                .getPattern()
                )
        );
    }

    /**
     * Parses the JSON text stored under local_push_detail_master_key into LocalPush.
     * MasterDataIntentService writes that key when the server's local-push version changes.
     */
    private LocalPush getLocalPushMaster(Context context) {
        Gson gson = new Gson();

        // The store is reached through the KvsManager singleton's DAO session, the same one the
        // master-data service writes through.
        KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();

        // The load result is used directly, so the master must have been downloaded before any
        // local push fires.
        return gson.fromJson(
                kvsDao
                        .load(context.getResources().getString(R.string.local_push_detail_master_key))
                        .getValue(), LocalPush.class
        );
    }

    /**
     * Works like getLocalPushMaster but reads the user's on/off switches stored under
     * setting_status_key, building a fresh Gson per call.
     */
    private SettingStatus getSettingStatus(Context context) {
        Gson gson = new Gson();

        KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();

        return gson.fromJson(
                kvsDao
                        .load(context.getResources().getString(R.string.setting_status_key))
                        .getValue(), SettingStatus.class
        );
    }
}
