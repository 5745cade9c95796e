/*
 * Runs once per process when the application is created, initializing the key-value store first
 * and then the HTTP client manager.
 */
package jp.gardanex.dakar;

import android.app.Application;

import jp.gardanex.dakar.manager.HttpClientManager;
import jp.gardanex.dakar.manager.KvsManager;

/**
 * アプリケーションクラス. KVSとHTTPクライアントを準備する
 */
public class DakarApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		KvsManager.init(this);
		HttpClientManager.init(this);
	}
}
