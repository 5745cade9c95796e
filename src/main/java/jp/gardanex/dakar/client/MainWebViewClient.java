/*
 * Main screen WebViewClient that adds nothing to its base client.
 */
package jp.gardanex.dakar.client;

/**
 * メイン画面用のWebViewClient
 */
public class MainWebViewClient extends BaseWebViewClient {

    public MainWebViewClient() {
        super();
    }
}
