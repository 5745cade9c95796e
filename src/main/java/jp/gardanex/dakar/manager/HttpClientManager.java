/*
 * Wraps a single Volley request queue behind a static instance, which init must create before
 * getInstance is used. get sends a JSON GET request and blocks the calling thread until the answer
 * arrives, returning the JSON as text.
 */
package jp.gardanex.dakar.manager;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class HttpClientManager {
	private static HttpClientManager mHttpClientManager;
	private RequestQueue mRequestQueue;

	private HttpClientManager(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}
	/**
	 * Each call replaces the instance with a new request queue.
	 */
	public static void init(Context context){
		mHttpClientManager = new HttpClientManager(context);
	}

	public static HttpClientManager getInstance(){
		return mHttpClientManager;
	}

	/**
	 * Waits up to 300 seconds on a RequestFuture that serves as both the listener and the error
	 * listener. On interruption, a failed request or a timeout, the message is logged and null is
	 * returned.
	 */
	public String get(String url){
		String resJsonStr = null;
		RequestFuture<JSONObject> future = RequestFuture.newFuture();

		JsonObjectRequest r = new JsonObjectRequest(Request.Method.GET, url, null, future, future);
		mHttpClientManager.mRequestQueue.add(r);
		try{
			JSONObject resJsonObj = future.get(300, TimeUnit.SECONDS);
			resJsonStr = resJsonObj.toString();
		}catch (InterruptedException | ExecutionException | TimeoutException e){
			Log.e(HttpClientManager.class.getSimpleName(), String.valueOf(e.getMessage()));
		}
		return resJsonStr;
	}
}
