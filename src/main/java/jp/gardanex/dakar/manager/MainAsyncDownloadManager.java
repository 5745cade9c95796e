package jp.gardanex.dakar.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import jp.gardanex.dakar.activity.MainActivity;

/**
 * メイン画面のMAG画像を非同期でダウンロードし、MainActivityに渡す
 */
public class MainAsyncDownloadManager extends AsyncTask<String, Void, Bitmap> {

	private MainActivity mActivity;

	public MainAsyncDownloadManager(MainActivity activity) {
		this.mActivity = activity;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		try (InputStream in = new URL(params[0]).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.e(MainAsyncDownloadManager.class.getSimpleName(), String.valueOf(e.getMessage()));
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			mActivity.setResultImage(result);
		}
	}
}
