/*
 * Reads this app's own version name and code from the package manager. Both public getters share
 * getPackageInfo and fall back to an empty name and code 0 when the lookup fails; the failure is
 * logged under the class name.
 */
package jp.gardanex.dakar.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * アプリのバージョン情報をマニフェストから取得する
 */
public class VersionUtils {

    private VersionUtils() {

    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic package info, which already carries versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(VersionUtils.class.getSimpleName(), String.valueOf(e.getMessage()));
            return null;
        }
    }
}
