/*
 * Delivers the SDK's init and ad results to a Unity scene through UnitySendMessage, which invokes
 * a method by name on the GameObject whose name the caller passes in. Each public method forwards
 * to ShabiManagerBase with anonymous callbacks. Success and failure map onto the four method-name
 * constants below. Every message is a string, and ad data is sent as serialized JSON.
 */
package melvoza.shabi.sdk.plugin;

import melvoza.shabi.sdk.ShabiCallback;
import melvoza.shabi.sdk.ShabiManagerBase;
import melvoza.shabi.sdk.network.ShabiServerMode;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONObject;

public class ShabiManagerUnity extends ShabiManagerBase {

    /**
     * These values are the names of script methods that Unity looks up on the callback GameObject,
     * so renaming one here without renaming the script method means that message never arrives.
     */
    private static final String CALLBACK_INIT_SHABI_COMPLETE = "_ShabiInitCompleteCallback";
    private static final String CALLBACK_INIT_SHABI_ERROR = "_ShabiInitErrorCallback";
    private static final String CALLBACK_GETAD_COMPLETE = "_GetAdCompleteCallback";
    private static final String CALLBACK_GETAD_ERROR = "_GetAdErrorCallback";

    public void initShabi(Activity activity, Map<String, String> initParams,
            ShabiServerMode shabiServerMode, final String callbackGameObjectName,
            boolean debugmode) {
        super.initShabi(activity, initParams, shabiServerMode, new ShabiCallback.NoParamCallback() {

            @Override
            public void onResponse() {
                // Completion carries no data, so an empty string is sent as the message argument.
                UnityPlayer.UnitySendMessage(callbackGameObjectName, CALLBACK_INIT_SHABI_COMPLETE, "");
            }
        }, new ShabiCallback.ErrorCallback() {

            @Override
            public void onErrorResponse(String errors) {
                // A null error is swapped for a fixed text, so the script's error method always
                // receives a readable reason.
                if(errors == null){
                    errors = "There was an error while trying to get the initShabi() ERROR RESPONSE from the SHABI SDK. Please contact the admin.";
                }
                UnityPlayer.UnitySendMessage(callbackGameObjectName, CALLBACK_INIT_SHABI_ERROR, errors);
            }
        }, debugmode);
    }

    public void getAd(String auid, String puid, String areaCode, final String callbackGameObjectName) {
        super.getAd(auid, puid, areaCode, new ShabiCallback.JSONCallback() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                // A null response goes to the error method rather than the complete method, so the
                // complete handler can always parse its argument as JSON.
                if(jsonObject == null){
                    UnityPlayer.UnitySendMessage(callbackGameObjectName, CALLBACK_GETAD_ERROR, "There was an error while trying to get the getAd() RESPONSE from the SHABI SDK. Please contact the admin.");
                }
                else {
                    UnityPlayer.UnitySendMessage(callbackGameObjectName, CALLBACK_GETAD_COMPLETE, jsonObject.toString());
                }
            }
        }, new ShabiCallback.ErrorCallback() {

            @Override
            public void onErrorResponse(String errors) {
                if(errors == null){
                    errors = "There was an error while trying to get the getAd() ERROR RESPONSE from the SHABI SDK. Please contact the admin.";
                }
                UnityPlayer.UnitySendMessage(callbackGameObjectName, CALLBACK_GETAD_ERROR, errors);
            }
        });
    }
}
