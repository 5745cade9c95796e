/*
 * Bridges the ad SDK's init and ad-fetch results to native code through JNI. Each public method
 * forwards to the ShabiManagerBase implementation with anonymous callbacks, and each callback
 * calls one of the four native methods declared here. Results reach native code only as strings,
 * with JSON objects serialized by toString, so the native side parses the text itself.
 */
package melvoza.shabi.sdk.plugin;

import melvoza.shabi.sdk.ShabiCallback;
import melvoza.shabi.sdk.ShabiManagerBase;
import melvoza.shabi.sdk.network.ShabiServerMode;

import android.app.Activity;

import java.util.Map;

import org.json.JSONObject;

public class ShabiManagerCocos2dx extends ShabiManagerBase {

    /**
     * These native methods have no Java body, so the loaded native library must provide them or
     * the first callback throws UnsatisfiedLinkError.
     */
    private native void adCallback(String jsonStr);

    private native void adErrorCallback(String jsonStr);

    private native void initShabiCallback();

    private native void initShabiErrorCallback (String error);

    public void initShabi(Activity activity, Map<String, String> initParams,
            ShabiServerMode shabiServerMode, boolean debugmode) {
        super.initShabi(activity, initParams, shabiServerMode, new ShabiCallback.NoParamCallback() {

            @Override
            public void onResponse() {
                initShabiCallback();
            }
        }, new ShabiCallback.ErrorCallback() {

            @Override
            public void onErrorResponse(String errors) {
                initShabiErrorCallback(errors);
            }
        }, debugmode);
    }

    public void getAd(String auid, String puid, String areaCode) {
        super.getAd(auid, puid, areaCode, new ShabiCallback.JSONCallback() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                // A null JSON object is reported on the error path, so adCallback only ever
                // receives a non-null string.
                if(jsonObject == null){
                    adErrorCallback("There was an error while trying to get the getAd() RESPONSE from the SHABI SDK. Please contact the admin.");
                }
                else {
                    adCallback(jsonObject.toString());
                }
            }
        }, new ShabiCallback.ErrorCallback() {

            @Override
            public void onErrorResponse(String errors) {
                // Replacing a null error with a fixed message keeps null from being passed into
                // native code on the getAd failure path.
                if(errors == null){
                    errors = "There was an error while trying to get the getAd() ERROR RESPONSE from the SHABI SDK. Please contact the admin.";
                }
                adErrorCallback(errors);
            }
        });
    }
}
