/*
 * Settings screen that shows five persisted toggles and several navigation buttons. On view
 * creation it registers and starts two full-screen ad spots, loads the stored SettingStatus JSON
 * into one in-memory object, and sets each toggle from it. Every toggle change plays a button
 * sound, updates that shared object and writes the whole object back as JSON under the same key,
 * then reads the stored value back and logs it. The BGM toggle also reports its new state to the
 * host activity. The other buttons play the sound and forward to the host through
 * SettingActivityListener, captured in onAttach, and onDestroy tears down the ad SDK.
 */
package jp.gardanex.dakar.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.gardanex.dakar.R;
import jp.gardanex.dakar.dao.KvsDao;
import jp.gardanex.dakar.dto.user.SettingStatus;
import jp.gardanex.dakar.manager.KvsManager;
import jp.gardanex.dakar.manager.SoundPoolManager;

public class SettingFragment extends Fragment {
	/**
	 * 親アクティビティ呼び出す用
	 */
	SettingActivityListener mSettingActivityCallBack;

	private SoundPoolManager soundPoolManager;

	/**
	 * One copy shared by all toggle handlers, so each write carries every flag changed so far on
	 * this screen, not just the one just toggled.
	 */
	private SettingStatus settingStatus;

	public static SettingFragment newInstance() {
		final SettingFragment fragment = new SettingFragment();
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_setting, container, false);
		return view;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// 全てをfullscreenモードで登録
		ImobileSdkAd.registerSpotFullScreen(getActivity(), "YOUR_PUBLISHER_ID", "YOUR_MEDIA_ID", "YOUR_SPOT_ID_1");
		ImobileSdkAd.registerSpotFullScreen(getActivity(), "YOUR_PUBLISHER_ID", "YOUR_MEDIA_ID", "YOUR_SPOT_ID_2");
		ImobileSdkAd.start("YOUR_SPOT_ID_1");
		ImobileSdkAd.start("YOUR_SPOT_ID_2");

		// Built from the application context plus the activity; each handler passes the activity
		// again when playing "se_button".
		soundPoolManager = SoundPoolManager.getInstance(
				getActivity().getApplicationContext(), getActivity());
		
		// Loaded once per view creation; later changes go through this object rather than fresh
		// reads.
		settingStatus = getSettingStatus(this.getActivity());

		//各種トグルボタン表示
		final ToggleButton bgmToggleButton = (ToggleButton) view.findViewById(R.id.bgmToggleButton);
		final ToggleButton sprayToggleButton = (ToggleButton) view.findViewById(R.id.sprayToggleButton);
		final ToggleButton sproutToggleButton = (ToggleButton) view.findViewById(R.id.sproutToggleButton);
		final ToggleButton humidityToggleButton = (ToggleButton) view.findViewById(R.id.humidityToggleButton);

		//各種ボタン表示
		final ToggleButton announceToggleButton = (ToggleButton) view.findViewById(R.id.announceToggleButton);
		final ImageButton licenseButton = (ImageButton) view.findViewById(R.id.settingLicense);
		final ImageButton creditButton = (ImageButton) view.findViewById(R.id.settingCredit);
		final ImageButton policyButton = (ImageButton) view.findViewById(R.id.settingPolicy);
		final ImageButton reviewButton = (ImageButton) view.findViewById(R.id.settingReview);
		final ImageButton settingCloseButton = (ImageButton) view.findViewById(R.id.settingCloseButton);
		//ボタンのデフォルト表示状態をセット
		bgmToggleButton.setChecked(settingStatus.getSettingStatus().isSound());
		sprayToggleButton.setChecked(settingStatus.getSettingStatus().isSpray());
		sproutToggleButton.setChecked(settingStatus.getSettingStatus().isSprout());
		humidityToggleButton.setChecked(settingStatus.getSettingStatus().isHumidity());
		announceToggleButton.setChecked(settingStatus.getSettingStatus().isAnnounce());

		//ボタン処理
		//BGMボタン
		bgmToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// ボタン音を再生
				soundPoolManager.playSound("se_button", getActivity());

				// The order is update the object, persist it, then notify, so the host is called
				// after the new value is already stored.
				settingStatus.getSettingStatus().setSound(isChecked);
				updateSettingStatus(getActivity(), settingStatus);
				mSettingActivityCallBack.onBgmSelected(isChecked);

