/*
 * Makes sure each user-data record exists in the key-value store. For each resource-string key it
 * loads the entry, and only when that is null does it build a default DTO, serialize it to JSON,
 * insert it and log the stored value. Existing entries are never overwritten, so repeated calls
 * leave stored data unchanged. The field-status default is read from the game-master entry, which
 * must already be stored. Only the Twitter step sits inside a try, so failures in earlier steps
 * reach the caller.
 */
package jp.gardanex.dakar.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import jp.gardanex.dakar.R;
import jp.gardanex.dakar.dao.KvsDao;
import jp.gardanex.dakar.dto.Kvs;
import jp.gardanex.dakar.dto.user.AnnounceStatus;
import jp.gardanex.dakar.dto.user.BeanSproutStatus;
import jp.gardanex.dakar.dto.user.FarmStatus;
import jp.gardanex.dakar.dto.user.LocalPushStatus;
import jp.gardanex.dakar.dto.user.SettingStatus;
import jp.gardanex.dakar.dto.user.Tutorial;
import jp.gardanex.dakar.dto.user.TwitterStatus;
import jp.gardanex.dakar.dto.user.UserStatus;
import jp.gardanex.dakar.dto.user.fieldStatus;
import jp.gardanex.dakar.manager.KvsManager;

/**
 *
 * ユーザーデータ 確認＆設定系共通処理クラス
 *
 */
public class UserDataSettingUtils {

    /**
     * Private constructor keeps this static-only helper from being instantiated.
     */
    private UserDataSettingUtils() {

    }

