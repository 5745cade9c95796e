/*
 * Subclass of BaseWebViewClient with no overrides; its constructor only calls super.
 */
package jp.gardanex.dakar.client;

/**
 * もやしびエンハンス画面用のWebViewClient
 */
public class EnhanceWebViewClient extends BaseWebViewClient {

    public EnhanceWebViewClient() {
        super();
    }
}
