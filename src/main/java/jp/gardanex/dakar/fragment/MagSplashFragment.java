/*
 * Displays a splash ad fetched through ShabiManager. onViewCreated wires the cancel and link
 * buttons, reads the user id from the SettingStatus JSON stored in the KVS, and requests ads for a
 * fixed area code. The first ad that has both a link URL and an image path has its image
 * downloaded by MainAsyncDownloadManager. setMagImageMap shows a bitmap, the link button opens
 * magLinkUrl, and cancel notifies the host's MagEventListener.
 */
package jp.gardanex.dakar.fragment;

import melvoza.shabi.sdk.ShabiCallback;
import melvoza.shabi.sdk.ShabiManager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.gson.Gson;

import jp.gardanex.dakar.R;
import jp.gardanex.dakar.activity.MainActivity;
import jp.gardanex.dakar.dao.KvsDao;
import jp.gardanex.dakar.dto.user.SettingStatus;
import jp.gardanex.dakar.manager.KvsManager;
import jp.gardanex.dakar.manager.MainAsyncDownloadManager;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagSplashFragment extends Fragment {


	private ImageButton magUrlButton;
	private ImageButton magCancelButton;
	private ImageView magImageView;
	/**
	 * Set in onAttach when the host implements MagEventListener; only cancelButton uses it.
	 */
	MagEventListener mMagCallBackListener;

	// Shabiパラメータ
	private String auid = "";
	private String puid = null;
	private String areaCode = "moyashibito-mypage-splash";
	/**
	 * Written by the ad response callback and empty until then, so the link button does nothing
	 * before a response arrives.
	 */
	private String magLinkUrl = "";
	private String magImagePath = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_mag_splash, container,
				false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		magImageView = (ImageView) view.findViewById(R.id.magImageView);
		magUrlButton = (ImageButton) view.findViewById(R.id.magUrlButton);
		magCancelButton = (ImageButton) view.findViewById(R.id.magCancel);

		magCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelButton();
			}
		});

		magUrlButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Skips the empty default as well as an ad whose linkUrl was empty.
				if (StringUtils.isNotEmpty(magLinkUrl)) {
					Uri uri = Uri.parse(magLinkUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});


		//KVSからShabiのパラメータを取得
		Gson gson = new Gson();
		KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
		// Loads the KVS entry whose key is the setting_status_key string resource and parses its
		// JSON value with Gson into SettingStatus.
		SettingStatus settingStatus = gson.fromJson(kvsDao.load(getResources().getString(R.string.setting_status_key)).getValue(),SettingStatus.class);

		//auidを取得
		auid = settingStatus.getSettingStatus().getUuId();

		// Any exception thrown while getting the manager or sending the request is only logged,
		// and the splash then stays without an ad.
		try {
			//ShabiSDK Initialize
			ShabiManager shabiManager = ShabiManager.getInstance();

			shabiManager.getAd(auid, puid, areaCode, new ShabiCallback.JSONCallback() {

        		@Override
        		public void onResponse(JSONObject response) {
        			Log.d("", "[SBLOG] getAd() response: " + response);
        			try {
						// Expects an ads array; a missing key throws JSONException, which the
						// catch below logs.
						JSONArray jsonArray =  (JSONArray) response.get("ads");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonOneRecord = jsonArray.getJSONObject(i);
							// Each pass overwrites both fields, so when no ad has both values they
							// keep the last record's values.
							magLinkUrl = (String)jsonOneRecord.get("linkUrl");
							magImagePath = (String)jsonOneRecord.get("image");

		        			if (StringUtils.isNotEmpty(magLinkUrl) && StringUtils.isNotEmpty(magImagePath)){
					      		//非同期で画像をDLする
					    		MainAsyncDownloadManager asyncTask = new MainAsyncDownloadManager((MainActivity)getActivity());
					    		asyncTask.execute(magImagePath);
					    		// 画像とリンクを同じ広告のものにする
					    		break;
		        			}

		        			Log.d("MagSplashFragment : ", "Mag setUp is done.");
						}
					} catch (JSONException e) {
						Log.e("MagSplashFragment", e.toString());
					}
        		}
        	}, new ShabiCallback.ErrorCallback() {

        		@Override
        		public void onErrorResponse(String error) {
        			Log.e("MagSplashFragment", "error: "+error);
        		}
        	});

		} catch (Exception e) {
			Log.d("MagSplashFragment", "error: "+e.getMessage());
		}


		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A failed cast is only logged, which leaves mMagCallBackListener null.
			mMagCallBackListener = (MagEventListener) activity;
		} catch (ClassCastException e) {
			Log.e(MagSplashFragment.class.getSimpleName(),
					"Not implemented SharePreMethods in MainActivity");
		}
	}

    public interface MagEventListener {
    	public void onMagCancelSelected();
	}

	@Override
	public void onPause() {
		super.onPause();

		Log.d(this.getClass().getSimpleName(), "onPause");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Log.d(this.getClass().getSimpleName(), "onSaveInstanceState");

	}

	private void cancelButton() {
		mMagCallBackListener.onMagCancelSelected();
	}

	public void setMagImageMap(Bitmap magImageMap) {
		// Requires onViewCreated to have run first, because magImageView is assigned there.
		magImageView.setImageBitmap(magImageMap);

	}
}
