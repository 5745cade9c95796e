/*
 * Exposes methods to JavaScript running in a WebView, so page scripts can use key-value storage,
 * sound, sharing, ads, screen closing and stored setting flags on the hosting Activity. It keeps
 * an application context for resources and storage, and an activity context that each
 * screen-specific call casts to a concrete Activity, chosen either by a viewId argument or by the
 * method itself. Sound calls are posted to that Activity's UI thread. Flag updates load one
 * SettingStatus JSON record from the key-value store, change one field and write the whole record
 * back. The SoundPoolManager obtained at construction serves all sound calls.
 */
package jp.gardanex.dakar.bridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import jp.gardanex.dakar.R;
import jp.gardanex.dakar.activity.EnhanceActivity;
import jp.gardanex.dakar.activity.MainActivity;
import jp.gardanex.dakar.activity.PictorialBookActivity;
import jp.gardanex.dakar.dao.KvsDao;
import jp.gardanex.dakar.dto.master.SettingMaster;
import jp.gardanex.dakar.dto.user.SettingStatus;
import jp.gardanex.dakar.enums.ViewTransactionType;
import jp.gardanex.dakar.manager.KvsManager;
import jp.gardanex.dakar.manager.SoundPoolManager;

/**
 * Javascriptからネイティブアプリ呼び出しをするクラス
 */
public class JavascriptNativeBridge {

    /**
     * Log tag; debug and error prepend it to the message the script supplies.
     */
    private static final String TAG = JavascriptNativeBridge.class.getSimpleName();
    /**
     * SoundPoolManager
     */
    private SoundPoolManager soundPoolManager;
    /**
     * Application Context
     */
    private Context mContext;
    /**
     * Activity Context
     */
    private Context mActivityContext;

    /**
     * The activity context must be the Activity that later calls cast to; a mismatch is not
     * detected here and only shows up as a ClassCastException when a call casts it.
     */
    public JavascriptNativeBridge(Context context, Context activityContext) {

        this.mContext = context;
        this.mActivityContext = activityContext;

        // SoundPoolManagerインスタンス生成
        this.soundPoolManager = SoundPoolManager.getInstance(context, activityContext);
    }

    @JavascriptInterface
    public String get(String key) {
        return KvsManager.getInstance().get(key);
    }

    /**
     * Logs key and value at debug level before storing, then returns KvsManager's long result to
     * the script unchanged.
     */
    @JavascriptInterface
    public long put(String key, String value) {
        Log.d(TAG, "saveData= key : " + key + ", value : " + value);

        return KvsManager.getInstance().put(key, value);
    }

