/*
 * Starts SDK initialization from ActionScript: args[0] is a JSON object string of init parameters,
 * args[1] an integer server mode, and args[2] the debug flag. The JSON is flattened into a string
 * map and the number is mapped to a ShabiServerMode. Both go to ShabiManager's initShabi, together
 * with callbacks that report completion as an initCallback status event and failure as an
 * initShabiCallbackError event. The function returns null, so results only arrive asynchronously.
 */
package melvoza.shabi.sdk.plugin.air;

import melvoza.shabi.sdk.ShabiCallback;
import melvoza.shabi.sdk.ShabiManager;
import melvoza.shabi.sdk.network.ShabiServerMode;
import melvoza.shabi.sdk.util.LogUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitShabi implements FREFunction {

    /**
     * The SDK's error callback and convertJSONStringToMap both dispatch under this event name when
     * the parameter JSON cannot be parsed, so a single ActionScript listener sees both kinds of
     * failure.
     */
    private static final String ERROR_CALLBACK = "initShabiCallbackError";
    
    @Override
    public FREObject call(final FREContext context, FREObject[] args) {
        try {
            ShabiManager.getInstance().initShabi(context.getActivity(), 
                    convertJSONStringToMap(context, args[0]), 
                    getShabiServerMode(args[1] == null ? 0 : args[1].getAsInt()), 
                    new ShabiCallback.NoParamCallback() {
                
                @Override
                public void onResponse() {
                    context.dispatchStatusEventAsync("initCallback", "");
                }
            }, new ShabiCallback.ErrorCallback() {
                
                @Override
                public void onErrorResponse(String errors) {
                    context.dispatchStatusEventAsync(ERROR_CALLBACK, errors);
                }
            }, args[2].getAsBool());
            
        } catch (IllegalStateException e) {
            LogUtil.debug(e);
        } catch (FRETypeMismatchException e) {
            LogUtil.debug(e);
        } catch (FREInvalidObjectException e) {
            LogUtil.debug(e);
        } catch (FREWrongThreadException e) {
            LogUtil.debug(e);
        }
        return null;
    }
    
    /**
     * Returns null when obj is null or its text is not a JSON object. Otherwise each top-level key
     * maps to jObj.getString of that key. An FRE exception from getAsString happens before any
     * entry is added, so that case returns an empty map.
     */
    private Map<String, String> convertJSONStringToMap(FREContext context, FREObject obj){
        Map<String, String> params = new HashMap<String, String>();
        
        if(obj == null){
            params = null;
        }
        else{
            try {
                JSONObject jObj = new JSONObject(obj.getAsString());
                
                Iterator<?> keys = jObj.keys();
                
                while( keys.hasNext() ){
                    String key = (String)keys.next();
                    String value = jObj.getString(key); 
                    params.put(key, value);
                }
                
            } catch (JSONException e){
                LogUtil.debug(e);
                // After this event, call still passes the resulting null map on to initShabi, so
                // initialization is attempted anyway.
                context.dispatchStatusEventAsync(ERROR_CALLBACK, "[SHABI_AIR_EXTENSION] The object that was sent is not a object or is empty.");
                params = null;
            } catch (FREInvalidObjectException e) {
              e.printStackTrace();
              LogUtil.debug(e);
            } catch (FREWrongThreadException e) {
                LogUtil.debug(e);
            } catch (FRETypeMismatchException e) {
                LogUtil.debug(e);
            }
        }
        
        return params;
    }
    
    /**
     * Maps 0 to 3 onto PRODUCTION, STAGING, DEVELOPMENT and DEVELOPMENT2 in that order; any other
     * value, such as 7 or -1, falls back to PRODUCTION.
     */
    private ShabiServerMode getShabiServerMode(int number){
        switch (number) {
        case 0:
            return ShabiServerMode.PRODUCTION;
        case 1:
            return ShabiServerMode.STAGING;
        case 2:
            return ShabiServerMode.DEVELOPMENT;
        case 3:
            return ShabiServerMode.DEVELOPMENT2;
        default:
            return ShabiServerMode.PRODUCTION;
        }
    }

}
