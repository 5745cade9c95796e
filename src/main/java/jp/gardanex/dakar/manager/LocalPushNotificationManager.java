/*
 * Schedules and cancels local push notifications as AlarmManager broadcasts to
 * LocalPushNotificationReceiver, one alarm slot per pattern keyed by the pattern's request code.
 * The single instance reads the push master from the KVS store once, when it is built. For each
 * pattern, sendNotification picks a fire time: three patterns read the saved status record from
 * the KVS store on every call, and the two returning-challenge patterns add a master offset to the
 * current time. A time of -1 means no alarm is set. Otherwise updateIntent must run before
 * setAlarmManager, because the alarm is scheduled with the PendingIntent that updateIntent leaves
 * in the shared static field.
 */
package jp.gardanex.dakar.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import java.util.Date;

import jp.gardanex.dakar.R;
import jp.gardanex.dakar.dao.KvsDao;
import jp.gardanex.dakar.dto.master.LocalPush;
import jp.gardanex.dakar.dto.user.LocalPushStatus;
import jp.gardanex.dakar.enums.LocalPushPattern;
import jp.gardanex.dakar.receiver.LocalPushNotificationReceiver;

/**
 * ローカルプッシュ管理クラス
 *
 */
public class LocalPushNotificationManager {
    //--- 変数 ---//
    /** インスタンス生成用 */
    private static LocalPushNotificationManager mLocalPush = null;
    /** コンテキスト */
    private Context mContext;
    /** ローカルプッシュマスタ */
    private LocalPush localPush;
    /** アラームマネージャーインテント   */
    private static PendingIntent mAlarmManagerSender;

    /**
     * コンストラクタ.
     *
     */
    private LocalPushNotificationManager(Context cont) {
        this.mContext = cont;
        Gson gson = new Gson();
        KvsDao dao = KvsManager.getInstance().getDaoSession().getKvsDao();
        // The master is parsed only here, so later changes to the stored master are not seen until
        // the process creates a new instance.
        this.localPush = gson.fromJson(
                dao.load(cont.getResources().getString(R.string.local_push_detail_master_key)).getValue(),
                LocalPush.class);
    }

    /**
     * ManagerのgetInstance
     *
     * @return シングルトンオブジェクト
     */
    public static synchronized LocalPushNotificationManager getInstance(Context cont) {
        // 複数スレッドからのアクセスの際に synchronized で排他
        if (mLocalPush == null) {
            // シングルトンパターンで作っているので、生成されていなければコンストラクタで生成
            mLocalPush = new LocalPushNotificationManager(cont);
        }
        // Only the context from the first call is kept; contexts passed on later calls are
        // ignored.
        return mLocalPush;
    }

    /**
     * ローカル通知を送る
     *
     * @param localPushPattern ローカルプッシュのパターン
     */
    public void sendNotification(LocalPushPattern localPushPattern) {
        switch (localPushPattern) {
            case MAX_SPRAY:
                long maxSprayTimeStamp = this.getMaxSprayTimestamp();
                // A -1 from the getter means the saved time is not in the future, so no alarm is
                // scheduled and any alarm already set for this pattern is left as it was.
                if (maxSprayTimeStamp > 0) {
                    // Must come before setAlarmManager, which schedules whatever PendingIntent is
                    // currently in mAlarmManagerSender.
                    updateIntent(localPushPattern);
                    setAlarmManager(maxSprayTimeStamp);
                }
                break;
            case GROW_UP_BEAN_SPROUT:
                long growUpBeanSproutTimeStamp = this.getGrowUpSproutTimestamp();
                if (growUpBeanSproutTimeStamp > 0) {
                    updateIntent(localPushPattern);
                    setAlarmManager(growUpBeanSproutTimeStamp);
                }
                break;
            case DRY_UP_FIELD:
                long dryUpBeanSproutTimeStamp = this.getDryUpFieldTimeStamp();
                if (dryUpBeanSproutTimeStamp > 0) {
                    updateIntent(localPushPattern);
                    setAlarmManager(dryUpBeanSproutTimeStamp);
                }
                break;
            case FIRST_CHALLENGE_FOR_RETURNING:
                long firstChallengeForReturningTimeStamp = this.getFirstChallengeForReturningTimeStamp();
                if (firstChallengeForReturningTimeStamp > 0) {
                    updateIntent(localPushPattern);
                    setAlarmManager(firstChallengeForReturningTimeStamp);
                }
                break;
            case SECOND_CHALLENGE_FOR_RETURNING:
                long secondChallengeForReturningTimeStamp = this.getSecondChallengeForReturningTimeStamp();
                if (secondChallengeForReturningTimeStamp > 0) {
                    updateIntent(localPushPattern);
                    setAlarmManager(secondChallengeForReturningTimeStamp);
                }
                break;
        }
    }

    /**
     * ローカル通知をキャンセルする
     *
     * @param localPushPattern ローカルプッシュのパターン
     */
    public void cancelNotification(LocalPushPattern localPushPattern) {
        // Every case cancels with the pattern's own request code, the same code updateIntent uses,
        // so only that pattern's alarm slot is affected.
        switch (localPushPattern) {
            case MAX_SPRAY:
                cancelIntent(localPushPattern.getRequestCode());
                break;
            case GROW_UP_BEAN_SPROUT:
                cancelIntent(localPushPattern.getRequestCode());
                break;
            case DRY_UP_FIELD:
                cancelIntent(localPushPattern.getRequestCode());
                break;
            case FIRST_CHALLENGE_FOR_RETURNING:
                cancelIntent(localPushPattern.getRequestCode());
                break;
            case SECOND_CHALLENGE_FOR_RETURNING:
                cancelIntent(localPushPattern.getRequestCode());
                break;
        }
    }

