/*
 * Subclass of BaseWebViewClient with no overrides; its constructor only calls super.
 */
package jp.gardanex.dakar.client;

/**
 * 図鑑画面用のWebViewClient
 */
public class PictorialBookWebViewClient extends BaseWebViewClient {

    public PictorialBookWebViewClient() {
        super();
    }
}
