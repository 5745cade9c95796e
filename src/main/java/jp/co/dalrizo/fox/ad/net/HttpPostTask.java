/*
 * Posts URL-encoded form parameters to a server on a background thread, then reports the outcome
 * to Dispatcher on the UI thread. The first string passed to execute is the target URL; formParams
 * becomes the request body. sendPost turns the HTTP status into a PostResult, and onPostExecute
 * reads it: a 200 status calls Dispatcher.reportSuccess, and any other status hands the urls list
 * to Dispatcher.reportFailure. If sendPost does not send the request, it returns null and nothing
 * is reported.
 */
package jp.co.dalrizo.fox.ad.net;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;

public final class HttpPostTask extends AsyncTask {

	public List urls = null;

	public List formParams = null;
	
	/**
	 * インスタントをつくります。nullの場合空のリストで初期化されます。
	 * @param urls 送信に失敗した時に渡す情報のリスト
	 * @param formParams 送信する情報
	 */
	public HttpPostTask(List urls, List formParams) {
		// A null urls is replaced with an empty list, so sendPost's non-null check passes and
		// reportFailure always receives a list.
		if (urls != null) {
			this.urls = urls;
		} else {
			this.urls = new ArrayList();
		}	
		// formParams is not defaulted. If it is null or empty, sendPost skips the request.
		this.formParams = formParams;
	}
	
	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		// Only the first element of params is used, as the URL.
		return sendPost((String[]) params);
	}
	
	/**
	 * 解析結果を元に、次の処理を行います。
	 * ステータスコードが200の場合は、送信成功を通知します。
	 * ステータスコードが200以外の場合は、送信失敗を通知します。
	 * @param result レスポンスの解析結果
	 */
	@Override
	protected final void onPostExecute(final Object result) {
		PostResult r = (PostResult) result;
		// A null result means no request was made, so neither success nor failure is reported.
		if (r != null) {
			// Every non-200 code counts as failure, including the 503 that setUnavailable records
			// after an exception.
			if (HttpStatus.SC_OK == r.getStatusCode()) {
				Dispatcher.reportSuccess();
			} else {
				Dispatcher.reportFailure(this.urls);
			}
		}
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
	
	/**
	 * サーバーに情報の送信を試みます。
	 * URLは送信先のURL
	 * formParamsは送信する文字列の一覧
	 * HttpPostを行います。
	 * サーバーのレスポンスをチェックします。
	 * ステータスコードが200の場合、サーバーへの送信が成功したことになります。
	 * ステータスコードが200以外の場合、サーバーへの送信が成功しなかったことになります。
	 * @param url 送信先のURL
	 * @return レスポンスの解析結果
	 */
	private PostResult sendPost(final String... url) {
		PostResult pr = null;
		// All of these must hold before a request is attempted. Otherwise pr stays null.
		if (url != null && 0 != url.length
				&& this.urls != null && formParams != null && 0 != formParams.size()) {
			pr = new PostResult();
			HttpPost post = new HttpPost(url[0]);
			HttpClient client = new DefaultHttpClient();
			try {
				// Any exception from encoding, configuring or executing lands in the catch block
				// and becomes a 503.
				post.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));
				// Only the connection timeout (5000 ms) is set here.
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
				client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "ADMAGESMPHSDK/Android/v2.13.2/EX/{0}/{1}/{2}");
				HttpResponse postResponse = client.execute(post);
				pr.statusCode = postResponse.getStatusLine().getStatusCode();
			} catch (Exception e) {
				pr.setUnavailable();
			} finally {
				// The connection manager is shut down in finally, whether execute succeeded or
				// threw.
				client.getConnectionManager().shutdown();
			}
		}
		return pr;
	}

	/**
	 * ステータスコードが200なら送信成功を、それ以外なら送信失敗を通知します。
	 * @param result レスポンスの解析結果
	 */
	private void handleResult(final PostResult result) {
		// Uses the same routing as onPostExecute: null reports nothing, 200 reports success, and
		// any other code reports failure with urls.
		if (result != null) {
			if (HttpStatus.SC_OK != result.getStatusCode()) {
				Dispatcher.reportFailure(this.urls);
			} else {
				Dispatcher.reportSuccess();
			}
		}
	}

	private void updateProgress(final String... progress) {
		super.onProgressUpdate(progress);
	}

	/**
	 * サーバーへの送信結果を保持するクラスです。
	 */
	final class PostResult {
		/**
		 * レスポンスのステータスコード
		 */
		private int statusCode;

		public final int getStatusCode() {
			return statusCode;
		}
		
		/**
		 * Marks a request that threw as 503, so callers treat it as a failure.
		 */
		public final void setUnavailable() {
			statusCode = HttpStatus.SC_SERVICE_UNAVAILABLE;
		}
	}
}
