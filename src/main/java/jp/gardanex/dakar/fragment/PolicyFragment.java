/*
 * Policy screen with back and close buttons that forward taps to the host activity. onAttach casts
 * the activity to SettingFragment.SettingActivityListener, the same listener the settings screen
 * uses, and both button handlers call through that reference.
 */
package jp.gardanex.dakar.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import jp.gardanex.dakar.R;

public class PolicyFragment extends Fragment {
	/**
	 * 親アクティビティ呼び出す用
	 */
	SettingFragment.SettingActivityListener mSettingActivityCallBack;

	/**
	 * Takes no arguments, so no argument bundle is set.
	 */
	public static PolicyFragment newInstance() {
		final PolicyFragment fragment = new PolicyFragment();
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_policy, container, false);
		return view;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//各種ボタン表示
		final ImageButton settingBackButton = (ImageButton) view.findViewById(R.id.settingBackButton);
		final ImageButton settingCloseButton = (ImageButton) view.findViewById(R.id.settingCloseButton);

		//ボタン処理
		//戻るボタン
		settingBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves going back to the host's onBackSelected; this fragment does not remove
				// itself.
				mSettingActivityCallBack.onBackSelected();
			}
		});

		//閉じるボタン
		settingCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingActivityCallBack.onCloseSelected();
			}
		});

	}

	/**
	 * Activityへの結果返却
	 */
	public interface SettingPolicyListener {
		void onBgmSelected(boolean isChecked);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is only logged, so the fragment still attaches with a null callback.
			mSettingActivityCallBack = (SettingFragment.SettingActivityListener) activity;
		} catch (ClassCastException e) {
			Log.e(PolicyFragment.class.getSimpleName(),"Not implemented SettingActivity");
		}
	}
}
