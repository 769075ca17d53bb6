/*
 * Converts a Bundle of event parameters into a JSONObject, key by key. String values that parse as
 * JSON objects or arrays are stored in their parsed form, null values become JSONObject.NULL, and
 * all other values are put as they are.
 */
package com.zenleren.sdk.utils;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleUtil {

    /**
     * Creates a valid JSONObject from the given Bundle via JSONObject#put(String, Object).
     * String values holding JSON objects or arrays are put as parsed JSON.
     *
     * @param bundle - bundle with event parameters
     * @return - converted JSONObject
     */
    public static JSONObject getBundleAsJSONObject(Bundle bundle) {
        JSONObject result = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object object = bundle.get(key);
                // Becomes true when a parsed JSON form was stored, so the raw-value branch below
                // is skipped.
                boolean isObjectPut = false;
                if (object instanceof String) {
                    try {
                        // Both parsers are tried in turn: "{\"a\":1}" is kept as an object because
                        // the array parse fails, and "[1,2]" is kept as an array. A plain string
                        // such as "abc" fails both and is stored as text.
                        result.put(key, new JSONObject((String) object));
                        isObjectPut = true;
                    } catch (JSONException ignore) {
                    }
                    try {
                        result.put(key, new JSONArray((String) object));
                        isObjectPut = true;
                    } catch (JSONException ignore) {
                    }
                }
                if (!isObjectPut) {
                    try {
                        if (object == null) {
                            // JSONObject.put with a null value removes the key, so JSONObject.NULL
                            // is used to keep the key with an explicit null.
                            object = JSONObject.NULL;
                        }
                        result.put(key, object);
                    } catch (JSONException e) {
                        D360Logger.e("[BundleUtil#getBundleAsJSONObject()] Unable to produce valid JSONObject! Message: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

}
