/*
 * WebChromeClient subclass whose constructor only records the host Window; it adds no callback
 * overrides.
 */
package jp.gardanex.dakar.client;

import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;

public class BaseWebChromeClient extends WebChromeClient {

    private View mCustomView;
    private Window mWindow;
    private CustomViewCallback mCustomViewCallback;

    // コンストラクタ
    public BaseWebChromeClient(Window window) {

        mWindow = window;


    }
}