    /**
     * MAX散布のタイムスタンプを取得
     *
     * @return MAX散布のタイムスタンプ
     */
    private long getMaxSprayTimestamp() {
        Gson gson = new Gson();
        KvsDao dao = KvsManager.getInstance().getDaoSession().getKvsDao();
        LocalPushStatus status = gson.fromJson(
                dao.load(this.mContext.getResources().getString(R.string.local_push_status_key)).getValue(),
                LocalPushStatus.class);
        // The saved value is an absolute time in epoch milliseconds, compared against the device
        // clock below.
        long timestamp = status.getLocalPushStatus().getFilledSpray();
        long now = new Date().getTime();
        // Only strictly future times pass. For example, a saved time 5000 ms after now is returned
        // as is, but a time equal to now returns -1.
        return timestamp > now ? timestamp : -1;
    }

    /**
     * 豆苗成長満了のタイムスタンプを取得
     *
     * @return 豆苗成長満了のタイムスタンプ
     */
    private long getGrowUpSproutTimestamp() {
        Gson gson = new Gson();
        KvsDao dao = KvsManager.getInstance().getDaoSession().getKvsDao();
        LocalPushStatus status = gson.fromJson(
                dao.load(this.mContext.getResources().getString(R.string.local_push_status_key)).getValue(),
                LocalPushStatus.class);
        long timestamp = status.getLocalPushStatus().getGrownUpAllBeanSprout();
        long now = new Date().getTime();
        return timestamp > now ? timestamp : -1;
    }

    /**
     * 土が乾いたのタイムスタンプを取得
     *
     * @return 土が乾いたのタイムスタンプ
     */
    private long getDryUpFieldTimeStamp() {
        Gson gson = new Gson();
        KvsDao dao = KvsManager.getInstance().getDaoSession().getKvsDao();
        LocalPushStatus status = gson.fromJson(
                dao.load(this.mContext.getResources().getString(R.string.local_push_status_key)).getValue(),
                LocalPushStatus.class);
        long timestamp = status.getLocalPushStatus().getDriedOutHumidity();
        long now = new Date().getTime();
        return timestamp > now ? timestamp : -1;
    }

    /**
     * 復帰時の初回チャレンジが使えるのタイムスタンプを取得
     *
     * @return 復帰時の初回チャレンジが使えるのタイムスタンプ
     */
    private long getFirstChallengeForReturningTimeStamp() {
        // The offset is boxed, so a master entry with no offset gives null instead of zero.
        Long timestamp = this.localPush.getLocalPushDetailMaster().getFirstChallengeForReterning().getAddMilliSec();
        // A null offset gives -1 and no alarm. Otherwise the fire time is relative to this call.
        // For example, an offset of 3,600,000 ms schedules the alarm one hour from now.
        return timestamp == null ? -1 : new Date().getTime() + timestamp;
    }

    /**
     * 復帰時の２回目チャレンジが使えるのタイムスタンプを取得
     *
     * @return 復帰時の２回目チャレンジが使えるのタイムスタンプ
     */
    private long getSecondChallengeForReturningTimeStamp() {
        Long timestamp = this.localPush.getLocalPushDetailMaster().getSecondChallengeForReterning().getAddMilliSec();
        return timestamp == null ? -1 : new Date().getTime() + timestamp;
    }

    /**
     * インテントを更新
     *
     * @param localPushPattern ローカルプッシュのパターン
     */
    private void updateIntent(LocalPushPattern localPushPattern) {
        Intent intent = new Intent(this.mContext, LocalPushNotificationReceiver.class);
        // The receiver learns which notification to show from this "pattern" extra.
        intent.putExtra("pattern", localPushPattern.getPatternName());
        // Intents that differ only in extras still match, so the request code keeps each pattern's
        // PendingIntent apart. FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces
        // its extras.
        mAlarmManagerSender = PendingIntent.getBroadcast(this.mContext, localPushPattern.getRequestCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * インテントをワンタイムで更新
     *
     * @param localPushPattern ローカルプッシュのパターン
     */
    @SuppressWarnings("unused")
    private void oneshotIntent(LocalPushPattern localPushPattern) {
        Intent intent = new Intent(this.mContext, LocalPushNotificationReceiver.class);
        intent.putExtra("pattern", localPushPattern.getPatternName());
        mAlarmManagerSender = PendingIntent.getBroadcast(this.mContext, localPushPattern.getRequestCode(), intent,
                PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * インテントをキャンセル
     *
     * @param requestCode リクエストコード
     */
    private void cancelIntent(int requestCode) {
        // No extra is set here, but extras are ignored when PendingIntents are matched, so this
        // still matches the one built by updateIntent with the same request code.
        Intent intent = new Intent(this.mContext, LocalPushNotificationReceiver.class);
        // FLAG_CANCEL_CURRENT cancels the existing PendingIntent for this request code before a
        // new one is made, so an alarm holding the old one cannot deliver it.
        mAlarmManagerSender = PendingIntent.getBroadcast(this.mContext, requestCode, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * アラームマネージャーに通知を送らせる
     *
     * @param timestamp 通知時刻
     */
    private void setAlarmManager(long timestamp) {
        AlarmManager alarmManager = (AlarmManager) this.mContext.getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP takes wall-clock epoch milliseconds and wakes the device. Setting an alarm
        // with an equal PendingIntent replaces that pattern's earlier alarm. From API 19 onward,
        // set() may be delivered later than the given time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timestamp, mAlarmManagerSender);
    }
}
