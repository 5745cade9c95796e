/*
 * Subclass of BaseWebViewClient with no overrides; its constructor only calls super.
 */
package jp.gardanex.dakar.client;

public class HelpWebViewClient extends BaseWebViewClient {

    public HelpWebViewClient() {
        super();
    }
}