    /**
     * ユーザーデータ系各DTOに対してKvsに登録されているかを確認します<br>
     *    ⇒ Kvsに未登録のデータに対して、デフォルト値を設定します
     * @param context
     */
    public static void checkUserData(Context context) {

        // serializeNulls writes fields left null in the defaults as explicit JSON nulls instead of
        // omitting them, so each stored record carries every field name.
        Gson gson = new GsonBuilder().serializeNulls().create();
        // One DAO serves every check below; each check loads by key and treats a null result as
        // not yet stored.
        KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();


        // チュートリアルステータス ／ Tutorial
        if (kvsDao.load(context.getResources().getString(R.string.tutorial_status_key)) == null) {

            String key = context.getResources().getString(R.string.tutorial_status_key);

            Tutorial tutorial = new Tutorial();

            Kvs kvs = new Kvs(key, gson.toJson(tutorial));
            kvsDao.insert(kvs);
            // Reads the row back after insert so the log shows what was actually persisted.
            Log.d(UserDataSettingUtils.class.getSimpleName(), kvsDao.load(key).getValue());
        }

        // ユーザーステータス ／ UserStatus
        if (kvsDao.load(context.getResources().getString(R.string.user_status_key)) == null) {

            String key = context.getResources().getString(R.string.user_status_key);

            UserStatus userStatus = new UserStatus();
            Kvs kvs = new Kvs(key, gson.toJson(userStatus));
            kvsDao.insert(kvs);
            Log.d(UserDataSettingUtils.class.getSimpleName(), kvsDao.load(key).getValue());
        }

        // 田畑ステータス ／ FieldStatus
        if (kvsDao.load(context.getResources().getString(R.string.field_status_key)) == null) {

            //  ゲームマスタ取得
            HashMap gameMasterMap = gson.fromJson(kvsDao.load(context.getResources().getString(R.string.game_master_key)).getValue(), HashMap.class);
            // The game-master JSON is parsed untyped, so Gson returns its nested object as a
            // LinkedTreeMap. That object sits under the same key that names the store entry.
            LinkedTreeMap gameMasterValues = (LinkedTreeMap) gameMasterMap.get(context.getResources().getString(R.string.game_master_key));

            String key = context.getResources().getString(R.string.field_status_key);

            // Each of the three game-master keys must be present, since a missing one gives null
            // and toString throws. Untyped Gson parsing turns JSON numbers into Double, so a
            // stored 5 arrives here as "5.0".
            fieldStatus fieldStatus = new fieldStatus(gameMasterValues.get(context.getResources().getString(R.string.max_spray_count_key)).toString(), gameMasterValues.get(context.getResources().getString(R.string.default_humidity_level_key)).toString(), gameMasterValues.get(context.getResources().getString(R.string.default_sprayed_count_key)).toString());

            // The field status is saved with 17 farm slots, each filled with a fresh default
            // FarmStatus so that no slot is stored as null.
            FarmStatus[] farmStatuses = new FarmStatus[17];
            for (int i = 0; i < farmStatuses.length; i++) {
                FarmStatus farm = new FarmStatus();
                farmStatuses[i] = farm;
            }
            fieldStatus.getFieldStatus().setFarmStatus(farmStatuses);

            Kvs kvs = new Kvs(key, gson.toJson(fieldStatus));
            kvsDao.insert(kvs);
            Log.d(UserDataSettingUtils.class.getSimpleName(), kvsDao.load(key).getValue());
        }

        // 豆もやしステータス ／ BeanSproutStatus
        if (kvsDao.load(context.getResources().getString(R.string.bean_sprout_status_key)) == null) {

            String key = context.getResources().getString(R.string.bean_sprout_status_key);

            BeanSproutStatus beanSproutStatus = new BeanSproutStatus();

            Kvs kvs = new Kvs(key, gson.toJson(beanSproutStatus));
            kvsDao.insert(kvs);
            Log.d(UserDataSettingUtils.class.getSimpleName(), kvsDao.load(key).getValue());
        }

        // ローカルプッシュステータス ／ LocalPushStatus
        if (kvsDao.load(context.getResources().getString(R.string.local_push_status_key)) == null) {

            String key = context.getResources().getString(R.string.local_push_status_key);

            LocalPushStatus localPushStatus = new LocalPushStatus();

            Kvs kvs = new Kvs(key, gson.toJson(localPushStatus));
            kvsDao.insert(kvs);
            Log.d(UserDataSettingUtils.class.getSimpleName(), kvsDao.load(key).getValue());
        }

        // 設定ステータス ／ SettingStatus
        if (kvsDao.load(context.getResources().getString(R.string.setting_status_key)) == null) {

            // Unlike the other sections, settings get explicit defaults. Sound, humidity and
            // announce notifications are on; spray, sprout and review notifications and every
            // review flag are off.
            SettingStatus settingStatus = new SettingStatus();
            settingStatus.getSettingStatus().setSound(true);                    // 効果音設定
            settingStatus.getSettingStatus().setSpray(false);                   // 水やり通知
            settingStatus.getSettingStatus().setSprout(false);                  // 豆もやし通知
            settingStatus.getSettingStatus().setHumidity(true);                 // 湿気度上昇通知
            settingStatus.getSettingStatus().setAnnounce(true);                 // アナウンス通知
            settingStatus.getSettingStatus().setReview(false);                  // レビュー依頼通知
            settingStatus.getSettingStatus().setReviewedCurrentVersion(false);  // 現在のバージョンレビュー実施
            settingStatus.getSettingStatus().setReviewedOnetime(false);         // 一度でもレビューしたかどうか
            settingStatus.getSettingStatus().setReviewedNotForever(false);      // 後でにしたかどうか
            settingStatus.getSettingStatus().setHarvestedCurrentVersionStarSprout(false);//　現在ver/build での☆付もやし収穫済み状態
            settingStatus.getSettingStatus().setRejectedReviewCurrentGrade(false); // 現在のグレードで「もう二度と通知を行わない」を依頼した
            // The version name and a random UUID are recorded once. This branch runs only when no
            // settings are stored, so the UUID stays the same across later calls.
            settingStatus.getSettingStatus().setVersion(VersionUtils.getVersionName(context));
            settingStatus.getSettingStatus().setUuId(UUID.randomUUID().toString());
            settingStatus.getSettingStatus().setStopDeviceAnimation(false);     //　端末連動ON⇔OFF通知
            // One timestamp in epoch milliseconds is used for both fields, so createdAt and
            // updatedAt start equal.
            long nowTime = new Date().getTime();
            settingStatus.getSettingStatus().setCreatedAt(nowTime);
            settingStatus.getSettingStatus().setUpdatedAt(nowTime);

            String key = context.getResources().getString(R.string.setting_status_key);

            Kvs kvs = new Kvs(key, gson.toJson(settingStatus));
            kvsDao.insert(kvs);
            Log.d(UserDataSettingUtils.class.getSimpleName(), kvsDao.load(key).getValue());
        }

        // アナウンスステータス ／ AnnounceStatus
        if (kvsDao.load(context.getResources().getString(R.string.announce_status_key)) == null) {

            AnnounceStatus announceStatus = new AnnounceStatus();

            String key = context.getResources().getString(R.string.announce_status_key);

            Kvs kvs = new Kvs(key, gson.toJson(announceStatus));
            kvsDao.insert(kvs);
            Log.d(UserDataSettingUtils.class.getSimpleName(), kvsDao.load(key).getValue());
        }

        // Only the Twitter step is guarded: any exception from its load, insert or logging is
        // written to the error log instead of being thrown.
        try {

            // Twitterステータス ／ TwitterStatus
            if (kvsDao.load(context.getResources().getString(R.string.twitter_status_key)) == null) {

                String key = context.getResources().getString(R.string.twitter_status_key);

                TwitterStatus twitterStatus = new TwitterStatus();

                Kvs kvs = new Kvs(key, gson.toJson(twitterStatus));
                kvsDao.insert(kvs);
                Log.d(UserDataSettingUtils.class.getSimpleName(), kvsDao.load(key).getValue());
            }
        } catch (Exception e) {
            Log.e("UserDataSettingUtils :", e.getMessage());
        }
    }
}
