/*
 * WebView subclass that applies common settings when constructed, except in layout-editor preview.
 * JavaScript, DOM storage, database and app-cache storage are turned on and geolocation is off. It
 * also caches the clients it is given, returning the WebViewClient from an overridden getter.
 */
package jp.gardanex.dakar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.gardanex.dakar.client.BaseWebChromeClient;

public class BaseWebView extends WebView {
	
	private BaseWebChromeClient mWebChromeClient;
	private WebViewClient mWebViewClient;
	
	public BaseWebView(Context context) {
		// Passes the platform webViewStyle attribute as the default style, as the framework
		// WebView does.
		super(context, null, android.R.attr.webViewStyle);
        // isInEditMode is true in the layout editor preview, where the settings are skipped.
        if (!isInEditMode()) {
        	applyBasicSettings();
        }
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.webViewStyle);
		if (!isInEditMode()) {
			applyBasicSettings();
        }
	}

	public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			applyBasicSettings();
        }
	}
	
	@Override
	public void setWebChromeClient(WebChromeClient client) {
		super.setWebChromeClient(client);
		// Only a BaseWebChromeClient is kept; any other client type, or null, clears the cached
		// field.
		if (client instanceof BaseWebChromeClient) {
			mWebChromeClient = (BaseWebChromeClient)client;
		}else {
			mWebChromeClient = null;
		}
	}
	
	@Override
	public WebViewClient getWebViewClient() {
		// Returns null until setWebViewClient has been called on this view.
		return mWebViewClient;
	}
	
	@Override
	public void setWebViewClient(WebViewClient client) {
		super.setWebViewClient(client);
		mWebViewClient = client;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void applyBasicSettings(){
		WebSettings webSettings = super.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        
        // Below KitKat the database path is set explicitly under the app's data directory; later
        // levels leave it unset.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
        	webSettings.setDatabasePath("/data/data/" + this.getContext().getPackageName() + "/databases/");
        }
        
        // setAllowUniversalAccessFromFileURLs exists from Jelly Bean on; false stops JavaScript in
        // file URLs from reaching content from any origin.
        if ( Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT ) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setAppCacheEnabled(true);
        webSettings.setGeolocationEnabled(false);
	}
	
}
