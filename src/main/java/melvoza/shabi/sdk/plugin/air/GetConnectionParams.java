/*
 * Returns the manager's connection parameters to ActionScript as one JSON object string, whose
 * keys and values are those of the map.
 */
package melvoza.shabi.sdk.plugin.air;

import melvoza.shabi.sdk.ShabiManager;
import melvoza.shabi.sdk.util.LogUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.util.Map;

import org.json.JSONObject;

public class GetConnectionParams implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        try {
            Map<String, String> params = ShabiManager.getInstance().getConnectionParams();
            // A null map gives null to the caller rather than an empty JSON object.
            if(params != null){
                JSONObject jObj = new JSONObject(params);
                return FREObject.newObject(jObj.toString());
            }
            return null;
        } catch (FREWrongThreadException e) {
            LogUtil.debug(e);
        }
        return null;
    }
}
