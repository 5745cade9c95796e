package jp.gardanex.dakar.client;

import android.webkit.WebViewClient;

/**
 * 各WebViewClientの部、各画面WebViewClient用で共通処理
 */
public class BaseWebViewClient extends WebViewClient {
}