				// Reads back and logs the stored JSON; nothing uses the value, and it needs a
				// record under the key to exist.
				KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
				String settingStatusKey = getActivity().getResources().getString(R.string.setting_status_key);
				String settingStatusObj = kvsDao.load(settingStatusKey).getValue();
				Log.d(SettingFragment.class.getSimpleName(), settingStatusObj);
			}
		});

		//噴水ボタン
		sprayToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// ボタン音を再生
				soundPoolManager.playSound("se_button", getActivity());

				settingStatus.getSettingStatus().setSpray(isChecked);
				updateSettingStatus(getActivity(), settingStatus);

				KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
				String settingStatusKey = getActivity().getResources().getString(R.string.setting_status_key);
				String settingStatusObj = kvsDao.load(settingStatusKey).getValue();
				Log.d(SettingFragment.class.getSimpleName(), settingStatusObj);
			}
		});

		//発芽ボタン
		sproutToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// ボタン音を再生
				soundPoolManager.playSound("se_button", getActivity());

				settingStatus.getSettingStatus().setSprout(isChecked);
				updateSettingStatus(getActivity(), settingStatus);

				KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
				String settingStatusKey = getActivity().getResources().getString(R.string.setting_status_key);
				String settingStatusObj = kvsDao.load(settingStatusKey).getValue();
				Log.d(SettingFragment.class.getSimpleName(), settingStatusObj);
			}
		});
		
		//加湿ボタン
		humidityToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// ボタン音を再生
				soundPoolManager.playSound("se_button", getActivity());

				settingStatus.getSettingStatus().setHumidity(isChecked);
				updateSettingStatus(getActivity(), settingStatus);

				KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
				String settingStatusKey = getActivity().getResources().getString(R.string.setting_status_key);
				String settingStatusObj = kvsDao.load(settingStatusKey).getValue();
				Log.d(SettingFragment.class.getSimpleName(), settingStatusObj);
			}
		});

		//アナウンスボタン
		announceToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// ボタン音を再生
				soundPoolManager.playSound("se_button", getActivity());
				
				// Same sequence as the other toggles, but with no host callback.
				settingStatus.getSettingStatus().setAnnounce(isChecked);
				updateSettingStatus(getActivity(), settingStatus);
				
				KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
				String settingStatusKey = getActivity().getResources().getString(R.string.setting_status_key);
				String settingStatusObj = kvsDao.load(settingStatusKey).getValue();
				Log.d(SettingFragment.class.getSimpleName(), settingStatusObj);
			}
		});

		//ライセンスボタン
		licenseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ボタン音を再生
				soundPoolManager.playSound("se_button", getActivity());

				// The license, credit, policy, review and close buttons only play the sound and
				// delegate; the host decides what to show.
				mSettingActivityCallBack.onLicenseSelected();
			}
		});
		//関連法案
		creditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ボタン音を再生
				soundPoolManager.playSound("se_button", getActivity());

				mSettingActivityCallBack.onCreditSelected();
			}
		});
		//ポリシー
		policyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ボタン音を再生
				soundPoolManager.playSound("se_button", getActivity());

				mSettingActivityCallBack.onPolicySelected();
			}
		});

		//レビュー
		reviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ボタン音を再生
				soundPoolManager.playSound("se_button", getActivity());

				mSettingActivityCallBack.onReviewSelected();
			}
		});
		//閉じるボタン
		settingCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ボタン音を再生
				soundPoolManager.playSound("se_button", getActivity());

				mSettingActivityCallBack.onCloseSelected();
			}
		});
	}

	/**
	 * Builds the key from the context's resources, loads that record and lets Gson map its JSON
	 * into SettingStatus; it assumes a record exists under the key.
	 */
	private SettingStatus getSettingStatus(Context ctx){
		Gson gson = new Gson();
		KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
		String settingStatusKey = ctx.getResources().getString(R.string.setting_status_key);
		String settingStatusObj = kvsDao.load(settingStatusKey).getValue();
		return gson.fromJson(settingStatusObj, SettingStatus.class);
	}
	
	private void updateSettingStatus(Context ctx, SettingStatus settingStatus){
		// serializeNulls writes null fields as explicit JSON nulls instead of dropping them, so
		// the stored text keeps every field of the object.
		Gson gson = new GsonBuilder().serializeNulls().create();
		// Overwrites the whole stored value under the settings key with the current object.
		KvsManager.getInstance().put(
				ctx.getResources().getString(R.string.setting_status_key), gson.toJson(settingStatus));
	}

	/**
	 * Activityへの結果返却
	 */
	public interface SettingActivityListener {
		/**
		 * Implemented by the host activity. PolicyFragment casts to this same interface, so one
		 * host serves both screens.
		 */
		void onOfficialTwitterSelected();
		void onBgmSelected(boolean isChecked);
		void onLicenseSelected();
		void onPolicySelected();
		void onReviewSelected();
		void onCreditSelected();
		void onCloseSelected();
		void onBackSelected();
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is only logged, leaving the callback null for the handlers above.
			mSettingActivityCallBack = (SettingActivityListener) activity;
		} catch (ClassCastException e) {
			Log.e(SettingFragment.class.getSimpleName(),
					"Not implemented OnBgmSelectedListener in MainActivity");
		}
	}
	
	@Override
	public void onDestroy() {
		// Ad SDK teardown runs before the framework's own onDestroy.
		ImobileSdkAd.activityDestory();
		super.onDestroy();
	}
}
