/*
 * Passes a downloaded icon image to the picture book screen on the UI thread; a null result, from
 * a failed download or decode, is dropped without touching the activity.
 */
package jp.gardanex.dakar.manager;

import android.graphics.Bitmap;

import jp.gardanex.dakar.activity.PictorialBookActivity;

/**
 * 図鑑画面のMAGアイコン画像を非同期でダウンロードし、PictorialBookActivityに渡す
 */
public class PictorialAsyncDownloadManager extends AsyncDownloadManager {

	private PictorialBookActivity mActivity;

	public PictorialAsyncDownloadManager(PictorialBookActivity activity) {
		this.mActivity = activity;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			mActivity.setResultImage(result);
		}
	}
}
