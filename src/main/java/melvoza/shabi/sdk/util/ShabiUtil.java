package melvoza.shabi.sdk.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Patterns;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Preference-backed flags, URL helpers and device helpers. All stored values live in one private
 * preferences file named by SHABI_PREFERENCES.
 */
public class ShabiUtil  {
    /**
     * the shared preferences name used in the sdk.
     */
    private static final String SHABI_PREFERENCES = "shabisdk_preferences";
    private static final String SHABI_PREFERENCES_IS_RESOURCES_UPDATED = "is_resources_updated";
    private static final String SHABI_PREFERENCES_IS_FIRST_LAUNCH = "is_first_launch";
    private static final String SHABI_PREFERENCES_IS_RESOURCES_ALREADY_DELETED = "is_resources_already_deleted";
    //the shared preferences key of the last trace id recorded
    private static final String SHABI_PREFERENCES_TRACE_ID = "trace_id";
    //the name of the images
    private static final String[] RESOURCES_IMAGE_NAMES = {"res1xUrl", "res15xUrl",
            "res2xUrl", "res3xUrl"};

    /**
     * is resource already up to date?
     * @param context the calling context
     * @return true if resources already updated, false elsewhere
     */
    public static boolean getIsResourcesUpdated(Context context){
        SharedPreferences shabiPreferences = context.getApplicationContext().getSharedPreferences(SHABI_PREFERENCES, Context.MODE_PRIVATE);
        // Stored as "<boolean>,<unix time>", for example "true,1000".
        String tempString = shabiPreferences.getString(SHABI_PREFERENCES_IS_RESOURCES_UPDATED, null);
        // A missing or blank value counts as not updated.
        if(StringUtil.isEmpty(tempString)) return false;
        boolean isResourcesUpdated = Boolean.valueOf(StringUtil.substringBefore(tempString, ","));
        // The part after the first comma must parse as a long, or Long.valueOf throws.
        long lastCheckResourcesUpdatedUnixTime = Long.valueOf(StringUtil.substringAfter(tempString, ","));
        //one day time
        long updatedExpireTime = 24 * 60 * 60 + lastCheckResourcesUpdatedUnixTime;
        return isResourcesUpdated && updatedExpireTime >= DateUtil.getCurrentUnixTime();
    }

