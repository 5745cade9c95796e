/*
 * Passes a downloaded image to the main screen on the UI thread; a null result, from a failed
 * download or decode, is dropped without touching the activity.
 */
package jp.gardanex.dakar.manager;

import android.graphics.Bitmap;

import jp.gardanex.dakar.activity.MainActivity;

/**
 * メイン画面のMAG画像を非同期でダウンロードし、MainActivityに渡す
 */
public class MainAsyncDownloadManager extends AsyncDownloadManager {

	private MainActivity mActivity;

	public MainAsyncDownloadManager(MainActivity activity) {
		this.mActivity = activity;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			mActivity.setResultImage(result);
		}
	}
}
