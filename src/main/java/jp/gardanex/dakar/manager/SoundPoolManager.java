/*
 * Plays sound effects through one shared SoundPool and hands the "bgm" and "fever" keys to
 * BgmManager. Building the instance loads every effect once. The file names come from the "sound"
 * entries of the bean sprout master in the KVS store, plus a fixed set of raw resources, and each
 * name is mapped to its SoundPool sample ID in seMap. playSound reads the saved sound setting on
 * every call and plays nothing when sound is off. pauseSound skips that check and acts only on the
 * two music keys.
 */
package jp.gardanex.dakar.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.gardanex.dakar.R;
import jp.gardanex.dakar.dao.KvsDao;
import jp.gardanex.dakar.dto.user.SettingStatus;

import org.apache.commons.lang3.StringUtils;

public class SoundPoolManager {
	//--- 定数 ---//
	/** BGMコード */
	private static final String BGM_CODE = "bgm";
	/** フィーバーコード */
	private static final String FEVER_CODE = "fever";
	
	
	//--- 変数 ---//
	/** SoundPoolManagerインスタンス */
	private static SoundPoolManager soundPoolManager = null;
	/** SEサンプラープール */
	private SoundPool soundPool;
	/** SEマップ(seID格納) */
	private Map<String, Integer> seMap;
	/** BGMサンプラープール */
	private BgmManager player;
	
	//--- コンストラクタ ---//
	public SoundPoolManager(){}


	/**
	 * シングルトンとしてインスタンスの取得
	 * @param context 
	 * @param activityContext 
	 * @return
	 */
	public static SoundPoolManager getInstance(Context context, Context activityContext) {
		// The instance is built lazily. Only the contexts from the first call are used to load
		// sounds, and later contexts are ignored here.
		if (soundPoolManager == null) {
			soundPoolManager = new SoundPoolManager(context, activityContext);
		}

		return soundPoolManager;
	}

	
	/**
	 * Customコンストラクタ
	 */
	@SuppressWarnings("deprecation")
	private SoundPoolManager(Context context, Context activityContext) {
		// ローカル変数
		String soundName = ""; // 追加するファイル名
		int resNameId =  0; // RawファイルのID
		int resId =  0; // 読み込んだ音声のMAPのID
		
		// With a maximum of one stream, starting a new effect while another is playing stops the
		// older one.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		
		// 豆苗SEを追加
			// マスタからSEファイル名のリストを取得
			List<String> soundNameList = this.getSoundData(activityContext);
			
			// The loop runs before the fixed effects, so a fixed name that repeats a master name
			// overwrites the master's entry.
			seMap = new HashMap<String, Integer>();
			for (String _soundName : soundNameList) {
				// A failure for one master name is logged and that name is skipped, so the
				// remaining names still load.
				try {
					resNameId = context.getResources().getIdentifier(_soundName, "raw", context.getPackageName());
					// SoundPool.load is asynchronous. The ID returned is stored at once, but the
					// sample may not be ready to play yet.
					resId = soundPool.load(activityContext, resNameId, 1); // 第一引数はActivityのContextを指定
					seMap.put(_soundName, resId);
				} catch (Exception e) {
					Log.e("SoundPoolManager :", "MissMatch Resource and Master");
				}
			}
		// ボタンSEを追加
			soundName = "se_button";
			// These fixed loads are outside any try, so a missing resource here throws out of the
			// constructor, and getInstance does not keep an instance.
			resNameId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
			resId = soundPool.load(activityContext, resNameId, 1);
			seMap.put(soundName, resId);
		// コインSEを追加
			soundName = "se_coin";
			resNameId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
			resId = soundPool.load(activityContext, resNameId, 1);
			seMap.put(soundName, resId);
		// カメラSEを追加
			soundName = "se_camera";
			resNameId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
			resId = soundPool.load(activityContext, resNameId, 1);
			seMap.put(soundName, resId);
		// 散布SEを追加
			soundName = "se_mist";
			resNameId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
			resId = soundPool.load(activityContext, resNameId, 1);
			seMap.put(soundName, resId);
		// 新規獲得SEを追加
			soundName = "se_newget";
			resNameId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
			resId = soundPool.load(activityContext, resNameId, 1);
			seMap.put(soundName, resId);
		// 豆苗成長SE(1)を追加
			soundName = "se_grow01";
			resNameId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
			resId = soundPool.load(activityContext, resNameId, 1);
			seMap.put(soundName, resId);
		// 豆苗成長SE(2)を追加
			soundName = "se_grow02";
			resNameId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
			resId = soundPool.load(activityContext, resNameId, 1);
			seMap.put(soundName, resId);
		// スライドSEを追加
			resId =  soundPool.load(activityContext, R.raw.slip_off_sample, 1);
			seMap.put("slip_off_sample", resId);
	
	}
	
	
	/**
	 * 再生
	 */
	public void playSound(String key, Context activityContext) {
		// 設定ステータス取得
		SettingStatus settingStatus = this.getSettingStatus(activityContext);
		
		// サウンド設定を確認
		if (settingStatus.getSettingStatus().isSound()) {
			// StringUtils.equals is null-safe, so a null key falls through to the effect branch.
			if (StringUtils.equals(key, SoundPoolManager.BGM_CODE)) {
				// BGM再生
				this.player = BgmManager.getInstance(activityContext);
				this.player.playBgm(activityContext ,R.raw.bgm);
				Log.d("PlaySound :", "BGM");
			} else if (StringUtils.equals(key, SoundPoolManager.FEVER_CODE)) {
				// Fever再生
				this.player = BgmManager.getInstance(activityContext);
				this.player.playFever(activityContext ,R.raw.fever);
				Log.d("PlaySound :", "Fever");
			} else {
				try {
					// SE再生
					int resId = seMap.get(key);
					// Plays once (loop 0) at full left and right volume and normal rate, with
					// priority 0.
					soundPool.play(resId, 1.0F, 1.0F, 0, 0, 1.0F);
				} catch (Exception e) {
					Log.e("SoundPoolManager :", "Cannot play to sound");
				}
	
			}
		}
	
	}
	
	

	
	/**
	 * ポーズ
	 */
	public void pauseSound(String key, Context activityContext) {
		Log.d("PauseSound :", "Called");
		
		// Only the two music keys are handled. Any other key, including an effect name, does
		// nothing.
		if (StringUtils.equals(key, SoundPoolManager.BGM_CODE)) {
			// BGM一時停止
			this.player = BgmManager.getInstance(activityContext);
			this.player.pauseBGM(3000);
			Log.d("PauseSound :", "BGM");
		} else if (StringUtils.equals(key, SoundPoolManager.FEVER_CODE)) {
			// Fever一時停止
			this.player = BgmManager.getInstance(activityContext);
			this.player.pauseFever(3000);
			Log.d("PauseSound :", "Fever");
		}
	}
	

