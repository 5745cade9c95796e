/*
 * Base fragment that hosts a BaseWebView. Subclasses must assign mWebView in onCreateView and
 * supply a WebViewClient. onViewCreated then configures the view, exposes a JavascriptNativeBridge
 * under the name DKR and loads the URL passed under KEY_LOAD_URL. Resume and pause call the page's
 * window.MainModel start and pause functions, and onDestroy tears the view down.
 */
package jp.gardanex.dakar.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import jp.gardanex.dakar.bridge.JavascriptNativeBridge;
import jp.gardanex.dakar.client.BaseWebChromeClient;
import jp.gardanex.dakar.client.BaseWebViewClient;
import jp.gardanex.dakar.view.BaseWebView;

public abstract class BaseWebFragment extends Fragment {

	/**
	 * Argument key under which the factory methods store the page URL that onViewCreated reads.
	 */
	protected static final String KEY_LOAD_URL = "KEY_LOAD_URL";

	protected BaseWebView mWebView;

	abstract protected BaseWebViewClient createWebViewClient();

	protected WebChromeClient createWebChromeClient() {
		return new BaseWebChromeClient(getActivity().getWindow());
	}

	@SuppressLint("AddJavascriptInterface")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// Stays empty when the fragment was created without an arguments bundle.
		String url = "";
		Bundle extras = getArguments();
		if (extras != null) {
			url = extras.getString(KEY_LOAD_URL);
		}

		// WebViewクライアントクラスの生成
		final BaseWebViewClient baseWebViewClient = createWebViewClient();

		// WebViewクライアントの設定
		mWebView.setWebViewClient(baseWebViewClient);

		// WebChromeクライアントの設定
		mWebView.setWebChromeClient(createWebChromeClient());

		mWebView.setVerticalScrollbarOverlay(true);

		mWebView.setDrawingCacheEnabled(true);
		mWebView.setAnimationCacheEnabled(false);
		mWebView.setFocusable(false);

		// スクロールバーを非表示にする
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);

		// ブリッジ追加
		mWebView.addJavascriptInterface(new JavascriptNativeBridge(getActivity().getApplicationContext(), getActivity()),
				"DKR");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  // KitKatからはChromeからのDebugが可能
			// Remote debugging is switched on only for debuggable builds on KitKat or later.
			if ((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}

		// URLのロード
		mWebView.loadUrl(url);
	}

	/**
	 * WebViewを破棄します。
	 */
	@Override
	public void onDestroy() {
		unregisterForContextMenu(mWebView);

		mWebView.removeAllViews();

		mWebView.setWebViewClient(null);
		mWebView.destroy();
		// After this, getWebView returns null.
		mWebView = null;

		super.onDestroy();
	}

	public BaseWebView getWebView() {
		return mWebView;
	}

	/**
	 * モデルを開始し、JSリスナーに通知します。
	 */
	@Override
	public void onResume() {

		// Runs script in the loaded page, which is expected to define window.MainModel; it needs
		// mWebView to still be set.
		mWebView.loadUrl("javascript:window.MainModel.start();");

		super.onResume();
	}

	/**
	 * モデルを中断し、JSリスナーに通知します。
	 */
	@Override
	public void onPause() {

		mWebView.loadUrl("javascript:window.MainModel.pause();");

		super.onPause();
	}
}
