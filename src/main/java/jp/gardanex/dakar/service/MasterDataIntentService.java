/*
 * Refreshes the game's master data from the API server on a background worker and caches the JSON
 * in the key-value store. It first fetches the setting master, which lists one version per master,
 * and compares each version with the stored copy. Each master whose server version is non-zero and
 * differs from the stored one is downloaded and saved under its own key. The new setting master is
 * saved only when all those downloads succeed or none was stored before, so failed ones are
 * retried on the next run. The announce and specified-date masters are then re-requested if
 * missing or empty, user data is checked, and onDestroy broadcasts the update action.
 */
package jp.gardanex.dakar.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import jp.gardanex.dakar.R;
import jp.gardanex.dakar.dao.KvsDao;
import jp.gardanex.dakar.dto.master.AnnounceMaster;
import jp.gardanex.dakar.dto.master.SettingMaster;
import jp.gardanex.dakar.dto.master.SpecifiedDateBeanSproutMaster;
import jp.gardanex.dakar.manager.HttpClientManager;
import jp.gardanex.dakar.manager.KvsManager;
import jp.gardanex.dakar.util.UserDataSettingUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * マスターデータをAPIから取得して保存するサービス
 *
 */
public class MasterDataIntentService extends IntentService {

    /**
     * コンストラクタ
     */
    public MasterDataIntentService() {
        // IntentService uses this name for its worker thread. onHandleIntent runs on that thread,
        // so the blocking HTTP calls below stay off the main thread.
        super(MasterDataIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // 各種データの取得処理
        String apiServerUrl = this.getString(R.string.api_server_url);
        // Maps each store key to its request URL for the masters to download. A HashMap gives no
        // download order, so no master may rely on another being fetched first.
        Map<String, String> masterDataMap = new HashMap<String, String>();
        Gson gson = new GsonBuilder().serializeNulls().create();
        KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();

        // マスター情報の取得
        final String settingMasterApiUrl = String.format(apiServerUrl, this.getString(R.string.setting_master_api_id));

        SettingMaster settingMaster = new SettingMaster();
        // apiServerUrl is a format string into which each API id is inserted. A null response
        // means the request failed, and the raw text is kept so it can be stored verbatim later.
        String settingMasterJson = HttpClientManager.getInstance().get(settingMasterApiUrl);
        Log.d(
                MasterDataIntentService.class.getSimpleName(),
                "URI: " + settingMasterApiUrl
                        + "\nKey: " + this.getString(R.string.setting_master_key)
                        + "\nValue: " + settingMasterJson
        );
        // Without a response, settingMaster stays a new instance, so the version checks below read
        // that instance's defaults rather than server values.
        if (settingMasterJson != null) {
            settingMaster = gson.fromJson(settingMasterJson, SettingMaster.class);
        }

        // 現在のマスター情報を取得
        SettingMaster settingMasterStatus = new SettingMaster();

        // With no stored setting master, for example on first launch, settingMasterStatus stays a
        // new instance, and server versions are compared with its defaults.
        if (kvsDao.load(this.getApplicationContext().getResources().getString(R.string.setting_master_key)) != null) {
            settingMasterStatus = gson.fromJson(
                    kvsDao
                            .load(this.getApplicationContext().getResources().getString(R.string.setting_master_key))
                            .getValue(),
                    SettingMaster.class
            );
        }

        // 設定ファイルのマスターバージョンの取得
        if (settingMaster.getSettingMaster().getGameMasterVersion() != 0) {
            // A server version of 0 skips the master; otherwise any difference triggers a
            // download, not only an increase. Server 5 against stored 4 fetches, server 3 against
            // stored 4 also fetches, and 4 against 4 does not.
            if (settingMaster.getSettingMaster().getGameMasterVersion() != settingMasterStatus.getSettingMaster().getGameMasterVersion()) {
                masterDataMap.put(
                        this.getString(R.string.game_master_key),
                        String.format(apiServerUrl, this.getString(R.string.game_master_api_id))
                );
            }
        }

        // The remaining blocks repeat the same rule, one per master, each pairing a store key with
        // its API id.
        if (settingMaster.getSettingMaster().getHumidityMasterVersion() != 0) {
            if (settingMaster.getSettingMaster().getHumidityMasterVersion() != settingMasterStatus.getSettingMaster().getHumidityMasterVersion()) {
                masterDataMap.put(
                        this.getString(R.string.humidity_master_key),
                        String.format(apiServerUrl, this.getString(R.string.humidity_master_api_id))
                );
            }
        }

        if (settingMaster.getSettingMaster().getBeanSproutMasterVersion() != 0) {
            if (settingMaster.getSettingMaster().getBeanSproutMasterVersion() != settingMasterStatus.getSettingMaster().getBeanSproutMasterVersion()) {
                masterDataMap.put(
                        this.getString(R.string.bean_sprout_master_key),
                        String.format(apiServerUrl, this.getString(R.string.bean_sprout_master_api_id))
                );
            }
        }

        if (settingMaster.getSettingMaster().getLaboratoryGradeMasterVersion() != 0) {
            if (settingMaster.getSettingMaster().getLaboratoryGradeMasterVersion() != settingMasterStatus.getSettingMaster().getLaboratoryGradeMasterVersion()) {
                masterDataMap.put(
                        this.getString(R.string.laboratory_grade_master_key),
                        String.format(apiServerUrl, this.getString(R.string.laboratory_grade_master_api_id))
                );
            }
        }

        // LocalPushNotificationReceiver parses the local-push detail master stored under this key
        // whenever it posts a notification.
        if (settingMaster.getSettingMaster().getLocalPushDetailMasterVersion() != 0) {
            if (settingMaster.getSettingMaster().getLocalPushDetailMasterVersion() != settingMasterStatus.getSettingMaster().getLocalPushDetailMasterVersion()) {
                masterDataMap.put(
                        this.getString(R.string.local_push_detail_master_key),
                        String.format(apiServerUrl, this.getString(R.string.local_push_detail_master_api_id))
                );
            }
        }

        if (settingMaster.getSettingMaster().getPictorialBookMasterVersion() != 0) {
            if (settingMaster.getSettingMaster().getPictorialBookMasterVersion() != settingMasterStatus.getSettingMaster().getPictorialBookMasterVersion()) {
                masterDataMap.put(
                        this.getString(R.string.pictorial_book_master_key),
                        String.format(apiServerUrl, this.getString(R.string.pictorial_book_master_api_id))
                );
            }
        }

        if (settingMaster.getSettingMaster().getTutorialMasterVersion() != 0) {
            if (settingMaster.getSettingMaster().getTutorialMasterVersion() != settingMasterStatus.getSettingMaster().getTutorialMasterVersion()) {
                masterDataMap.put(
                        this.getString(R.string.tutorial_master_key),
                        String.format(apiServerUrl, this.getString(R.string.tutorial_master_api_id))
                );
            }
        }

        if (settingMaster.getSettingMaster().getAnnounceMasterVersion() != 0) {
            if (settingMaster.getSettingMaster().getAnnounceMasterVersion() != settingMasterStatus.getSettingMaster().getAnnounceMasterVersion()) {
                masterDataMap.put(
                        this.getString(R.string.announce_master_key),
                        String.format(apiServerUrl, this.getString(R.string.announce_master_api_id))
                );
            }
        }

        if (settingMaster.getSettingMaster().getSpecifiedDateBeanSproutMasterVersion() != 0) {
            if (settingMaster.getSettingMaster().getSpecifiedDateBeanSproutMasterVersion() != settingMasterStatus.getSettingMaster().getSpecifiedDateBeanSproutMasterVersion()) {
                masterDataMap.put(
                        this.getString(R.string.specified_date_bean_sprout_master_key),
                        String.format(apiServerUrl, this.getString(R.string.specified_date_bean_sprout_master_api_id))
                );
            }
        }

        // 各種マスター情報を取得して保存
        boolean isAllMasterFetched = true;
        // Each download stands alone. A null response marks the run incomplete but does not stop
        // the loop, and masters that did arrive are stored at once.
        for (Map.Entry<String, String> entry : masterDataMap.entrySet()) {
            String value = HttpClientManager.getInstance().get(entry.getValue());
            Log.d(
                    MasterDataIntentService.class.getSimpleName(),
                    "URI: " + entry.getValue()
                            + "\nKey: " + entry.getKey()
                            + "\nValue: " + value
            );
            if (value != null) {
                KvsManager.getInstance().put(entry.getKey(), value);
            } else {
                isAllMasterFetched = false;
            }
        }

        // 設定ファイルの保存(取得できなかったマスターがあれば、次回また取得するよう保存済みの設定ファイルを残す)
        if ((isAllMasterFetched || kvsDao.load(this.getString(R.string.setting_master_key)) == null)
                && StringUtils.isNotEmpty(settingMasterJson)) {
            // Saved when every download succeeded, or when no setting master was stored yet, and
            // only if the response text is non-empty. Example: the game and tutorial versions
            // changed and the tutorial request fails. The old setting master stays, so the next
            // run sees both versions still differing and downloads both again. On a first run the
            // new setting master is saved even after failures.
            KvsManager.getInstance().put(
                    this.getString(R.string.setting_master_key),
                    settingMasterJson
            );
        }

        // 告知マスターが未保存または空なら取得
        if (kvsDao.load(this.getResources().getString(R.string.announce_master_key)) == null) {
            // A missing announce master is requested regardless of the version comparison above.
            // This covers a server version of 0 as well as an earlier failed download.
            String value = HttpClientManager.getInstance().get(
                            String.format(
                                    apiServerUrl,
                                    this.getString(R.string.announce_master_api_id)
                            )
            );
            // A failed request leaves the key absent, so the next run tries again.
            if (value != null) {
                KvsManager.getInstance().put(
                        this.getString(R.string.announce_master_key),
                        value
                );
            }
        } else {
            // The stored text is parsed only to check whether its list is empty.
            AnnounceMaster announceMaster = gson.fromJson(
                    kvsDao
                            .load(this.getResources().getString(R.string.announce_master_key))
                            .getValue(),
                    AnnounceMaster.class
            );

            // An empty stored list is treated like a missing entry and replaced if the request
            // succeeds; on failure the empty copy stays.
            if (announceMaster.getAnnounceMaster().size() == 0) {
                String value = HttpClientManager.getInstance().get(
                                String.format(
                                        apiServerUrl,
                                        this.getString(R.string.announce_master_api_id)
                                )
                );
                if (value != null) {
                    KvsManager.getInstance().put(
                            this.getString(R.string.announce_master_key),
                            value
                    );
                }
            }
        }

        // 指定日の豆もやしマスターが未保存または空なら取得
        if (kvsDao.load(this.getResources().getString(R.string.specified_date_bean_sprout_master_key)) == null) {
            // Same fallback as the announce master, applied to the specified-date bean sprout
            // master.
            String value = HttpClientManager.getInstance().get(
                            String.format(
                                    apiServerUrl,
                                    this.getString(R.string.specified_date_bean_sprout_master_api_id)
                            )
            );
            if (value != null) {
                KvsManager.getInstance().put(
                        this.getString(R.string.specified_date_bean_sprout_master_key),
                        value
                );
            }
        } else {
            SpecifiedDateBeanSproutMaster specifiedDateBeanSproutMaster = gson.fromJson(
                    kvsDao
                            .load(this.getResources().getString(R.string.specified_date_bean_sprout_master_key))
                            .getValue(),
                    SpecifiedDateBeanSproutMaster.class
            );

            // An empty list triggers a refetch just as a missing entry does.
            if (specifiedDateBeanSproutMaster.getSpecifiedDateBeanSproutMaster().size() == 0) {
                String value = HttpClientManager.getInstance().get(
                                String.format(
                                        apiServerUrl,
                                        this.getString(R.string.specified_date_bean_sprout_master_api_id)
                                )
                );
                if (value != null) {
                    KvsManager.getInstance().put(
                            this.getString(R.string.specified_date_bean_sprout_master_key),
                            value
                    );
                }
            }
        }

        // Called last, after every store write, so the check sees the refreshed masters.
        UserDataSettingUtils.checkUserData(this.getApplicationContext());
    }

    /**
     * マスターデータ更新のIntentをブロードキャストする
     */
    @Override
    public void onDestroy() {
        // IntentService stops itself once no intents remain queued, so this runs after
        // onHandleIntent has written the store. The broadcast goes out whether or not anything
        // changed or any download failed.
        Intent intent = new Intent(this.getString(R.string.update_master_data_action));

        // The intent carries only the action and no extras, so receivers must reread the store to
        // see what changed.
        this.sendBroadcast(intent);
        super.onDestroy();
    }
}