	/**
	 * 設定ステータス取得
	 * @return 
	 * 
	 */
	@SuppressWarnings("static-access")
	private SettingStatus getSettingStatus(Context context) {
		// KVSテーブルからJsonデータを取得
		Gson gson = new Gson();
		KvsDao dao = KvsManager.getInstance().getDaoSession().getKvsDao();
		// The setting is read on each call, so turning sound on or off takes effect without
		// rebuilding the manager.
		SettingStatus settingStatus = gson.fromJson(
				dao.load(context.getResources().getString(R.string.setting_status_key)).getValue(), SettingStatus.class);
	
		return settingStatus;
	}

	
	@SuppressWarnings({ "unchecked", "static-access" })
	private List<String> getSoundData(Context context) {
		// KVSテーブルからJsonデータを取得	
		Gson gson = new Gson();
		KvsDao dao = KvsManager.getInstance().getDaoSession().getKvsDao();
		// Parsing into a raw HashMap turns nested JSON objects into LinkedTreeMap and JSON arrays
		// into lists. That is why each entry is cast below.
		Map<String , List<Object>> master = gson.fromJson(
				dao.load(context.getResources().getString(R.string.bean_sprout_master_key)).getValue(), HashMap.class);
	
		// The master list is stored inside the JSON under the same name as the KVS key it was
		// loaded from.
		List<Object> beanSproutMasterList = master.get(context.getResources().getString(R.string.bean_sprout_master_key));
		List<String> soundNameList = new ArrayList<String>();
		
		for (Object beanSprout : beanSproutMasterList) {
			// Each master entry contributes its "sound" string, and list order follows the master.
			String soundName = (String)((LinkedTreeMap<String, String>)beanSprout).get("sound");
			soundNameList.add(soundName);
		}
		
		return soundNameList;
	}
}
