/*
 * Downloads one image off the UI thread: only the first execute() argument is opened as a URL and
 * decoded to a Bitmap, which each subclass passes to its screen in onPostExecute.
 */
package jp.gardanex.dakar.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * execute()に渡したURLの画像を非同期でダウンロードする. 受け取った画面への受け渡しは各サブクラスが行う
 */
public abstract class AsyncDownloadManager extends AsyncTask<String, Void, Bitmap> {

	@Override
	protected Bitmap doInBackground(String... params) {
		try (InputStream in = new URL(params[0]).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			// An I/O failure is logged and becomes a null result, the same value decodeStream
			// gives for data it cannot decode.
			Log.e(getClass().getSimpleName(), String.valueOf(e.getMessage()));
			return null;
		}
	}
}
