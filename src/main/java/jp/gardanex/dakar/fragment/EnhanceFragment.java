/*
 * Hosts the enhance page in a web view built on BaseWebFragment, with EnhanceWebViewClient as its
 * client. Creating the view also registers and starts a full-screen ImobileSdkAd spot. onDestroy
 * releases that spot before the base class destroys the web view. openWallAd launches the AMoAd
 * wall activity.
 */
package jp.gardanex.dakar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;

import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.gardanex.dakar.R;
import jp.gardanex.dakar.client.BaseWebViewClient;
import jp.gardanex.dakar.client.EnhanceWebViewClient;
import jp.gardanex.dakar.view.BaseWebView;

public class EnhanceFragment extends BaseWebFragment {

	/**
	 * Stores the URL in the arguments bundle, where BaseWebFragment.onViewCreated reads and loads
	 * it.
	 */
	public static EnhanceFragment newInstance(String url) {
		EnhanceFragment enhanceFragment = new EnhanceFragment();
		Bundle args = new Bundle();
		args.putString(KEY_LOAD_URL, url);
		enhanceFragment.setArguments(args);
		return enhanceFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_enhance, container, false);

		// Must be assigned here because the base onViewCreated configures mWebView as soon as this
		// method returns.
		mWebView = (BaseWebView) view.findViewById(R.id.enhanceWebView);

		//アイモバイルSDK初期化
		ImobileSdkAd.registerSpotFullScreen(getActivity(),"YOUR_IMOBILE_PUBLISHER_ID", "YOUR_IMOBILE_MEDIA_ID", "YOUR_IMOBILE_SPOT_ID");

		//インタースティシャル配信開始
		ImobileSdkAd.start("YOUR_IMOBILE_SPOT_ID");

		return view;
	}

	@Override
	protected BaseWebViewClient createWebViewClient() {
		return new EnhanceWebViewClient();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * AMoAdSdkWallActivity呼び出し
	 */
	public void openWallAd() {
		Intent intent = new Intent(getActivity(), 	AMoAdSdkWallActivity.class);
		intent.putExtra("appKey", "YOUR_AMOAD_APP_KEY");
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		//アイモバイルSDK開放
		ImobileSdkAd.activityDestory();
		super.onDestroy();
	}
}
