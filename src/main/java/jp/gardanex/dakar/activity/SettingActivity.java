/*
 * Runs the settings screen: SettingFragment is shown, and the credit, license and policy pages are
 * added hidden in the same content container, then found by tag after recreation. Choosing
 * license, credit or policy hides the settings page and shows that page, and onBackSelected hides
 * all three and shows settings again. The review and official-twitter choices read JSON records
 * from the key-value store to get a URL and open it with an ACTION_VIEW intent; the review path
 * first marks the stored setting status as reviewed. The music toggle is passed to BgmManager.
 */
package jp.gardanex.dakar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import jp.peldeVan.android.AnalyticsManager;
import jp.gardanex.dakar.R;
import jp.gardanex.dakar.dao.KvsDao;
import jp.gardanex.dakar.dto.master.SettingMaster;
import jp.gardanex.dakar.dto.user.SettingStatus;
import jp.gardanex.dakar.fragment.CreditFragment;
import jp.gardanex.dakar.fragment.LicenseFragment;
import jp.gardanex.dakar.fragment.PolicyFragment;
import jp.gardanex.dakar.fragment.SettingFragment;
import jp.gardanex.dakar.manager.BgmManager;
import jp.gardanex.dakar.manager.KvsManager;

public class SettingActivity extends BaseActivity implements SettingFragment.SettingActivityListener {

	private SettingFragment settingFragment;
	private LicenseFragment licenseFragment;
	private CreditFragment creditFragment;
	private PolicyFragment policyFragment;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fragments are created only on a fresh start, and a recreated activity uses the ones the
		// fragment manager restored.
		if (savedInstanceState == null) {
			settingFragment = SettingFragment.newInstance();
			getFragmentManager().beginTransaction().add(android.R.id.content, settingFragment, "SettingFragment")
					.commit();

			creditFragment = CreditFragment.newInstance();
			getFragmentManager().beginTransaction().add(android.R.id.content, creditFragment, "CreditFragment")
					.hide(creditFragment).commit();

			licenseFragment = LicenseFragment.newInstance();
			getFragmentManager().beginTransaction().add(android.R.id.content, licenseFragment, "LicenseFragment")
					.hide(licenseFragment).commit();

			policyFragment = PolicyFragment.newInstance();
			getFragmentManager().beginTransaction().add(android.R.id.content, policyFragment, "PolicyFragment")
					.hide(policyFragment).commit();
		} else {
			// Recreated: the fragment manager has restored the fragments
			settingFragment = (SettingFragment) getFragmentManager().findFragmentByTag("SettingFragment");
			creditFragment = (CreditFragment) getFragmentManager().findFragmentByTag("CreditFragment");
			licenseFragment = (LicenseFragment) getFragmentManager().findFragmentByTag("LicenseFragment");
			policyFragment = (PolicyFragment) getFragmentManager().findFragmentByTag("PolicyFragment");
		}
	}

	@Override
	public void onBgmSelected(final boolean isChecked) {
		// Both cases call playBgm on the shared BgmManager and differ only in the resource
		// argument: R.raw.bgm when checked, -1 when not.
		if (isChecked) {
			BgmManager.getInstance(this).playBgm(SettingActivity.this, R.raw.bgm);
		} else {
			BgmManager.getInstance(this).playBgm(SettingActivity.this, -1);
		}
	}

	@Override
	public void onLicenseSelected() {
		// Hide and show are two separate transactions, committed in that order.
		getFragmentManager().beginTransaction().hide(settingFragment).commit();
		getFragmentManager().beginTransaction().show(licenseFragment).commit();
	}

	@Override
	public void onCreditSelected() {
		getFragmentManager().beginTransaction().hide(settingFragment).commit();
		getFragmentManager().beginTransaction().show(creditFragment).commit();
	}

	@Override
	public void onPolicySelected() {
		getFragmentManager().beginTransaction().hide(settingFragment).commit();
		getFragmentManager().beginTransaction().show(policyFragment).commit();
	}

	@Override
	public void onReviewSelected() {
		Gson gson = new Gson();
		KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
		// Needs both setting_status_key and setting_master_key to be stored, because the loaded
		// entries are used here without checks.
		SettingStatus settingStatus = gson.fromJson(
				kvsDao.load(getResources().getString(R.string.setting_status_key)).getValue(),
				SettingStatus.class);

		SettingMaster settingMaster = gson.fromJson(
				kvsDao.load(getResources().getString(R.string.setting_master_key)).getValue(),
				SettingMaster.class);

		// All three review flags are set together before the status is saved.
		settingStatus.getSettingStatus().setReview(true);
		settingStatus.getSettingStatus().setReviewedCurrentVersion(true);
		settingStatus.getSettingStatus().setReviewedOnetime(true);

		// Saved with nulls serialised, so fields with no value are written as explicit nulls
		// rather than left out.
		Gson putGson = new GsonBuilder().serializeNulls().create();
		KvsManager.getInstance().put(getResources().getString(R.string.setting_status_key),
				putGson.toJson(settingStatus));

		// Reads the saved JSON back from the store and logs it under the MainFragment tag.
		Log.d("MainFragment",
				kvsDao.load(getResources().getString(R.string.setting_status_key)).getValue());
		// The review address comes from the stored setting master and opens in whichever app
		// handles ACTION_VIEW for that URI, after the flags are already saved.
		Uri uri = Uri.parse(settingMaster.getSettingMaster().getAndroidAppReviewUrl());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	public void onOfficialTwitterSelected() {
		Gson gson = new Gson();
		KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
		// Same master lookup as onReviewSelected, but the setting status is not touched.
		SettingMaster settingMaster = gson.fromJson(
				kvsDao.load(getResources().getString(R.string.setting_master_key)).getValue(),
				SettingMaster.class);
		Uri uri = Uri.parse(settingMaster.getSettingMaster().getOfficialTwitterUrl());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	public void onCloseSelected() {
		super.finish();
	}

	@Override
	public void onBackSelected() {
		// Hides all three detail pages whichever one is visible, so this one callback undoes any
		// of the three selections.
		getFragmentManager().beginTransaction().hide(creditFragment).commit();
		getFragmentManager().beginTransaction().hide(licenseFragment).commit();
		getFragmentManager().beginTransaction().hide(policyFragment).commit();
		getFragmentManager().beginTransaction().show(settingFragment).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// PeldeVan
		AnalyticsManager.sendStartSession(this);
	}
}