    /**
     * set the assertion of the update of the resources
     * @param isResourcesUpdated input params
     * @param context the calling context
     * @return true if updated successfully, false elsewhere
     */
    public static boolean setIsResourcesUpdated(boolean isResourcesUpdated, Context context){
        // The current time is stored with the flag so the getter can expire it after one day.
        String tempString = String.valueOf(isResourcesUpdated) + "," + String.valueOf(DateUtil.getCurrentUnixTime());
        SharedPreferences shabiPreferences = context.getSharedPreferences(SHABI_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shabiPreferences.edit();
        editor.putString(SHABI_PREFERENCES_IS_RESOURCES_UPDATED, tempString);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }
    /**
     * is first time run the application?
     * @param context the calling context
     * @return true if first time otherwise false
     */
    public static boolean isFirstTime(Context context){
        SharedPreferences shabiPreferences = context.getApplicationContext().getSharedPreferences(SHABI_PREFERENCES, Context.MODE_PRIVATE);
        // Defaults to true when the flag was never written.
        return shabiPreferences.getBoolean(SHABI_PREFERENCES_IS_FIRST_LAUNCH, true);
    }
    /**
     * set the assertion that is first time called
     * @param isFirstTime input params
     * @return true if set successfully, false elsewhere
     */
    public static boolean setIsFirstTime(boolean isFirstTime, Context context){
        SharedPreferences shabiPreferences = context.getSharedPreferences(SHABI_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shabiPreferences.edit();
        editor.putBoolean(SHABI_PREFERENCES_IS_FIRST_LAUNCH, isFirstTime);
        return editor.commit();
    }
    /**
     * record whether the resources already have been deleted locally
     * @param deleted the flag to store
     * @return true if saved successfully and false elsewhere
     */
    public static boolean setIsResourcesAlreadyDeleted(boolean deleted, Context calledActivity) {
        SharedPreferences shabiPreferences = calledActivity.getSharedPreferences(SHABI_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shabiPreferences.edit();
        editor.putBoolean(SHABI_PREFERENCES_IS_RESOURCES_ALREADY_DELETED, deleted);
        return editor.commit();
    }
    /**
     * see if the resources already deleted
     * @return resources already deleted or not.
     */
    public static boolean isResourcesAlreadyDeleted(Context calledActivity){
        SharedPreferences shabiPreferences = calledActivity.getSharedPreferences(SHABI_PREFERENCES, Context.MODE_PRIVATE);
        // Defaults to false when the flag was never written.
        return shabiPreferences.getBoolean(SHABI_PREFERENCES_IS_RESOURCES_ALREADY_DELETED, false);
    }
    /**
     * get the traceId saved in shared preferences
     * @return traceId
     */
    public static String getTraceId(Context calledActivity){
        SharedPreferences shabiPreferences = calledActivity.getSharedPreferences(SHABI_PREFERENCES, Context.MODE_PRIVATE);
        // Returns an empty string rather than null when no trace id has been saved.
        return shabiPreferences.getString(SHABI_PREFERENCES_TRACE_ID, "");
    }
    /**
     * save traceId in preferences
     * @return save successfully or not
     */
    public static boolean saveTraceId(Context calledActivity, String traceId){
        SharedPreferences shabiPreferences = calledActivity.getSharedPreferences(SHABI_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shabiPreferences.edit();
        editor.putString(SHABI_PREFERENCES_TRACE_ID, traceId);
        return editor.commit();
    }


    /**
     * get the token of the url
     * @param url - the url like abc:///xxx?shabiConnectionCode=XXX
     * @return connection code str
     */
    public static String getConnectionCode(String url){
        // Returns null when the URL has no shabiConnectionCode parameter.
        return Uri.parse(url).getQueryParameter("shabiConnectionCode");
    }
    /**
     * get the url scheme used in the application
     * @param url the url string
     * @return the url scheme
     */
    public static String getUrlSchemeName(String url){
        return Uri.parse(url).getScheme();
    }
    /**
     * get the screen density
     * @param calledActivity the called activity
     * @return SCREEN DENSITY
     */
    public static float getScreenDensity(Context calledActivity){
        return calledActivity.getResources().getDisplayMetrics().density;
    }
    /**
     * get the e-mail accounts registered on the phone
     * @param context calledActivity
     * @return accounts
     */
    private static String getGmailAccounts(Context context){
        // Only account names matching the e-mail pattern are kept. They are joined with no
        // separator, and the result is empty when none match.
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(context).getAccounts();
        StringBuilder builder = new StringBuilder();

        if (accounts != null && accounts.length > 0) {
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    builder.append(account.name);
                }
            }
        }

        LogUtil.debug("getGmailAccounts accounts: " + builder.toString());
        return builder.toString();
    }
    /**
     * generate device id
     * @return deviceId in md5 str
     */
    public static String getDeviceId(Context calledActivity) {
        // "35" followed by each Build field's length mod 10 as one digit, e.g. a BOARD of length
        // 17 adds "7". The USER length is appended whole and may add two or more digits.
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length());

        String ANDROID_ID = Settings.Secure.getString(calledActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

        LogUtil.debug("getDeviceId pseudoUniqueId: " + m_szDevIDShort);
        LogUtil.debug("getDeviceId Secure.ANDROID_ID: " + ANDROID_ID);
        String tempFingerprint = null;
        // A null or blank ANDROID_ID falls back to the concatenated e-mail accounts.
        if(!StringUtil.isEmpty(ANDROID_ID)){
            tempFingerprint = m_szDevIDShort + ANDROID_ID;
        }else{
            //fall back to the e-mail accounts
            tempFingerprint = m_szDevIDShort + getGmailAccounts(calledActivity)  ;
        }
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.debug(e);
            // Returns an empty string when MD5 is unavailable.
            return "";
        }
        m.update(tempFingerprint.getBytes(), 0, tempFingerprint.length());
        byte md5Data [] = m.digest();

        StringBuilder fingerprint = new StringBuilder();
        int i=0;
        for (i=0; i<md5Data.length; i++) {
            // Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255, which prints as
            // "ff".
            int b =  (0xFF & md5Data[i]);
            // values below 16 get a 0 in front
            if (b < 16) fingerprint.append("0");
            fingerprint.append(Integer.toHexString(b));
        }
        // The result is upper case, e.g. "0a" becomes "0A".
        String ret = fingerprint.toString().toUpperCase(Locale.JAPANESE);
        return ret;
    }

    /**
     * get the most suitable resolution
     * @param context
     * @return res idx
     */
    public static int getMostSuitableResolution(Context context){
        // Maps density to an index into RESOURCES_IMAGE_NAMES: up to 1.0 gives 0, up to 1.5 gives
        // 1, up to 2.0 gives 2, and above that gives 3. For example, 1.75 gives 2.
        float screenDensity = ShabiUtil.getScreenDensity(context);
        if (screenDensity <= 1.0f) {
            return 0;
        } else if (screenDensity <= 1.5f) {
            return 1;
        } else if (screenDensity <= 2.0f) {
            return 2;
        } else {
            return 3;
        }
    }
    /**
     * get the key of the image that best fits the screen density
     * @param context
     * @param imagesId json result items
     * @return the key of the selected image
     */
    public static String getImageByDensity(Context context, JSONObject imagesId){
        //walk down from the most suitable resolution to the smallest one
        for(int i = getMostSuitableResolution(context); i >= 0; i--){
            // optString yields "" for absent keys, so missing and blank entries are skipped. For
            // example, density 3.0 with only res2xUrl set returns "res2xUrl".
            if(!StringUtil.isEmpty(imagesId.optString(RESOURCES_IMAGE_NAMES[i]))){
                LogUtil.debug("getImageByDensity() the image "+ RESOURCES_IMAGE_NAMES[i] + " was selected.");
                return RESOURCES_IMAGE_NAMES[i];
            }
        }
        //then just return the first element
        return RESOURCES_IMAGE_NAMES[0];
    }

}
