/*
 * Forwards a login event from ActionScript to ShabiManager's pushLogin with two strings and a
 * timestamp, then returns null without reporting anything back.
 */
package melvoza.shabi.sdk.plugin.air;

import melvoza.shabi.sdk.ShabiManager;
import melvoza.shabi.sdk.util.DateUtil;
import melvoza.shabi.sdk.util.LogUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class PushLogin implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            // args[2] arrives as a Unix time string and DateUtil turns it into a date before the
            // call. Any null argument is passed on as null, and errors from reading arguments or
            // from the manager are only logged.
            ShabiManager.getInstance().pushLogin(args[0] == null ? null : args[0].getAsString(), 
                    args[1] == null ? null : args[1].getAsString(), 
                    args[2] == null ? null : DateUtil.convertUnixtimeToDate(args[2].getAsString()));
            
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
}
