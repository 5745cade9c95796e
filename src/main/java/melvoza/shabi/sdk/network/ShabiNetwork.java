/*
 * Wraps a single Volley RequestQueue that has no response cache and sends its HTTP through an
 * OkHttp-backed HurlStack. getInstance creates the queue lazily. Asynchronous string and JSON
 * requests log their result and forward it to optional listeners. getSyncJsonRequest blocks for at
 * most three seconds. For GET, parameters are URL-encoded into the query string. The asynchronous
 * methods then clear the caller's map, so it cannot be reused after the call.
 */
package melvoza.shabi.sdk.network;

import melvoza.shabi.sdk.util.LogUtil;
import melvoza.shabi.sdk.util.StringUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class ShabiNetwork {
	private static final String TAG = "ShabiNetwork";
	/**
	 * Created and started once per ShabiNetwork instance.
	 */
	private RequestQueue mRequestQueue;
	private static final String CHARSET = "utf-8";
	private static ShabiNetwork instance;

	private ShabiNetwork() {
		mRequestQueue = newRequestQueue();
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized ShabiNetwork getInstance() {
		if (instance == null) {
			instance = new ShabiNetwork();
		}
		return instance;
	}

	/**
	 * Only drops the reference: the next getInstance builds and starts a new queue, and the old
	 * queue is left running.
	 */
	public static void unregister() {
		instance = null;
	}

	/**
	 * NoCache sends every request to the network. start() launches the queue's dispatcher threads,
	 * and requests added before it would not run.
	 */
	private RequestQueue newRequestQueue() {
		Network network = new BasicNetwork(new OkHttpStack());
		RequestQueue requestQueue = new RequestQueue(new NoCache(), network);
		requestQueue.start();
		return requestQueue;
	}

	public void sendStringRequest(final int httpMethod, final String url, final Map<String, String> params) {
		getStringRequest(httpMethod, url, params, null, null);
	}

	/**
	 * For GET, the parameters go into the URL. For other methods, they are sent as a form body
	 * through getParams.
	 */
	public void getStringRequest(final int requestType, String url, final Map<String, String> params, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
		final String sendingUrl;
		if (requestType == Request.Method.GET) {
			sendingUrl = setUrlParameters(url, params);
			if (params != null) {
				// Emptying the map here makes getParams fall back to the default, so GET
				// parameters are not also sent as a body.
				params.clear();
			}
		} else {
			sendingUrl = url;
		}
		LogUtil.debug(TAG, "sendStringRequest url: " + sendingUrl);

		StringRequest stringRequest = new StringRequest(requestType, sendingUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtil.debug(TAG, "onResponse: " + response);
				if (listener != null) {
					listener.onResponse(response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showErrorResponseLog(error);
				if (errorListener != null) {
					errorListener.onErrorResponse(error);
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Returns a copy of the caller's entries; a null or empty map falls back to
				// Volley's default.
				if (params != null && params.size() > 0) {
					return new HashMap<>(params);
				} else {
					return super.getParams();
				}
			}
		};
		mRequestQueue.add(stringRequest);
	}

	/**
	 * GET puts params in the query and POST turns them into a JSON body. Any other method uses the
	 * bare URL, and its params are dropped.
	 */
	public void getJsonRequest(final int requestType, final String baseUrl, final Map<String, String> params, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
		JSONObject jsonObject = null;
		final String url;
		switch (requestType) {
			case Request.Method.GET:
				url = setUrlParameters(baseUrl, params);
				break;
			case Request.Method.POST:
				jsonObject = new JSONObject(params);
				url = baseUrl;
				break;
			default:
				url = baseUrl;
				break;
		}
		if (params != null) {
			params.clear();
		}
		getJsonRequest(url, jsonObject, listener, errorListener);
	}

	private void getJsonRequest(String url, final JSONObject jsonObject, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {

		LogUtil.debug(TAG, "getJsonRequest url: " + url);

		// Volley's url-and-body constructor sends POST when the body is non-null and GET when it
		// is null, so the original requestType is not passed on.
		final JsonObjectRequest jsonRequest = new JsonObjectRequest(url, jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.debug(TAG, "onResponse: " + response);
				if(listener != null) {
					listener.onResponse(response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				showErrorResponseLog(error);
				if(errorListener != null) {
					errorListener.onErrorResponse(error);
				}
			}
		});
		mRequestQueue.add(jsonRequest);
	}

	/**
	 * Logs the HTTP status and the body decoded as UTF-8 when the server answered, and the
	 * underlying cause when there is one.
	 */
	private void showErrorResponseLog(final VolleyError error) {
		if (error.networkResponse != null) {
			LogUtil.debug(TAG, "onErrorResponse statusCode: " + error.networkResponse.statusCode);

			if (error.networkResponse.data != null) {
				try {
					LogUtil.debug(TAG, "onErrorResponse responseBody: " + new String(error.networkResponse.data, CHARSET));
				} catch (UnsupportedEncodingException e) {
					LogUtil.debug(e);
				}
			}
		}
		if (error.getCause() != null) {
			LogUtil.debug(TAG, "onErrorResponse getCause: " + error.getCause());
		}
	}

	public static String setUrlParameters(String getUrl, Map<String, String> params) {
		if (params != null && params.size() >= 1) {
			getUrl = appendRequestParameters(params, getUrl);
		}
		return getUrl;
	}

	/**
	 * Returns an empty array for null or empty input. URLEncoder output is ASCII, so the bytes
	 * read the same in any common charset.
	 */
	public static byte[] setPostBody(Map<String, String> postMap) {
		StringBuilder contentBuilder = new StringBuilder();
		if (postMap != null && postMap.size() >= 1) {
			contentBuilder.append(appendRequestParameters(postMap));
			return contentBuilder.toString().getBytes();
		}
		return contentBuilder.toString().getBytes();
	}

	private static String appendRequestParameters(final Map<String, String> postMap) {
		return appendRequestParameters(postMap, null);
	}

	/**
	 * A null or empty prefix omits the '?', leaving only the pairs. '&' comes before every pair
	 * after the first, and pairs follow the map's iteration order.
	 */
	private static String appendRequestParameters(final Map<String, String> postMap, final String getParams) {
		StringBuilder contentBuilder = new StringBuilder();
		if (!StringUtil.isEmpty(getParams)) {
			contentBuilder.append(getParams);
			contentBuilder.append("?");
		}
		int count = 0;
		for (Map.Entry<String, String> entry : postMap.entrySet()) {
			if (count > 0) {
				contentBuilder.append("&");
			}

			try {
				contentBuilder.append(URLEncoder.encode(entry.getKey(), CHARSET));
				contentBuilder.append("=");
				contentBuilder.append(URLEncoder.encode(entry.getValue(), CHARSET));
				count++;
			} catch (UnsupportedEncodingException e) {
				LogUtil.debug(e);
				return contentBuilder.toString();
			}
		}
		return contentBuilder.toString();
	}

	/**
	 * For Synchronous call.(This call never call on UI thread.)
	 */
	public JSONObject getSyncJsonRequest(String baseUrl, final Map<String, String> params) {
		// Unlike the asynchronous methods, this leaves the caller's map intact.
		final String url = setUrlParameters(baseUrl, params);
		final RequestFuture<JSONObject> responseFuture = RequestFuture.newFuture();
		final JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, responseFuture, responseFuture);

		mRequestQueue.add(jsonRequest);
		LogUtil.debug(TAG, "getSyncJsonRequest() url: " + url);

		JSONObject response = null;
		try {
			// A timeout, an interruption or a Volley error all give a null return.
			response = responseFuture.get(3L, TimeUnit.SECONDS);
			LogUtil.debug(TAG, "getSyncJsonRequest() response: " + response);
		} catch (InterruptedException e) {
			LogUtil.debug(e);
		} catch (ExecutionException e) {
			LogUtil.debug(e);
		} catch (TimeoutException e) {
			LogUtil.debug(e);
		}

		return response;
	}

	/**
	 * Routes HurlStack's connections through an OkHttpClient, so all of HurlStack's request
	 * handling runs on OkHttp connections.
	 */
	private static class OkHttpStack extends HurlStack {
		private final OkHttpClient client;

		public OkHttpStack() {
			this(new OkHttpClient());
		}

		public OkHttpStack(OkHttpClient client) {
			if (client == null) {
				throw new NullPointerException("Client must not be null.");
			}
			this.client = client;
		}

		@Override
		protected HttpURLConnection createConnection(URL url) throws IOException {
			// The OkHttpClient supplies the HttpURLConnection that HurlStack then configures and
			// reads.
			return client.open(url);
		}

		@Override
		public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
			return super.performRequest(request, additionalHeaders);
		}
	}
}
