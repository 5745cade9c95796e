/*
 * Drives the SDK lifecycle and its server calls for one app context. initShabi validates
 * parameters on the UI thread and stores the app code, key, URL scheme, user agent and resource
 * settings. It then gets an advertising id (or a device id on API 8) and, unless ad tracking is
 * limited, posts a signed connect request before starting or clearing the resource cache. Three
 * flags shared across methods record progress: mIsExecuting while the connect request is pending,
 * mIsInitFinished once an outcome was reported, and mIsInitFailed until a success. getAd and the
 * push methods run only after a successful init, while getConnectionParams and getConnectionUrl
 * need only the stored app code.
 */
package melvoza.shabi.sdk;

import melvoza.shabi.sdk.ShabiCallback.ErrorCallback;
import melvoza.shabi.sdk.ShabiCallback.JSONCallback;
import melvoza.shabi.sdk.ShabiCallback.NoParamCallback;
import melvoza.shabi.sdk.database.ShabiResourcesDBHelper;
import melvoza.shabi.sdk.database.ShabiResourcesDBManager;
import melvoza.shabi.sdk.network.ShabiApiUrls;
import melvoza.shabi.sdk.network.ShabiNetwork;
import melvoza.shabi.sdk.network.ShabiServerMode;
import melvoza.shabi.sdk.service.ShabiResourcesService;
import melvoza.shabi.sdk.util.DateUtil;
import melvoza.shabi.sdk.util.LogUtil;
import melvoza.shabi.sdk.util.ResourcesUtil;
import melvoza.shabi.sdk.util.ShabiUtil;
import melvoza.shabi.sdk.util.SignatureUtil;
import melvoza.shabi.sdk.util.StringUtil;
import melvoza.shabi.sdk.util.ThreadUtil;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.WebView;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ShabiManagerBase {
    private static final String ADS = "ads";
    private static final String AMOUNT = "amount";
    private static final String API_KEY = "apiKey";
    private static final String APP_CODE = "appCode";
    private static final String AREA_CODE = "areaCode";
    private static final String AUID = "auid";
    private static final String CONNECTION_CODE = "connectionCode";
    private static final String CREATIVE_CODE = "creativeCode";
    private static final String DEVICE_ID = "deviceId";
    private static final String DEVICE_TYPE_ID = "deviceTypeId";
    private static final String FREE_AMOUNT = "freeAmount";
    private static final String IMAGE = "image";
    private static final String MSG_INIT_SHABI_FAILED = "You cannot call this method because initShabi method has failed.";
    private static final String MSG_INIT_SHABI_ILLEGAL_STATE = "This method should NOT be called before initShabi method.";
    private static final String MSG_INIT_SHABI_IS_RUNNING = "You cannot call this method because the initShabi process is still running.";
    private static final String NEW_TRACE_CREATED = "newTraceCreated";
    private static final String PAYMENT_AMOUNT = "paymentAmount";
    private static final String PUID = "puid";
    private static final String RANDOM = "random";
    private static final String REDIRECT_URL = "redirectUrl";
    private static final String RESOURCE = "resource";
    private static final String RESOURCE_ENABLED = "resourcesEnabled";
    private static final String RESOURCE_STORAGE_MAX_SIZE = "resourcesStorageMaxSize";
    private static final String SHABI_VERSION = "1.0.3";
    private static final String SIGNATURE = "signature";
    private static final String TAG = "ShabiManager";
    private static final String TRACE_ID = "traceId";
    private static final String TRIGGER_DATE = "triggerDate";
    private static final String URL_SCHEME = "urlScheme";
    private static final String USER_AGENT = "userAgent";
    /**
     * Filled from the advertising id lookup; when it stays empty, as on API 8, connectStatus sends
     * mDeviceId instead.
     */
    private String mAdvertisingId;
    private String mApiKey;
    private String mAppCode;
    private Context mContext;
    /**
     * Set only on API level 8, from ShabiUtil.getDeviceId.
     */
    private String mDeviceId;
    /**
     * True from the start of the connect request until its success or error; it blocks a second
     * connect and makes getAd and the push methods return early.
     */
    private boolean mIsExecuting = false;
    /**
     * Starts true and turns false only in initShabiSuccess; while it is true, initShabi may be
     * retried and getAd and the push methods do nothing.
     */
    private boolean mIsInitFailed = true;
    /**
     * Reset to false by each initShabi attempt that gets past the already-succeeded check, and set
     * true by both success and error reporting, so it tells a caller whether the latest attempt
     * has ended.
     */
    private boolean mIsInitFinished = false;
    private boolean mResourcesEnabled = false;
    /**
     * Byte limit passed to ShabiResourcesService; the resourcesStorageMaxSize init param overrides
     * this default.
     */
    private int mResourcesStorageMaxSize = ShabiResourcesService.MAX_STORAGE_SIZE;
    private String mUrlScheme;
    private String mUserAgent;

    /**
     * Same as the six-argument form with debug logging off.
     */
    public void initShabi(final Context context, final Map<String, String> params, final ShabiServerMode serverMode, final NoParamCallback noParamCallback, final ErrorCallback errorCallback) {
        initShabi(context, params, serverMode, noParamCallback, errorCallback, false);
    }

    /**
     * Runs the whole start-up on the UI thread, which the WebView built in setInitParams and the
     * AsyncTask started in checkAdTrackingStatus need; the call itself returns at once and results
     * arrive only through the callbacks.
     */
    public void initShabi(final Context context, final Map<String, String> params, final ShabiServerMode serverMode, final NoParamCallback noParamCallback, final ErrorCallback errorCallback, final boolean debugMode) {
        ThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                // Debug mode is set before validation so the per-parameter messages logged by
                // checkInitShabiMapParams already follow it.
                LogUtil.setDebugMode(debugMode);
                LogUtil.debug(TAG, "initShabi() was called.");
                if (ShabiManagerBase.this.checkInitShabiParams(context, params, serverMode, noParamCallback, errorCallback)) {
                    ShabiManagerBase.this.mContext = context;
                    // Server config must be set before connectStatus builds the request URL from
                    // ShabiServerConfig.getBasicDomainSsl().
                    ShabiServerConfig.setServerConfig(serverMode);
                    // The connection code is read from the raw urlScheme param before
                    // setInitParams rebuilds mUrlScheme from that same value.
                    String connectionCode = ShabiUtil.getConnectionCode(params.get(URL_SCHEME));
                    ShabiManagerBase.this.setInitParams(params);
                    ShabiManagerBase.this.checkAdTrackingStatus(connectionCode, noParamCallback, errorCallback);
                }
            }
        });
    }

    /**
     * Copies init params into fields; it must run after mContext is set, because the user agent
     * comes from a WebView built on that context.
     */
    private void setInitParams(Map<String, String> params) {
        // The device WebView user agent with " ShabiApp/1.0" appended is sent with every request
        // built below.
        this.mUserAgent = new WebView(this.mContext).getSettings().getUserAgentString() + " ShabiApp/1.0";
        this.mAppCode = params.get(APP_CODE);
        this.mApiKey = params.get(API_KEY);
        this.mUrlScheme = ShabiUtil.getUrlSchemeName(params.get(URL_SCHEME)) + "://";
        String resourcesEnabled = params.get(RESOURCE_ENABLED);
        // Only a case-insensitive yes, such as YES or Yes, turns resources on; any other value or
        // a missing key leaves the field as it was, so a true from an earlier attempt is not reset
        // here.
        if (!StringUtil.isEmpty(resourcesEnabled) && resourcesEnabled.toLowerCase().equals("yes")) {
            this.mResourcesEnabled = true;
        }
        String resourcesMaxSize = params.get(RESOURCE_STORAGE_MAX_SIZE);
        // Example: 10 becomes 10 * 1024 * 1024 = 10485760 bytes. A non-numeric value such as 10MB
        // throws NumberFormatException, which is logged and leaves the previous limit; 2048 or
        // more overflows int and wraps.
        if (!StringUtil.isEmpty(resourcesMaxSize)) {
            try {
                // value is given in megabytes
                this.mResourcesStorageMaxSize = Integer.valueOf(resourcesMaxSize).intValue() * 1024
                        * 1024;
            } catch (NumberFormatException e) {
                LogUtil.debug(e);
            }
        }
    }

    /**
     * Gatekeeper for initShabi: after an earlier attempt succeeded it returns false with no
     * callback, otherwise it reports the first failing check through sendInitErrorCallback.
     */
    private boolean checkInitShabiParams(Context context, Map<String, String> params,
                                         ShabiServerMode serverMode, NoParamCallback callback, ErrorCallback errorCallback) {
        if (!this.mIsInitFailed) {
            LogUtil.debug(TAG, "The initShabi method has already finished with success.");
            return false;
        }
        // Cleared only after the already-succeeded check, so a repeated call after success leaves
        // isInitFinished true.
        this.mIsInitFinished = false;
        // serverMode is checked before context, so when both are null only the serverMode message
        // is sent.
        if (serverMode == null) {
            sendInitErrorCallback(errorCallback, "initShabi() serverMode cannot be null.");
            return false;
        } else if (context == null) {
            sendInitErrorCallback(errorCallback, "initShabi() context cannot be null.");
            return false;
        } else if (checkInitShabiMapParams(params, callback, errorCallback)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks every required entry before failing, so each missing one gets its own debug log line
     * while the error callback receives one generic message.
     */
    private boolean checkInitShabiMapParams(Map<String, String> params, NoParamCallback callback, ErrorCallback errorCallback) {
        // A null map is reported at once because the key lookups below would throw on it.
        if (params == null) {
            sendInitErrorCallback(errorCallback, "checkInitParams() initShabi params is null.");
            return false;
        }
        boolean messageError = false;
        if (StringUtil.isEmpty(params.get(APP_CODE))) {
            messageError = true;
            LogUtil.debug(TAG, "checkInitParams() appCode param is null or empty.");
        }
        if (StringUtil.isEmpty(params.get(API_KEY))) {
            messageError = true;
            LogUtil.debug(TAG, "checkInitParams() apiKey param is null or empty.");
        }
        if (StringUtil.isEmpty(params.get(URL_SCHEME))) {
            messageError = true;
            LogUtil.debug(TAG, "checkInitParams() urlScheme param is null or empty.");
        }
        // A null success callback counts as a missing parameter because initShabiSuccess calls it
        // unconditionally.
        if (callback == null) {
            messageError = true;
            LogUtil.debug(TAG, "checkInitParams() callback param is null.");
        }
        if (!messageError) {
            return true;
        }
        sendInitErrorCallback(errorCallback, "One or more required parameters are nulls or empties. Please check your " +
                "logcat for more details.");
        return false;
    }

    /**
     * Picks the identifier for the connect request and decides whether that request is sent at
     * all.
     */
    private void checkAdTrackingStatus(final String connectionCode, final NoParamCallback noParamCallback, final ErrorCallback errorCallback) {
        // On API level 8 exactly, the advertising id lookup is skipped and the device id from
        // ShabiUtil is used; an empty one ends init with an error.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
            this.mDeviceId = ShabiUtil.getDeviceId(this.mContext);
            if (StringUtil.isEmpty(this.mDeviceId)) {
                sendInitErrorCallback(errorCallback, "checkAdTrackingStatus() could not get the device " +
                        "id.");
                return;
            } else {
                connectStatus(connectionCode, noParamCallback, errorCallback);
                return;
            }
        }
        // The advertising id lookup blocks, so it runs in doInBackground, and onPostExecute
        // continues on the UI thread.
        new AsyncTask<Void, Integer, Info>() {
            protected Info doInBackground(Void... params) {
                Info adInfo = null;
                // Each of the three checked failures is only logged and leaves adInfo null, which
                // onPostExecute reports as an init error.
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ShabiManagerBase.this.mContext);
                } catch (GooglePlayServicesRepairableException e1) {
                    LogUtil.debug(e1);
                } catch (IOException e2) {
                    LogUtil.debug(e2);
                } catch (GooglePlayServicesNotAvailableException e3) {
                    LogUtil.debug(e3);
                }
                return adInfo;
            }

            protected void onPostExecute(Info adInfo) {
                // The assignment inside the condition stores the id in mAdvertisingId before the
                // emptiness test, so even an empty id is written to the field.
                if (adInfo == null || StringUtil.isEmpty(ShabiManagerBase.this.mAdvertisingId = adInfo
                        .getId())) {
                    ShabiManagerBase.this.sendInitErrorCallback(errorCallback, "checkAdTrackingStatus" +
                            "() could not get the advertising id.");
                    return;
                }
                // Holds isLimitAdTrackingEnabled(): when true, init is reported as successful with
                // no connect request and no resource check; otherwise connectStatus sends the id
                // to the server.
                boolean isAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                LogUtil.debug("checkAdTrackingStatus() AD TRACKING ENABLED: " + isAdTrackingEnabled + " " +
                        "ID: " + ShabiManagerBase.this.mAdvertisingId);
                if (isAdTrackingEnabled) {
                    ShabiManagerBase.this.initShabiSuccess(noParamCallback);
                } else {
                    ShabiManagerBase.this.connectStatus(connectionCode, noParamCallback, errorCallback);
                }
            }
        }.execute();
    }

    /**
     * Builds and signs the connect request; a second call while one is pending is ignored without
     * any callback.
     */
    private void connectStatus(String connectionCode, final NoParamCallback noParamCallback, final ErrorCallback errorCallback) {
        if (this.mIsExecuting) {
            LogUtil.debug(TAG, "The initShabi process is already running!");
            return;
        }
        this.mIsExecuting = true;
        // Marked failed again while the request is in flight, so getAd and the push methods stay
        // blocked until initShabiSuccess.
        this.mIsInitFailed = true;
        String traceId = ShabiUtil.getTraceId(this.mContext);
        Map<String, String> params = new HashMap();
        params.put(APP_CODE, this.mAppCode);
        // With an advertising id the request carries deviceTypeId adid; without one, only the API
        // 8 device id is sent, with no type.
        if (StringUtil.isEmpty(this.mAdvertisingId)) {
            params.put(DEVICE_ID, this.mDeviceId);
        } else {
            params.put(DEVICE_TYPE_ID, "adid");
            params.put(DEVICE_ID, this.mAdvertisingId);
        }
        // Optional keys such as traceId and connectionCode are left out rather than sent empty.
        if (!StringUtil.isEmpty(traceId)) {
            params.put(TRACE_ID, traceId);
        }
        if (!StringUtil.isEmpty(connectionCode)) {
            params.put(CONNECTION_CODE, connectionCode);
        }
        params.put(USER_AGENT, this.mUserAgent);
        // A fresh 32-character random string is added before signing, so it is among the params
        // the signature is computed from.
        params.put(RANDOM, StringUtil.generateRandomString(32));
        // The signature must be added last: createSignature receives every other key, and anything
        // put after it would be outside what it was given.
        params.put(SIGNATURE, SignatureUtil.createSignature(params, this.mApiKey));
        startConnectStatus(params, noParamCallback, errorCallback);
        // The resource update starts right after the request is queued, without waiting for its
        // response.
        startCheckResourcesUpdate();
    }

    /**
     * POSTs the signed params to the connect endpoint on the SSL domain and turns the reply into
     * the init outcome.
     */
    private void startConnectStatus(Map<String, String> params, final NoParamCallback noParamCallback, final
    ErrorCallback errorCallback) {
        ShabiNetwork.getInstance().getStringRequest(Request.Method.POST, ShabiServerConfig.getBasicDomainSsl() + ShabiApiUrls.USER_CONNECT,
                params, new Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            JSONObject jRoot = new JSONObject(response);
                            // When the reply has newTraceCreated true, its traceId is stored for
                            // later requests; a missing key throws JSONException and ends init
                            // with the generic JSON error.
                            if (jRoot.getBoolean(ShabiManagerBase.NEW_TRACE_CREATED)) {
                                ShabiUtil.saveTraceId(ShabiManagerBase.this.mContext, jRoot.getString(ShabiManagerBase.TRACE_ID));
                            }
                            ShabiManagerBase.this.initShabiSuccess(noParamCallback);
                        } catch (JSONException e) {
                            LogUtil.debug(e);
                            ShabiManagerBase.this.sendInitErrorCallback(errorCallback, "There is a problem " +
                                    "trying to get the data from json response. Please contact the admin.");
                        }
                    }
                }, new ErrorListener() {
                    // A network or HTTP error leaves mIsInitFailed true, so initShabi can be
                    // called again.
                    public void onErrorResponse(VolleyError error) {
                        ShabiManagerBase.this.mIsExecuting = false;
                        ShabiManagerBase.this.mIsInitFinished = true;
                        ShabiManagerBase.this.sendResponseErrorMessage(errorCallback, error);
                    }
                });
    }

    /**
     * The single success path for both the ad-tracking-limited case and the connect reply; it
     * clears the stored first-time flag before notifying the caller.
     */
    private void initShabiSuccess(NoParamCallback noParamCallback) {
        if (ShabiUtil.isFirstTime(this.mContext)) {
            ShabiUtil.setIsFirstTime(false, this.mContext);
        }
        this.mIsExecuting = false;
        this.mIsInitFinished = true;
        // checkInitShabiStatus and checkInitShabiParams both test this flag afterwards.
        this.mIsInitFailed = false;
        noParamCallback.onResponse();
    }

    /**
     * Ends the attempt without touching mIsInitFailed; with a null error callback the caller
     * learns of the failure only through isInitFinished.
     */
    private void sendInitErrorCallback(ErrorCallback errorCallback, String errorMessage) {
        this.mIsExecuting = false;
        this.mIsInitFinished = true;
        if (errorCallback != null) {
            errorCallback.onErrorResponse(errorMessage);
        }
    }

    /**
     * With resources off, stored resources are deleted unless ShabiUtil reports them already
     * deleted; with resources on, ShabiResourcesService is started with the app code, API key and
     * byte limit unless it is already running.
     */
    private void startCheckResourcesUpdate() {
        if (!this.mResourcesEnabled) {
            if (!ShabiUtil.isResourcesAlreadyDeleted(this.mContext)) {
                new ResourcesUtil(this.mContext).deleteAllResources();
            }
        } else if (!ShabiResourcesService.isRunning(this.mContext)) {
            Intent intent = new Intent(this.mContext, ShabiResourcesService.class);
            intent.putExtra(APP_CODE, this.mAppCode);
            intent.putExtra(API_KEY, this.mApiKey);
            intent.putExtra(RESOURCE_STORAGE_MAX_SIZE, this.mResourcesStorageMaxSize);
            this.mContext.startService(intent);
        }
    }

    /**
     * Throws IllegalStateException until setInitParams has stored an app code, even if the connect
     * step later failed.
     */
    public Map<String, String> getConnectionParams() {
        LogUtil.debug(TAG, "getConnectionParams() was called.");
        isInitShabiCalled();
        return setConnectionUrlParams();
    }

    /**
     * Uses the same params as getConnectionParams, appended by ShabiNetwork.setUrlParameters to
     * the connect-action URL on the SSL domain.
     */
    public String getConnectionUrl() {
        LogUtil.debug(TAG, "getConnecionUrl() was called.");
        isInitShabiCalled();
        return ShabiNetwork.setUrlParameters(ShabiServerConfig.getBasicDomainSsl() + ShabiApiUrls.ACTION_CONNECT,
                setConnectionUrlParams());
    }

    /**
     * Requests ads for an area after a successful init; auid, areaCode and jsonCallback are
     * required, and puid is optional.
     */
    public void getAd(String auid, String puid, String areaCode, final JSONCallback jsonCallback, final
    ErrorCallback errorCallback) {
        LogUtil.debug(TAG, "getAd() was called.");
        // Returns silently, with no callback, while init is running or has failed; throws if
        // initShabi never stored an app code.
        if (checkInitShabiStatus()) {
            if (StringUtil.isEmpty(auid) || StringUtil.isEmpty(areaCode) || jsonCallback == null) {
                if (errorCallback != null) {
                    errorCallback.onErrorResponse("getAd() one ore more params are empties or nulls.");
                }
                return;
            }
            // Retries the resource check when ShabiUtil reports resources as not yet updated.
            if (!ShabiUtil.getIsResourcesUpdated(this.mContext)) {
                startCheckResourcesUpdate();
            }
            Map<String, String> params = new HashMap();
            params.put(APP_CODE, this.mAppCode);
            params.put(AUID, auid);
            if (!StringUtil.isEmpty(puid)) {
                params.put(PUID, puid);
            }
            String traceId = ShabiUtil.getTraceId(this.mContext);
            if (!StringUtil.isEmpty(traceId)) {
                params.put(TRACE_ID, traceId);
            }
            params.put(AREA_CODE, areaCode);
            params.put(USER_AGENT, this.mUserAgent);
            // Unlike the connect and push requests, this GET carries no random value or signature.
            ShabiNetwork.getInstance().getJsonRequest(Request.Method.GET, ShabiServerConfig.getBasicDomainSsl() + ShabiApiUrls.AD_AREA, params,
                    new Listener<JSONObject>() {
                        public void onResponse(JSONObject response) {
                            // checkGetAdResponse rewrites the reply before the caller sees it.
                            jsonCallback.onResponse(ShabiManagerBase.this.checkGetAdResponse(response));
                        }
                    }, new ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            ShabiManagerBase.this.sendResponseErrorMessage(errorCallback, error);
                        }
                    });
        }
    }

    /**
     * Fire-and-forget event report: invalid input is only logged, and no result reaches the
     * caller.
     */
    public void pushInstall(String auid, String puid, Date triggerDate) {
        if (checkInitShabiStatus()) {
            if (StringUtil.isEmpty(auid) || triggerDate == null) {
                LogUtil.debug(TAG, "pushInstall() one more params are empties or nulls.");
                return;
            }
            Map<String, String> params = setPushCommonParameters(auid, puid, triggerDate);
            params.put(SIGNATURE, SignatureUtil.createSignature(params, this.mApiKey));
            ShabiNetwork.getInstance().sendStringRequest(Request.Method.POST, ShabiServerConfig.getBasicDomainSsl() +
                    ShabiApiUrls.PUSH_INSTALL, params);
        }
    }

    /**
     * Same flow as pushInstall, sent to the login endpoint.
     */
    public void pushLogin(String auid, String puid, Date triggerDate) {
        if (checkInitShabiStatus()) {
            if (StringUtil.isEmpty(auid) || triggerDate == null) {
                LogUtil.debug(TAG, "pushLogin() one more params are empties or nulls.");
                return;
            }
            Map<String, String> params = setPushCommonParameters(auid, puid, triggerDate);
            params.put(SIGNATURE, SignatureUtil.createSignature(params, this.mApiKey));
            ShabiNetwork.getInstance().sendStringRequest(Request.Method.POST, ShabiServerConfig.getBasicDomainSsl() + ShabiApiUrls.PUSH_LOGIN, params);
        }
    }

    /**
     * Adds amount to the common params before signing; zero is accepted, and a negative amount is
     * dropped with a log line.
     */
    public void pushPayment(String auid, String puid, int amount, Date triggerDate) {
        if (checkInitShabiStatus()) {
            if (StringUtil.isEmpty(auid) || amount < 0 || triggerDate == null) {
                LogUtil.debug(TAG, "pushPayment() one more params are empties or nulls.");
                return;
            }
            Map<String, String> params = setPushCommonParameters(auid, puid, triggerDate);
            params.put(AMOUNT, String.valueOf(amount));
            params.put(SIGNATURE, SignatureUtil.createSignature(params, this.mApiKey));
            ShabiNetwork.getInstance().sendStringRequest(Request.Method.POST, ShabiServerConfig.getBasicDomainSsl() + ShabiApiUrls.PUSH_PAYMENT, params);
        }
    }

    /**
     * amount must be zero or more; paymentAmount and freeAmount are optional, and a negative value
     * such as -1 leaves that key out of the signed params.
     */
    public void pushSpend(String auid, String puid, int amount, int paymentAmount, int freeAmount, Date triggerDate) {
        if (checkInitShabiStatus()) {
            if (StringUtil.isEmpty(auid) || amount < 0 || triggerDate == null) {
                LogUtil.debug(TAG, "pushSpend() one more params are empties or nulls.");
                return;
            }
            Map<String, String> params = setPushCommonParameters(auid, puid, triggerDate);
            params.put(AMOUNT, String.valueOf(amount));
            if (paymentAmount >= 0) {
                params.put(PAYMENT_AMOUNT, String.valueOf(paymentAmount));
            }
            if (freeAmount >= 0) {
                params.put(FREE_AMOUNT, String.valueOf(freeAmount));
            }
            params.put(SIGNATURE, SignatureUtil.createSignature(params, this.mApiKey));
            ShabiNetwork.getInstance().sendStringRequest(Request.Method.POST, ShabiServerConfig.getBasicDomainSsl() + ShabiApiUrls.PUSH_SPEND, params);
        }
    }

    /**
     * Shared params for push requests; each caller adds its own keys and then the signature, in
     * that order.
     */
    private Map<String, String> setPushCommonParameters(String auid, String puid, Date triggerDate) {
        Map<String, String> params = new HashMap();
        params.put(APP_CODE, this.mAppCode);
        params.put(AUID, auid);
        if (!StringUtil.isEmpty(puid)) {
            params.put(PUID, puid);
        }
        String traceId = ShabiUtil.getTraceId(this.mContext);
        if (!StringUtil.isEmpty(traceId)) {
            params.put(TRACE_ID, traceId);
        }
        // The trigger date is formatted by DateUtil.getUtcDateFormat before sending.
        params.put(TRIGGER_DATE, DateUtil.getUtcDateFormat(triggerDate));
        params.put(RANDOM, StringUtil.generateRandomString(32));
        params.put(USER_AGENT, this.mUserAgent);
        return params;
    }

    /**
     * Rewrites each ad in place: image becomes the single string chosen by
     * ShabiUtil.getImageByDensity from the image object, resource gets the stored content for the
     * ad's creativeCode, and creativeCode is removed.
     */
    private JSONObject checkGetAdResponse(JSONObject response) {
        // A JSONException, such as a missing ads array or an ad without image, stops the loop; ads
        // already processed stay rewritten, and the rest are returned unchanged.
        try {
            JSONArray ads = response.getJSONArray(ADS);
            for (int i = 0; i < ads.length(); i++) {
                JSONObject imagesObj = ads.getJSONObject(i).getJSONObject(IMAGE);
                ads.getJSONObject(i).put(IMAGE, imagesObj.getString(ShabiUtil.getImageByDensity(this.mContext, imagesObj)));
                ads.getJSONObject(i).put(RESOURCE, getAdResourcesByCreativeCode(ads.getJSONObject(i).getString(CREATIVE_CODE)));
                ads.getJSONObject(i).remove(CREATIVE_CODE);
            }
        } catch (JSONException e) {
            LogUtil.debug(e);
        }
        return response;
    }

    /**
     * Opens a readable database for one lookup and closes the helper before returning the stored
     * content.
     */
    private String getAdResourcesByCreativeCode(String creativeCode) {
        ShabiResourcesDBHelper dbHelper = new ShabiResourcesDBHelper(this.mContext);
        ShabiResourcesDBManager dbAdapter = new ShabiResourcesDBManager(dbHelper.getReadableDatabase());
        String resourcesContent = dbAdapter.getResourcesByCreativeCode(creativeCode);
        dbHelper.close();
        return resourcesContent;
    }

    /**
     * Delegates to ShabiUtil; initShabiSuccess sets this flag to false on the first successful
     * init.
     */
    public boolean isFirstTime(Context context) {
        return ShabiUtil.isFirstTime(context);
    }

    public static String getShabiVersion() {
        LogUtil.debug(TAG, "getShabiVersion() was called. Version is: " + SHABI_VERSION);
        return SHABI_VERSION;
    }

    /**
     * True once the latest initShabi attempt has reported success or an error; false while it is
     * running or before any attempt.
     */
    public boolean isInitFinished() {
        LogUtil.debug(TAG, "isInitFinished() was called.");
        return this.mIsInitFinished;
    }

    /**
     * Picks the message in priority order: the response body decoded as UTF-8, then a
     * server-or-parse message, then a connection message. Example: a timeout with no network
     * response keeps statusCode -1 and gives the connection message ending in Status code: -1.
     */
    private void sendResponseErrorMessage(ErrorCallback errorCallback, VolleyError error) {
        String responseErrorMessage;
        int statusCode = -1;
        String responseBody = null;
        // Without a networkResponse, both the status code and the body keep their defaults.
        if (error.networkResponse != null) {
            statusCode = error.networkResponse.statusCode;
            try {
                responseBody = new String(error.networkResponse.data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.debug(e);
            }
        }
        if (responseBody != null) {
            responseErrorMessage = responseBody;
        } else if ((error instanceof ServerError) || (error instanceof ParseError)) {
            responseErrorMessage = "onErrorResponse() There is a problem on the server or a problem trying to " +
                    "parse the response. Status code: " + statusCode;
            LogUtil.debug(TAG, responseErrorMessage);
        } else {
            responseErrorMessage = "onErrorResponse() There is a problem to connect to the server. Status " +
                    "code: " + statusCode;
            LogUtil.debug(TAG, responseErrorMessage);
        }
        if (errorCallback != null) {
            errorCallback.onErrorResponse(responseErrorMessage);
        }
    }

    /**
     * Treats a non-empty app code as proof that initShabi got past validation; otherwise it throws
     * IllegalStateException.
     */
    private void isInitShabiCalled() {
        if (StringUtil.isEmpty(this.mAppCode)) {
            throw new IllegalStateException(MSG_INIT_SHABI_ILLEGAL_STATE);
        }
    }

    /**
     * Three outcomes: it throws if initShabi never stored an app code, returns false while the
     * connect request is pending or after a failure, and returns true only after initShabiSuccess.
     */
    private boolean checkInitShabiStatus() {
        isInitShabiCalled();
        if (this.mIsExecuting) {
            LogUtil.debug(TAG, MSG_INIT_SHABI_IS_RUNNING);
            return false;
        } else if (!this.mIsInitFailed) {
            return true;
        } else {
            LogUtil.debug(TAG, MSG_INIT_SHABI_FAILED);
            return false;
        }
    }

    /**
     * Params for the web connect flow: the app code, the optional trace id, redirectUrl set to the
     * scheme built in setInitParams, and the user agent; none of them are signed.
     */
    private Map<String, String> setConnectionUrlParams() {
        Map<String, String> params = new HashMap();
        params.put(APP_CODE, this.mAppCode);
        String traceId = ShabiUtil.getTraceId(this.mContext);
        if (!StringUtil.isEmpty(traceId)) {
            params.put(TRACE_ID, ShabiUtil.getTraceId(this.mContext));
        }
        params.put(REDIRECT_URL, this.mUrlScheme);
        params.put(USER_AGENT, this.mUserAgent);
        return params;
    }

    /**
     * Clears static state only: network registration, server config and debug logging. Instance
     * fields stay as they are, which is why ShabiManager.destroy also drops its instance.
     */
    public static void destroy() {
        LogUtil.debug(TAG, "destroy() was called.");
        ShabiNetwork.unregister();
        ShabiServerConfig.clear();
        LogUtil.setDebugMode(false);
    }
}