    /**
     * Bridge methods are invoked on a WebView background thread, so playback is posted to the UI
     * thread of the Activity chosen by viewId. viewId must name the screen that created this
     * bridge or the cast throws; view types other than the three listed do nothing.
     */
    @JavascriptInterface
    public void playSound(String key, int viewId) {

        // 呼び出し元ActivityのUIスレッドで再生する
        switch (ViewTransactionType.valueOfKey(viewId)) {
            case MAIN:
                MainActivity mainActivity = (MainActivity)mActivityContext;
                mainActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                soundPoolManager.playSound(key, mActivityContext);
                            }
                        }
                );
                break;
            case ENHANCE:
                EnhanceActivity enhanceActivity = (EnhanceActivity)mActivityContext;
                enhanceActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                soundPoolManager.playSound(key, mActivityContext);
                            }
                        }
                );

                break;
            case PICTORIAL_BOOK:
                PictorialBookActivity pictorialBookActivity = (PictorialBookActivity)mActivityContext;
                pictorialBookActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                soundPoolManager.playSound(key, mActivityContext);
                            }
                        }
                );
                break;
            default:
                break;
        }
    }

    /**
     * Same dispatch as playSound: viewId selects the Activity cast, and the pause runs on that
     * Activity's UI thread.
     */
    @JavascriptInterface
    public void pauseSound(String key, int viewId) {

        switch (ViewTransactionType.valueOfKey(viewId)) {
            case MAIN:
                MainActivity mainActivity = (MainActivity) mActivityContext;
                mainActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                soundPoolManager.pauseSound(key, mActivityContext);
                            }
                        }
                );
                break;
            case ENHANCE:
                EnhanceActivity enhanceActivity = (EnhanceActivity) mActivityContext;
                enhanceActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                soundPoolManager.pauseSound(key, mActivityContext);
                            }
                        }
                );

                break;
            case PICTORIAL_BOOK:
                PictorialBookActivity pictorialBookActivity = (PictorialBookActivity) mActivityContext;
                pictorialBookActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                soundPoolManager.pauseSound(key, mActivityContext);
                            }
                        }
                );
                break;
            default:
                break;
        }
    }

    /**
     * Only MAIN and PICTORIAL_BOOK can share, each passing targetType with its own fixed message
     * text; ENHANCE and other types do nothing. Unlike the sound calls, onShareSelected is called
     * directly on the bridge's calling thread.
     */
    @JavascriptInterface
    public void toShare(int viewId, int targetType) {
        switch (ViewTransactionType.valueOfKey(viewId)) {
            case MAIN:
                MainActivity mainActivity = (MainActivity) mActivityContext;
                mainActivity.onShareSelected(targetType, "新種のもやしびと発見！");
                break;
            case PICTORIAL_BOOK:
                PictorialBookActivity pictorialBookActivity = (PictorialBookActivity) mActivityContext;
                pictorialBookActivity.onShareSelected(targetType, "僕の図鑑のもやしびと！");
                break;
            default:
                break;
        }
    }

    /**
     * メインビューに戻す(開閉)
     * @param key : どのビューから
     */
    @JavascriptInterface
    public void moveMainView(int key) {

        // Any exception from the cast or from finish, such as a key that does not match the
        // hosting Activity, is logged and swallowed so the script call returns normally.
        try {

            // MAIN and other types reach default, so nothing is finished for them.
            switch (ViewTransactionType.valueOfKey(key)) {
                case ENHANCE:
                    EnhanceActivity enhanceActivity = (EnhanceActivity) mActivityContext;
                    enhanceActivity.finish();
                    break;
                case PICTORIAL_BOOK:
                    PictorialBookActivity pictorialBookActivity = (PictorialBookActivity) mActivityContext;
                    pictorialBookActivity.finish();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * エンハンスボタンを開く
     */
    @JavascriptInterface
    public void openEnhanceButton() {

        // Assumes MainActivity is the host; from any other screen the cast throws.
        MainActivity mainActivity = (MainActivity) mActivityContext;
        mainActivity.openEnhanceButton();
    }

    /**
     * FOX LTVログイベント送信
     *
     * @param ltvPoint エンハンス画面:1　メイン画面:2
     */
    @JavascriptInterface
    public void sendFoxLtv(int ltvPoint) {

        Log.d(TAG, ": called to sendFoxLtv");

        // ltvPoint both picks the hosting Activity and is forwarded unchanged: 1 casts to
        // EnhanceActivity, 2 casts to MainActivity, and any other value sends nothing.
        if (ltvPoint == 1) {

            // エンハンス画面から
            EnhanceActivity enhanceActivity = (EnhanceActivity) mActivityContext;
            enhanceActivity.sendFoxLtv(ltvPoint);
        } else if (ltvPoint == 2) {

            // メイン画面から
            MainActivity mainActivity = (MainActivity) mActivityContext;
            mainActivity.sendFoxLtv(ltvPoint);
        }
    }

    /**
     * Open Interstitial Ad
     * @param interstitialAdId
     */
    @JavascriptInterface
    public void openInterstitialAd(int interstitialAdId) {

        // Valid only when MainActivity is the host; the ad id is passed through as given.
        MainActivity mainActivity = (MainActivity)mActivityContext;
        mainActivity.openInterstitialAd(interstitialAdId);
    }

    @JavascriptInterface
    public void openWallAd(int viewId) {

        // viewId is not read here; the host must be EnhanceActivity.
        EnhanceActivity enhanceActivity = (EnhanceActivity) mActivityContext;
        enhanceActivity.openWallAd();
    }

    /**
     * メイン画面のUIを選択する
     * @param mainUiType
     * @param toggle
     */
    @JavascriptInterface
    public void mainUiSelector(int mainUiType, int toggle) {

        // Both values are forwarded as given, and MainActivity decides what they mean.
        MainActivity mainActivity = (MainActivity) mActivityContext;
        mainActivity.mainUiSelector(mainUiType, toggle);
    }

    /**
     * Show Review Dialog
     */
    @JavascriptInterface
    public void showReviewDialog() {

        // Requires a MainActivity host, like the other main-screen calls.
        MainActivity mainActivity = (MainActivity) mActivityContext;
        mainActivity.showReviewDialog();
    }

    /**
     * Update Review Flag
     * @param toggle
     */
    @JavascriptInterface
    public void reviewFlag(int toggle) {

        // Get SettingStatus DTO
        SettingStatus settingStatus = getSettingStatus(mContext);

        // true or false
        if (toggle == 0) {
            // toggle 0 clears the flag and 1 sets it. Any other value leaves the loaded value as
            // it is, yet the record is still rewritten below.
            settingStatus.getSettingStatus().setReview(false);
        } else if (toggle == 1) {
            settingStatus.getSettingStatus().setReview(true);
        }

        // serializeNulls writes null fields as explicit nulls, so the saved JSON keeps every DTO
        // field. It is stored back under the same setting_status_key it was loaded from.
        Gson gson = new GsonBuilder().serializeNulls().create();
        KvsManager.getInstance().put(mContext.getResources().getString(R.string.setting_status_key), gson.toJson(settingStatus));
    }

    /**
     * Update Rejected Review Current Grade Flag
     * @param toggle
     */
    @JavascriptInterface
    public void rejectedReviewCurrentGradeFlag(int toggle) {

        // Get SettingStatus DTO
        SettingStatus settingStatus = getSettingStatus(mContext);

        // true or false
        if (toggle == 0) {
            // Same toggle rule as reviewFlag: 0 is false, 1 is true, and anything else is left
            // unchanged but still saved.
            settingStatus.getSettingStatus().setRejectedReviewCurrentGrade(false);
        } else if (toggle == 1) {
            settingStatus.getSettingStatus().setRejectedReviewCurrentGrade(true);
        }

        Gson gson = new GsonBuilder().serializeNulls().create();
        KvsManager.getInstance().put(mContext.getResources().getString(R.string.setting_status_key), gson.toJson(settingStatus));
    }

    /**
     * Update Harvested Current Version Star Sprout Flag
     * @param toggle
     */
    @JavascriptInterface
    public void harvestedCurrentVersionStarSproutFlag(int toggle) {

        // Get SettingStatus DTO
        SettingStatus settingStatus = getSettingStatus(mContext);

        // true or false
        if (toggle == 0) {
            // Same toggle rule and full-record rewrite as reviewFlag.
            settingStatus.getSettingStatus().setHarvestedCurrentVersionStarSprout(false);
        } else if (toggle == 1) {
            settingStatus.getSettingStatus().setHarvestedCurrentVersionStarSprout(true);
        }

        Gson gson = new GsonBuilder().serializeNulls().create();
        KvsManager.getInstance().put(mContext.getResources().getString(R.string.setting_status_key), gson.toJson(settingStatus));
    }

    /**
     * Twitterを開く
     */
    @JavascriptInterface
    public void openTwitter() {

        Gson gson = new Gson();
        KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
        // The URL comes from the SettingMaster JSON stored under setting_master_key, so that
        // record must exist before this is called.
        SettingMaster settingMaster = gson.fromJson(kvsDao.load(mContext.getResources().getString(R.string.setting_master_key)).getValue(), SettingMaster.class);
        Uri uri = Uri.parse(settingMaster.getSettingMaster().getOfficialTwitterUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Started from the activity context; starting an activity from a non-Activity context
        // needs FLAG_ACTIVITY_NEW_TASK, which is not set here.
        mActivityContext.startActivity(intent);
    }

    /**
     * デバッグログを出力するインターフェース
     * @param message
     * @param data
     */
    @JavascriptInterface
    public void debug(String message, String data) {

        // The tag is TAG plus the script's message, so each message appears as its own tag, with
        // data as the log text.
        Log.d(TAG + " : " + message, data);
    }

    /**
     * エラーログを出力するインターフェース
     * @param message
     * @param data
     */
    @JavascriptInterface
    public void error(String message, String data) {

        // Same tag scheme as debug, at error level.
        Log.e(TAG + " : " + message, data);
    }

    /**
     * Loads the row directly through KvsDao and parses its JSON into a SettingStatus. It assumes
     * the row exists and holds parsable JSON, because the load result is dereferenced without a
     * check. Each call returns a newly parsed object, so a change is kept only once it is written
     * back.
     */
    private SettingStatus getSettingStatus(Context context) {

        Gson gson = new Gson();
        KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
        SettingStatus settingStatus = gson.fromJson(kvsDao.load(context.getResources().getString(R.string.setting_status_key)).getValue(), SettingStatus.class);

        return settingStatus;
    }
}
