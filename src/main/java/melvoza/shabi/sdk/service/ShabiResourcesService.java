/*
 * Runs as an IntentService that reads an app code, an API key and an optional storage cap from
 * each intent on its worker thread. It sends a signed request for the resource list and hands the
 * JSON reply to ResourcesUtil, which syncs the local files. A null intent, app code or key ends
 * the work with only a debug log. The shared "resources updated" flag is cleared before each
 * request and set again by ResourcesUtil after syncing, so it reads false after a failed request.
 * isRunning lets callers check the running services before starting another pass.
 */
package melvoza.shabi.sdk.service;

import melvoza.shabi.sdk.ShabiServerConfig;
import melvoza.shabi.sdk.network.ShabiApiUrls;
import melvoza.shabi.sdk.network.ShabiNetwork;
import melvoza.shabi.sdk.util.LogUtil;
import melvoza.shabi.sdk.util.ResourcesUtil;
import melvoza.shabi.sdk.util.ShabiUtil;
import melvoza.shabi.sdk.util.SignatureUtil;
import melvoza.shabi.sdk.util.StringUtil;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShabiResourcesService extends IntentService {

  private static final String   SHABI_SERVICE           = "melvoza.shabi.sdk.service.ShabiResourcesService";
  private static final String   TAG                     = "ShabiResService";
  /**
   * Default cap in bytes, used when the intent carries no "resourcesStorageMaxSize"; it is
   * compared against the summed contentLength of stored resources.
   */
  public static final  int      MAX_STORAGE_SIZE        = 104857600; // 100 * 1024 * 1024
  private static final String   APP_CODE                = "appCode";
  private static final String   RANDOM                  = "random";
  private static final String   SIGNATURE               = "signature";

  public ShabiResourcesService() {
    super(SHABI_SERVICE);
  }

  @Override protected void onHandleIntent(Intent intent) {
    LogUtil.debug(TAG, "onHandleIntent() was called.");

    if (intent == null) {
      LogUtil.debug(TAG, "onHandleIntent() intent is null.");
      return;
    }

    String appCode = intent.getStringExtra(APP_CODE);
    if (StringUtil.isEmpty(appCode)) {
      LogUtil.debug(TAG, "onHandleIntent() appCode is null or empty.");
      return;
    }

    String apiKey = intent.getStringExtra("apiKey");
    if (StringUtil.isEmpty(apiKey)) {
      LogUtil.debug(TAG, "onHandleIntent() apiKey is null or empty.");
      return;
    }

    int resourcesStorageMaxSize = intent.getIntExtra("resourcesStorageMaxSize", MAX_STORAGE_SIZE);
    getAllResources(appCode, apiKey, resourcesStorageMaxSize);
  }

  private void getAllResources(String appCode, String apiKey, int resourcesStorageMaxSize) {
    // Reset the resources updated flag
    ShabiUtil.setIsResourcesUpdated(false, getApplicationContext());

    Map<String, String> params = new HashMap<>();
    params.put(APP_CODE, appCode);
    // The signature covers only appCode and the 32-character random value, so it must be added
    // after them; the random value makes each signed request differ.
    params.put(RANDOM, StringUtil.generateRandomString(32));
    params.put(SIGNATURE, SignatureUtil.createSignature(params, apiKey));
    JSONObject response = ShabiNetwork.getInstance()
                                      .getSyncJsonRequest(ShabiServerConfig.getBasicDomainSsl() + ShabiApiUrls.NATIVE_RESOURCE, params);

    // A null reply leaves the updated flag false, as reset above, and no stored resource is
    // touched.
    if (response == null) {
      LogUtil.debug(TAG, "getAllResources() response is null.");
      return;
    }
    ResourcesUtil resourcesUtil = new ResourcesUtil(getApplicationContext());
    resourcesUtil.checkResources(response, appCode, resourcesStorageMaxSize);
  }

  public static boolean isRunning(Context context) {
    ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    // Matches by fully qualified class name, so this returns true only while this service class is
    // among the running services.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (SHABI_SERVICE.equals(service.service.getClassName())) {
        LogUtil.debug(TAG, "ShabiService is already running!");
        return true;
      }
    }
    return false;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    LogUtil.debug(TAG, "onDestroy() was called.");
  }
}
