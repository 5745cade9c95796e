/*
 * Wraps android.util.Log so that every SDK debug message gets a common prefix and is written only
 * while a static debug flag is on; the flag starts off and is shared across the process.
 */
package melvoza.shabi.sdk.util;

import android.util.Log;

public class LogUtil {

  private static final String TAG       = "ShabiSDK";
  private static       boolean debugMode = false;

  public static void setDebugMode(boolean isDebugMode) {
    // The confirmation is logged only when switching on, before the flag changes, so turning the
    // mode off is silent.
    if (isDebugMode) {
      Log.d(TAG, "##### [SHABI_SDK_DEBUG] ##### setDebugMode() the debug mode is ON.");
    }
    debugMode = isDebugMode;
  }

  public static void debug(String tag, String message) {
    if (debugMode) {
      Log.d(tag, "##### [SHABI_SDK_DEBUG] ##### " + message);
    }
  }

  public static void debug(String message) {
    if (debugMode) {
      Log.d(TAG, "##### [SHABI_SDK_DEBUG] ##### " + message);
    }
  }

  public static void debug(Throwable error) {
    if (debugMode) {
      Log.d(TAG, "##### [SHABI_SDK_DEBUG] ##### " + error.toString(), error);
    }
  }
}
