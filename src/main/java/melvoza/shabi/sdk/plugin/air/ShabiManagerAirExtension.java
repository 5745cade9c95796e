/*
 * Entry point of the AIR extension. The runtime calls createContext, and the returned context's
 * getFunctions table binds the names ActionScript calls to the FREFunction classes of this
 * package. Disposing that context calls ShabiManager.destroy, while the extension's own dispose
 * and initialize do nothing.
 */
package melvoza.shabi.sdk.plugin.air;

import melvoza.shabi.sdk.ShabiManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class ShabiManagerAirExtension implements FREExtension {

    @Override
    public FREContext createContext(String contextType) {
        FREContext context = new FREContext() {
            
            @Override
            public Map<String, FREFunction> getFunctions() {
                
                // The map keys are the exact names used from ActionScript, so changing a key here
                // breaks the matching call on that side.
                Map<String, FREFunction> result = new HashMap<String, FREFunction>();
                
                result.put("initShabi", new InitShabi());
                result.put("isInitFinished", new IsInitFinished());
                result.put("getConnectionParams", new GetConnectionParams());
                result.put("getConnectionUrl", new GetConnectionUrl());
                result.put("getAd", new GetAd());
                result.put("pushInstall", new PushInstall());
                result.put("pushLogin", new PushLogin());
                result.put("pushPayment", new PushPayment());
                result.put("pushSpend", new PushSpend());
                result.put("getShabiVersion", new GetShabiVersion());
                
                return result;
            }
            
            @Override
            public void dispose() {
                ShabiManager.destroy();
            }
        };
        return context;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void initialize() {
        //Not used
    }

}
