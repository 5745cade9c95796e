/*
 * Returns ShabiManager's connection URL to ActionScript as an FREObject string; if a wrong-thread
 * error occurs, it is logged and null is returned.
 */
package melvoza.shabi.sdk.plugin.air;

import melvoza.shabi.sdk.ShabiManager;
import melvoza.shabi.sdk.util.LogUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetConnectionUrl implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            return FREObject.newObject(ShabiManager.getInstance().getConnectionUrl());
        } catch (FREWrongThreadException e) {
            LogUtil.debug(e);
        }
        return null;
    }
}
