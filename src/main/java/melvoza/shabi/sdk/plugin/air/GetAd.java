/*
 * AIR extension function that requests an ad. It reads three optional string arguments, calls
 * ShabiManager's getAd, and reports the outcome later as asynchronous status events on the
 * context. The call itself always returns null. Success arrives as an adCallback event whose level
 * is the JSON text, and failure arrives as an adErrorCallback event.
 */
package melvoza.shabi.sdk.plugin.air;

import melvoza.shabi.sdk.ShabiCallback;
import melvoza.shabi.sdk.ShabiManager;
import melvoza.shabi.sdk.util.LogUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import org.json.JSONObject;

public class GetAd implements FREFunction {

    private static final String ERROR_CALLBACK = "adErrorCallback";
    
    @Override
    public FREObject call(final FREContext context, FREObject[] args) {
        
        try {
            // Each argument that is null on the ActionScript side is passed on as Java null rather
            // than converted to a string.
            ShabiManager.getInstance().getAd(args[0] == null ? null : args[0].getAsString(), 
                    args[1] == null ? null : args[1].getAsString(), 
                    args[2] == null ? null : args[2].getAsString(), 
                    new ShabiCallback.JSONCallback() {
                
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // A null JSON response becomes an error event, so adCallback listeners always
                    // get JSON text.
                    if(jsonObject != null){
                        context.dispatchStatusEventAsync("adCallback", jsonObject.toString());
                    }
                    else{
                        context.dispatchStatusEventAsync(ERROR_CALLBACK, "There is a problem trying to get the data from json response. Please contact the admin.");
                    }
                }
            } , new ShabiCallback.ErrorCallback() {
                
                @Override
                public void onErrorResponse(String errors) {
                    context.dispatchStatusEventAsync(ERROR_CALLBACK, errors);
                }
            });
        } catch (IllegalStateException e) {
            // Exceptions thrown while reading arguments or obtaining the manager are only logged,
            // so when they occur before the request starts the ActionScript side receives no event
            // at all.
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
}
