/*
 * Callback interfaces through which the SDK delivers results: no payload, a JSON object, a string
 * map, or an error message.
 */
package melvoza.shabi.sdk;

import java.util.Map;

import org.json.JSONObject;

public class ShabiCallback {

    public interface NoParamCallback {
        void onResponse();
    }

    public interface JSONCallback {
        void onResponse(JSONObject response);
    }

    public interface ErrorCallback {
        void onErrorResponse(String error);
    }

    public interface MapCallback {
        void onResponse(Map<String, String> map);
    }
}
