/*
 * Returns the SDK version string to ActionScript. It reads the version through the static
 * getShabiVersion, so no manager instance is needed.
 */
package melvoza.shabi.sdk.plugin.air;

import melvoza.shabi.sdk.ShabiManager;
import melvoza.shabi.sdk.util.LogUtil;
import melvoza.shabi.sdk.util.StringUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetShabiVersion implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        String version = ShabiManager.getShabiVersion();
        
        FREObject res = null;
        // When StringUtil.isEmpty reports the version as empty, res stays null and the caller gets
        // null rather than an empty string.
        if(!StringUtil.isEmpty(version)){
            try {
                res = FREObject.newObject(version);
            } catch (FREWrongThreadException e) {
                LogUtil.debug(e);
            }
        }
        
        return res;
    }
}
